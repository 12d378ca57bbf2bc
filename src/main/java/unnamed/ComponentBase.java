package unnamed;

//------------------------------------------------------------
// This is the base component class.  It provides a state that
// can be used to verify the functional state of the component.
//------------------------------------------------------------
public abstract class ComponentBase 
{
	//---------------------------------------------------------
	// local members
	//---------------------------------------------------------
	
	// the component is not initialized
	public static final int STATUS_UNINITIALIZED = 0;
	
	// the component is being initialized
	public static final int STATUS_INITIALIZING = 1;
	
	// the component is initialized
	public static final int STATUS_INITIALIZED = 2;
	
	// the sound engine is running
	public static final int STATUS_RUNNING = 2;
	
	// the sound engine is about to be paused
	public static final int STATUS_SOUND_PAUSING = 3;
	
	// the sound engine is paused
	public static final int STATUS_SOUND_PAUSED = 4;
	
	// the component is being disposed
	public static final int STATUS_DISPOSING = 5;
	
	// the operation completed successfully
	public static final int STATUS_OK = 0;
	
	// the operation failed
	public static final int STATUS_ERROR = -1;
	
	public int state;
	
}
