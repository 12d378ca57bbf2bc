package unnamed;

//------------------------------------------------------------
// Something that is stepped once a frame and disposed at the end.
//------------------------------------------------------------
public abstract class Updatable
{
	public abstract void update();

	public abstract void dispose();
}
