package com.quamerix;

import java.util.ArrayList;

/**
* This class stores information about a character in the game.
*/
public class Character 
{
	// This is the buffer for checking a coordinate in a grid.  0.1 is 1/10 of a full tile.
	public static final float COORDINATE_BUFFER = 0.10F;
	
	// This checks if a NPC character is within this range to trigger dialogue.
	public static final int NPC_RANGE = 2;
	
	// This is the range at which the NPC will stop from triggering dialogue.
	public static final int NPC_STOP_RANGE = 2;
		
	// This is the range at which a character can interact with other things.
	public static final double INTERACT_RANGE = 1.5;
	
	// This is the range at which an NPC has to be in order to chase the player.
	public static final double ZOMBIE_VISION_RANGE = 8;
	
	// This is the range at which an NPC has to be in order to hear a player.
	public static final double ZOMBIE_HEARING_RANGE = 4;	
	
	// This is the amount of damage a zombie bite can do to the player.
	public static final int ZOMBIE_BITE_DAMAGE = 20;
	
	// This is the base movement of a zombie.
	public static final float ZOMBIE_MOVEMENT = 0.05f;
	
	// This is the range at which a zombie stops before attacking.
	public static final float ZOMBIE_STOP_RANGE = 0.5f;
	
	// This is the range at which the zombie stops before biting.
	public static final double ZOMBIE_ATTACK_RANGE = 1.0;
	
	// This is the range at which an armed npc can attack.
	public static final double NPC_ARMED_ATTACK_RANGE = 2.0;
	
	// This is the range at which an unarmed npc can attack.
	public static final double NPC_UNARMED_ATTACK_RANGE = 1.0;

	// This is the NPC damage done to zombies.
	public static final int NPC_ARMED_ATTACK = 30;

	// This is the NPC damage done to zombies.
	public static final int NPC_UNARMED_ATTACK = 10;
	
	// This is the deviation from the waypoint axis in the non-direction axis.
	// This is how much wriggle room horizontally or vertically to find a waypoint.
	public static final float NPC_IDLE_MOVEMENT = 0.07F;
	
	// This is how much to slow the player down.
	public static final float PLAYER_SPEED_DAMP = 7.5F;
	
	// This is the collision range for a character and another character.  A very low
	// range means that characters are able to overlap each other without extra collision prevention techniques employed.
	public static final double CHARACTER_COLLISION_RANGE = 0.5;
	
	// This is how quickly a character can bite.
	public static final long BITE_COOLDOWN = 1000;
	
	// This is how many points the player get for killing a zombie.
	public static final int KILL_REWARD = 20;
	
	// Time value to prevent overlapping.
	public static final long COOLDOWN = 2000;
	
	// Time value to prevent overlapping when shooting.
	public static final long SHOOTING_COOLDOWN = 2000;

	//Character Parameter Information
	private boolean friendly = true;
	private boolean idle = true;
	private boolean shooting = false;
	private boolean armed = false;
	private boolean walking = false;
	private boolean running = false;
	private boolean infected = false;
	/**
	 * Null until setConcealedArray is called; the getter hands back this same array.
	 */
	private boolean[][] concealed;
	private int current_waypoint = 0;
	private String name;
	private int health = 100;
	private float x = 0f;
	private float y = 0f;

	/**
	 * Null until comingFrom is called.
	 */
	private Direction came_from = null;

	private Direction direction = Direction.N;
	private int head = 0;
	private int torso = 0;
	private int legs = 0;
	private int initial_torso = 0;
	
	private int animation_start = 1;
	private long time_stamp = 0;
	private long fog_time_stamp = 0;

	private ArrayList<Waypoint> waypoints = new ArrayList<Waypoint>();
	private ArrayList<CharacterDialogue> dialogues = new ArrayList<CharacterDialogue>();
	
	/** Constructor for a character object.
	* @param _name Character Name
	*/
	public Character(String _name)
	{
		name = _name;
	}
	
	/** Get the direction that the player is coming from. 
	* @return Direction Coming From
	*/
	public Direction cameFrom()
	{
		return came_from;
	}
	
	/** Set the direction that the player is coming from.
	* @param _direction Direction Coming From
	*/
	public void comingFrom(Direction _direction)
	{
		came_from = _direction;
	}
	
	/** Is this character infected.
	* @return True if infected, false if not infected
	*/
	public boolean isInfected()
	{
		return infected;
	}
	
