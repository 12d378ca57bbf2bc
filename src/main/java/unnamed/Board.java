/*
 * Keeps the race's cars in a list and a flat grid of flags, one for each ordered pair of car
 * indexes. Call init first, since add, get and refresh need the list and grid it creates. Each add
 * wraps a CarSlot in a new Car and bumps the static size, which is used as the grid's row width.
 * Each refresh sets every flag back to true, then advances each car by the renderer's frame time.
 */
package unnamed;

public final class Board extends ComponentBase
{
	public static int size;
	public boolean[] pendingPairs;
	private ObjectList cars;
	
	/**
	 * Writes both the (row, col) and (col, row) cells so the grid stays symmetric; with size 4,
	 * row 1 and col 2 set indexes 6 and 9.
	 */
	public final void setPairPending(int row, int col, boolean value)
	{
		pendingPairs[(row * size) + col] = value;
		pendingPairs[ (col * size) + row] = value;
	}
	
	public final boolean isPairPending(int row, int col)
	{
		// A pair counts as pending if either of its two mirrored cells is set.
		if(!(pendingPairs[ (row * size) + col] || pendingPairs[(col * size) + row]))
		{
			return false;
		}
		
		return true;
	}
	
	public final int add(CarSlot slot)
	{
		Car car = new Car();
		car.attach(slot);
		cars.add(car);

		// size is static, so it counts cars added across every Board until release zeroes it.
		size++;

		return ComponentBase.STATUS_OK;
	}
	
	public final Car get(int index)
	{
		return (Car)cars.get(index);
	}
	
	public final int init(int max, int growth)
	{
		cars = new ObjectList(max, growth);
		// The grid holds max*max cells and starts with every pair pending.
		pendingPairs = new boolean[max*max];

		for(int i = 0; i < pendingPairs.length; i++)
		{
			pendingPairs[i] = true;
		}

		return ComponentBase.STATUS_OK;
	}
	
	public final int release()
	{
		Car car = null;
		int cap = cars.size;

		for(int i = 0; i < cap; i++)
		{
			car = (Car)cars.get(i);
			if(car == null) continue;

			car.clear();
		}

		cars.clear();
		size = 0;
		// After release, init must run again before add, get or refresh.
		cars = null;
		
		return ComponentBase.STATUS_OK;
	}
	
	public final int refresh()
	{
		float deltaTime = SceneRenderer.deltaTime;
		Car car = null;
		// This local count shadows the static size and is only the number of listed cars.
		int size = cars.size;

		for(int i = 0; i < pendingPairs.length; i++)
		{
			pendingPairs[i] = true;;
		}

		for(int i = 0; i < size; i++)
		{
			car = (Car)cars.get(i);
			if(car == null) continue;

			car.integrate(deltaTime);
		}
		
		return ComponentBase.STATUS_OK;
	}
}
