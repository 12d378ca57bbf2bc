/*
 * Binds one scene Group, with its own Transform, to the renderer's world and keeps an ordered list
 * of Updatable items to run together. init stores the group and makes the Transform, which attach
 * and applyTransform need. attach swaps in a new group at identity, and detach takes the current
 * one out of the world. Only the one-boolean constructor, also reached through the no-argument
 * one, creates the item list that updateAll, add and remove use.
 */
package unnamed;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.World;

public final class CarSlot
{
	private ObjectList items;
	public Group group;
	public Transform transform;
	public int slotIndex;
	
	public CarSlot(boolean additive) 
	{
		// The two-boolean constructor does nothing, so both flags are ignored here.
		this(false,false);
		items  = new ObjectList(8,8);
	}
	
	public CarSlot()
	{
		this(false);
	}
	
	public CarSlot(boolean additive, boolean reserved)
	{
		
	}
	
	public final void updateAll()
	{
		int size = items.size;
		for(int i = 0; i < size; i++)
		{
			// Items run in the order they were added; a cast failure surfaces here if a
			// non-Updatable is stored.
			Updatable updatable = (Updatable)items.get(i);
			updatable.update();
		}
	}
	
	public final void remove(Updatable updatable)
	{
		items.remove(updatable);
	}
	
	public final void add(Updatable updatable)
	{
		items.add(updatable);
	}
	
	public final void init(World world, Group group, int slotIndex)
	{
		this.slotIndex = slotIndex;
		this.group = group;
		this.transform  = new Transform();
	}
	
	public final void attach(Group group)
	{
		// The previous group comes out of the world first, so one slot has at most one group added
		// by attach.
		detach();
		this.group = group;
		// Resetting to identity drops any pose set earlier through applyTransform.
		transform.setIdentity();
		group.setTransform(transform);
		SceneRenderer.world.addChild(group);
	}
	
	public final void detach()
	{
		if(group != null)
		{
			SceneRenderer.world.removeChild(group);
			group  = null;
		}
	}
	/**
	 * Copies the given transform and applies it to the group.
	 * If the group rejects the matrix, its rows are formatted
	 * and the IllegalArgumentException is rethrown.
	 */
	public final void applyTransform(Transform transform)
	{
		this.transform.set(transform);
		try
		{
			group.setTransform(this.transform);
		}
		catch(IllegalArgumentException e)
		{
			float [] matrix = new float[16];
			this.transform.get(matrix);
		
			String row0 = ""+matrix[0]+","+matrix[1]+","+matrix[2]+","+matrix[3];
			String row1 = ""+matrix[4]+","+matrix[5]+","+matrix[6]+","+matrix[7];
			String row2 = ""+matrix[8]+","+matrix[9]+","+matrix[10]+","+matrix[11];
			String row3 = ""+matrix[12]+","+matrix[13]+","+matrix[14]+","+matrix[15];
			
			throw e;
		}
	}
}
