package com.quamerix;

/**
 * One map cell. It holds its type, whether it is walkable, an optional object, walls on its top
 * and left edges only, and blood and body markers.
 */
public class Tile
{
    private Object object;
    private Wall topwall;
    private Wall leftwall;
	private int type;
    private boolean walkable;
	/**
	 * Blood and body both start false.
	 */
	private boolean blood = false;
	private boolean body = false;

    /** Constructor for tile.
     * @param _type Type of the tile.
     * @param _walkable If the tile is walkable.
     */
    public Tile(int _type, boolean _walkable)
    {
        type = _type;
        // The object and both walls stay null until they are set.
        walkable = _walkable;
    }
	
	/** Checking if a body has been placed on this tile.
	 * @return Body boolean.
	 */
	public boolean isBody()
	{
		return body;
	}
	
	/** Setting a body true or false on tile.
	 * @param _body Body boolean.
	 */
	public void setBody(boolean _body)
	{
		body = _body;
	}
	
	/** Checking blood has been placed on this tile.
	 * @return Blood boolean.
	 */
	public boolean isStained()
	{
		return blood;
	}
	
	/** Setting blood true or false on tile.
	 * @param _stained Blood boolean.
	 */
	public void setStained(boolean _stained)
	{
		blood = _stained;
	}
    
    /** Setting an object on tile.
     * @param _object Object on tile.
     */
    public void setObject(Object _object)
    {
        object = _object;
    }
    
    /** Setting an wall on top of tile.
     * @param _wall Wall on tile.
     */
    public void setTopWall(Wall _wall)
    {
        topwall = _wall;
    }
    
    /** Setting an wall on left of tile.
     * @param _wall Wall on tile.
     */
    public void setLeftWall(Wall _wall)
    {
        leftwall = _wall;
    }
    
    /** Getting the object on the tile.
     * @return Object on tile.
     */
    public Object getObject()
    {
        return object;
    }
    
    /** Getting the wall on the top of tile.
     * @return Wall on tile.
     */
    public Wall getTopWall()
    {
        return topwall;
    }
    
    /** Getting the wall on the left of tile.
     * @return Wall on tile.
     */
    public Wall getLeftWall()
    {
        return leftwall;
    }
    
    /** Getting the type of the tile.
     * @return Tile type.
     */
    public int getType()
    {
        return type;
    }

    /** Sets the type of the tile.
     * @param _type Type of tile.
     */
    public void setType(int _type)
    {
        // Walkability is stored separately from type, so changing the type does not change whether
        // the tile is walkable.
        type = _type;
    }

    /** Checking if tile is walkable.
     * @return Walkable boolean.
     */
    public boolean isWalkable()
    {
        return walkable;
    }

    /** Setting a tile walkable true or false.
     * @param _walkable Walkable boolean.
     */
    public void setWalkable(boolean _walkable)
    {
        walkable = _walkable;
    }
}
