package com.quamerix;

/**
 * Class for representing open gaps in a barricade
 */
public class Gap {

	/**
	 * X tile position
	 */
	public int x;
	
	/**
	 * Y tile position
	 */
	public int y;
	
	/**
	 * Constructor for the Gap
	 * @param _x
	 * @param _y
	 */
	public Gap(int _x, int _y) {
		// Coordinates are in tiles, not pixels.
		x = _x;
		y = _y;
	}
}
