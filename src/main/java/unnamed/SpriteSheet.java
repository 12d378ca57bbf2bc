/*
 * Draws frames cut from one image, using a flat short table with six entries per frame after a
 * leading entry.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet
{
	private Image image;
	private short[] frames;
	
	
	public final void setup(Image image, short[] frames)
	{
		this.image = image;
		this.frames = frames;
	}
	
	public final void draw(Graphics graphics, int x, int y, int index, int transform)
	{
		// For frame 2, this reads entries 13 to 18: source x, source y, width, height, then an
		// offset subtracted from the draw position.
		short sourceX = frames[1 + (index * 6)];
		short sourceY = frames[2 + (index * 6)];
		short width = frames[3 + (index * 6)];
		short height = frames[4 + (index * 6)];
		int destX = x - frames[5 + (index * 6)];
		int destY = y - frames[6 + (index * 6)];
		graphics.drawRegion(image, sourceX, sourceY, width, height, transform, destX, destY, 0);
	}
	
	public final int advance(int index)
	{
		return frames[index];
	}
}
