package com.quamerix;

/**
* Animation Clock for the application.  This clock will provide many threads with frames for the
* animation.
*/
public class AnimationClock
{
	/** Keeps track of the current position in the clock. */
	private int pos = 1;
	
	/** Keeps track of the maximum number of frames. */
	private int end = 0;
	
	/**
	* Constructor for an AnimationClock.
	* @param _end Max Frame to Tick To
	*/
	public AnimationClock(int _end)
	{
		end = _end;
	}
	
	/** Advance the clock. */
	public synchronized void advance()
	{
		// pos runs 1..end, so getFrame returns 0..end-1. With end below 1 it resets every tick and
		// the frame stays 0.
		pos++;
		if(pos > end)
		{
			pos = 1;
		}
	}
		
	/** Gets the current frame of the clock as an int.
	* @return Integer Representing Current Frame
	*/
	public synchronized int getFrame()
	{
		return pos - 1;
	}
}
