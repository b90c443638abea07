package com.quamerix;

/**
* This class holds the type of an armed object.
*/
public class Armed
{
	/**
	 * Public and mutable; nothing checks the value.
	 */
	public int type = 0;

	/**
	* Constructor for an armed object.
	* @param _type Type
	*/
	public Armed(int _type)
	{
		type = _type;
	}
}
