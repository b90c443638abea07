package com.quamerix;

/**
 * A tile on the edge of a map that leads to the neighbouring map
 */
public class ExternalWarp
{
	private int x;
	private int y;

	public ExternalWarp( int _x, int _y )
	{
		x = _x;
		y = _y;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}
}
