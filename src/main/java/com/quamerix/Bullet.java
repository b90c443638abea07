package com.quamerix;

/**
* This class represents a bullet that can be used by the player in game.
*/
public class Bullet
{
	private int cost = 0;
	/**
	 * Not set by the constructor, so every bullet starts at 0 until setQuantity is called.
	 */
	private int quantity = 0;
	private String name = null;
	private String description = null;
	private int range = 0;
	private int damage = 0;

	/**
	* Constructor for a bullet.
	* @param _name Name of Bullet
	* @param _description Description of Bullet
	* @param _range Range Traveled
	* @param _damage Damage Done by Bullet
	* @param _cost Cost of Bullet
	*/
	public Bullet(String _name, String _description, int _range, int _damage, int _cost)
	{
		name = _name;
		description = _description;
		range = _range;
		damage = _damage;
		cost = _cost;
	}
	
	/** Get the cost of the bullet.
	* @return Cost of Bullet
	*/
	public int getCost()
	{
		return cost;
	}
	
	/** Set the cost of the bullet.
	* @param _cost Cost of Bullet
	*/
	public void setCost(int _cost)
	{
		cost = _cost;
	}
	
	/** Get the name of this bullet.
	* @return Name of Bullet
	*/
	public String getName()
	{
		return name;
	}
	
	/** Get the name of this bullet without underscores.
	* @return Name of Bullet without Underscores
	*/	
	public String getNameWithoutUnderscores()
	{
		// For display only. getName keeps the underscores because lookups by name use the raw
		// form.
		return name.replace("_", " ");
	}
	
	/** Get the description of this bullet.
	* @return Description of Bullet
	*/	
	public String getDescription()
	{
		return description;
	}

	/** Get the range of this bullet.
	* @return Range of Bullet
	*/		
	public int getRange()
	{
		return range;
	}
	
	/** Get the damage of this bullet.
	* @return Damage of Bullet
	*/	
	public int getDamage()
	{
		return damage;
	}

	/** Get the quantity of this bullet.
	* @return Quantity of Bullet
	*/		
	public int getQuantity()
	{
		return quantity;
	}
	
	/** Set the quantity of this bullet.
	* @param _quantity Quantity of Bullet
	*/		
	public void setQuantity(int _quantity)
	{
		quantity = _quantity;
	}
}
