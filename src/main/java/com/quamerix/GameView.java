/*
 * Full-screen activity that holds the GameSurface and starts a new game or loads a saved one,
 * depending on the NEW_GAME extra. It fills the shared display metrics that the menus use for
 * sizing. onStop and onDestroy save only while the surface is alive, and opening the options menu
 * launches GameMenu.
 */
package com.quamerix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * GameView is a container for the game screen
 */
public class GameView extends Activity {
	
	public static DisplayMetrics METRICS = new DisplayMetrics();
	
	private GameSurface surface;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		System.out.println("Create Game View");
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.getWindowManager().getDefaultDisplay().getMetrics(METRICS);
		
		setContentView(R.layout.game);
		surface = (GameSurface) this.findViewById(R.id.gamesurface);
		
		// The Intent must carry extras, and NEW_GAME chooses between starting a new game and
		// loading a saved one.
		if(getIntent().getExtras().getBoolean("NEW_GAME")) {
			surface.newGame();
		}
		else {
			// If loadGame throws a NullPointerException, the player sees a toast and a new game
			// starts.
			try {
			surface.loadGame();
			}
			catch(NullPointerException e) {
				
				Toast note = Toast.makeText(this, "Save Not Found - Starting New Game", 1000);
				
				note.show();
				
				surface.newGame();
				
			}
			
		}
	}

	// The system may end the process of a stopped activity without calling onDestroy
	public void onStop() {
		super.onStop();
		
		// The game is saved only while the surface is alive; otherwise the save state is set to
		// false.
		if(surface.alive) {
			surface.saveGame();
			StaticValues.saveGameState();
			StaticValues.setSaveState(true);
		}
		else
			StaticValues.setSaveState(false);
	}

	public void onDestroy() {
		super.onDestroy();
		
		// The shared static GameSurface.query is cleared before saving.
		GameSurface.query.clear();
		
		if(surface.alive) {
			surface.saveGame();
			StaticValues.saveGameState();
			StaticValues.setSaveState(true);
		}
		else
			StaticValues.setSaveState(false);
	}
	
	public void onResume() {
		super.onResume();
		
		if(!(StaticValues.checkReady())) {
			StaticValues.loadInventory(this);
			StaticValues.loadConfig(this);
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// The menu key opens GameMenu only after the map and resources are loaded; returning false
		// keeps the menu from showing.
		if(surface.map_loaded && surface.resources_loaded) {
			Intent settingsintent = new Intent(this, GameMenu.class);
			startActivity(settingsintent);
			
			return super.onPrepareOptionsMenu(menu);
		}
		else
			return false;
	}
	
}
