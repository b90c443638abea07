/*
 * Builds a single static Map from text blocks in which each line starts with a two-character key
 * such as "X:" or "T:" and the rest is the value. loadMap must run first, since it creates the Map
 * every other loader writes into, and setupTileArrays must run before the ground, wall and object
 * loaders, which mark used tile types in its arrays. Each loader takes one block, splits it on
 * newlines and either scans keys in any order or reads values by fixed line position. The ground,
 * wall, object and character loaders look up StaticValues with GameSurface.nextmap to reapply
 * recorded state such as stains, barricades, picked-up boxes and dead characters. clearMap drops
 * all of it so the next load starts empty.
 */
package com.quamerix;

public class Parser {
	
	/**
	 * Shared by all loaders; null until loadMap runs and null again after clearMap.
	 */
	private static Map map;


	
	/**
	 * Flag arrays indexed by tile type minus one: a 1 means at least one tile of that type was
	 * loaded, e.g. T:3 sets index 2.
	 */
	private static int[] groundtiles;
	private static int[] walltiles;
	private static int[] objecttiles;



	public static void loadMap(String mapdata){

		// Only H: and W: lines matter here; every line must be at least two characters long or
		// substring throws, and a missing key leaves that size at 0.
		String[] lines = mapdata.split("\n");
		int height = 0;
		int width = 0;
		String sub;
		for(int i = 0;i<lines.length;i++){
			sub = lines[i].substring(0, 2);

			if(sub.equalsIgnoreCase("H:")){
				height = Integer.parseInt(lines[i].substring(2));
			}
			if(sub.equalsIgnoreCase("W:")){
				width = Integer.parseInt(lines[i].substring(2));
			}
		}
		// Replaces any previous map, so running this again discards tiles, missions and characters
		// already set.
		map = new Map(width, height);

	}

	/**
	 * Sizes each array to the number of types of that kind; a type value above that count later
	 * throws in the loaders.
	 */
	public static void setupTileArrays(int number_ground, int number_wall, int number_object){
		groundtiles = new int[number_ground];
		walltiles = new int[number_wall];
		objecttiles = new int[number_object];

		for (int i = 0; i < number_ground; i++){
			groundtiles[i] = 0;
		}

		for (int i = 0; i < number_wall; i++){
			walltiles[i] = 0;
		}

		for (int i = 0; i < number_object; i++){
			objecttiles[i] = 0;
		}

	}

	public static void loadGround(String mapdata){
		String[] lines = mapdata.split("\n");
		int x = 0;
		int y = 0;
		int type = 0;
		String sub;
		boolean walkable = true;
		// Keys may appear in any order and a repeated key keeps its last value; here W: means
		// walkable, unlike in loadMap where it is the width.
		for(int i = 0;i<lines.length;i++){
			sub = lines[i].substring(0, 2);

			if(sub.equalsIgnoreCase("X:")){
				x = Integer.parseInt(lines[i].substring(2));
			}
			if(sub.equalsIgnoreCase("Y:")){
				y = Integer.parseInt(lines[i].substring(2));
			}
			if(sub.equalsIgnoreCase("T:")){
				type = Integer.parseInt(lines[i].substring(2));
				// Type is one-based, so T:0 or a type above the array length throws
				// ArrayIndexOutOfBoundsException; with no T: line the tile keeps type 0.
				groundtiles[type-1] = 1;
			}
			if(sub.equalsIgnoreCase("W:")){
				// Only Y, in either case, keeps the tile walkable; any other value blocks it, and
				// no W: line leaves the default true.
				if(lines[i].substring(2).equalsIgnoreCase("Y")){
					walkable = true;
				}else{
					walkable = false;
				}
			}
		}

		Tile tile;
		tile = new Tile(type, walkable);
		// Reapplies the stain recorded in StaticValues for this map and cell.
		if(StaticValues.isBloodStained(GameSurface.nextmap, x, y)){
			tile.setStained(true);
		}
		map.setTile(tile, x, y);

	}


	/**
	 * Parses the same keys as loadGround but builds a Wall on the cell's top edge and records its
	 * type in walltiles.
	 */
	public static void loadTopWall(String mapdata){
		String[] lines = mapdata.split("\n");
		int x = 0;
		int y = 0;
		int type = 0;
		String sub;
		boolean walkable = true;
		for(int i = 0;i<lines.length;i++){
			sub = lines[i].substring(0, 2);

			if(sub.equalsIgnoreCase("X:")){
				x = Integer.parseInt(lines[i].substring(2));
			}
			if(sub.equalsIgnoreCase("Y:")){
				y = Integer.parseInt(lines[i].substring(2));
			}
			if(sub.equalsIgnoreCase("T:")){
				type = Integer.parseInt(lines[i].substring(2));
				walltiles[type-1] = 1;
			}
			if(sub.equalsIgnoreCase("W:")){
				if(lines[i].substring(2).equalsIgnoreCase("Y")){
					walkable = true;
				}else{
					walkable = false;
				}
			}
		}

		Wall wall = new Wall(type, walkable);
		// A positive stored health restores a barricade with that health; 0 or less leaves the
		// wall plain.
		int health = StaticValues.getTopBarricade(GameSurface.nextmap, x, y);
		if(health > 0){
			wall.setBarricade(true, health);
		}
		map.setTopWall(wall, x, y);
	}

