/*
 * Each update copies the transform of the board car at this slot's index onto the slot.
 */
package unnamed;

public final class ControllerUpdater extends Updatable 
{
	public CarSlot slot;
	
	public final void dispose()
	{
		
	}
	
	public final void update()
	{
		int index = slot.slotIndex;
		Car car = SceneRenderer.board.get(index);
		slot.applyTransform(car.transform);
	}
}
