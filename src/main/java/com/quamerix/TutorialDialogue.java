/*
 * Asks whether to view the tutorial before a new game: yes opens TutorialSlides, and no opens
 * GameView with NEW_GAME set to true. Shared state is reloaded on resume when StaticValues is not
 * ready. Settings music plays between onResume and onPause.
 */
package com.quamerix;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class TutorialDialogue extends Activity {

    private MediaPlayer music_player;
    private MenuButton yes_button;
    private MenuButton no_button;

    private class NoClickListener implements View.OnClickListener
    {
        public void onClick(View v)
        {
            Intent newgameintent = new Intent(TutorialDialogue.this, GameView.class);
            // true makes GameView start a fresh game instead of loading the save.
            newgameintent.putExtra("NEW_GAME", true);
			startActivity(newgameintent);
        }
    }

    private class YesClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            Intent tutorialintent = new Intent(TutorialDialogue.this, TutorialSlides.class);
			startActivity(tutorialintent);
        }
    }

    @Override
    public void onResume()
    {   super.onResume();

        // Reloads shared state when StaticValues reports it is not ready, so this dialogue does
        // not rely on the main menu having loaded it.
        if(StaticValues.checkReady() == false)
        {
            StaticValues.loadInventory(this);
            StaticValues.loadConfig(this);
            StaticValues.loadInventoryContents();
        }
        
        if(StaticValues.music == true)
        {
            // A fresh looping player is created on each resume, since onPause releases the
            // previous one.
            music_player = MediaPlayer.create(TutorialDialogue.this, R.raw.settings_music);
            if(music_player != null)
            {
                music_player.setLooping(true);
                music_player.start();
            }
        }
    }

    @Override
    public void onPause()
    {   super.onPause();

        if(StaticValues.music == true)
        {
            if(music_player != null)
            {
                music_player.stop();
                music_player.release();
                // Nulling after release means the next onResume builds a new player rather than
                // touching a released one.
                music_player = null;
            }
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Requested before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);       
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.tutorial_dialogue);
		yes_button = (MenuButton)findViewById(R.id.tutorial_yes);
		no_button = (MenuButton)findViewById(R.id.tutorial_no);
		yes_button.setOnClickListener(new YesClickListener());
		no_button.setOnClickListener(new NoClickListener());
	}
    
}
