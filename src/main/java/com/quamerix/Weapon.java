/*
 * Describes a weapon type with a name, description, range and damage fixed at construction, a
 * changeable cost, and an owned quantity that starts at 0.
 */
package com.quamerix;

public class Weapon
{
	private int quantity = 0;
	private int cost = 0;
	private String name;
	private String description;
	private int range;
	private int damage;

	public Weapon(String _name, String _description, int _range, int _damage, int _cost)
	{
		name = _name;
		description = _description;
		range = _range;
		damage = _damage;
		cost = _cost;
	}

	public int getCost()
	{
		return cost;
	}

	public void setCost(int _cost)
	{
		cost = _cost;
	}

	public String getName()
	{
		return name;
	}

	public String getNameWithoutUnderscores()
	{
		// Display form of the name; for example "Big_Gun" becomes "Big Gun".
		return name.replace("_", " ");
	}

	public String getDescription()
	{
		return description;
	}

	public int getRange()
	{
		return range;
	}

	public int getDamage()
	{
		return damage;
	}

	public int getQuantity()
	{
		return quantity;
	}

	public void setQuantity(int _quantity)
	{
		quantity = _quantity;
	}
}
