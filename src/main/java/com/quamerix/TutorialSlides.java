/*
 * Shows a tutorial screen with four topics (gameplay, HUD, menus, controls) in one scrolling view.
 * onCreate binds the widgets, attaches one listener per button and shows the gameplay topic first.
 * Each topic listener swaps the title, image and body text, then scrolls back to the top. onResume
 * restores shared StaticValues state if needed and starts looping music when enabled, and onPause
 * stops and releases that player. The done button opens GameView with a NEW_GAME flag.
 */
package com.quamerix;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;

public class TutorialSlides extends Activity
{
	// MenuButton variables
	private MenuButton gameplay_button;
	private MenuButton hud_button;
	private MenuButton menus_button;
	private MenuButton control_button;
	private MenuButton done_button;

	// Information Widgets
	private MenuText topic_title;
	private MenuText topic_text;

	private ImageView topic_image;

	private ScrollView topic_view;

	/**
	 * Created fresh in each onResume when music is on, then released and set to null in onPause;
	 * it stays null when music is off or MediaPlayer.create fails.
	 */
	private MediaPlayer music_player;

	// Information
	private String gameplay_text = "The goal of the game is to survive. The player will need to eat food and fend off zombies to do so. Food, items and weaponry can be bought or found around the map. " +
			"Initially the zombies will be confined to small areas of the game world but as time progresses they will spread to every part of the map with the exception of the designated safezones. " +
			"The game saves when you use the 'Back' button to leave and when you die your progress is erased.";

	private String hud_text = "The bars on the left of the screen measure the player's current health and hunger levels. " +
			"If the hunger bar is depleted the player will start to lose health and will eventually die. " +
			"The info on the top right indicates the current weapon and item equipped and also the amount of money the player has. " +
			"The info on the top left indicates the time till the current area is infested with zombies, It will display 'DANGER' if zombies have reached the area and 'SAFE' if you are in a safezone.";

	private String menus_text = "The menu is accessed by pressing the 'Settings' button on the face of your device. " +
			"It is divided into several tabs, a map tab, an inventory tab and a settings tab. " +
			"The map tab shows the current zone and all adjoining areas. The inventory tab allows you to equip weapons, ammo and items. " +
			"The settings tab lets you control sound and vibration settings.";

	private String control_text = "The player character is moved by using the analogue nub on the bottom left of the screen. " +
			"The character will go in the direction that you point it and the speed can be regulated by moving the nub closer " +
			"to the edge of the directional circle. The buttons on the bottom right namely 'TALK', 'FIRE' and 'ITEM' are used to " +
			"interact with the game world. 'TALK' allows you to converse with npcs around the map and in some cases buy things from them. " +
			"'FIRE' will harm all zombies in the green squares (these indicate the range of your weapon) surrounding you, assuming you have " +
			"ammunition equipped or are using your fists. 'ITEM' uses the currently equipped item on you for example food to replenish your " +
			"hunger bar or medical supplies to restore your health. If the player has equipped barricades, they are used by standing directly " +
			"in front of an open door and pressing the item button.";

	@Override
	public void onResume()
	{
		super.onResume();

		// Reloads shared state only when StaticValues reports it is not ready. loadConfig runs
		// before the music check below, so StaticValues.music is current when it is read.
		if (!StaticValues.checkReady() )
		{
			StaticValues.loadInventory(this);
			StaticValues.loadConfig(this);
			StaticValues.loadInventoryContents();
		}

		if (StaticValues.music)
		{
			// MediaPlayer.create returns null when the player cannot be built, hence the null
			// check before looping and starting.
			music_player = MediaPlayer.create(this, R.raw.settings_music);

			if (music_player != null)
			{
				music_player.setLooping(true);
				music_player.start();
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// The null check also covers a failed create in onResume.
		if (StaticValues.music && music_player != null)
		{
			music_player.stop();
			// Release frees the player's resources; the null that follows lets the next onResume
			// build a new player without touching a released one.
			music_player.release();
			music_player = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Window here is the imported android.view.Window, since a single-type import shadows this
		// package's own Window class. requestWindowFeature must run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Passing the same value as flag and mask turns that flag on without changing the others.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.tutorial_slides);

		topic_view = (ScrollView)findViewById(R.id.topic_view);

		gameplay_button = (MenuButton)findViewById(R.id.gameplay_button);
		hud_button = (MenuButton)findViewById(R.id.hud_button);
		menus_button = (MenuButton)findViewById(R.id.menus_button);
		control_button = (MenuButton)findViewById(R.id.control_button);

		done_button = (MenuButton)findViewById(R.id.done_button);

		topic_title = (MenuText)findViewById(R.id.topic_title);
		topic_text = (MenuText)findViewById(R.id.topic_text);

		topic_image = (ImageView)findViewById(R.id.topic_image);

		gameplay_button.setOnClickListener(new GameplayListener());
		hud_button.setOnClickListener(new HudListener());
		menus_button.setOnClickListener(new MenusListener());
		control_button.setOnClickListener(new ControlListener());

		done_button.setOnClickListener(new DoneListener());

		// Opens on the gameplay topic, matching what GameplayListener shows.
		topic_title.setText(TutorialSlides.this.getString(R.string.gameplay_button));
		topic_image.setImageDrawable(TutorialSlides.this.getResources().getDrawable(R.drawable.gameplay));
		topic_text.setText(gameplay_text);
	}

	/**
	 * Shows the controls topic.
	 */
	private class ControlListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			topic_title.setText(TutorialSlides.this.getString(R.string.control_button));
			topic_image.setImageDrawable(TutorialSlides.this.getResources().getDrawable(R.drawable.controls));
			topic_text.setText(control_text);

			// Returns the scroll view to the top, so after scrolling through a long topic the new
			// one is shown from its start.
			topic_view.fullScroll(ScrollView.FOCUS_UP);
		}
	}

	/**
	 * Starts a new game; this screen does not call finish, so it stays below GameView on the back
	 * stack.
	 */
	private class DoneListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Intent newgameintent = new Intent(TutorialSlides.this, GameView.class);
			// Extra read by GameView under the key "NEW_GAME".
			newgameintent.putExtra("NEW_GAME", true);
			TutorialSlides.this.startActivity(newgameintent);
		}
	}

	/**
	 * Shows the gameplay topic again, in the same way as onCreate.
	 */
	private class GameplayListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			topic_title.setText(TutorialSlides.this.getString(R.string.gameplay_button));
			topic_image.setImageDrawable(TutorialSlides.this.getResources().getDrawable(R.drawable.gameplay));
			topic_text.setText(gameplay_text);

			topic_view.fullScroll(ScrollView.FOCUS_UP);
		}
	}

	/**
	 * Shows the HUD topic.
	 */
	private class HudListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			topic_title.setText(TutorialSlides.this.getString(R.string.hud_button));
			topic_image.setImageDrawable(TutorialSlides.this.getResources().getDrawable(R.drawable.hud));
			topic_text.setText(hud_text);

			topic_view.fullScroll(ScrollView.FOCUS_UP);
		}
	}

	/**
	 * Shows the menus topic.
	 */
	private class MenusListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			topic_title.setText(TutorialSlides.this.getString(R.string.menus_button));
			topic_image.setImageDrawable(TutorialSlides.this.getResources().getDrawable(R.drawable.menus));
			topic_text.setText(menus_text);

			topic_view.fullScroll(ScrollView.FOCUS_UP);
		}
	}
}
