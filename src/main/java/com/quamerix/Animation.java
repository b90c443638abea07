package com.quamerix;

/**
* This class stores information about an animation start frame, end frame, and where it is at within that
* frame range.
*/
public class Animation 
{
	/** Start frame of the animation. */
	private int startframe = 0;
	
	/** End frame of the animation. */
	private int endframe = 0;
	
	/** Parent frame of this animation. */
	private int parentframe = 0;
	
	/** Current frame of this animation. */
	private int frame = 0;
	
	/**
	* Constructor for Animation.
	* @param _frame Frame Type
	* @param _position Animation Frame Position
	* @param _size Animation Frame Size
	*/
	public Animation(int _frame, int _position, int _size)
	{
		// Position is 1-based within the cycle. Example: frame 10, position 2, size 4 gives end 12
		// and start 9, so the cycle is 9..12 with 10 second.
		parentframe = _frame;
		frame = _frame;
		endframe = parentframe + (_size - _position);
		startframe = endframe - (_size - 1);
	}
	
	/** Get next frame.
	* @return Next Frame
	*/
	public int getNextFrame()
	{
		return frame;
	}
	
	/** Advance frame to next. */
	public void advanceAnimation()
	{
		frame++;
		// Wraps past the end back to the start, so frame always stays within startframe..endframe
		// once advanced.
		if(frame > endframe)
		{
			frame = startframe;
		}
	}
	
	/** Get parent frame of animation.
	* @return Parent Frame
	*/
	public int getParentFrame()
	{
		return parentframe;
	}
	
	/** Check if the animation is an animation frame type.
	* @param _name Texture Name
	* @return True if animation, false otherwise
	*/	
	public static boolean isAnimationFrame(String _name)
	{
		// Any "z" anywhere in the name counts.
		return ((_name.contains("z")) ? true : false);
	}
	
	/** Check if the animation is an animation frame type.
	* @param _type Texture Type
	* @return True if animation, false otherwise
	*/	
	public boolean isAnimationFrame(int _type)
	{
		return ((parentframe == _type) ? true : false);
	}
	
	/** Get start position of frame.
	* @param _name Texture Name
	* @return Start Position of Frame
	*/
	public static int getStartPostion(String _name)
	{
		// Expects "<text>z<position>_<size>", e.g. "abz2_4" gives 2. A missing part throws an
		// index or number format exception.
		return Integer.parseInt(_name.split("z")[1].split("_")[0]);
	}
	
	/** Get size of animation frame.
	* @param _name Texture Name
	* @return Size of Animation Frame
	*/
	public static int getSize(String _name)
	{
		String[] lines = _name.split("z");
		return Integer.parseInt(lines[1].split("_")[1]);
	}
}
