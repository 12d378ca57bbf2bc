/*
 * Plays a fixed set of MMAPI Players built from byte data fetched through a SceneResourceLoader.
 * Call order: init sizes the arrays and sets the paused state, load creates, realizes and
 * prefetches each player, then playAt, play, pause, stopAt and tick drive playback, and release
 * closes everything. Each player has its own state: stopped, playing, waiting to unmute, or
 * waiting to restart. A failed start sets a bit in the static pendingRestarts mask, and each tick
 * in the running state retries those players. pause only asks for muting, and the next tick
 * carries it out.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer extends ComponentBase 
{
	/**
	 * The position in this table is the media type code given in load's stream id pairs.
	 */
	private static final String[] MIME_TYPES = new String[]
    {
        "audio/amr", // 0: AMR   audio/amr
        "audio/midi", // 1: MIDI	audio/midi
        "audio/mpeg", // 2: MP3    audio/mpeg
        "audio/x-wav",  // 3: WAV  audio/x-wav
    };
	
	private SceneResourceLoader loader;
	private Player[] players;
	private VolumeControl[] volumeControls;
	private int[] states;
	private int[] mediaTypes;
	private int playerCount;
	private boolean ready;
	private int[] loopCounts;
	private int[] volumes;
	/**
	 * Bit i marks player i as waiting to restart; the mask is static, so all instances share it.
	 */
	private static int pendingRestarts;
	
	public SoundPlayer()
	{
		state = ComponentBase.STATUS_UNINITIALIZED;
	}
	
	public final void pause()
	{
		if(state == ComponentBase.STATUS_RUNNING)
		{
			state = ComponentBase.STATUS_SOUND_PAUSING;
		}
	}
	
	private void startPlayer(int index)
	{
		Player player = players[index];
        
		try
		{
			if(player != null)
            {
        		// Realize and prefetch run only for a player still UNREALIZED; later starts reuse
        		// the prefetched player.
        		if(player.getState() == Player.UNREALIZED)
        		{
    		        player.realize();
    		        player.prefetch();
        		}
            	
        		if(player.getState() != Player.STARTED)
        		{
        			short sleepTime = 0;
    				Thread.sleep(sleepTime);
        			
		            // Set the loop count.
		            player.setLoopCount(loopCounts[index]);
		            
		            // Reset the playback to the beginning.
		            player.setMediaTime(0);
		  	        // Unmute and restore the saved level, since muteAll may have muted this player
		  	        // earlier.
		  	        if(volumeControls[index] != null)
		  	        {
		  	        	// Ensure we aren't muted any more.
			  	        volumeControls[index].setMute(false);
			  	        volumeControls[index].setLevel(volumes[index]);
		  	        }
		  	        
		            // Start it playing.
		            player.start();
		            
		            // Wait a bit for MIDI
		            if(mediaTypes[index] == MEDIA_TYPE_MIDI)
		            {
			            // After a MIDI player starts, the thread waits 75 ms before returning.
			            sleepTime = 75;
		    			Thread.sleep(sleepTime);
		            }
        		}
            }
		}
		catch (Exception e)
		{
			// we couldn't start, try again later.
			states[index] = STATE_RESTART_WAITING;
			// This also catches a MediaException from the player or an InterruptedException from
			// sleep, and the next tick retries.
			pendingRestarts |= 1 << index;
		}
	}
	
	private final void muteAll()
	{
		Player player = null;
		VolumeControl volumeControl = null;
		
		// Before load succeeds this is a no-op.
		if(ready != true) return;
		
		for(int i = 0; i < playerCount; i++)
		{
			player = players[i];
	        volumeControl = volumeControls[i];
	
	        if(player == null)
	        {
	        	// A null player ends the loop with return, so players after it are not muted.
	        	return;
	        }
	        
	        try
	        {
		        // only mute players that are playing
		        if(player.getState() == Player.STARTED)
		        {
		            // Mute the player.
		            if(volumeControl != null)
		            {
		            	volumeControl.setMute(true);
		            }
		            
		            // remember to restore it later
		            if(states[i] == STATE_PLAYING)
		            {
		            	// Only PLAYING players become MUTE_WAITING, which is how play later knows
		            	// which players to resume.
		            	states[i] = STATE_MUTE_WAITING;
		            }
		        }
	        }
	        catch(Exception e)
	        {
	        	// well, we tried to mute, but nothing happened
	        }
		}
	}
	
	public final void play()
	{
		Player player = null;
		VolumeControl volumeControl = null;
		// The state becomes running even when nothing is loaded yet, so tick will start handling
		// restarts.
		state = STATUS_RUNNING;
		
		if(ready != true) return;
		
		for(int i = 0; i < playerCount; i++)
		{
			player = players[i];
			volumeControl = volumeControls[i];
	        
	        if(player == null) continue;
	        
	        // restore playback
	        try
	        {
		        // Check if we muted
		        if(states[i] == STATE_MUTE_WAITING)
		        {	
		        	// mark it as playing
		        	states[i] = STATE_PLAYING;
		        	
			        // If we are in the started state then we just need to
			        // stop muting ourselves
		        	if(player.getState() == Player.STARTED)
			        {
			            if(volumeControl != null)
			            {
			            	volumeControl.setMute(false);
			            }
			        }
		        	else
		        	{
			        	// we need to actually start the player
		        		startPlayer(i);
		        	}
		        }
	        }
	        catch(Exception e)
	        {
	        	// try again later
	        	states[i] = STATE_RESTART_WAITING;
				pendingRestarts |= 1 << i;
	        }
		}
	}
	
	public final int release()
	{
		if(playerCount != 0)
		{
			// Players are muted before being closed.
			muteAll();
		}
		
		for(int i = 0; players != null && i < playerCount; i++)
		{
			if(players[i] != null)
			{
				players[i].close();
			}
		}
	
		players = null;
		states = null;
		mediaTypes = null;
		loopCounts = null;
		volumes = null;
		volumeControls = null;
		state = ComponentBase.STATUS_UNINITIALIZED;
		
		return ComponentBase.STATUS_OK;
	}
	
	public final int tick()
	{
		switch(state)
		{
			case ComponentBase.STATUS_RUNNING:
			{
				//-----------------------------------------------------
				// restart the players that failed to start
				//-----------------------------------------------------
				if(pendingRestarts > 0)
				{
					// clear the pending restarts
					pendingRestarts = 0;
					
					for(int i=0; i < playerCount; i++)
					{
						if(states[i] == STATE_RESTART_WAITING)
						{
							states[i] = STATE_PLAYING;
							
							startPlayer(i);
						}
					}
				}
				
				break;
			}
			
			case ComponentBase.STATUS_SOUND_PAUSING:
			{
				muteAll();
				// After muting, tick does nothing until play or playAt sets the running state
				// again.
				state = ComponentBase.STATUS_SOUND_PAUSED;
				break;
			}
		}
		
		return ComponentBase.STATUS_OK;
	}
	
	public final boolean isPlaying(int index)
	{
		// There is no null check, so index must name a player that load created.
		if(players[index].getState() != Player.STARTED)
		{
			return false;
		}
		
		return true;
	}
	
	public final int init(SceneResourceLoader loader, int playerCount)
	{
		this.playerCount = playerCount;
		
		players 		= new Player[playerCount];
		volumeControls 	= new VolumeControl[playerCount];
		states 			= new int[playerCount];
		
		for(int i = 0; i < states.length; i++)
		{
			// All players start stopped; ready stays false until load finishes.
			states[i] = STATE_STOPPED;
		}
		
		mediaTypes 		= new int[playerCount];
		loopCounts 		= new int[playerCount];
		volumes			= new int[playerCount];
		
		this.loader = loader;
		
		state = ComponentBase.STATUS_SOUND_PAUSED;
		
		ready = false;
		
		return ComponentBase.STATUS_OK;
	}
	
	public final void stopAt(int index)
	{
		if(ready != true) return;
		
		// stopAt does nothing before load or for an empty slot.
		if(players[index] == null) return;
    
		try 
		{
			players[index].stop();
			states[index] = STATE_STOPPED;
		} 
		catch(Exception e) 
		{
			
		}
	}
	
	public final void playAt(int index, int volume, int loopCount)
	{
		Player player = null;
		
		state = ComponentBase.STATUS_RUNNING;

		if(ready != true)
		{
			return;
		}
		
		player = players[index];
		
		if(player == null)
		{
			return;
		}
		
		try
		{	
			// A player already started keeps its current volume and loop count; the new values are
			// ignored.
			if(player.getState() != Player.STARTED)
	    	{
				// Save the volume for later.
				loopCounts[index] = loopCount;
				volumes[index] = volume;
	            
				// Loop counts of -1, 0 or above 1 mark the player PLAYING, so pause and restart
				// handling cover it. A count of 1 leaves its earlier state unchanged.
				if((loopCount == -1) ||
				   (loopCount == 0) ||
				   (loopCount > 1))
				{
					states[index] = STATE_PLAYING;
				}
			    
			    startPlayer(index);
	    	}
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * streamIds holds pairs: the even entry is the resource id and the odd entry is the MIME_TYPES
	 * index. For example {5, 1, 9, 3} makes player 0 MIDI from resource 5 and player 1 WAV from
	 * resource 9. The pair count must not exceed playerCount.
	 */
	public final int load(long[] streamIds)
	{
		ObjectList buffer = null;
		
		for(int i = 0, j = 0; i < streamIds.length; i+=2, j++)
		{
			mediaTypes[j] = (int) streamIds[i + 1];
			String mimeType = MIME_TYPES[mediaTypes[j]];
			
			try
			{
				buffer = loader.getData(streamIds[i]);
				// The loader's ObjectList carries bytes through setData, with size as the offset
				// and growth as the length.
				ByteArrayInputStream stream = new ByteArrayInputStream(buffer.data, buffer.size, buffer.growth);
				players[j] = Manager.createPlayer(stream, mimeType);
			}
			catch(Exception e)
			{
				// If creation fails, earlier players are closed and the array is dropped, so ready
				// stays false.
				for(int k = 0; players != null && k < j; k++)
				{
					if(players[k] != null)
					{
						players[k].close();
					}
				}
				
				if(players != null && players[j] != null)
				{
					players[j].close();
				}
				
				players = null;
				
				return ComponentBase.STATUS_ERROR;
			}
			
			try
			{
				players[j].realize();
			}
			catch(Exception e)
			{
				// Realize, prefetch or control lookup failures return an error without closing the
				// players already made.
				return ComponentBase.STATUS_ERROR;
			}
			
			try
	        {
				players[j].prefetch();
	        }
			catch(Exception e)
			{
				return ComponentBase.STATUS_ERROR;
			}
	        
			try
			{
	        	volumeControls[j] = (VolumeControl) ((Controllable)players[j]).getControl("VolumeControl");
			}
			catch(Exception e)
			{
				return ComponentBase.STATUS_ERROR;
			}
			
		}
		
		// Playback calls take effect only after every pair has loaded.
		ready = true;
		
		return ComponentBase.STATUS_OK;
	}
	
	//=========================================================
	// Constants
	//=========================================================

	// Sound play specific states.
	private final static int STATE_STOPPED 			= 7;
	/**
	 * State codes 7 to 10 do not overlap the ComponentBase status values.
	 */
	private final static int STATE_PLAYING 			= 8;
	private final static int STATE_MUTE_WAITING 	= 9;
	private final static int STATE_RESTART_WAITING 	= 10;
	
	// index of MIDI in MIME_TYPES
	private final static int MEDIA_TYPE_MIDI = 1;
}
