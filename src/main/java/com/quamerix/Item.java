package com.quamerix;

/**
 * The Item class represents different support and interactive
 * objects that the player can use. (Example: Health Pack, Speed Boost)
 */
public class Item {
	
	/**
	 * Restores Health
	 */
	public static final byte HEALTH = 0;

	/**
	 * Restores Food
	 */
	public static final byte FOOD = 1;
	
	/**
	 * Places a Barricade
	 */
	public static final byte BARRICADE = 2;
	
	/**
	 * Increases Speed
	 */
	public static final byte SPEED = 3;
	
	/**
	 * Name of the item
	 */
	private String name;
	
	/**
	 * Description of the item
	 */
	private String description;

	/**
	 * Item Type
	 */
	private byte type;

	/**
	 * Value of the item
	 */
	private int value;
	
	/**
	 * Cost of the item
	 */
	private int cost = 0;
	
	/**
	 * Quantity in inventory
	 */
	private int quantity = 0;
	
	/**
	 * Parameterized Constructor
	 * @param _name
	 * @param _description
	 * @param _type
	 * @param _value
	 * @param _cost
	 */
	public Item(String _name, String _description, byte _type, int _value, int _cost) {
		// type should be one of HEALTH, FOOD, BARRICADE or SPEED. The constructor does not check
		// it.
		name = _name;
		description = _description;
		type = _type;
		
		value = _value;
		// Quantity is not set here, so a new item starts with 0 in inventory.
		cost = _cost;
		
	}
	
	/**
	 * Returns the cost of the item
	 * @return	int
	 */
	public int getCost() {
		return cost;
	}
	
	/**
	 * Sets the cost of this item
	 * @param _cost
	 * 			int
	 */
	public void setCost(int _cost) {
		// Any int is accepted, including negative values.
		cost = _cost;
	}
	
	/**
	 * Returns the name of the Item
	 * @return String
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Returns the name without underscores
	 * @return	String
	 */
	public String getNameWithoutUnderscores() {
		// Every underscore becomes a space, e.g. "Speed_Boost" becomes "Speed Boost".
		return name.replace("_", " ");
	}
	
	/**
	 * Returns the description of the Item
	 * @return	String
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Returns the Type of the Item
	 * @return byte
	 */
	public byte getType() {
		return type;
	}
	
	/**
	 * Returns the value of the Item
	 * @return	int
	 */
	public int getValue() {
		return value;
	}
	
	/**
	 * Get the Quantity
	 * @return int
	 */
	public int getQuantity() {
		return quantity;
	}
	
	/**
	 * Set the Quantity
	 * @param _quantity
	 */
	public void setQuantity(int _quantity) {
		// The value is stored as given. Callers treat a quantity <= 0 as not owned.
		quantity = _quantity;
	}
}