	/**
	 * Same as loadTopWall but for the cell's left edge; both edges share walltiles, so a wall type
	 * is flagged whichever side uses it.
	 */
	public static void loadLeftWall(String mapdata){
		String[] lines = mapdata.split("\n");
		int x = 0;
		int y = 0;
		int type = 0;
		String sub;
		boolean walkable = true;
		for(int i = 0;i<lines.length;i++){
			sub = lines[i].substring(0, 2);

			if(sub.equalsIgnoreCase("X:")){
				x = Integer.parseInt(lines[i].substring(2));
			}
			if(sub.equalsIgnoreCase("Y:")){
				y = Integer.parseInt(lines[i].substring(2));
			}
			if(sub.equalsIgnoreCase("T:")){
				type = Integer.parseInt(lines[i].substring(2));
				walltiles[type-1] = 1;
			}
			if(sub.equalsIgnoreCase("W:")){
				if(lines[i].substring(2).equalsIgnoreCase("Y")){
					walkable = true;
				}else{
					walkable = false;
				}
			}
		}
		
		Wall wall = new Wall(type, walkable);
		int health = StaticValues.getLeftBarricade(GameSurface.nextmap, x, y);
		if(health > 0){
			wall.setBarricade(true, health);
		}
		map.setLeftWall(wall, x, y);
	}


	/**
	 * No walkability key here; only position and type are read.
	 */
	public static void loadObject(String mapdata){
		String[] lines = mapdata.split("\n");
		int x = 0;
		int y = 0;
		int type = 0;
		String sub;

		for(int i = 0;i<lines.length;i++){
			sub = lines[i].substring(0, 2);

			if(sub.equalsIgnoreCase("X:")){
				x = Integer.parseInt(lines[i].substring(2));
			}
			if(sub.equalsIgnoreCase("Y:")){
				y = Integer.parseInt(lines[i].substring(2));
			}
			if(sub.equalsIgnoreCase("T:")){
				type = Integer.parseInt(lines[i].substring(2));
				objecttiles[type-1] = 1;
			}
		}

		// An object recorded as picked up at this cell is skipped, though its type stays flagged
		// in objecttiles.
		if(!StaticValues.wasBoxPickedUp(GameSurface.nextmap, x, y)){
			map.setObject(new com.quamerix.Object(type), x, y);
		}

	}

	/**
	 * Positional header then waypoint blocks: the first line is the mission name and the second
	 * its R value, both after a two-character prefix.
	 */
	public static void loadMission(String mapdata){
		String[] lines = mapdata.split("\n");

		int t = 0;
		int x = 0;
		int y = 0;
		int r = 0;
		int currentmission = 0;
		Mission tempmission;
		Waypoint tempwaypoint;
		String sub;
		String name = lines[0].substring(2);
		r = Integer.parseInt(lines[1].substring(2));
		map.addMission(new Mission(name, r));
		// Index of the mission just added, used to fetch it and write it back for each waypoint.
		currentmission = (map.getNumberMissions()-1);

		// Values are not reset between waypoints, so a waypoint that omits a key inherits it from
		// the previous one, or from the header for the name and R.
		for(int i = 2;i<lines.length;i++){
			sub = lines[i].substring(0, 2);

			if(sub.equalsIgnoreCase("N:")){
				name = lines[i].substring(2);
			}
			if(sub.equalsIgnoreCase("X:")){
				x = Integer.parseInt(lines[i].substring(2));
			}
			if(sub.equalsIgnoreCase("Y:")){
				y = Integer.parseInt(lines[i].substring(2));
			}
			if(sub.equalsIgnoreCase("T:")){
				t = Integer.parseInt(lines[i].substring(2));
			}
			if(sub.equalsIgnoreCase("R:")){
				r = Integer.parseInt(lines[i].substring(2));
			}

			// The end marker's first two characters match no key above, so it only triggers the
			// add.
			if(lines[i].equalsIgnoreCase("--ENDW--")){
				tempmission = map.getMission(currentmission);
				tempwaypoint = new Waypoint(name, t, r);
				tempwaypoint.setX(x);
				tempwaypoint.setY(y);
				tempmission.addWaypoint(tempwaypoint);
				map.replaceMission(tempmission, currentmission);
			}
		}	
	}