	/** Set the infection state of this character.
	* @param _infected True if infected, false if not infected
	*/
	public void setInfected(boolean _infected)
	{
		infected = _infected;
	}
	
	/** Zombify this character. */
	public void zombify()
	{
		// Fixed head block 3 and torso block 2. Legs, infected and initial_torso are left
		// unchanged.
		torso = 2;
		head = 3;	
		armed = false;
	}
	
	/** Get the concealed array.
	* @return Concealed Array
	*/
	public boolean[][] getConcealedArray()
	{
		return concealed;
	}
	
	/** Set the concealed array.
	* @param _concealed Concealed Array
	*/
	public void setConcealedArray(boolean[][] _concealed)
	{
		concealed = _concealed;
	}
	
	/** Get the head index.
	* @return Head Index
	*/
	public int getHeadIndex()
	{
		// Eight head sprites per block, one per direction in enum order. Example: head 3 facing E
		// gives 27. NOWHERE adds nothing, like N.
		int _head = head*8;
		switch(direction)
		{
			case N:
				break;
			case S:
				_head += 1;
				break;
			case W:
				_head += 2;
				break;
			case E:
				_head += 3;
				break;
			case NW:
				_head += 4;
				break;
			case NE:
				_head += 5;
				break;
			case SW:
				_head += 6;
				break;
			case SE:
				_head += 7;
				break;
		}
		return _head;
	}
	
	/** Get the torso index.
	* @return Torso Index
	*/
	public int getTorsoIndex()
	{
		// Each torso block holds 32 sprites: 0-7 plain, 8-15 attack, 16-23 armed, 24-31 armed
		// attack. Example: torso 2 armed facing W gives 82.
		int _torso = torso*32;
		//Determines index based on direction and whether the player is armed
		if(armed)
		{
			_torso += 16;
			switch(direction)
			{
				case N:
					break;
				case S:
					_torso += 1;
					break;
				case W:
					_torso += 2;
					break;
				case E:
					_torso += 3;
					break;
				case NW:
					_torso += 4;
					break;
				case NE:
					_torso += 5;
					break;
				case SW:
					_torso += 6;
					break;
				case SE:
					_torso += 7;
					break;
			}
		}
		else
		{
			switch(direction)
			{
				case N:
					break;
				case S:
					_torso += 1;
					break;
				case W:
					_torso += 2;
					break;
				case E:
					_torso += 3;
					break;
				case NW:
					_torso += 4;
					break;
				case NE:
					_torso += 5;
					break;
				case SW:
					_torso += 6;
					break;
				case SE:
					_torso += 7;
					break;
			}
		}
		return _torso;
	}
	
	/** Get the attack index.
	* @return Attack Index
	*/
	public int getAttackIndex()
	{
		// Same layout as getTorsoIndex shifted by 8. Example: torso 1 unarmed facing S gives 41.
		int _torso = (torso*32) + 8;
		//Determines index based on direction and whether the player is armed
		if(armed)
		{
			_torso += 16;
			switch(direction)
			{
				case N:
					break;
				case S:
					_torso += 1;
					break;
				case W:
					_torso += 2;
					break;
				case E:
					_torso += 3;
					break;
				case NW:
					_torso += 4;
					break;
				case NE:
					_torso += 5;
					break;
				case SW:
					_torso += 6;
					break;
				case SE:
					_torso += 7;
					break;
			}
		}
		else
		{
			switch(direction)
			{
				case N:
					break;
				case S:
					_torso += 1;
					break;
				case W:
					_torso += 2;
					break;
				case E:
					_torso += 3;
					break;
				case NW:
					_torso += 4;
					break;
				case NE:
					_torso += 5;
					break;
				case SW:
					_torso += 6;
					break;
				case SE:
					_torso += 7;
					break;
			}
		}
		return _torso;
	}
	
