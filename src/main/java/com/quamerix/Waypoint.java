package com.quamerix;

/**
 * A point on the map that a character or mission leads to
 */
public class Waypoint
{
	private String name;
	private int type;
	private int requirement;
	private float x = 0;
	private float y = 0;

	public Waypoint( String _name, int _type, int _requirement )
	{
		name = _name;
		type = _type;
		requirement = _requirement;
	}

	public void setX( float _x )
	{
		x = _x;
	}

	public void setY( float _y )
	{
		y = _y;
	}

	public float getX()
	{
		return x;
	}

	public float getY()
	{
		return y;
	}
}
