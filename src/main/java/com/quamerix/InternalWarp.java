package com.quamerix;

/**
 * Warps allow player to go to different locations from the same or different
 * levels
 */
public class InternalWarp {
	
	/**
	 * Name Of warp
	 */
	private String name;
	
	/**
	 * X1 tile position of the warp
	 */
	private int x1 = 0;
	
	/**
	 * X2 tile position of the warp
	 */
	private int x2 = 0;
	
	/**
	 * Y1 tile position of the warp
	 */
	private int y1 = 0;
	
	/**
	 * Y2 tile position of the warp
	 */
	private int y2 = 0;
	
	/**
	 * Constructor for setting the name of the warp
	 * @param _name
	 */
	public InternalWarp(String _name) {
		// Only the name is set here. All four coordinates stay 0 until their setters run.
		name = _name;
	}
	
	/**
	 * Returns the name of the warp
	 * @return	String
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Sets the X1 tile position
	 * @param _x1
	 */
	public void setX1(int _x1) {
		// No ordering is enforced between x1 and x2 or between y1 and y2.
		x1 = _x1;
	}
	
	/**
	 * Sets the Y1 tile position
	 * @param _y1
	 */
	public void setY1(int _y1) {
		y1 = _y1;
	}
	
	/**
	 * Sets the X2 tile position
	 * @param _x2
	 */
	public void setX2(int _x2) {
		x2 = _x2;
	}
	
	/**
	 * Sets the Y2 tile position
	 * @param _y2
	 */
	public void setY2(int _y2) {
		y2 = _y2;
	}
	
	/**
	 * Returns the X1 tile position
	 * @return	int
	 */
	public int getX1() {
		return x1;
	}
	
	/**
	 * Returns the X2 tile position
	 * @return	int
	 */
	public int getX2() {
		return x2;
	}
	
	/**
	 * Returns the Y1 tile position
	 * @return	int
	 */
	public int getY1() {
		return y1;
	}
	
	/**
	 * Returns the Y2 tile position
	 * @return	int
	 */
	public int getY2() {
		return y2;
	}
}
