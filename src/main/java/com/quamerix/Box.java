package com.quamerix;

/**
* This class represents a box that can store information in it.
*/
public class Box
{
	/**
	 * Public and mutable; nothing checks the value.
	 */
	public int type = 0;

	/**
	* Constructor for a box.
	* @param _type Type of Box
	*/
	public Box(int _type)
	{
		type = _type;
	}	
}
