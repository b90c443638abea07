package com.quamerix;

/** Directions that a character can be facing.  This is used so that
* only movement in a certain direction can be allowed.
*/
public enum Direction
{
	/**
	 * The order of N through SE matches the offsets 0-7 in Character's sprite index methods.
	 * NOWHERE gets no offset there.
	 */
	N, S, W, E, NW, NE, SW, SE, NOWHERE
}
