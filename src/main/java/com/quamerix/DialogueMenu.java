/*
 * Shows a dialogue screen for StaticValues.current_character: its name, a list of its dialogue
 * questions and a scrollable answer area. Tapping a question shows its answer and then acts on the
 * dialogue's type, which for some types opens ShopMenu with a stock category. Background music
 * plays between onResume and onPause when StaticValues.music is set.
 */
package com.quamerix;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import java.util.ArrayList;

public class DialogueMenu extends Activity {
	 private MediaPlayer music_player;
	 private ListView dialogue = null;
	 private MenuText answer = null;
	 private MenuText character_name = null;
	 private ScrollView response = null;

	 @Override
	 public void onResume()
	 {
		 super.onResume();
		 // When StaticValues.checkReady() returns false, inventory, config and inventory contents
		 // are reloaded in that order before the music check.
		 if(!StaticValues.checkReady())
		 {
			 StaticValues.loadInventory(this);
			 StaticValues.loadConfig(this);
			 StaticValues.loadInventoryContents();
		 }
		 if(StaticValues.music)
		 {
			 // A new player is created on each resume and released in onPause, so each resume
			 // starts the track from its beginning.
			 music_player = MediaPlayer.create(this, R.raw.settings_music);
			 if(music_player != null)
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
		 if(StaticValues.music)
		 {
			 if(music_player != null)
			 {
				 music_player.stop();
				 music_player.release();
				 music_player = null;
			 }
		 }
	 }
	 
	 @Override
	 public void onCreate(Bundle savedInstanceState)
	 {
		 super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		 setContentView(R.layout.dialogue);
		 answer = (MenuText)findViewById(R.id.answer);
		 character_name = (MenuText)findViewById(R.id.character_name);
		 character_name.setText(StaticValues.current_character.getName());
		 dialogue = (ListView)findViewById(R.id.dialogue_list);
		 dialogue.setAdapter(new ArrayAdapter(this, R.layout.list_item, getDialogueQuestions()));
		 response = (ScrollView)findViewById(R.id.response);
		 dialogue.setOnItemClickListener(new DialogueClickListener());
	 }
	 
	 /**
	  * Questions are collected in dialogue index order, so a list position equals the dialogue
	  * index that DialogueClickListener reads back.
	  */
	 private String[] getDialogueQuestions()
	 {
		 ArrayList<String> dialogue_list = new ArrayList<String>();
		 for(int i = 0; i < StaticValues.current_character.getNumberDialogues(); i++)
		 {
			 CharacterDialogue dialogue = StaticValues.current_character.getDialogue(i);
			 dialogue_list.add(dialogue.getQuestion());
		 }
		 
		 String[] tempdialoguearray = new String[dialogue_list.size()];
		 for(int i = 0; i < dialogue_list.size(); i++)
		 {
			 tempdialoguearray[i] = dialogue_list.get(i);
		 }
		 return tempdialoguearray;
	 }
	 
	 private void triggerMonitor(int _type)
	 {
		 // Types 2, 3 and 4 open ShopMenu with the extra "type" set to 0, 1 and 2; types 0 and 1
		 // only print a line, and any other value does nothing.
		 switch(_type)
		 {
			 case 0:
				 System.out.println("Nothing");
				 break;
			 case 1:
				 System.out.println("Recruit");
				 break;
			 case 2:
				 System.out.println("Items");
				 Intent shopintent = new Intent(this, ShopMenu.class);
				 shopintent.putExtra("type", 0);
				 startActivity(shopintent);
				 break;	 
			 case 3:
				 System.out.println("Guns");
				 shopintent = new Intent(this, ShopMenu.class);
				 shopintent.putExtra("type", 1);
				 startActivity(shopintent);
				 break;
			 case 4:
				 System.out.println("Bullets");
				 shopintent = new Intent(this, ShopMenu.class);
				 shopintent.putExtra("type", 2);
				 startActivity(shopintent);
				 break;
			 default:
				 break;				 
		 }
	 }
	 
	 private class DialogueClickListener implements AdapterView.OnItemClickListener
	 {
		 public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		 {
			 answer.setText(StaticValues.current_character.getDialogue(position).getAnswer());
			 // Scrolls back to the top so a long earlier answer does not leave the new one out of
			 // view.
			 response.fullScroll(ScrollView.FOCUS_UP);
			 // The type is acted on after the answer is set, so a shop screen opens over the
			 // updated answer.
			 triggerMonitor(StaticValues.current_character.getDialogue(position).getType());
		 }
	 }
}
