package com.quamerix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class GameSurface extends SurfaceView implements SurfaceHolder.Callback {
	public static String nextmap = "";
	public static Map map = new Map(0, 0);
	
	private SoundThread soundthread;
	
	private long till_infestation = 0; // -1 = never, 0 = now, > 0 = still to come
	
	private ArrayList<Character> zombies = new ArrayList<Character>();
	
	public boolean map_loaded = false;
	private float player_x = 6.5f;
	private float player_y = 7.5f;
	
	private String health = "";
	
	
	private class SoundThread extends Thread {
		
		private Sound gamesound = new Sound();
		private boolean run;
		
		private int music = -1;
		private int music_playing = -1;
		private int ambience_playing = -1;
		
		private String current_map = "";
		private int ambience = -1;
		
		final public static int QUEUE_LENGTH = 10;
		
		private int[] player_effect_queue = new int[QUEUE_LENGTH];
		private int[] effect_queue = new int[QUEUE_LENGTH];
		
		public void run() {
			super.run();
			run = true;
			int i;
			long starttime = System.currentTimeMillis();
			long timedif;
			
			for(i = 0; i < QUEUE_LENGTH; i++) {
				player_effect_queue[i] = -1;
				effect_queue[i] = -1;
			}
			
			
			// Main sound loop
			while(run) {
				starttime = System.currentTimeMillis();
				
				// We are processing the music, consider the thread synchronized
				synchronized(this) {
					// Start music playback when the track has changed
					if( music != -1 && music_playing != music ) {					
						gamesound.playMusic(getContext(), music);
						music_playing = music;
					}
					// Start ambience for new map
					if( ambience != -1 && ambience_playing != ambience ) {
						gamesound.playAmbience(getContext(), ambience);
						ambience_playing = ambience;
					}
					
					// Play all player_effect_queue sound effects
					for(i = 0; i < QUEUE_LENGTH; i++) {
						if( player_effect_queue[i] != -1 ) {
							gamesound.playPlayerSfx(getContext(), player_effect_queue[i]);
							player_effect_queue[i] = -1;
						}
					}
					
					// Play all effect_queue sound effects
					for(i = 0; i < QUEUE_LENGTH; i++) {
						if( effect_queue[i] != -1 ) {
							gamesound.playEffect(getContext(), effect_queue[i]);
							effect_queue[i] = -1;
						}
					}
				}
				
				if( map_loaded == true ) {
					determineMusic();
				}
				determineAmbience();
				
				// If less than 50 milliseconds have passed since the timer started
				// Wait the rest.
				timedif = Math.abs(System.currentTimeMillis() - starttime);
				if( timedif <= 50 ) {
					try {
						Thread.sleep( 50 - timedif );
					} catch(InterruptedException e) {
						Toast note = Toast.makeText(getContext(), "Calling sleep failed", 1000);
						note.show();
						
						e.printStackTrace();
					}
				}
			}
		}
		
		public synchronized void playPlayerSfx(int _res) {
			for( int i = 0; i < QUEUE_LENGTH; i++ ) {
				if( player_effect_queue[i] == -1 ) {
					player_effect_queue[i] = _res;
					break;
				}
			}
		}
		
		private void determineMusic() {
			if(till_infestation == -1) { music = R.raw.safe_zone_music; }
			else if( till_infestation > 0 ) {
				if(map.getNumberCharacters() > 0) {
					music = R.raw.imminent_music;
				} else {
					music = R.raw.imminent_alone_music;
				}
			} else if( till_infestation == 0 ) {
				if(map.getNumberCharacters() > 0) {
					music = R.raw.danger_music;
				} else {
					music = R.raw.danger_alone_music;
				}
			}
		}
		
		private void determineAmbience() {
			if( current_map.equalsIgnoreCase(nextmap) == false ) {
				current_map = nextmap;
				
				BufferedReader reader;
				String currentline;
				String[] lines;
				
				try {
					reader = new BufferedReader(new InputStreamReader(getContext().getAssets().open("map_ambience.txt")));
					while( (currentline = reader.readLine()) != null ) {
						lines = currentline.split(";");
						if( lines.length > 1 && lines[0].equalsIgnoreCase(current_map) ) {
							// The second value names the ambience resource
							ambience = getContext().getResources().getIdentifier(lines[1], "raw", getContext().getPackageName());
							break;
						}
					}
					
					reader.close();
				} catch (IOException e) {
					Toast note = Toast.makeText(getContext(), "Determining ambient soundtrack has failed", 1000);
					note.show();
				}
			}
		}
		
		public synchronized void playMusic(int _res ) {
			music = _res;
		}
		
		public synchronized void playAmbience(int _res) {
			ambience = _res;
		}
		
		public synchronized void playEffect(int _res) {
			for( int i = 0; i < QUEUE_LENGTH; i++ ) {
				if( effect_queue[i] == -1 ) {
					effect_queue[i] = _res;
					break;
				}
			}
		}
		
		public void terminate() {
			gamesound.purge();
			current_map = "";
			music = -1;
			ambience = -1;
			
			for(int i = 0; i < QUEUE_LENGTH; i++) {
				player_effect_queue[i] = -1;
				effect_queue[i] = -1;
			}
			
			run = false;
		}
	}// End SoundThread
	
	private class ResourcesRunnable implements Runnable {
		
		public void run() {
		}
		
		private Bitmap toGrayScale(Bitmap original) {
			
			Bitmap graybmp = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
			
			Canvas c = new Canvas(graybmp);
			Paint p = new Paint();
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation(0.2f);
			ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
			p.setColorFilter(f);
			
			c.drawBitmap(original, 0, 0, p);
			
			return graybmp;
		}
	}
	
	// Moves the zombies with an index from start to end
	private class ZombieAiRunnable implements Runnable {
		private int start, end;
		
		public ZombieAiRunnable(int _start, int _end) {
			start = _start;
			end = _end;
		}
		
		public void run() {
			int i = start;
			
			while( i <= end && i < zombies.size() ) {
				Character zombie = zombies.get(i);
				float goal_x = player_x;
				float goal_y = player_y;
				int enemy_index = -1;
				
				double dist = Math.pow(zombie.getX() - player_x, 2) + Math.pow(zombie.getY() - player_y, 2);
				dist = Math.sqrt(dist);
				double closest = dist;
				
				// Calculate closest distance to one of the npcs
				for( int z = 0; z < map.getNumberCharacters(); z++ ) {
					Character npc = map.getCharacter(z);
					
					dist = Math.sqrt( Math.pow( zombie.getX() - npc.getX(), 2 ) + Math.pow( zombie.getY() - npc.getY(), 2 ) );
					if( dist < closest && !isBlocked( (int)zombie.getX(), (int)zombie.getY(), (int)npc.getX(), (int)npc.getY() ) ) {
						closest = dist;
						goal_x = npc.getX();
						goal_y = npc.getY();
						enemy_index = z;
					}
				}
				
				// Move the zombies
				float zombie_x = zombie.getX();
				float zombie_y = zombie.getY();
				
				zombie.move(goal_x, goal_y, 0.05f); 
				zombie.calculateDirection( zombie.getX(), zombie.getY(), zombie_x, zombie_y, 0.05f );
				
				if( isColliding(zombie.getX(), zombie.getY(), zombie_x, zombie_y, false, true, i ) == true ) {
					if( isColliding( zombie.getX(), zombie_y, zombie_x, zombie_y, false, true, i ) == false ) {
						zombie.setY(zombie_y);
					} else if( isColliding(zombie_x, zombie.getY(), zombie_x, zombie_y, false, true, i ) == false ) {
						zombie.setX(zombie_x);
					} else {
						zombie.setX(zombie_x);
						zombie.setY(zombie_y);
						zombie.setWalking(false);
						zombie.setRunning(false);
					}
				} else if( isBarricade(zombie.getX(), zombie.getY(), zombie_x, zombie_y, 20, zombie.getTimeStamp(), 1000) == true ) {
					zombie.setX(zombie_x);
					zombie.setY(zombie_y);
					zombie.setWalking(false);
					zombie.setRunning(false);
					
					if( System.currentTimeMillis() > zombie.getTimeStamp() + 1000 ) {
						zombie.setTimeStamp( System.currentTimeMillis() );
						soundthread.playEffect(R.raw.door_bash);
					}
				} else {
					if( !zombie.isWalking() ) {
						zombie.setWalking(true);
					}
					zombie.setRunning(false);
				}
				
				// Attack if npc is close by
				if( closest <= 1 && !isBlocked((int)zombie.getX(), (int)zombie.getY(), (int)goal_x, (int)goal_y ) ) {
					if( System.currentTimeMillis() >= zombie.getTimeStamp() + 1000 ) {
						zombie.setTimeStamp( System.currentTimeMillis() );
						zombie.setShooting(true);
						soundthread.playEffect(R.raw.hit1);
						
						if( enemy_index == -1 ) {
							// Deal damage to the player
							StaticValues.health -= 20;
							
							// Set bloodstain on tile the player stands on
							Tile tile = map.getTile( (int)player_x, (int)player_y );
							tile.setStained(true);
							map.setTile(tile, (int)player_x, (int)player_y);
						} else {
							// Deal damage to a npc
							Character npc = map.getCharacter(enemy_index);
							npc.deductHealth(20);
							npc.setInfected(true);
							
							// Set bloodstain on tile
							Tile tile = map.getTile( (int)npc.getX(), (int)npc.getY() );
							tile.setStained(true);
							map.setTile(tile, (int)npc.getX(), (int)npc.getY());
						}
					} 
				}
				
				i++;
			}
		}
	}
	
}
