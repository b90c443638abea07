/*
 * Shows a full-screen settings screen with four toggles that mirror the music, effects, ambience
 * and vibrate flags in StaticValues. onCreate loads stored inventory and config when StaticValues
 * is not yet ready, then binds the toggles, and each click listener copies its toggle's checked
 * state back into the matching flag.
 */
package com.quamerix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class SettingsMenu extends Activity {

	private MenuToggle music_toggle;
	private MenuToggle effects_toggle;
	private MenuToggle ambience_toggle;
	private MenuToggle vibrate_toggle;


	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,  

				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON ,  

				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.settings);

		// Ensures the flags are loaded before getButtons copies them into the toggles.
		if(StaticValues.checkReady() == false){
			StaticValues.loadInventory(this);
			StaticValues.loadConfig(this);
		}

		// Must follow setContentView, since findViewById searches the inflated layout and returns
		// null before it.
		getButtons();
	}

	private void getButtons(){
		music_toggle = (MenuToggle)findViewById(R.id.music_toggle);
		effects_toggle = (MenuToggle)findViewById(R.id.effects_toggle);
		ambience_toggle = (MenuToggle)findViewById(R.id.ambience_toggle);
		vibrate_toggle = (MenuToggle)findViewById(R.id.vibrate_toggle);

		music_toggle.setChecked(StaticValues.music);
		effects_toggle.setChecked(StaticValues.effects);
		ambience_toggle.setChecked(StaticValues.ambience);
		vibrate_toggle.setChecked(StaticValues.vibrate);

		music_toggle.setOnClickListener(new MusicClickListener());
		effects_toggle.setOnClickListener(new EffectsClickListener());
		ambience_toggle.setOnClickListener(new AmbienceClickListener());
		vibrate_toggle.setOnClickListener(new VibrateClickListener());

	}

	/**
	 * Each listener writes only its own flag; the four are otherwise identical.
	 */
	private class MusicClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			StaticValues.music = music_toggle.isChecked();

		}

	}

	private class EffectsClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			StaticValues.effects = effects_toggle.isChecked();

		}

	}

	private class AmbienceClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			StaticValues.ambience = ambience_toggle.isChecked();

		}

	}

	private class VibrateClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			StaticValues.vibrate = vibrate_toggle.isChecked();

		}

	}

}
