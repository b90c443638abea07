/*
 * Holds one changeable integer type code; inside this package, the name Object refers to this
 * class, not java.lang.Object.
 */
package com.quamerix;

public class Object
{
	int type;
	
	public Object( int _type )
	{
		type = _type;
	}
	
	public int getType()
	{
		return type;
	}
	
	public void setType( int _type )
	{
		type = _type;
	}
}
