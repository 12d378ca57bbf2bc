package unnamed;

import javax.microedition.m3g.World;

//---------------------------------------------------------
// This our containment system - it holds M3G objects
// required for rendering
//---------------------------------------------------------
public final class GameWorld extends World
{
	
}
