/*
 * Decides which tiles are visible relative to the player's last stored tile position and facing
 * Direction. setPlayerCoordinates must be called first, because all three checks compare against
 * those fields, which start at 0,0. inRange tests either the single tile in front of the player or
 * a Euclidean radius. isBehind picks out a fixed block of tiles behind the player. isConcealed
 * treats the 3x3 block around the player and a cone or square out to RANGE tiles ahead as visible.
 */
package com.quamerix;

/**
 * Keeps track of which area around the player is 
 * currently visible
 */
public class FogOfWar {
	
	/**
	 * Radius of how far the player can see
	 */
	public static final int RANGE = 7;
	
	/**
	 * Current player x position
	 */
	private int player_x;
	
	/**
	 * Current player y position
	 */
	private int player_y;
	
	/**
	 * Sets the coordinates of the player
	 * @param _player_x
	 * @param _player_y
	 */
	public void setPlayerCoordinates(int _player_x, int _player_y) {
		
		// The stored position stays until this is called again, so every later check uses the
		// latest call.
		player_x = _player_x;
		player_y = _player_y;
		
	}

	/**
	 * Determines if an object will be visible or not
	 * @param x
	 * @param y
	 * @param range
	 * @param _direction
	 * @return
	 */
	public boolean inRange(int x, int y, int range, Direction _direction) {
		
		boolean result = true;
		
		// Distance is Euclidean; for the player at (5,5) and a tile at (9,8) it is sqrt(16 + 9) =
		// 5, which is within range 7.
		double dist = Math.pow(player_x - x , 2) + Math.pow(player_y - y , 2);
		
		dist = Math.sqrt(dist);
		
		// If in clear view
		if(range == 1) {

			// With range 1 the player's own tile is always visible, whatever the direction.
			if(!(x == player_x && y == player_y)) {
				// Only the one tile adjacent in the facing direction passes; for NE with the
				// player at (5,5), only (6,4) stays true.
				switch(_direction) {
				case N:
					if(!(x == player_x && y == player_y - 1)) 
						result = false;
					break;
				case S:
					if(!(x == player_x && y == player_y + 1)) 
						result = false;
					break;
				case E:
					if(!(x == player_x + 1 && y == player_y)) 
						result = false;
					break;
				case W:
					if(!(x == player_x - 1 && y == player_y)) 
						result = false;
					break;
				case NW:
					if(!(x == player_x - 1 && y == player_y - 1)) 
						result = false;
					break;
				case NE:
					if(!(x == player_x + 1 && y == player_y - 1)) 
						result = false;
					break;
				case SW:
					if(!(x == player_x - 1 && y == player_y + 1)) 
						result = false;
					break;
				case SE:
					if(!(x == player_x + 1 && y == player_y + 1)) 
						result = false;
					break;
				// Any Direction value not listed above makes every tile other than the player's
				// own invisible.
				default:
					result = false;
				}
			}
		}
		else if(! (dist <= range))
			result = false;
		
		return result;
	}
	
