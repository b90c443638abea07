/*
 * Mission record holding a name, a requirement value and waypoints kept in the order addWaypoint
 * receives them.
 */
package com.quamerix;

import java.util.ArrayList;

public class Mission
{
	private String name;
	private int requirement;
	private ArrayList<Waypoint> waypoints = new ArrayList<Waypoint>();

	public Mission( String _name, int _requirement )
	{
		name = _name;
		requirement = _requirement;
	}
	
	public void addWaypoint( Waypoint _waypoint )
	{
		waypoints.add( _waypoint );
	}
}
