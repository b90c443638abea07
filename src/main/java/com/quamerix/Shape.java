/*
 * Holds a list of Gap cells and answers whether a given x, y is one of them by linear scan;
 * duplicates are harmless.
 */
package com.quamerix;

import java.util.ArrayList;

public class Shape {
	
	private ArrayList <Gap> gaps;
	
	public Shape(){
		gaps = new ArrayList <Gap>();
	}
	
	public void addGap(Gap gap){
		gaps.add(gap);
	}
	
	public boolean isPresent(int x, int y){
		
		for(int i = 0; i < gaps.size(); i++){
			Gap gap = gaps.get(i);
			
			if(gap.x == x && gap.y == y){
				return true;
			}
		}
		
		return false;
	}
}