	/**
	 * Is the tile one of the tiles directly behind the player,
	 * relative to the direction the player is facing?
	 * @param x
	 * @param y
	 * @param direction
	 * @return
	 */
	public boolean isBehind(int x, int y, Direction direction) {
		
		boolean result = true;
		
		// For each direction, true is kept only for five tiles: the row or column directly behind
		// the player plus the two side tiles next to the player.
		switch(direction) {
		case N:
			// For N these are (x-1,y), (x-1,y+1), (x+1,y), (x+1,y+1) and (x,y+1).
			if(x == player_x - 1) {
				if(!(y == player_y || y == player_y + 1)) {
					result = false;
				}
			}
			else if(x == player_x + 1) {
				if(!(y == player_y || y == player_y + 1)) {
					result = false;
				}
			}
			else {
				// Any column other than the two side columns can only match the tile straight
				// behind, so the player's own tile returns false.
				if(!(x == player_x && y == player_y + 1)) {
					result = false;
				}
			}
			break;
		case S:
			if(x == player_x - 1) {
				if(!(y == player_y || y == player_y - 1)) {
					result = false;
				}
			}
			else if(x == player_x + 1) {
				if(!(y == player_y || y == player_y - 1)) {
					result = false;
				}
			}
			else {
				if(!(x == player_x && y == player_y - 1)) {
					result = false;
				}
			}
			break;
		case W:
			if(y == player_y - 1) {
				if(!(x == player_x || x == player_x + 1)) {
					result = false;
				}
			}
			else if(y == player_y + 1) {
				if(!(x == player_x || x == player_x + 1)) {
					result = false;
				}
			}
			else {
				if(!(y == player_y && x == player_x + 1)) {
					result = false;
				}
			}
			break;
		case E:
			if(y == player_y - 1) {
				if(!(x == player_x || x == player_x - 1)) {
					result = false;
				}
			}
			else if(y == player_y + 1) {
				if(!(x == player_x || x == player_x - 1)) {
					result = false;
				}
			}
			else {
				if(!(y == player_y && x == player_x - 1)) {
					result = false;
				}
			}
			break;
		case NW:
			// For NW with the player at (5,5), the true tiles are (4,6), (5,6), (6,4), (6,5) and
			// (6,6).
			if(x == player_x - 1) {
				if(!(y == player_y + 1)) {
					result = false;
				}
			}
			else if(x == player_x) {
				if(!(y == player_y + 1))
					result = false;
			}
			else if(x == player_x + 1) {
				if(!(y == player_y - 1 || y == player_y || y == player_y + 1)) {
					result = false;
				}
			}
			else
				result = false;
			
			break;
		case NE:
			if(x == player_x - 1) {
				if(!(y == player_y - 1 || y == player_y || y == player_y + 1)) {
					result = false;
				}
			}
			else if(x == player_x) {
				if(!(y == player_y + 1))
					result = false;
			}
			else if(x == player_x + 1) {
				if(!(y == player_y + 1)) {
					result = false;
				}
			}
			else
				result = false;
			
			break;
		case SW:
			if(x == player_x - 1) {
				if(!(y == player_y - 1)) {
					result = false;
				}
			}
			else if(x == player_x) {
				if(!(y == player_y - 1))
					result = false;
			}
			else if(x == player_x + 1) {
				if(!(y == player_y - 1 || y == player_y || y == player_y + 1)) {
					result = false;
				}
			}
			else
				result = false;
			break;
		case SE:
			if(x == player_x - 1) {
				if(!(y == player_y - 1 || y == player_y || y == player_y + 1)) {
					result = false;
				}
			}
			else if(x == player_x) {
				if(!(y == player_y - 1))
					result = false;
			}
			else if(x == player_x + 1) {
				if(!(y == player_y - 1)) {
					result = false;
				}
			}
			else
				result = false;
			
			break;
		// Any Direction value not listed above treats nothing as behind.
		default:
			result = false;
		}
		
		return result;
	}
	
	
	/**
	 * Is the tile concealed in Fog?
	 * @param _x
	 * @param _y
	 * @param _direction
	 * @return
	 */
	public boolean isConcealed(int _x, int _y, Direction _direction) {
		
		boolean result = false;
		
		// The 3x3 block centred on the player is never concealed, for every direction.
		if(_x >= player_x - 1 && _x <= player_x + 1 && _y >= player_y -1 && _y <= player_y + 1)
			result = false;
		else {
			int bound_x1;
			int bound_x2;
			
			int bound_y1;
			int bound_y2;
			
			int y;
			int x;
			
			switch(_direction) {
			case N:
				y = player_y - RANGE;
				bound_x1 = player_x - RANGE;
				bound_x2 = player_x + RANGE;
				
				// The rows run from RANGE tiles ahead back to the player's row, narrowing by one
				// tile per side each step, so a row k tiles ahead spans x-k to x+k. With the
				// player at (10,10), (13,6) lies in that cone, but (13,9) does not and is
				// concealed.
				for(int iy = y; iy <= player_y; iy++) {
					for(int ix = bound_x1; ix <= bound_x2; ix++) {
						if(_x == ix && _y == iy) {
							return result;
						}
					}
					// Narrowing the bounds after each row is what turns the 15-wide rectangle into
					// a triangle; the same pattern repeats for S, W and E.
					bound_x1++;
					bound_x2--;
				}
				
				break;
			case S:
				y = player_y + RANGE;
				bound_x1 = player_x - RANGE;
				bound_x2 = player_x + RANGE;
				
				for(int iy = y; iy >= player_y; iy--) {
					for(int ix = bound_x1; ix <= bound_x2; ix++) {
						if(_x == ix && _y == iy) {
							return result;
						}
					}
					bound_x1++;
					bound_x2--;
				}
				break;
				
			case W:
				x = player_x - RANGE;
				bound_y1 = player_y - RANGE;
				bound_y2 = player_y + RANGE;
				
				for(int ix = x; ix <= player_x; ix++) {
					for(int iy = bound_y1; iy <= bound_y2; iy++) {
						if(_x == ix && _y == iy) {
							return result;
						}
					}
					bound_y1++;
					bound_y2--;
				}
				break;
			case E:
				x = player_x + RANGE;
				bound_y1 = player_y - RANGE;
				bound_y2 = player_y + RANGE;
				
				for(int ix = x; ix >= player_x; ix--) {
					for(int iy = bound_y1; iy <= bound_y2; iy++) {
						if(_x == ix && _y == iy) {
							return result;
						}
					}
					bound_y1++;
					bound_y2--;
				}
				break;
			case NW:
				// Diagonal facings use a plain (RANGE+1) by (RANGE+1) square with the player at
				// one corner, not a triangle.
				x = player_x - RANGE;
				y = player_y - RANGE;
				if(_x >= x && _x <= player_x && _y >= y && _y <= player_y) {
					return result;
				}
				break;
			case NE:
				x = player_x;
				y = player_y - RANGE;
				if(_x >= x && _x <= player_x + RANGE && _y >= y && _y <= player_y) {
					return result;
				}
				break;
			case SW:
				x = player_x - RANGE;
				y = player_y;
				if(_x >= x && _x <= player_x && _y >= y && _y <= player_y + RANGE) {
					return result;
				}
				break;
			case SE:
				x = player_x;
				y = player_y;
				if(_x >= x && _x <= player_x + RANGE && _y >= y && _y <= player_y + RANGE) {
					return result;
				}
				break;
			}
			
			// This is reached only when no visible shape contained the tile, so the tile is
			// reported as concealed.
			result = true;
		}
		
		return result;
	}

}
