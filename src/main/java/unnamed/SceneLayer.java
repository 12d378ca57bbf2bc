/*
 * Keeps car slots in a list created by init and updates each non-null slot in updateAll; init must
 * run before add or updateAll, and dispose drops the list.
 */
package unnamed;

public final class SceneLayer extends ComponentBase
{	
	private ObjectList items;
	
	public final int init(int capacity, int growth)
	{
		state = ComponentBase.STATUS_INITIALIZING;
		items = new ObjectList(capacity, growth);
		state = ComponentBase.STATUS_INITIALIZED;
		return ComponentBase.STATUS_OK;
	}
	
	public final int dispose()
	{
		state = ComponentBase.STATUS_DISPOSING;
		items.clear();
		items = null;
		state = ComponentBase.STATUS_UNINITIALIZED;
		return ComponentBase.STATUS_OK;
	}
	
	public final int add(CarSlot slot)
	{
		items.add(slot);
		return ComponentBase.STATUS_OK;
	}
	
	public final int updateAll()
	{
		CarSlot slot = null;
		// Size is read once, so slots added during the loop wait for the next pass.
		int size = items.size;
		for(int i = 0; i < size; i++)
		{
			slot = (CarSlot)items.get(i);
			if(slot == null) continue;
			slot.updateAll();
		}
		
		return ComponentBase.STATUS_OK;
	}
}