	/** Get the legs index.
	* @return Legs Index
	*/
	public int getLegsIndex()
	{
		// Each legs block holds 40 sprites: 0-7 standing, then 8-39 moving with four frames per
		// direction. Example: legs 1 walking SW gives 72.
		int _legs = legs*40;
		if(walking || running)
		{
			_legs += 8;
			switch(direction)
			{
				case N:
					break;
				case S:
					_legs += 4;
					break;
				case W:
					_legs += 8;
					break;
				case E:
					_legs += 12;
					break;
				case NW:
					_legs += 16;
					break;
				case NE:
					_legs += 20;
					break;
				case SW:
					_legs += 24;
					break;
				case SE:
					_legs += 28;
					break;
			}
		}
		else
		{
			switch(direction)
			{
				case N:
					break;
				case S:
					_legs += 1;
					break;
				case W:
					_legs += 2;
					break;
				case E:
					_legs += 3;
					break;
				case NW:
					_legs += 4;
					break;
				case NE:
					_legs += 5;
					break;
				case SW:
					_legs += 6;
					break;
				case SE:
					_legs += 7;
					break;
			}
		}
		return _legs;
	}
	
	/** Get animation start position.
	* @return Animation Start Position
	*/
	public int getAnimationStart()
	{
		return animation_start;
	}
	
	/** Set animation start position.
	* @param _start Animation Start Position
	*/
	public void setAnimationStart(int _start)
	{
		animation_start = _start;
	}

	/** Set the fog time stamp.
	* @param _time_stamp Time Stamp
	*/
	public void setFogTimeStamp(long _time_stamp)
	{
		fog_time_stamp = _time_stamp;
	}
	
	/** Get fog time stamp.
	* @return Fog Time Stamp
	*/
	public long getFogTimeStamp()
	{
		return fog_time_stamp;
	}
	
	/** Set the time stamp.
	* @param _time_stamp Time Stamp
	*/
	public void setTimeStamp(long _time_stamp)
	{
		time_stamp = _time_stamp;
	}
	
	/** Get time stamp.
	* @return Time Stamp
	*/
	public long getTimeStamp()
	{
		return time_stamp;
	}
	
	/** Deduct health from this character.
	* @param damage Damage Done
	*/
	public void deductHealth(int damage)
	{
		// Health has no floor and can go below zero.
		health -= damage;
	}
	
	/** Calculates the direction from the current x and y compared to the previous x and y.
	* @param current_x Current X
	* @param current_y Current Y
	* @param last_x Last X
	* @param last_y Last Y
	* @param speed Movement Speed of Character
	*/
	public void calculateDirection(float current_x, float current_y, float last_x, float last_y, float speed)
	{
		// Dividing both deltas by speed keeps the angle. Speed must be positive, since a negative
		// speed reverses the result.
		float x = current_x - last_x;
		float y = current_y - last_y;
		x /= speed;
		y /= speed;
		// Stays NaN when the movement is along an axis, so no angle range below matches
		double angle = Double.NaN;
		if((x > 0) && (y < 0)) // Northeast Quadrant
		{
			// The angle runs clockwise from north with y growing southward. Example: x 1, y -1
			// gives 45, so NE.
			angle = Math.atan((Math.abs(x)/Math.abs(y)))*(180 / Math.PI);
		}
		else if((x > 0) && (y > 0)) // Southeast Quadrant
		{
			// Example: x 1, y 1 gives 135, so SE; x 1, y 0.1 gives about 96, so E.
			angle = Math.atan((Math.abs(y)/Math.abs(x)))*(180 / Math.PI) + 90;
		}
		else if((x < 0) && (y > 0)) // Southwest Quadrant
		{
			angle = Math.atan((Math.abs(x)/Math.abs(y)))*(180 / Math.PI) + 180;
		}
		else if((x < 0) && (y < 0)) // Northwest Quadrant
		{
			angle = Math.atan((Math.abs(y)/Math.abs(x)))*(180 / Math.PI) + 270;
		}
		else
		{
			//One of them has to be 0
			if(x == 0)
			{
				// No movement at all also lands here and faces S.
				if(y < 0)
				{
					direction = Direction.N;
				}
				else
				{
					direction = Direction.S;
				}
			}
			else
			{
				if(x < 0)
				{
					direction = Direction.W;
				}
				else
				{
					direction = Direction.E;
				}
			}
		}
		
		//Now need to determine value (simpler to do with angle)
		if(angle >= 337.5 || angle < 22.5)
		{
			// Each sector spans 45 degrees centred on its heading, e.g. 30 falls in NE.
			direction = Direction.N;
		}	
		if(angle >= 22.5 && angle < 67.5)
		{
			direction = Direction.NE;
		}
		if(angle >= 67.5 && angle < 112.5)
		{
			direction = Direction.E;
		}
		if(angle >= 112.5 && angle < 157.5)
		{
			direction = Direction.SE;
		}
		if(angle >= 157.5 && angle < 202.5)
		{
			direction = Direction.S;
		}
		if(angle >= 202.5 && angle < 247.5)
		{
			direction = Direction.SW;
		}
		if(angle >= 247.5 && angle < 292.5)
		{
			direction = Direction.W;
		}
		if(angle >= 292.5 && angle < 337.5)
		{
			direction = Direction.NW;
		}
	}
	
