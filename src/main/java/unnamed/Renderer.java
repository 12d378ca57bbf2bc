/*
 * Wraps the M3G Graphics3D singleton to draw a GameWorld onto an LCDUI Graphics each frame. init
 * must run before render or release, and stores the viewport size in static fields shared by every
 * instance. render binds the target, sets the viewport, renders and always unbinds, even when
 * rendering fails. The byte constructor and replaceBytes are a separate part: they copy a byte
 * range, then splice a replacement in place of the first match of a placeholder pattern.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Graphics3D;

public final class Renderer 
{
	//---------------------------------------------------------
	// local members
	//---------------------------------------------------------
	
	// rendering instance
	public Graphics3D m_graphics;
	
	//---------------------------------------------------------
	// init
	//---------------------------------------------------------
	public void init(int vpWidth, int vpHeight)
	{
		// get the Graphics3D object
		m_graphics = Graphics3D.getInstance();
		
		// store the viewport size
		m_vpWidth = vpWidth;
		// Because the viewport fields are static, the last init call sets the size for every
		// Renderer.
		m_vpHeight = vpHeight;
	}
	
	//---------------------------------------------------------
	// release
	//---------------------------------------------------------
	public void release()
	{
		// Clearing the camera and lights drops the singleton's references to scene objects before
		// it is released.
		m_graphics.setCamera(null, null);
		m_graphics.resetLights();
		m_graphics = null;
	}
	
	//---------------------------------------------------------
	// render
	//---------------------------------------------------------
	public void render(Graphics device, GameWorld world)
	{
		// bind the 3D api to the main screen
		m_graphics.bindTarget(device, true, 0);
		
		// set the viewport size
		m_graphics.setViewport(0, 0, m_vpWidth, m_vpHeight);
		
		// Render errors are swallowed, so a failed frame returns normally instead of throwing to
		// the caller.
		try
		{
			// render the world
			m_graphics.render(world);
		}
		// catch any exceptions that occur
		catch(Exception e)
		{
			
		}
		// ensure that the target is unbound
		finally
		{
			m_graphics.releaseTarget();
		}
	}
	
	//=========================================================
	//-- PRIVATE MEMBERS --------------------------------------
	//=========================================================
	
	private static int m_vpWidth = 0;
	private static int m_vpHeight = 0;
	
	public byte[] data;
	
	public Renderer()
	{
		
	}
	
	public Renderer(byte[] data, int offset, int length)
	{
		// The copy is one byte longer than length, and that last byte stays zero.
		this.data = new byte[length+1];
		System.arraycopy(data, offset, this.data, 0, length);
	}
	
	final public void replaceBytes(byte[] replacement, byte[] placeholder)
	{
		byte[] array = data;
		byte[] pattern = placeholder;
		int matched = 0;
		int index = 0;
		// Naive search: placeholder must be non-empty. On a mismatch, index backs up by matched
		// and the loop's increment restarts one past the failed start. For data "aab" and pattern
		// "ab", index ends at 2, so start = 2 + 1 - 2 = 1.
		for(;index < array.length;index++)
        {
            if(array[index] != pattern[matched])
            {
                index -= matched;
                matched = 0;
                continue;
            }
            matched++;
            if(matched >= pattern.length)
                break;
        }

        int start;
        if(index >= array.length)
        {
            start = -1;
        } else
        {
            start = (index + 1) - pattern.length;
        }
		// Only the first match is replaced; with no match, data is left as it is.
		if(start != -1)
        {
            // The new length is old length minus placeholder plus replacement, filled from three
            // copies: the prefix, the replacement, then the rest after the placeholder.
            byte newData[] = new byte[(data.length - placeholder.length) + replacement.length];
            System.arraycopy(data, 0, newData, 0, start);
            System.arraycopy(replacement, 0, newData, start, replacement.length);
            System.arraycopy(data, (start + placeholder.length), newData, (start + replacement.length), (newData.length - (start + replacement.length)));
            data = newData;
        }
	}
}
