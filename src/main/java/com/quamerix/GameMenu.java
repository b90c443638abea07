/*
 * Top-level pause menu: three tabs (map, equipment, settings) in a full-screen window that stays
 * awake, with looping menu music. onResume reloads the shared StaticValues data if it is not ready
 * and starts a new MediaPlayer when music is enabled. onPause stops and releases that player, so
 * each resume/pause pair owns one player. onCreate builds the tab labels and tabs, and TabListener
 * keeps the selected label yellow and the others white.
 */
package com.quamerix;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

/**
 * Allows the Player to select which portion of 
 * of the tab controller to access 
 */
public class GameMenu extends TabActivity {
	
	/**
	 * Map Index
	 */
	public static final int MAP_INDEX = 0;
	
	/**
	 * Equipment Index
	 */
	public static final int EQUIPMENT_INDEX = 1;
	
	/**
	 * Options Index
	 */
	public static final int OPTIONS_INDEX = 2;
	
	/**
	 * Padding for Tabs
	 */
	public static final int PADDING = 15;
	
	/**
	 * Text Size for Tabs
	 */
	public static final int FONT_SIZE = 15;
	
	/**
	 * Tab Switcher
	 */
	private TabHost tabHost = null;
	
	/**
	 * TextView for Map Selection
	 */
	private TextView mapTxt = null;
	
	/**
	 * TextView for Equipment Selection
	 */
	private TextView equipmentTxt = null;
	
	/**
	 * TextView for Settings Selection
	 */
	private TextView settingsTxt = null;
	
	/**
	 * Song to play for the menu
	 */
	private MediaPlayer music_player;
	
	/**
	 * Reloads the static values if needed and starts the menu music
	 */
	public void onResume() {
		super.onResume();
		
		// The inventory and config are reloaded only when StaticValues reports it is not ready.
		if(!(StaticValues.checkReady())) {
			StaticValues.loadInventory(this);
			StaticValues.loadConfig(this);
			StaticValues.loadInventoryContents();
		}
		
		if(StaticValues.music) {
			// A new player is created on every resume, and onPause releases it. MediaPlayer.create
			// returns null on failure, which is why the check below is needed.
			music_player = MediaPlayer.create(this, R.raw.settings_music);
			
			if(music_player != null) {
			music_player.setLooping(true);
			music_player.start();
			}
		}
		
	}
	
	/**
	 * Stops playing music and releases the media player
	 */
	public void onPause() {
		super.onPause();
		
		// The player is null when music is off or creation failed, so nothing is stopped in those
		// cases.
		if(music_player != null) {
			music_player.stop();
			music_player.release();
			// Clearing the field stops a later onPause from touching a player that was already
			// released.
			music_player = null;
		}
		
	}
	
	/**
	 * OnCreate state change
	 */
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
        // Uses the same gamemenu layout that EquipmentMenu inflates for its own tab host.
        setContentView(R.layout.gamemenu);
        
        tabHost = getTabHost();
        
        Typeface font = Typeface.createFromAsset(getAssets(), StaticValues.FONT);
        
        // Tab Indicators
        mapTxt = new TextView(this);
        mapTxt.setTypeface(font);
        mapTxt.setTextColor(Color.YELLOW);
        mapTxt.setGravity(Gravity.CENTER);
        mapTxt.setBackgroundResource(0);
        mapTxt.setText(this.getString(R.string.map));
        // The size is FONT_SIZE multiplied by scaledDensity from the METRICS that GameView fills.
        mapTxt.setTextSize(GameView.METRICS.scaledDensity * FONT_SIZE);
        // At density 2.0 the padding is 30 pixels at top and bottom.
        mapTxt.setPadding(0, (int)(GameView.METRICS.density * PADDING),0,(int)(GameView.METRICS.density * PADDING));
        
        equipmentTxt = new TextView(this);
        equipmentTxt.setTypeface(font);
        equipmentTxt.setTextColor(Color.WHITE);
        equipmentTxt.setGravity(Gravity.CENTER);
        equipmentTxt.setBackgroundResource(0);
        equipmentTxt.setText(this.getString(R.string.equipment));
        equipmentTxt.setTextSize(GameView.METRICS.scaledDensity * FONT_SIZE);
        equipmentTxt.setPadding(0, (int)(GameView.METRICS.density * PADDING),0,(int)(GameView.METRICS.density * PADDING));
        
        settingsTxt = new TextView(this);
        settingsTxt.setTypeface(font);
        settingsTxt.setTextColor(Color.WHITE);
        settingsTxt.setGravity(Gravity.CENTER);
        settingsTxt.setBackgroundResource(0);
        settingsTxt.setText(this.getString(R.string.settings));
        settingsTxt.setTextSize(GameView.METRICS.scaledDensity * FONT_SIZE);
        settingsTxt.setPadding(0, (int)(GameView.METRICS.density * PADDING),0,(int)(GameView.METRICS.density * PADDING));
        
        // Tab 1
        Intent intent = new Intent().setClass(this, MapMenu.class);

        // The order of the addTab calls gives map, equipment and settings the indices 0, 1 and 2
        // used by the constants.
        TabHost.TabSpec spec = tabHost.newTabSpec("map")
          .setIndicator(mapTxt)
          .setContent(intent);
        tabHost.addTab(spec);

        // Tab 2  
        intent = new Intent().setClass(this, EquipmentMenu.class);

	    // The equipment tab's content is EquipmentMenu, which is itself a tab host, so this tab
	    // holds a second row of tabs.
	    spec = tabHost.newTabSpec("equipment")
	    .setIndicator(equipmentTxt)
	    .setContent(intent);
	    tabHost.addTab(spec);
	     
	    // Tab 3
	    intent = new Intent().setClass(this, SettingsMenu.class);
	    spec = tabHost.newTabSpec("settings")
	      .setIndicator(settingsTxt)
	      .setContent(intent);
	    tabHost.addTab(spec);

	    tabHost.setCurrentTab(MAP_INDEX);

	    // The listener is registered after the initial selection, so it only reacts to later
	    // switches.
	    tabHost.setOnTabChangedListener(new TabListener());
	    
        
        
    }
	
	/**
	 * Stores the tab indicators and changes the text coloring
	 * to indicate which tab is selected
	 */
	private class TabListener implements OnTabChangeListener{
		
		/**
		 * Listener for Tab Change
		 * @param tabId	
		 */
		public void onTabChanged(String tabId) {
			
			// The tab is chosen by its current index, not by the tabId string.
			int current_tab = tabHost.getCurrentTab();
			
			// The switch has no default, so an index outside 0 to 2 leaves the colors as they
			// were.
			switch(current_tab) {
				case MAP_INDEX:
				mapTxt.setTextColor(Color.YELLOW);
				equipmentTxt.setTextColor(Color.WHITE);
				settingsTxt.setTextColor(Color.WHITE);
				break;
				case EQUIPMENT_INDEX:
				mapTxt.setTextColor(Color.WHITE);
				equipmentTxt.setTextColor(Color.YELLOW);
				settingsTxt.setTextColor(Color.WHITE);
				break;
				case OPTIONS_INDEX:
				mapTxt.setTextColor(Color.WHITE);
				equipmentTxt.setTextColor(Color.WHITE);
				settingsTxt.setTextColor(Color.YELLOW);
				break;
			}
		}
	}
	

}