	/** Is this character running.
	* @return True if running, false if not running
	*/
	public boolean isRunning()
	{
		return running;
	}
	
	/** Set the running state of this character.
	* @param _running True if running, false if not running
	*/
	public void setRunning(boolean _running)
	{
		running = _running;
	}
	
	/** Is this character walking.
	* @return True if walking, false if not walking
	*/
	public boolean isWalking()
	{
		return walking;
	}
	
	/** Set the walking state of this character.
	* @param _walking True if walking, false if not walking
	*/
	public void setWalking(boolean _walking)
	{
		walking = _walking;
	}
	
	/** Is this character armed.
	* @return True if armed, false if not armed
	*/
	public boolean isArmed()
	{
		return armed;
	}
	
	/** Set the armed state of this character.
	* @param _armed True if armed, false if not armed
	*/
	public void setArmed(boolean _armed)
	{
		armed = _armed;
	}
	
	/** Move character to that direction cardinally
	* @param waypoint_x Waypoint X
	* @param waypoint_y Waypoint Y
	* @param speed Movement Speed of Character
	*/
	public void move(float waypoint_x, float waypoint_y, float speed)
	{
		// Moves along one axis per call, whichever gap is larger, with ties going to y. Within 0.1
		// of the target nothing moves. A speed above 0.2 can step back and forth across the
		// target, e.g. 0.15 to -0.15 and back.
		if(Math.abs(x-waypoint_x) > Math.abs(y-waypoint_y))
		{
			if(x > waypoint_x+COORDINATE_BUFFER)
			{
				x -= speed;
			}
			else if(x < waypoint_x-COORDINATE_BUFFER)
			{
				x += speed;			
			}
		}
		else
		{
			if(y > waypoint_y+COORDINATE_BUFFER)
			{
				y -= speed;
			}
			else if(y < waypoint_y-COORDINATE_BUFFER)
			{
				y += speed;			
			}
		}
	}
	
	/** Get direction of this character.
	* @return Direction of Character
	*/
	public Direction getDirection()
	{
		return direction;
	}
	
	/** Set direction of this character.
	* @param _direction Direction of Character
	*/
	public void setDirection(Direction _direction)
	{
		direction = _direction;
	}
	
	/** Is this character shooting.
	* @return True if shooting, false if not shooting
	*/
	public boolean isShooting()
	{
		return shooting;
	}
	
	/** Set the shooting state of this character.
	* @param _shooting True if shooting, false if not shooting
	*/
	public void setShooting(boolean _shooting)
	{
		shooting = _shooting;
	}
	
	/** Is this character friendly.
	* @return True if friendly, false if not friendly
	*/
	public boolean isFriendly()
	{
		return friendly;
	}
	
	/** Set the friendly state of this character.
	* @param _friendly True if friendly, false if not friendly
	*/
	public void setFriendly(boolean _friendly)
	{
		friendly = _friendly;
	}
	
	/** Is this character idle.
	* @return True if idle, false if not idle
	*/
	public boolean isIdle()
	{
		return idle;
	}
	
	/** Set the idle state of this character.
	* @param _idle True if idle, false if not idle
	*/
	public void setIdle(boolean _idle)
	{
		idle = _idle;
	}
	
	/** Get current waypoint of this character.
	* @return Index of Current Waypoint
	*/
	public int getCurrentWaypoint()
	{
		return current_waypoint;
	}
	
	/** Reset current waypoint of this character.
	* @param index Current Waypoint Index
	*/
	public void setCurrentWaypoint(int index)
	{
		current_waypoint = index;
		// An index at or past the end wraps to 0; a negative index is kept. With no waypoints it
		// is always 0.
		if(current_waypoint >= waypoints.size())
		{
			current_waypoint = 0;
		}
	}
	
	/** Add dialogue to this character.
	* @param _dialogue Dialogue of Character
	*/
	public void addDialogue(CharacterDialogue _dialogue)
	{
		dialogues.add(_dialogue);
	}
	
