/*
 * Registers windows, doors, boxes and armed entries so a tile type can be classified; each is
 * check scans its list and answers true on the first entry whose type field equals the argument,
 * and false when none does or the list is empty. clear empties all four lists.
 */
package com.quamerix;

import java.util.ArrayList;

public class Query {
	private ArrayList <Window> windows;
	private ArrayList <Door> doors;
	private ArrayList <Box> boxes;
	private ArrayList <Armed> arms;
	
	public Query(){
		windows = new ArrayList <Window>();
		doors = new ArrayList <Door>();
		boxes = new ArrayList <Box>();
		arms = new ArrayList <Armed>();
	}
	
	/**
	 * Keeps the list objects, so the same instance can be refilled.
	 */
	public void clear(){
		windows.clear();
		doors.clear();
		boxes.clear();
		arms.clear();
	}
	
	public void addWindow(Window window){
		windows.add(window);
	}
	
	public void addDoor(Door door){
		doors.add(door);
	}
	
	public void addBox(Box box){
		boxes.add(box);
	}
	
	public void addArmed(Armed armed){
		arms.add(armed);
	}
	
	/**
	 * Duplicate registrations are harmless since only presence is checked.
	 */
	public boolean isDoor(int type){
		for(int i = 0; i < doors.size(); i++){
			if(doors.get(i).type == type){
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isWindow(int type){
		for(int i = 0; i < windows.size(); i++){
			if(windows.get(i).type == type){
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isBox(int type){
		
		for(int i = 0; i < boxes.size(); i++){
			if(boxes.get(i).type == type){
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isArmed(int type){
		
		for(int i = 0; i < arms.size(); i++){
			if(arms.get(i).type == type){
				return true;
			}
		}
		
		return false;
	}
}
