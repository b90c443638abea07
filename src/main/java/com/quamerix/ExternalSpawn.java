package com.quamerix;

/**
 * The tile where the player arrives from a neighbouring map, and where zombies spawn
 */
public class ExternalSpawn
{
	private int x;
	private int y;

	public ExternalSpawn( int _x, int _y )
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
