package com.quamerix;

/**
* This class represents a door that can store information in it.
*/
public class Door
{
	/**
	 * Public and mutable; nothing checks the value.
	 */
	public int type = 0;

	/**
	* Constructor for a door.
	* @param _type Type of Door
	*/
	public Door(int _type)
	{
		type = _type;
	}
}
