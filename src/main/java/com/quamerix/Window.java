/*
 * Holds a single integer window type set at construction.
 */
package com.quamerix;

public class Window
{
	public int type;

	public Window(int _type)
	{
		type = _type;
	}
}
