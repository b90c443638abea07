package com.quamerix;

public class Mission
{
	public Mission( String _name, int _requirement )
	{
		
	}
	
	public void addWaypoint( Waypoint _waypoint )
	{
		
	}
}
