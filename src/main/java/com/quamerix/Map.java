/*
 * Holds one game map: a width-by-height grid of tiles that carry top and left walls and objects,
 * index-based lists of missions, characters and internal warps, one list of external warps per
 * edge, and one spawn and one neighbour map name per direction. It also keeps a fog-of-war window
 * centred on the character. setCoordinates must run with the character's position before
 * isConcealed, because isConcealed reads the window corners and the concealed grid that
 * setCoordinates rebuilds. The rebuild first hides cells behind closed walls that are not windows,
 * then fillGaps hides every cell that is not reached sideways from the character's column.
 */
package com.quamerix;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class Map
{
	//constants
	public static int PLAYER_INDEX 			= 0;
	public static int NPC_START_INDEX 		= 1;
	public static int ENEMY_START_INDEX 	= 51;
	public static int NUMBER_CONCEALED_ARRAYS = 101;
	public static int CONCEALED_SIDE = 15;
	
	//warps and spawn points
	private String northmap;
	private String southmap;
	private String westmap;
	private String eastmap;
	
	private ArrayList<Mission> missions;
	private ArrayList<Character> characters;
	
	private ArrayList<InternalWarp> internalwarps;
	private ArrayList<ExternalWarp> northwarps;
	private ArrayList<ExternalWarp> southwarps;
	private ArrayList<ExternalWarp> westwarps;
	private ArrayList<ExternalWarp> eastwarps;
	
	private ExternalSpawn northspawn;
	private ExternalSpawn southspawn;
	private ExternalSpawn westspawn;
	private ExternalSpawn eastspawn;	
	
	//concealed info
	private int character_x = 0;
	private int character_y = 0;
	/**
	 * Inclusive corners of the fog window, the character position minus and plus FogOfWar.RANGE;
	 * they can lie outside the map, and isConcealed treats anything beyond them as hidden.
	 */
	private int top_x = 0;
	private int top_y = 0;
	private int bottom_x = 0;
	private int bottom_y = 0;
	/**
	 * Visibility of the window, indexed [x - top_x][y - top_y], where true means hidden. The
	 * window is 2 * FogOfWar.RANGE + 1 cells wide, which must not exceed CONCEALED_SIDE or the
	 * wall loops index past the array.
	 */
	private boolean concealed[][] = new boolean[CONCEALED_SIDE][CONCEALED_SIDE];
	
	//map
	private int width;
	private int height;
	private Tile tiles[][];
	
	/**
	 * Neighbour names start as empty strings rather than null, and MapMenu treats an empty name as
	 * no neighbour. Tiles are indexed [x][y] and stay null until setTile fills them.
	 */
	public Map(int _width, int _height)
	{
		//create warp lists
		northmap = "";
		southmap = "";
		westmap = "";
		eastmap = "";
		
		missions = new ArrayList<Mission>();
		characters = new ArrayList<Character>();
	
		internalwarps = new ArrayList<InternalWarp>();
		northwarps = new ArrayList<ExternalWarp>();
		southwarps = new ArrayList<ExternalWarp>();
		westwarps = new ArrayList<ExternalWarp>();
		eastwarps = new ArrayList<ExternalWarp>();
	
		//create map
		width = _width;
		height = _height;
		tiles = new Tile[width][height];	
		
		
	}
	
	/**
	 * Rebuilds the fog window for a character at (_x, _y) and then calls fillGaps. Call it again
	 * whenever the character moves or a wall opens or closes, because concealed is written nowhere
	 * else.
	 */
	public void setCoordinates( int _x, int _y )
	{
		character_x = _x;
		character_y = _y;
		
		top_x = character_x - FogOfWar.RANGE;
		top_y = character_y - FogOfWar.RANGE;
		bottom_x = character_x + FogOfWar.RANGE;
		bottom_y = character_y + FogOfWar.RANGE;
		
		// The grid is reused between calls, so it is reset first; otherwise cells hidden at the
		// previous position would stay hidden.
		for( int j = 0; j < CONCEALED_SIDE; j++ )
		{
			for( int i = 0; i < CONCEALED_SIDE; i++ )
			{
				concealed[i][j] = false;
			}
		}
		
		for( int j = top_y; j <= bottom_y; j++ )
		{
			for( int i = top_x; i <= bottom_x; i++ )
			{
				// Window cells past the map edge are skipped, so their entries stay false unless a
				// wall shadow or fillGaps marks them.
				if( i >= 0 && i < width
					&& j >= 0 && j < height )
				{					
					if( tiles[i][j] != null )
					{
						//conceal what lies behind a closed top wall
						Wall topwall = tiles[i][j].getTopWall();
						// A wall blocks sight only when it is closed and its type, shifted down by
						// one, is not a window type according to GameSurface.query.
						if( topwall != null
							&& !GameSurface.query.isWindow( topwall.getType() - 1 )
							&& !topwall.isOpen() )
						{
							// A top wall lies between row j - 1 and row j. At or above the
							// character's row it hides column i from j - 1 upward; for example,
							// with character_y 10 a wall on row 8 hides rows 7 up to top_y.
							if( j <= character_y )
							{
								for( int r = j - 1; r >= top_y; r-- )
								{
									if( (r - top_y) >= 0 && (r - top_y) < Map.CONCEALED_SIDE )
										concealed[i - top_x][r - top_y] = true;
								}
							}
							
							// Below the character the wall sits above row j, so row j itself and
							// every row down to bottom_y is hidden; for example, with character_y
							// 10 a wall on row 12 hides rows 12 onward.
							if( j > character_y )
							{
								for( int r = j; r <= bottom_y; r++ )
								{									
									if( (r - top_y) >= 0 && (r - top_y ) < Map.CONCEALED_SIDE )
										concealed[i - top_x][r - top_y] = true;
								}
							}	
						}
						
						//conceal what lies behind a closed left wall
						Wall leftwall = tiles[i][j].getLeftWall();					
						if( leftwall != null
							&& !GameSurface.query.isWindow( leftwall.getType() - 1 )
							&& !leftwall.isOpen() )
						{
							// Left walls mirror the top-wall case along row j: a wall at column i
							// separates columns i - 1 and i. At or left of the character it hides
							// i - 1 leftward, and right of the character it hides i rightward.
							if( i <= character_x )
							{
								for( int r = i - 1; r >= top_x; r-- )
								{
									if( (r - top_x) >= 0 && (r - top_x) < Map.CONCEALED_SIDE )
										concealed[r - top_x][j - top_y] = true;
								}
							}
							
							if( i > character_x )
							{
								for( int r = i; r <= bottom_x; r++ )
								{	
									if( (r - top_x) >= 0 && (r - top_x ) < Map.CONCEALED_SIDE )
										concealed[r - top_x][j - top_y] = true;
								}
							}
						}
					}
				}
			}
		}
		
		// This must come after the wall pass, because fillGaps takes its bounds from the cells
		// that the walls hid.
		fillGaps();
	}
	
	/**
	 * Takes map coordinates. The character's own cell is always visible and cells outside the last
	 * window are always hidden; only cells inside the window read the grid, so the answer reflects
	 * the most recent setCoordinates call.
	 */
	public boolean isConcealed( int _x, int _y )
	{
		if( _x == character_x && _y == character_y )
		{
			return false;
		}
		else if( _x < top_x || _x > bottom_x
			|| _y < top_y || _y > bottom_y )
		{
			return true;
		}
		else
		{
			int x = _x - top_x;
			int y = _y - top_y;
			
			return concealed[x][y];
		}
	}
	
	/**
	 * Turns scattered wall shadows into one visible region. It finds the nearest hidden cell
	 * straight up, down, left and right of the character and hides every full row or column from
	 * there outward. Then, in each remaining row, it keeps visible only the cells reached by
	 * walking sideways from the character's column, stopping at the first hidden cell.
	 */
	private void fillGaps()
	{
		//find boundaries
		int top_bound = -1;
		// A value of -1 means the scan met no hidden cell in that direction.
		int left_bound = -1;
		int right_bound = -1;
		int bottom_bound = -1; 
		
		// Each scan starts on the character's own cell and stops at the first hidden one, so each
		// bound is that cell's index inside the window.
		for( int j = character_y - top_y; j >= 0; j-- )
		{
			if( concealed[character_x - top_x][j] )
			{
				top_bound = j;
				break;
			}
		}
		
		for( int j = character_y - top_y; j < Map.CONCEALED_SIDE; j++ )
		{
			if( concealed[character_x - top_x][j] )
			{
				bottom_bound = j;
				break;
			}
		}
		
		for( int i = character_x - top_x; i >= 0; i-- )
		{
			if( concealed[i][character_y - top_y] )
			{
				left_bound = i;
				break;
			}
		}
		
		for( int i = character_x - top_x; i < Map.CONCEALED_SIDE; i++ )
		{
			if( concealed[i][character_y - top_y] )
			{
				right_bound = i;
				break;
			}
		}
		
		//paint boundaries
		if( top_bound != -1 )
		{
			// A bound hides whole rows or columns across the full window, not only the cells on
			// the character's line; for example, top_bound 3 hides rows 0 to 3 entirely.
			for( int j = top_bound; j >= 0; j-- )
			{
				for( int i = 0; i < Map.CONCEALED_SIDE; i++ )
				{
					concealed[i][j] = true;
				}
			}
		}
		
		if( bottom_bound != -1 )
		{
			for( int j = bottom_bound; j < Map.CONCEALED_SIDE; j++ )
			{
				for( int i = 0; i < Map.CONCEALED_SIDE; i++ )
				{
					concealed[i][j] = true;
				}
			}
		}
		
		if( left_bound != -1 )
		{
			for( int i = left_bound; i >= 0; i-- )
			{
				for( int j = 0; j < Map.CONCEALED_SIDE; j++ )
				{
					concealed[i][j] = true;
				}
			}
		}
		
		if( right_bound != -1 )
		{
			for( int i = right_bound; i < Map.CONCEALED_SIDE; i++ )
			{
				for( int j = 0; j < Map.CONCEALED_SIDE; j++ )
				{
					concealed[i][j] = true;
				}
			}
		}
		
		//narrow the bounds to the visible area
		if( top_bound == -1 )
		{
			// After painting, each bound moves one step inward to the first visible row or column,
			// or to the window edge when no hidden cell was found; for example, top_bound 3
			// becomes 4.
			top_bound = 0;
		}
		else
		{
			top_bound++;
		}
		
		if( bottom_bound == -1 )
		{
			bottom_bound = Map.CONCEALED_SIDE - 1;
		}
		else
		{
			bottom_bound--;
		}
		
		if( left_bound == -1 )
		{
			left_bound = 0;
		}
		else
		{
			left_bound++;
		}
	
		if( right_bound == -1 )
		{
			right_bound = Map.CONCEALED_SIDE - 1;
		}
		else
		{
			right_bound--;
		}
		
		//fill left and right
		Shape shape = new Shape();
		// Rows outside the narrowed bounds are already hidden. In each row the left walk starts on
		// the character's column and the right walk starts one column further, so that column is
		// collected only once; each walk stops at its first hidden cell and adds the cells it
		// passes to shape.
		for( int j = top_bound; j <= bottom_bound; j++ )
		{
			//from character to left
			for( int i = character_x - top_x; i >= left_bound; i-- )
			{
				if( !concealed[i][j] )
				{
					Gap gap = new Gap( i, j );
					shape.addGap( gap );
				}
				else
				{
					break;
				}
			}
						
			//from character to right
			for( int i = character_x - top_x + 1; i <= right_bound; i++ )
			{
				if( !concealed[i][j] )
				{
					Gap gap = new Gap( i, j );
					shape.addGap( gap );
				}
				else
				{
					break;
				}
			}
		}
		
		//paint the rest
		for( int j = 0; j < Map.CONCEALED_SIDE; j++ )
		{
			// Any cell still visible but not recorded in shape is separated from the character by
			// a hidden cell in its row, so it becomes hidden.
			for( int i = 0; i < Map.CONCEALED_SIDE; i++ )
			{
				if( !concealed[i][j] )
				{
					if( !shape.isPresent( i, j ) )
					{
						concealed[i][j] = true;
					}
				}
			}
		}
	}
	
	//------------------------------------------------------------------
	//				set/get functions
	//------------------------------------------------------------------
	public int getWidth()
	{
		return width;
	}
	
	public int getHeight()
	{
		return height;
	}
	
	/**
	 * Coordinates must lie within width and height or the array access throws; getTile returns
	 * null for a cell that has not been set.
	 */
	public void setTile( Tile _tile, int _x, int _y )
	{
		tiles[_x][_y] = _tile;
	}
	
	public Tile getTile( int _x, int _y )
	{
		return tiles[_x][_y];
	}
	
	/**
	 * The wall and object accessors below dereference the tile, so setTile must already have
	 * placed a tile at (_x, _y).
	 */
	public void setTopWall( Wall _wall, int _x, int _y )
	{
		tiles[_x][_y].setTopWall( _wall );
	}
	
	public void setLeftWall( Wall _wall, int _x, int _y )
	{
		tiles[_x][_y].setLeftWall( _wall );
	}
	
	public Wall getTopWall( int _x, int _y )
	{
		return tiles[_x][_y].getTopWall();
	}
	
	public Wall getLeftWall( int _x, int _y )
	{
		return tiles[_x][_y].getLeftWall();
	}
	
	public void setObject( Object _object, int _x, int _y )
	{
		tiles[_x][_y].setObject( _object );
	}
	
	public Object getObject( int _x, int _y )
	{
		return tiles[_x][_y].getObject();
	}
	
	public void addMission(Mission _mission)
	{
		missions.add( _mission );
	}
	
	public Mission getMission( int index )
	{
		return missions.get( index );
	}
	
	/**
	 * Removing by index shifts every later mission down one place, so any index held elsewhere may
	 * then point at a different mission.
	 */
	public void removeMission( int index )
	{
		missions.remove( index );
	}
	
	public void replaceMission( Mission _mission, int index )
	{
		missions.set( index, _mission );
	}
	
	public int getNumberMissions()
	{
		return missions.size();
	}
	
	public void addCharacter( Character _character )
	{
		characters.add( _character );
	}
	
	/**
	 * As with missions, removing a character shifts the indices of the characters after it.
	 */
	public void removeCharacter( int index )
	{
		characters.remove( index );
	}
	
	public void replaceCharacter( Character _character, int index )
	{
		characters.set( index, _character );
	}
	
	public int getNumberCharacters()
	{
		return characters.size();
	}
	
	public Character getCharacter( int index )
	{
		return characters.get( index );
	}
	
	public void setNorthMap( String _northmap )
	{
		northmap = _northmap;
	}
	
	public void setSouthMap( String _southmap )
	{
		southmap = _southmap;
	}
	
	public void setWestMap( String _westmap )
	{
		westmap = _westmap;
	}
	
	public void setEastMap( String _eastmap )
	{
		eastmap = _eastmap;
	}
	
	public String getNorthMap()
	{
		return northmap;
	}
	
	public String getSouthMap()
	{
		return southmap;
	}
	
	public String getWestMap()
	{
		return westmap;
	}
	
	public String getEastMap()
	{
		return eastmap;
	}
	
	/**
	 * Each edge keeps its own warp list, and the lookups and removals below use that list's own
	 * indices.
	 */
	public void addNorthWarp( ExternalWarp _externalwarp )
	{
		northwarps.add( _externalwarp );
	}
	
	public void addSouthWarp( ExternalWarp _externalwarp )
	{
		southwarps.add( _externalwarp );
	}
	
	public void addWestWarp( ExternalWarp _externalwarp )
	{
		westwarps.add( _externalwarp );
	}
	
	public void addEastWarp( ExternalWarp _externalwarp )
	{
		eastwarps.add( _externalwarp );
	}
	
	public ExternalWarp getNorthWarp( int index )
	{
		return northwarps.get( index );
	}
	
	public ExternalWarp getSouthWarp( int index )
	{
		return southwarps.get( index );
	}
	
	public ExternalWarp getWestWarp( int index )
	{
		return westwarps.get( index );
	}
	
	public ExternalWarp getEastWarp( int index )
	{
		return eastwarps.get( index );
	}
	
	public int getNumberNorthWarps()
	{
		return northwarps.size();
	}
	
	public int getNumberSouthWarps()
	{
		return southwarps.size();
	}
	
	public int getNumberWestWarps()
	{
		return westwarps.size();
	}
	
	public int getNumberEastWarps()
	{
		return eastwarps.size();
	}
	
	public void setNorthSpawn( ExternalSpawn _externalspawn )
	{
		northspawn = _externalspawn;
	}
	
	public void removeNorthWarp( int index )
	{
		northwarps.remove( index );
	}
	
	public void removeSouthWarp( int index )
	{
		southwarps.remove( index );
	}
	
	public void removeWestWarp( int index )
	{
		westwarps.remove( index );
	}
	
	public void removeEastWarp( int index )
	{
		eastwarps.remove( index );
	}
	
	/**
	 * Returns the index of the first north warp at exactly (_x, _y), or -1 when none matches; the
	 * south, west and east versions below search their own lists the same way.
	 */
	public int getNorthIndex( int _x, int _y )
	{
		for( int i = 0; i < northwarps.size(); i++ )
		{
			ExternalWarp tempwarp = northwarps.get( i );
			if( _x == tempwarp.getX()
					&& _y == tempwarp.getY() )
			{
				return i;
			}
		}
		
		return  -1;
	}
	
	public int getSouthIndex( int _x, int _y )
	{
		for( int i = 0; i < southwarps.size(); i++ )
		{
			ExternalWarp tempwarp = southwarps.get( i );
			if( _x == tempwarp.getX()
					&& _y == tempwarp.getY() )
			{
				return i;
			}
		}
		
		return  -1;
	}
	
	public int getWestIndex( int _x, int _y )
	{
		for( int i = 0; i < westwarps.size(); i++ )
		{
			ExternalWarp tempwarp = westwarps.get( i );
			if( _x == tempwarp.getX()
					&& _y == tempwarp.getY() )
			{
				return i;
			}
		}
		
		return  -1;
	}
	
	public int getEastIndex( int _x, int _y )
	{
		for( int i = 0; i < eastwarps.size(); i++ )
		{
			ExternalWarp tempwarp = eastwarps.get( i );
			if( _x == tempwarp.getX()
					&& _y == tempwarp.getY() )
			{
				return i;
			}
		}
		
		return  -1;
	}
	
	public void setSouthSpawn( ExternalSpawn _externalspawn )
	{
		southspawn = _externalspawn;
	}
	
	public void setWestSpawn( ExternalSpawn _externalspawn )
	{
		westspawn = _externalspawn;
	}
	
	public void setEastSpawn( ExternalSpawn _externalspawn )
	{
		eastspawn = _externalspawn;
	}
	
	/**
	 * Spawns stay null until their setter runs, since the constructor creates none.
	 */
	public ExternalSpawn getNorthSpawn()
	{
		return northspawn;
	}
	
	public ExternalSpawn getSouthSpawn()
	{
		return southspawn;
	}
	
	public ExternalSpawn getWestSpawn()
	{
		return westspawn;
	}
	
	public ExternalSpawn getEastSpawn()
	{
		return eastspawn;
	}
	
	public void addInternalWarp( InternalWarp _internalwarp )
	{
		internalwarps.add(_internalwarp);
	}
	
	public void removeInternalWarp( int index )
	{
		internalwarps.remove( index );
	}
	
	public void replaceInternalWarp(  InternalWarp _internalwarp, int index )
	{
		internalwarps.set( index, _internalwarp );
	}
	
	public int getNumberInternalWarps()
	{
		return internalwarps.size();
	}
	
	public InternalWarp getInternalWarp( int index )
	{
		return internalwarps.get( index );
	}
}
