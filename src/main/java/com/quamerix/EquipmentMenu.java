/*
 * Hosts three nested tabs (weapons, bullets, items) in a full-screen window that stays awake; each
 * tab's content is a separate activity started from an Intent. onCreate builds a text label for
 * each tab, adds the tabs in a fixed order, selects the weapons tab and then registers
 * TabListener. TabListener shares the three label fields with onCreate and recolors them on every
 * switch, so the selected tab's label is yellow and the others are white.
 */
package com.quamerix;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

/** 
 * The Equipment Menu allows players to select their equipment
 */
public class EquipmentMenu extends TabActivity {
	
	/**
	 * Sub Menu Index
	 */
	public static final int WEAPON_INDEX = 0;
	
	/**
	 * Sub Menu Index
	 */
	public static final int BULLET_INDEX = 1;
	
	/**
	 * Sub Menu Index
	 */
	public static final int ITEM_INDEX = 2;
	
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
	 * TextView for Weapon Selection
	 */
	private TextView weaponTxt = null;
	
	/**
	 * TextView for Bullet Selection
	 */
	private TextView bulletTxt = null;
	
	/**
	 * TextView for Item Selection
	 */
	private TextView itemTxt = null;
	
	
	/**
	 * OnCreate state change
	 */
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
        setContentView(R.layout.gamemenu);
        
        tabHost = getTabHost();
        
        // One Typeface is loaded from the assets and shared by all three tab labels.
        Typeface font = Typeface.createFromAsset(getAssets(), StaticValues.FONT);
        
        // Tab Indicators
        weaponTxt = new TextView(this);
        weaponTxt.setTypeface(font);
        weaponTxt.setTextColor(Color.YELLOW);
        weaponTxt.setGravity(Gravity.CENTER);
        weaponTxt.setBackgroundResource(0);
        weaponTxt.setText(this.getString(R.string.weapons));
        // The size is FONT_SIZE multiplied by the scaledDensity in the static METRICS, which
        // GameView.onCreate fills from the display.
        weaponTxt.setTextSize(GameView.METRICS.scaledDensity * FONT_SIZE);
        // Top and bottom padding is PADDING scaled by density and truncated to an int; at density
        // 1.5 it is (int)22.5 = 22.
        weaponTxt.setPadding(0, (int)(GameView.METRICS.density * PADDING),0,(int)(GameView.METRICS.density * PADDING));
        
        bulletTxt = new TextView(this);
        bulletTxt.setTypeface(font);
        bulletTxt.setTextColor(Color.WHITE);
        bulletTxt.setGravity(Gravity.CENTER);
        bulletTxt.setBackgroundResource(0);
        bulletTxt.setText(this.getString(R.string.bullets));
        bulletTxt.setTextSize(GameView.METRICS.scaledDensity * FONT_SIZE);
        bulletTxt.setPadding(0, (int)(GameView.METRICS.density * PADDING),0,(int)(GameView.METRICS.density * PADDING));
        
        itemTxt = new TextView(this);
        itemTxt.setTypeface(font);
        itemTxt.setTextColor(Color.WHITE);
        itemTxt.setGravity(Gravity.CENTER);
        itemTxt.setBackgroundResource(0);
        itemTxt.setText(this.getString(R.string.items));
        itemTxt.setTextSize(GameView.METRICS.scaledDensity * FONT_SIZE);
        itemTxt.setPadding(0, (int)(GameView.METRICS.density * PADDING),0,(int)(GameView.METRICS.density * PADDING));
        
        // Tab 1
        Intent intent = new Intent().setClass(this, WeaponList.class);

        // The order of the addTab calls fixes the tab indices, so weapons, bullets and items get
        // 0, 1 and 2 to match WEAPON_INDEX, BULLET_INDEX and ITEM_INDEX.
        TabHost.TabSpec spec = tabHost.newTabSpec("weapons")
          .setIndicator(weaponTxt)
          .setContent(intent);
        tabHost.addTab(spec);

        // Tab 2  
        intent = new Intent().setClass(this, BulletList.class);

	    spec = tabHost.newTabSpec("bullets")
	    .setIndicator(bulletTxt)
	    .setContent(intent);
	    tabHost.addTab(spec);
	     
	    // Tab 3
	    intent = new Intent().setClass(this, ItemList.class);
	    spec = tabHost.newTabSpec("items")
	      .setIndicator(itemTxt)
	      .setContent(intent);
	    tabHost.addTab(spec);

	    // The listener is not registered yet, so this selection does not recolor the labels.
	    tabHost.setCurrentTab(WEAPON_INDEX);

	    tabHost.setOnTabChangedListener(new TabListener());
	    
        
        
    }
	
	/**
	 * Stores the tab indicators and changes the text coloring
	 * to indicate which tab is selected
	 */
	private class TabListener implements OnTabChangeListener{
		/**
		 * ChangeListener for tabs
		 */
		public void onTabChanged(String tabId) {
			
			// The color is chosen from the host's current index, not from the tabId string.
			int current_tab = tabHost.getCurrentTab();
			
			// The switch has no default, so an index other than 0 to 2 leaves all colors
			// unchanged.
			switch(current_tab) {
				case WEAPON_INDEX:
				weaponTxt.setTextColor(Color.YELLOW);
				bulletTxt.setTextColor(Color.WHITE);
				itemTxt.setTextColor(Color.WHITE);
				break;
				case BULLET_INDEX:
				weaponTxt.setTextColor(Color.WHITE);
				bulletTxt.setTextColor(Color.YELLOW);
				itemTxt.setTextColor(Color.WHITE);
				break;
				case ITEM_INDEX:
				weaponTxt.setTextColor(Color.WHITE);
				bulletTxt.setTextColor(Color.WHITE);
				itemTxt.setTextColor(Color.YELLOW);
				break;
			}
		}
	}
	

}