	/**
	 * The first six lines are name, x, y, head, torso and legs in that fixed order; after them
	 * come --W-- waypoint blocks and --D-- dialogue blocks in any order.
	 */
	public static void loadCharacter(String mapdata){
		String[] lines = mapdata.split("\n");

		//Character specific vars
		int x=0, y=0;
		int head, legs, torso;

		//Waypoint vars
		int tw=0, rw=0, xw=0, yw=0;
		String namew = "";

		//dialogue vars
		int td=0, rd=0;
		String question = "";
		String answer = "";

		String sub;
		String name = lines[0].substring(2);
		x = Integer.parseInt(lines[1].substring(2));
		y = Integer.parseInt(lines[2].substring(2));
		head = Integer.parseInt(lines[3].substring(2));
		torso = Integer.parseInt(lines[4].substring(2));
		legs = Integer.parseInt(lines[5].substring(2));

		Character tempcharacter;
		tempcharacter = new Character(name);
		// Adds 0.5 to place the character at the cell centre, e.g. x 4 becomes 4.5.
		tempcharacter.setX(x+0.5f);
		tempcharacter.setY(y+0.5f);
		tempcharacter.setHead(head);
		tempcharacter.setTorso(torso);
		tempcharacter.setLegs(legs);

		// Lines outside a marked block are ignored.
		for(int i = 6; i < lines.length; i++){
			if(lines[i].equalsIgnoreCase("--W--")){
				// Waypoint values reset for each block, so a block never inherits from the one
				// before.
				tw=0;
				rw=0;
				xw=0;
				yw=0;
				namew = "";
				// The do-while advances before reading, skipping the --W-- marker; a block without
				// --ENDW-- runs past the last line and throws.
				do{
					i++;
					sub = lines[i].substring(0, 2);

					if(sub.equalsIgnoreCase("N:")){
						namew = lines[i].substring(2);
					}
					if(sub.equalsIgnoreCase("X:")){
						xw = Integer.parseInt(lines[i].substring(2));
					}
					if(sub.equalsIgnoreCase("Y:")){
						yw = Integer.parseInt(lines[i].substring(2));
					}
					if(sub.equalsIgnoreCase("T:")){
						tw = Integer.parseInt(lines[i].substring(2));
					}
					if(sub.equalsIgnoreCase("R:")){
						rw = Integer.parseInt(lines[i].substring(2));
					}

				}while(!lines[i].equalsIgnoreCase("--ENDW--"));

				Waypoint tempwaypoint;
				tempwaypoint  = new Waypoint(namew, tw, rw);
				// Waypoints are centred on their cell like the character's own position.
				tempwaypoint.setX(xw + 0.5f);
				tempwaypoint.setY(yw + 0.5f);
				tempcharacter.addWaypoint(tempwaypoint);
			}

			if(lines[i].equalsIgnoreCase("--D--")){
				td=0;
				rd=0;
				question = "";
				answer = "";

				// Same scan as the waypoint block, ending on --ENDD--; the outer loop's increment
				// then steps past the end marker.
				do{
					i++;
					sub = lines[i].substring(0, 2);
					if(sub.equalsIgnoreCase("T:")){
						td = Integer.parseInt(lines[i].substring(2));
					}
					if(sub.equalsIgnoreCase("R:")){
						rd = Integer.parseInt(lines[i].substring(2));
					}
					if(sub.equalsIgnoreCase("Q:")){
						question = lines[i].substring(2);
					}
					if(sub.equalsIgnoreCase("A:")){
						answer = lines[i].substring(2);
					}

				}while(!lines[i].equalsIgnoreCase("--ENDD--"));

				CharacterDialogue tempdialogue;
				tempdialogue = new CharacterDialogue(question, answer, td, rd);
				tempcharacter.addDialogue(tempdialogue);
			}


		}

		// A character recorded as dead for this map is never added to it.
		if(!StaticValues.isCharacterDead(GameSurface.nextmap, tempcharacter.getName())){
			int waypoint = StaticValues.restoreCharacterWaypoint(GameSurface.nextmap, tempcharacter.getName());
			float last_x = StaticValues.restoreCharacterX(GameSurface.nextmap, tempcharacter.getName());
			float last_y = StaticValues.restoreCharacterY(GameSurface.nextmap, tempcharacter.getName());
			int health = StaticValues.restoreCharacterHealth(GameSurface.nextmap, tempcharacter.getName());

			// A saved waypoint of -1 means no saved state, so the file's position stays; otherwise
			// health, position and waypoint from StaticValues override it.
			if(waypoint != -1){
				tempcharacter.setHealth(health);
				tempcharacter.setX(last_x);
				tempcharacter.setY(last_y);
				tempcharacter.setCurrentWaypoint(waypoint);
			}

			map.addCharacter(tempcharacter);
		}
	}

