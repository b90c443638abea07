/*
 * Main menu screen: on creation it goes full screen, loads the shared inventory and configuration
 * into StaticValues, wires the three menu buttons and shows the Eula. New game opens
 * TutorialDialogue. Load game opens GameView with NEW_GAME set to false, but only when
 * StaticValues reports a save. Settings opens SettingsMenu. Menu music is created in onResume and
 * released in onPause, and on destruction the configuration is saved and the shared bitmaps are
 * cleared.
 */
package com.quamerix;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class QuameRix extends Activity
{
    // Display items
    private MenuText title;

    private MenuButton new_game_button;
    private MenuButton load_game_button;
    private MenuButton settings_button;

    private MediaPlayer music_player;

    private class SettingsListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            Intent settingsintent = new Intent(QuameRix.this, SettingsMenu.class);
			startActivity(settingsintent);
        }
    }

    private class LoadGameListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // A saved game is needed to continue. Without one the player only sees the save
            // warning and stays on this menu.
            if(StaticValues.getSaveState() == true)
            {
                Intent loadgameintent = new Intent(QuameRix.this, GameView.class);
                // false tells GameView to resume from the save rather than start over.
                // TutorialDialogue sends true for a fresh game.
                loadgameintent.putExtra("NEW_GAME", false);
                startActivity(loadgameintent);
            }
            else
            {
                Toast note = Toast.makeText(QuameRix.this, getText(R.string.save_warning), 1000);
                note.show();
            }
        }
    }

    private class NewGameListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            Intent newgameintent = new Intent(QuameRix.this, TutorialDialogue.class);
			startActivity(newgameintent);
        }
    }

     @Override
    public void onCreate(Bundle savedInstanceState)
    {   super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so these calls stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);       
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.main);
        System.out.println("Start");

        // Shared state is loaded here, before onResume reads the music flag and before any button
        // can query the save state.
        StaticValues.loadInventory(this);
        StaticValues.loadConfig(this);
        // getButtons fills the button fields that addOnClickListeners uses, so this order is
        // required.
        getButtons();
        addOnClickListeners();

        Eula.show(this);
    }

    @Override
    public void onResume()
    {   super.onResume();

        if(StaticValues.music == true)
        {
            // A new player is made on every resume, because onPause releases and nulls it. create
            // may return null, in which case the menu simply stays silent.
            music_player = MediaPlayer.create(QuameRix.this, R.raw.menu_music);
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
    
        //Turn off music if activated
        if(StaticValues.music == true)
        {
            // Nulling after release stops a later pause from releasing the same player twice.
            if(music_player != null)
            {
                music_player.stop();
                music_player.release();
                music_player = null;
            }
        }
    }

    @Override
    public void onDestroy()
    {   super.onDestroy();

        System.out.println("STOP");
        // Configuration is written back when the menu is destroyed, and the shared bitmaps held in
        // StaticValues are cleared.
        StaticValues.saveConfig();
        StaticValues.clearBitmaps();
    }

    private void getButtons()
    {
        title = (MenuText)findViewById(R.id.title);
        new_game_button = (MenuButton)findViewById(R.id.new_game_button);
        load_game_button = (MenuButton)findViewById(R.id.load_game_button);
        settings_button = (MenuButton)findViewById(R.id.settings_button);
    }
    
    private void addOnClickListeners()
    {
        new_game_button.setOnClickListener(new NewGameListener());
        load_game_button.setOnClickListener(new LoadGameListener());
        settings_button.setOnClickListener(new SettingsListener());
    }

}
