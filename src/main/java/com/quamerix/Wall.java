/*
 * Holds one map tile's type and walkability, plus door state: whether it is open, and whether a
 * barricade with hit points is on it.
 */
package com.quamerix;

public class Wall
{
	private int type;
	private int health;

	//door specific
	private boolean barricade = false;
	boolean open = false;

	private boolean walkable;

	public Wall(int _type, boolean _walkable)
	{
		type = _type;
		walkable = _walkable;
	}

	public boolean isWalkable()
	{
		return walkable;
	}

	public void setWalkable(boolean _walkable)
	{
		walkable = _walkable;
	}

	public void setBarricade(boolean _barricade, int _health)
	{
		barricade = _barricade;
		health = _health;
	}

	public boolean isBarricade()
	{
		return barricade;
	}

	public void deductHealth(int deduct)
	{
		health -= deduct;

		// Health can go below zero; for example 5 minus 8 gives -3, which also removes the
		// barricade.
		if(health <= 0)
			barricade = false;
	}

	public int getHealth()
	{
		return health;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int _type)
	{
		type = _type;
	}

	public boolean isOpen()
	{
		return open;
	}

	public void setOpen(boolean _open)
	{
		open = _open;
	}
}