	/**
	 * Reads the neighbouring map names by position: north, south, west, east, each after a
	 * two-character prefix.
	 */
	public static void loadExternalWarpDetails(String mapdata){
		String lines[] = mapdata.split("\n");

		map.setNorthMap(lines[0].substring(2));
		map.setSouthMap(lines[1].substring(2));
		map.setWestMap(lines[2].substring(2));
		map.setEastMap(lines[3].substring(2));
	}

	/**
	 * Each warp and spawn loader reads x from the first line and y from the second, each after a
	 * two-character prefix; warps go through add methods, spawns through set methods.
	 */
	public static void loadNorthWarp(String mapdata){
		String lines[] = mapdata.split("\n");
		int x = 0;
		int y = 0;

		x = Integer.parseInt(lines[0].substring(2));
		y = Integer.parseInt(lines[1].substring(2));

		map.addNorthWarp(new ExternalWarp(x, y));
	}

	public static void loadSouthWarp(String mapdata){
		String lines[] = mapdata.split("\n");
		int x = 0;
		int y = 0;

		x = Integer.parseInt(lines[0].substring(2));
		y = Integer.parseInt(lines[1].substring(2));

		map.addSouthWarp(new ExternalWarp(x, y));
	}

	public static void loadWestWarp(String mapdata){
		String lines[] = mapdata.split("\n");
		int x = 0;
		int y = 0;

		x = Integer.parseInt(lines[0].substring(2));
		y = Integer.parseInt(lines[1].substring(2));

		map.addWestWarp(new ExternalWarp(x, y));
	}

	public static void loadEastWarp(String mapdata){
		String lines[] = mapdata.split("\n");
		int x = 0;
		int y = 0;

		x = Integer.parseInt(lines[0].substring(2));
		y = Integer.parseInt(lines[1].substring(2));

		map.addEastWarp(new ExternalWarp(x, y));
	}

	public static void loadNorthSpawn(String mapdata){
		String lines[] = mapdata.split("\n");
		int x = 0;
		int y = 0;

		x = Integer.parseInt(lines[0].substring(2));
		y = Integer.parseInt(lines[1].substring(2));

		map.setNorthSpawn(new ExternalSpawn(x, y));
	}

	public static void loadSouthSpawn(String mapdata){
		String lines[] = mapdata.split("\n");
		int x = 0;
		int y = 0;

		x = Integer.parseInt(lines[0].substring(2));
		y = Integer.parseInt(lines[1].substring(2));

		map.setSouthSpawn(new ExternalSpawn(x, y));
	}

	public static void loadWestSpawn(String mapdata){
		String lines[] = mapdata.split("\n");
		int x = 0;
		int y = 0;

		x = Integer.parseInt(lines[0].substring(2));
		y = Integer.parseInt(lines[1].substring(2));

		map.setWestSpawn(new ExternalSpawn(x, y));
	}

	public static void loadEastSpawn(String mapdata){
		String lines[] = mapdata.split("\n");
		int x = 0;
		int y = 0;

		x = Integer.parseInt(lines[0].substring(2));
		y = Integer.parseInt(lines[1].substring(2));

		map.setEastSpawn(new ExternalSpawn(x, y));
	}

	public static void loadInternalWarp(String mapdata){
		String lines[] = mapdata.split("\n");
		String name;
		int x1 = 0, y1 = 0, x2 = 0, y2 = 0;

		name = lines[0].substring(2);
		// Coordinate lines carry a three-character prefix, unlike the two-character name prefix.
		x1 = Integer.parseInt(lines[1].substring(3));
		y1 = Integer.parseInt(lines[2].substring(3));
		x2 = Integer.parseInt(lines[3].substring(3));
		y2 = Integer.parseInt(lines[4].substring(3));

		InternalWarp tempwarp = new InternalWarp(name);
		tempwarp.setX1(x1);
		tempwarp.setX2(x2);
		tempwarp.setY1(y1);
		tempwarp.setY2(y2);

		map.addInternalWarp(tempwarp);

	}










	public static Map getMap(){
		return map;
	}

	/**
	 * Nulls all shared state; loaders other than loadMap and setupTileArrays then throw until both
	 * run again.
	 */
	public static void clearMap(){
		map = null;
		groundtiles = null;
		walltiles = null;
		objecttiles = null;
	}

	/**
	 * Returns the live array, so changes by the caller alter the parser's flags.
	 */
	public static int[] getGroundTiles(){
		return groundtiles;
	}

	public static int[] getWallTiles(){
		return walltiles;
	}

	public static int[] getObjectTiles(){
		return objecttiles;
	}



}