	/** Remove Dialogue from this character.
	* @param index Dialogue Index
	*/
	public void removeDialogue(int index)
	{
		// Removes by position. An index out of range throws, and current_waypoint is not adjusted.
		dialogues.remove(index);
	}
	
	/** Replace a Dialogue of this character with a new one.
	* @param _dialogue New Character Dialogue 
	* @param index Index of Dialogue
	*/
	public void replaceDialogue(CharacterDialogue _dialogue, int index)
	{
		dialogues.set(index, _dialogue);
	}
	
	/** Get the dialogue of this character.
	* @param index Dialogue Index
	* @return Dialogue
	*/
	public CharacterDialogue getDialogue(int index)
	{
		return dialogues.get(index);
	}
	
	/** Get number of dialogues for this character.
	* @return Number of Dialogues for Character
	*/
	public int getNumberDialogues()
	{
		return dialogues.size();
	}
	
	/** Add waypoint to this character.
	* @param _waypoint Waypoint
	*/
	public void addWaypoint(Waypoint _waypoint)
	{
		waypoints.add(_waypoint);
	}
	
	/** Remove waypoint from this character.
	* @param index Waypoint Index
	*/
	public void removeWaypoint(int index)
	{
		// Removes by position. current_waypoint is not adjusted, so it may point past the end.
		waypoints.remove(index);
	}

	/** Replace a waypoint of this character with a new one.
	* @param _waypoint New Waypoint 
	* @param index Index of Waypoint
	*/
	public void replaceWaypoint(Waypoint _waypoint, int index)
	{
		waypoints.set(index, _waypoint);
	}	
	
	/** Get the waypoint of this character.
	* @param index Waypoint Index
	* @return Waypoint
	*/
	public Waypoint getWaypoint(int index)
	{
		return waypoints.get(index);
	}
	
	/** Get number of waypoints for this character.
	* @return Number of Waypoints for Character
	*/
	public int getNumberWaypoints()
	{
		return waypoints.size();
	}
	
	/** Clear waypoints from this character. */
	public void clearWaypoints()
	{
		waypoints.clear();
	}
	
	/** Get character name.
	* @return Name of Character
	*/
	public String getName()
	{
		return name;
	}
	
	/** Set health of this character.
	* @param _health Health of Character
	*/
	public void setHealth(int _health)
	{
		health = _health;
	}
		
	/** Get health of this character.
	* @return Health of Character
	*/
	public int getHealth()
	{
		return health;
	}
	/** Set x coordinate of this character.
	* @param _x Character's X Coordinate
	*/
	public void setX(float _x)
	{
		x = _x;
	}

	/** Set y cooordinate of this character.
	* @param _y Character's Y Coordinate
	*/	
	public void setY(float _y)
	{
		y = _y;
	}
	
	/** Get x coordinate of this character.
	* @return X Coordinate of Character
	*/
	public float getX()
	{
		return x;
	}
	
	/** Get y coordinate of this character.
	* @return Y Coordinate of Character
	*/	
	public float getY()
	{
		return y;
	}
	
	/** Set head index of this character.
	* @param _head Index of Head Setting
	*/
	public void setHead(int _head)
	{
		// Takes a 1-based sprite index and keeps only its block. Example: 17 gives head 2, and
		// getHead returns 2, not 17.
		head = _head - 1;
		head /= 8;
	}
	
	/** Set torso index of this character.
	* @param _torso Index of Torso Setting
	*/
	public void setTorso(int _torso)
	{
		// initial_torso keeps the 0-based index while torso keeps the block. Example: 40 gives 39
		// and 1.
		initial_torso = _torso - 1;
		torso = _torso - 1;
		torso /= 32;
	}
	
	/** Set legs index of this character.
	* @param _legs Index of Legs Setting
	*/
	public void setLegs(int _legs)
	{
		// Example: 41 gives legs block 1.
		legs = _legs - 1;
		legs /= 40;
	}
	
	/** Get head index of this character.
	* @return Index of Head Setting
	*/
	public int getHead()
	{
		return head;
	}
	
	/** Get torso index of this character.
	* @return Initial Index of Torso Setting
	*/
	public int getTorso()
	{
		return initial_torso;
	}
	
	/** Get legs index of this character.
	* @return Index of Legs Setting
	*/
	public int getLegs()
	{
		return legs;
	}
}
