package com.quamerix;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameSurface extends SurfaceView implements SurfaceHolder.Callback {


	public static Query query = new Query();
	public static String nextmap = "";
	public static Map map = new Map(0,0);
	
	private SoundThread soundthread;
	
	private Random random = new Random();
	
	private long character_time_stamp = 0;
	private long tile_time_stamp = 0;
	private long needs_time_stamp = 0;
	private long infestation_time_stamp = 0;
	private long till_infestation = 0;
	
	private AnimationClock character_clock = new AnimationClock(4);
	
	private final ExecutorService thread_pool = Executors.newFixedThreadPool(11);
	
	private ArrayList<Character> zombies = new ArrayList<Character>();
	public boolean resources_loaded = false;
	public boolean map_loaded = false;
	private boolean characters_armed = true;
	private boolean initial_loading = false;
	
	private float player_x = 6.5f;
	private float player_y = 7.5f;
	private int int_player_x = (int)player_x;
	private int int_player_y = (int)player_y;
	private Character player = new Character("PLAYER");
	private int range = 0;
	private int damage = 0;
	
	private Direction player_direction = Direction.N;
	
	private boolean pickup = false;
	
	public boolean alive = true;
	
	private String health = "";
	private String hunger = "";
	private FogOfWar playerfog = new FogOfWar();
	
	private class NpcAiRunnable implements Runnable {

		private int start;
		private int end;
		
		public NpcAiRunnable(int _start, int _end){
			start = _start;
			end = _end;
		}
		
		@Override
		public void run() {
			for(int i = start; i <= end; i++){
				if(i < map.getNumberCharacters()){
					Character npc = map.getCharacter(i);
					if(till_infestation == 0){
						npc.setIdle(false);
					}
					float npc_x = npc.getX();
					float npc_y = npc.getY();
					
					//Check to see if there are any zombies around
					double closest = 4;
					int enemy_index = -1;
					
					if(!npc.isIdle()){
						for(int z = 0; z < zombies.size(); z++){
							Character zombie = zombies.get(z);
							double dist = Math.pow((zombie.getX() - npc_x),2) + Math.pow((zombie.getY() - npc_y),2);
							dist = Math.sqrt(dist);
							if(dist < closest){
								if(!isBlocked((int)npc_x,(int)npc_y,(int)zombie.getX(),(int)zombie.getY())){
									closest = dist;
									enemy_index = z;
								}
							}
						}
						if(enemy_index != -1){
							npc.setWalking(false);
							npc.setRunning(false);
							if(npc.isArmed()){
								if(closest <= 2){
									Character zombie = zombies.get(enemy_index);
									npc.move(zombie.getX(),zombie.getY(),.07f);
									npc.calculateDirection(npc.getX(),npc.getY(),npc_x,npc_y,.07f);
									npc.setX(npc_x);
									npc.setY(npc_y);
									
									if(System.currentTimeMillis() >= (npc.getTimeStamp() + 2000)){
										npc.setTimeStamp(System.currentTimeMillis());
										npc.setShooting(true);
										zombie.deductHealth(30);
										soundthread.playEffect(R.raw.shotgun);
										
										Tile tile = map.getTile((int)zombie.getX(), (int)zombie.getY());
										tile.setStained(true);
										map.setTile(tile,(int)zombie.getX(), (int)zombie.getY());
									}
								}
							}else{
								if( closest <= 1 ){
									Character zombie = zombies.get(enemy_index);
									npc.move(zombie.getX(),zombie.getY(),.07f);
									npc.calculateDirection(npc.getX(),npc.getY(),npc_x,npc_y,.07f);
									npc.setX(npc_x);
									npc.setY(npc_y);
									
									if(System.currentTimeMillis() >= (npc.getTimeStamp() + 2000)){
										npc.setTimeStamp(System.currentTimeMillis());
										npc.setShooting(true);
										zombie.deductHealth(10);
										
										switch(random.nextInt(3)){
											case 0:					
												soundthread.playEffect(R.raw.punch1);
												break;
											case 1:
												soundthread.playEffect(R.raw.punch2);
												break;
											case 2:
												soundthread.playEffect(R.raw.punch3);
												break;
										}
										
										Tile tile = map.getTile((int)zombie.getX(), (int)zombie.getY());
										tile.setStained(true);
										map.setTile(tile,(int)zombie.getX(), (int)zombie.getY());
									}
								}
							}							
						}					
					}
					
					//If there are no way points follow the player
					if(npc.getNumberWaypoints() == 0){
						npc.move(player_x, player_y,0.07f);
						npc.calculateDirection(npc.getX(),npc.getY(),npc_x,npc_y,0.07f);
						npc.setX(npc_x);
						npc.setY(npc_y);
						
					}else{
						if(!npc.isWalking()){
							npc.setWalking(true);
						}
						npc.setRunning(false);
						//Stand still while the player is close by
						if(player_x >= (npc_x - 2) && player_x <= (npc_x + 2) && player_y >=(npc_y - 2) && player_y <= (npc_y + 2)){
							npc.setWalking(false);
							npc.setRunning(false);
						}else{
							int current_waypoint = npc.getCurrentWaypoint();
							Waypoint waypoint = npc.getWaypoint(current_waypoint);
							
							float w_x = waypoint.getX();
							float w_y = waypoint.getY();
							
							//move to the waypoint
							npc.move(w_x, w_y,0.07f);
							npc.calculateDirection(npc.getX(),npc.getY(),npc_x,npc_y,0.07f);
							
							//check to see if the waypoint has been reached
							if(npc_x > (w_x - 0.2f) && npc_x < (w_x + 0.2f) && npc_y > (w_y - 0.2f) && npc_y < (w_y + 0.2f)){
								current_waypoint++;
								npc.setCurrentWaypoint(current_waypoint);
							}
						}
					}
				}
			}
		}
	}
	
	private class PlayerAttackRunnable implements Runnable {

		private int start;
		private int end;
		
		public PlayerAttackRunnable(int _start, int _end){
			start = _start;
			end = _end;
		}
		
		@Override
		public void run() {
			for(int i = start; i <= end; i++){
				if(i < zombies.size()){
	    			Character zombie = zombies.get(i);
	    			int zombie_x = (int)zombie.getX();
	    			int zombie_y = (int)zombie.getY();
	    			
	    			//Is the zombie in range
	    			if(playerfog.inRange(zombie_x, zombie_y, range, player_direction)){
	    				if(!playerfog.isConcealed(zombie_x, zombie_y, player_direction) && !map.isConcealed(zombie_x, zombie_y)){
	    					//Is it behind the player
	    					if(!playerfog.isBehind(zombie_x, zombie_y, player_direction)){
	    						zombie.deductHealth(damage);

	    						if(zombie.getHealth() <= 0){
	    							StaticValues.credits += 20;
	    						}
	    						
	    						switch(random.nextInt(2)){
	    							case 0:					
	    								soundthread.playEffect(R.raw.hit1);
	    								break;
	    							case 1:
	    								soundthread.playEffect(R.raw.hit2);
	    								break;
	    						}
	    							
	    						Tile tile = map.getTile(zombie_x, zombie_y);
								tile.setStained(true);
								map.setTile(tile,zombie_x, zombie_y);
	    					}
	    				}
	    			}
				}
			}
		}
	}

	private class PlayerFogRunnable implements Runnable {

		@Override
		public void run() {
			if(System.currentTimeMillis() >= (player.getFogTimeStamp() + 300)){
				playerfog.setPlayerCoordinates(int_player_x,int_player_y);
				map.setCoordinates(int_player_x,int_player_y);
				player.setFogTimeStamp(System.currentTimeMillis());
			}
		}
	}

	private class RenderThread extends Thread{
		boolean run;
		private SurfaceHolder holder;
		
		public RenderThread(SurfaceHolder _holder){
			holder = _holder;
		}
		
        @Override 
        public void run() { 
                super.run(); 
                run = true; 
                Canvas canvas = null; 
                while (run) { 
                    long starttime = System.currentTimeMillis();
                    if(alive){
	                    if(starttime >= (character_time_stamp + 200)){
	                    	character_time_stamp = starttime;
	                    	character_clock.advance();
	                    }
	
	                    if(starttime >= (tile_time_stamp + 200)){
	                    	tile_time_stamp = starttime;
	                        refreshAnimations();
	                    }
                    }
                	
                    try { 
                            canvas = holder.lockCanvas(); 
                            if (canvas != null) 
                            { 
                            	// Make sure we're the only ones drawing to the canvas
                                synchronized (holder) {
                                		//Reset the canvas
                        				canvas.drawColor(Color.BLACK);
                                		if(resources_loaded && map_loaded){
		                        			drawTiles(canvas);
	   	                            		if(alive){
	   	                            			drawHud(canvas);
                                				drawControls(canvas);
	   	                            		}else{
	   	                            			drawDeadScreen(canvas);
	   	                            		}
                                		}else if(!initial_loading){
                                		}
                                } 
                            	if(resources_loaded && map_loaded && alive){
                            		if(!characters_armed){
                            			armCharacters();
                            			characters_armed = true;
                            		}
                            		if(till_infestation == 0){
                            			spawnZombies();
                            		}
                            		removeChaff();
                        			handleAi();
                        			handleFog();
                        			handleNeeds();
                        			handleDirectional();
                        			handleButtons();
                        			handleBoxes();
                            	}
                            }
                    } finally { 
                            if (canvas != null) 
                            { 
                            		holder.unlockCanvasAndPost(canvas); 
                            } 
                    } 
                    long timedif = Math.abs(System.currentTimeMillis() - starttime);
                    if(timedif <= 50){
	                    try {
							Thread.sleep(50 - timedif);
						} catch (InterruptedException e) {
							Toast note = Toast.makeText(getContext(), "Calling Sleep has failed", 1000);
							note.show();
							e.printStackTrace();
						}
                    }
                } 
        }

    	private void handleFog() {

    		List<Callable<Object>> tasks = new ArrayList<Callable<Object>>();
      		tasks.add(Executors.callable(new PlayerFogRunnable()));
			try {
				thread_pool.invokeAll(tasks);
			} catch (InterruptedException e) {
				Toast note = Toast.makeText(getContext(), "Fog of war thread has failed", 1000);
				note.show();
				e.printStackTrace();
			}
							
		}
    	
		private void handleBoxes() {
			try{
				Tile current_tile = map.getTile(int_player_x, int_player_y);
				if(current_tile != null){
					Object current_object = current_tile.getObject();
					if(current_object != null){
						if(query.isBox(current_object.getType() - 1) ){
	    					soundthread.playEffect(R.raw.pickup);
	    					thread_pool.submit(new BoxRunnable(int_player_x,int_player_y,current_tile));
						}
					}
				}
			} catch(ArrayIndexOutOfBoundsException e){
				System.out.println("We encountered a box fault");
			}
		}

		private void armCharacters(){

			for(int i =0; i < map.getNumberCharacters(); i++){
				Character character = map.getCharacter(i);
				if(query.isArmed(character.getTorso())){
					character.setArmed(true);
				}				
			}
		}
		
		private void handleNeeds(){
			if(needs_time_stamp == 0){
				needs_time_stamp = System.currentTimeMillis(); 
			}
			//Handle health
			if(StaticValues.health <= 0){
				alive = false;
				soundthread.playEffect(R.raw.die);
			}
			if(System.currentTimeMillis() >= needs_time_stamp + 2500){
				needs_time_stamp = System.currentTimeMillis(); 
				if(StaticValues.hunger > 0){
					StaticValues.hunger--;
				}else{
					StaticValues.health = StaticValues.health - 2;
				}
			}

			if(System.currentTimeMillis() >= infestation_time_stamp + (50 * 1200)){
				StaticValues.time += 1;
				till_infestation = timeTillInfestation(nextmap);
				infestation_time_stamp = System.currentTimeMillis();
			}
		}
    }
    
}
