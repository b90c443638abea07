/*
 * Full-screen Android activity that keeps the screen on and labels the current map and its four
 * neighbours. onCreate binds the layout's text views and arrows, then inputMapInformation reads
 * the shared GameSurface.nextmap name and the neighbour names in GameSurface.map, so both must be
 * set before this activity starts. A neighbour's label and arrow are made visible only when its
 * name is not empty.
 */
package com.quamerix;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class MapMenu extends Activity
{	
	//elements
	private MenuText north_map;
	private MenuText south_map;
	private MenuText west_map;
	private MenuText east_map;
	private MenuText centre_map;
	private ImageView north_arrow;
	private ImageView south_arrow;
	private ImageView west_arrow;
	private ImageView east_arrow;
	
	@Override
	public void onCreate( Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
		// Android requires window features to be requested before setContentView, so this call
		// must stay ahead of it.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
    	getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN
    			, WindowManager.LayoutParams.FLAG_FULLSCREEN );
    	getWindow().setFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
    			, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		setContentView( R.layout.map );
		
		//elements
		north_map = (MenuText) findViewById( R.id.north_map );
		south_map = (MenuText) findViewById( R.id.south_map );
		west_map = (MenuText) findViewById( R.id.west_map );
		east_map = (MenuText) findViewById( R.id.east_map );
		centre_map = (MenuText) findViewById( R.id.centre_map );
		north_arrow = (ImageView) findViewById( R.id.north_arrow );
		south_arrow = (ImageView) findViewById( R.id.south_arrow );
		west_arrow = (ImageView) findViewById( R.id.west_arrow );
		east_arrow = (ImageView) findViewById( R.id.east_arrow );

		
		//input map information
		inputMapInformation();
	}
	
	private void inputMapInformation()
	{
		//centre
		String name = GameSurface.nextmap;
		// The last four characters are cut from every name shown, so each name needs at least four
		// characters; for example, "abcdefgh" is shown as "abcd".
		centre_map.setText( name.subSequence( 0, name.length() - 4 ) );
		
		//north
		if( !GameSurface.map.getNorthMap().equalsIgnoreCase( "" ) )
		{
			// An empty name, the Map default, skips this block; a null name would throw at the
			// equalsIgnoreCase call.
			name = GameSurface.map.getNorthMap();
			north_map.setVisibility( MenuText.VISIBLE );
			north_map.setText( name.subSequence( 0, name.length() - 4 ) );
			north_arrow.setVisibility( ImageView.VISIBLE );
		}
		
		//south
		if( !GameSurface.map.getSouthMap().equalsIgnoreCase( "" ) )
		{
			name = GameSurface.map.getSouthMap();
			south_map.setVisibility( MenuText.VISIBLE );
			south_map.setText( name.subSequence( 0, name.length() - 4 ) );
			south_arrow.setVisibility( ImageView.VISIBLE );
		}

		//west
		if( !GameSurface.map.getWestMap().equalsIgnoreCase( "" ) )
		{
			name = GameSurface.map.getWestMap();
			west_map.setVisibility( MenuText.VISIBLE );
			west_map.setText( name.subSequence( 0, name.length() - 4 ) );
			west_arrow.setVisibility( ImageView.VISIBLE );
		}
		
		//east
		if( !GameSurface.map.getEastMap().equalsIgnoreCase( "" ) )
		{
			name = GameSurface.map.getEastMap();
			east_map.setVisibility( MenuText.VISIBLE );
			east_map.setText( name.subSequence( 0, name.length() - 4 ) );
			east_arrow.setVisibility( ImageView.VISIBLE );
		}
	}
	
	
}
