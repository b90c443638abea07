package com.quamerix;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.ArrayList;

public class GameSurface extends SurfaceView implements SurfaceHolder.Callback{
	
	private float ground_width = 0;
	private float ground_height = 0;
	
	private float wall_y = 0;
	private float object_height = 0;
	private float legs_height = 0;
	
	private float character_torso_offset = 0;
	private float character_head_offset = 0;
	private float barricade_status_bar_width = 0;
	
	private float health_bar_width = 0;
	private float health_bar_height = 0;
	
	
	private float offset_x = 0;
	private float offset_y = 0;
	
	private float player_x = 6.5f;
	private float player_y = 7.5f;
	
	private int int_player_x = (int) player_x;
	private int int_player_y = (int) player_y;
	
	
	private int horizontal_buffer_tiles = 0;
	
	private int tiles_across = 0;
	private int tiles_down = 0;
	
	private float start_x = 0;
	private float start_y = 0;
	
	private Bitmap leftbarricade;
	private Bitmap topbarricade;
	private Bitmap grayleftbarricade;
	private Bitmap graytopbarricade;
	private Bitmap body;
	
	private Bitmap[] groundtiles;
	private Bitmap[] walltiles;
	private Bitmap[] objecttiles;
	private Bitmap[] graygroundtiles;
	private Bitmap[] graywalltiles;
	private Bitmap[] grayobjecttiles;
	private Bitmap[] bloodgroundtiles;
	private Bitmap[] graybloodgroundtiles;
	private Bitmap[] greenbloodgroundtiles;
	private Bitmap[] greengroundtiles;
	private Bitmap[] legtiles;
	private Bitmap[] torsotiles;
	private Bitmap[] headtiles;
	
	private Animation[] ground_animations;
	private Animation[] wall_animations;
	private Animation[] object_animations;
	
	private AnimationClock character_clock = new AnimationClock(4);
	
	
	private ArrayList<Character> zombies = new ArrayList<Character>();

	
	private Character player = new Character("PLAYER");
	
	//Represents the range of the FOV of the player.
	private int range = 0;
	
	//Represents the direction of the FOV of the player.
	private Direction player_direction = Direction.N;
	
	
	private FogOfWar playerfog = new FogOfWar();
			
	//The query object contains information about the game.
	public static Query query = new Query();
	
	//The player map.
	public static Map map = new Map(0, 0);
	
	
	
	private Paint paint = new Paint();
	private Paint green_paint = new Paint();
	private Paint red_paint = new Paint();
	
	

	private float barricade_bar_x1 = 0;
	private float barricade_bar_x2 = 0;
	private float barricade_bar2_x1 = 0;
	private float barricade_bar2_x2 = 0;
	private float barricade_bar_y1 = 0;
	private float barricade_bar_y2 = 0;
	
	private SoundThread soundthread;
	
	public boolean alive = true;
	
	
	
	//Represents what is seen on the screen as the game happens.
	//Updates tile map based on player position and map information.
	//Implemented as a thread.
	private class RenderThread extends Thread {
		
		private void drawTiles(Canvas canvas){
			
			
			int_player_x = (int) player_x;
			int_player_y = (int) player_y;
			offset_x = player_x - int_player_x;
			offset_y = player_y - int_player_y;
			
			double rox = offset_x * Math.cos(Math.PI / 4) - offset_y * Math.sin(Math.PI / 4);
			double roy = offset_y * Math.cos(Math.PI / 4) + offset_x * Math.sin(Math.PI / 4);
			offset_x = (float) rox;
			offset_y = (float) roy;
			offset_x = (-offset_x) * (float) (ground_width * 1.4) / 2.0f;
			offset_y = (-offset_y) * (float) (ground_height * 1.4) / 2.0f;
			
			//boolean indicates whether modification by 1/2 is necessary for isometric effect.
			boolean modify = false;
			
			int indexx = int_player_x - 2 * horizontal_buffer_tiles;
			int indexy = int_player_y;
			
		
			//Draw tiles first.
			//Check for gray. Green. Blood.
			for(int y = 0; y <= tiles_down + 2; y++){
					
				for(int x = 0; x <= tiles_across + 1; x++){
						
					int modx = indexx + x;
					int mody = indexy - x;
						
					if((modx >= 0 && mody >= 0) && (modx < map.getWidth() && mody < map.getHeight()))
						if(map.getTile(modx, mody) != null){
							if((modx <= int_player_x + 7 && modx >= int_player_x - 7) && (mody <= int_player_y + 7 && mody >= int_player_y - 7)){
								
								Tile tile = map.getTile(modx, mody);
								
								float x_coord = 0;
								float y_coord = 0;
								
								
								if(modify){
										
									x_coord = start_x + offset_x + x * ground_width - ground_width / 2;
									y_coord = start_y + offset_y + y * ground_height / 2;
										
								}
								
								else{
										
									x_coord = start_x + offset_x + x * ground_width;
									y_coord = start_y + offset_y + y * ground_height / 2;
								}
							
								int index = tile.getType() - 1;
								
								for(int i = 0; i < ground_animations.length; i++){
								
									if(ground_animations[i].isAnimationFrame(index)){
									
										index = ground_animations[i].getNextFrame();
										break;
									}
								
								}
								
									
									
								if(playerfog.isConcealed(modx, mody, player_direction) || map.isConcealed(modx, mody)){
									
									if(tile.isStained()){
										
										canvas.drawBitmap(graybloodgroundtiles[index], x_coord, y_coord, paint);
									}
									
									else{
	
										canvas.drawBitmap(graygroundtiles[index], x_coord, y_coord, paint);
									}
								}
								
								//Within the player's field of view.
								else if(! playerfog.isBehind(modx, mody, player_direction) && playerfog.inRange(modx, mody, range, player_direction)){
									
									
									
									if(tile.isStained()){
										
										canvas.drawBitmap(greenbloodgroundtiles[index], x_coord, y_coord, paint);
									}
									
									else{
	
										canvas.drawBitmap(greengroundtiles[index], x_coord, y_coord, paint);
									}
									
									
									
								}
								
								//Outside the player's field of view.
								else{
	
									
									if(tile.isStained()){
										
										canvas.drawBitmap(bloodgroundtiles[index], x_coord, y_coord, paint);
									}
								
									else{
	
										canvas.drawBitmap(groundtiles[index], x_coord, y_coord, paint);
									}
								
								}
							}
						}
				}
					
				if(modify){
						
					modify = false;
					indexx++;
				}
					
				else{
						
					modify = true;
					indexy++;
				}

			}
			
			
			
			//Display body.
			
			modify = false;

			
			 indexx = int_player_x - 2 * horizontal_buffer_tiles;
			 indexy = int_player_y;
			
		
			for(int y = 0; y <= tiles_down + 2; y++){
					
				for(int x = 0; x <= tiles_across + 1; x++){
						
					int modx = indexx + x;
					int mody = indexy - x;
						
					if((modx >= 0 && mody >= 0) && (modx < map.getWidth() && mody < map.getHeight())){
						if(map.getTile(modx, mody) != null){
							if((modx <= int_player_x + 7 && modx >= int_player_x - 7) && (mody <= int_player_y + 7 && mody >= int_player_y - 7)){
								
								if(!playerfog.isConcealed(modx, mody, player_direction) && ! map.isConcealed(modx, mody)){
										
									Tile tile = map.getTile(modx, mody);
										
									float x_coord = 0;
									float y_coord = 0;
										
										
									if(modify){
											
										x_coord = start_x + offset_x + x * ground_width - ground_width / 2;
										y_coord = start_y + offset_y + y * ground_height / 2;
											
									}
										
									else{
											
										x_coord = start_x + offset_x + x * ground_width;
										y_coord = start_y + offset_y + y * ground_height / 2;
									}
										
									if(tile != null){
										
										if(tile.isBody()){
										
											canvas.drawBitmap(body, x_coord, y_coord, paint);
										}
									}
								}
							}
						}
					}
				}
				if(modify){
							
					modify = false;
					indexx++;
				}
					
				else{
						
					modify = true;
					indexy++;
				}
			}
			

			
			//Draw walls, objects and characters last. Check for gray.
			
			modify = false;

			
			 indexx = int_player_x - 2 * horizontal_buffer_tiles;
			 indexy = int_player_y;
			
		
			for(int y = 0; y <= tiles_down + 2; y++){
					
				for(int x = 0; x <= tiles_across + 1; x++){
						
					int modx = indexx + x;
					int mody = indexy - x;
						
					if((modx >= 0 && mody >= 0) && (modx < map.getWidth() && mody < map.getHeight()))
						if(map.getTile(modx, mody) != null){
							if((modx <= int_player_x + 7 && modx >= int_player_x - 7) && (mody <= int_player_y + 7 && mody >= int_player_y - 7)){
							
								Tile tile = map.getTile(modx, mody);
							
								Wall left = tile.getLeftWall();
								Wall top = tile.getTopWall();
								Object object = tile.getObject();
									
								float x_coord = 0;
								float y_coord = 0;
							
								
								if(modify){
								
									x_coord = start_x + offset_x + x * ground_width - ground_width / 2;
									y_coord = start_y + offset_y + y * ground_height / 2;
								
								}
								
								else {
								
									x_coord = start_x + offset_x + x * ground_width;
									y_coord = start_y + offset_y + y * ground_height / 2;
								}
							
								if(left != null){
								
									boolean isDoor = query.isDoor(left.getType() - 1);
								
									
									if(isDoor && mody == int_player_y && (modx == int_player_x || modx == int_player_x + 1)){
										
										if(! left.isOpen()){
											
											left.setOpen(true);
											tile.setLeftWall(left);
											
											soundthread.playEffect(R.raw.door);
										}
										
									}
									
									else{
									
										if(isDoor && left.isOpen()){
											
											left.setOpen(false);
											tile.setLeftWall(left);
											
											soundthread.playEffect(R.raw.door);
										}
								
									
										int index = left.getType() - 1;
								
										for(int i = 0; i < wall_animations.length; i++){
								
											if(wall_animations[i].isAnimationFrame(index)){
									
												index = wall_animations[i].getNextFrame();
												break;
											}
										}
								
								
										if(modx == int_player_x + 1 && (mody >= int_player_y - 1 && mody <= int_player_y + 1)){
										
											paint.setAlpha(150);
										}
								
								
										if(playerfog.isConcealed(modx, mody, player_direction) || map.isConcealed(modx, mody)){
									
											canvas.drawBitmap(graywalltiles[index], x_coord, y_coord - wall_y, paint);
										
											if(left.isBarricade()){
										
												canvas.drawBitmap(grayleftbarricade, x_coord, y_coord - wall_y, paint);
											
												canvas.drawRect(x_coord + barricade_bar_x1, y_coord - barricade_bar_y1, x_coord + barricade_bar_x2, y_coord - barricade_bar_y2, red_paint);
												canvas.drawRect(x_coord + barricade_bar_x1, y_coord - barricade_bar_y1, x_coord + barricade_bar_x1 + (barricade_status_bar_width * (left.getHealth() / 100.0f)), y_coord - barricade_bar_y2, green_paint);
										
											}	
										}
										
								
										else {
									
											canvas.drawBitmap(walltiles[index], x_coord, y_coord - wall_y, paint);
												
											if(left.isBarricade()){
										
												canvas.drawBitmap(leftbarricade, x_coord, y_coord - wall_y, paint);
											
												canvas.drawRect(x_coord + barricade_bar_x1, y_coord - barricade_bar_y1, x_coord + barricade_bar_x2, y_coord - barricade_bar_y2, red_paint);
												canvas.drawRect(x_coord + barricade_bar_x1, y_coord - barricade_bar_y1, x_coord + barricade_bar_x1 + (barricade_status_bar_width * (left.getHealth() / 100.0f)), y_coord - barricade_bar_y2, green_paint);
										
											}
										}
								
										if(modx == int_player_x + 1 && (mody >= int_player_y - 1 && mody <= int_player_y + 1)){
								
											paint.setAlpha(255);
										}
									}
								}
							
								if(top != null){
								
									boolean isDoor = query.isDoor(top.getType() - 1);
								
									if(isDoor && modx == int_player_x && (mody == int_player_y || mody == int_player_y + 1)){
									
										if(! top.isOpen()){
									
											top.setOpen(true);
											tile.setTopWall(top);
											
											soundthread.playEffect(R.raw.door);
										}
									}
								
									else{
									
										if(isDoor && top.isOpen()){
											
										top.setOpen(false);
										tile.setTopWall(top);
										
										soundthread.playEffect(R.raw.door);
										}
									
									
										int index = top.getType() - 1;
									
										for(int i = 0; i < wall_animations.length; i++){
										
											if(wall_animations[i].isAnimationFrame(index)){
										
												index = wall_animations[i].getNextFrame();
												break;
											}
										}

										if(mody == int_player_y + 1 && (modx >= int_player_x - 1 && modx <= int_player_x + 1)){
										
											paint.setAlpha(150);
										}
										
									
										if(playerfog.isConcealed(modx, mody, player_direction) || map.isConcealed(modx, mody)){
									
											
											canvas.drawBitmap(graywalltiles[index], x_coord + ground_width / 2, y_coord - wall_y, paint);
										
											if(top.isBarricade()){
										
												canvas.drawBitmap(graytopbarricade, x_coord + ground_width / 2, y_coord - wall_y, paint);
									
												paint.setColor(Color.RED);
											
												canvas.drawRect(x_coord + barricade_bar2_x1, y_coord - barricade_bar_y1, x_coord + barricade_bar2_x2, y_coord - barricade_bar_y2, paint);
											
												paint.setColor(Color.GREEN);
											
												canvas.drawRect(x_coord + barricade_bar2_x1, y_coord - barricade_bar_y1, x_coord + barricade_bar2_x1 + (barricade_status_bar_width * (top.getHealth() / 100.0f)), y_coord - barricade_bar_y2, paint);
											}
										}
									
									
									
									
										else {
									
											canvas.drawBitmap(walltiles[index], x_coord + ground_width / 2, y_coord - wall_y, paint);
										
											if(top.isBarricade()){
										
												canvas.drawBitmap(topbarricade, x_coord + ground_width / 2, y_coord - wall_y, paint);
											
												paint.setColor(Color.RED);
											
												canvas.drawRect(x_coord + barricade_bar2_x1, y_coord - barricade_bar_y1, x_coord + barricade_bar2_x2, y_coord - barricade_bar_y2, paint);
											
												paint.setColor(Color.GREEN);
											
												canvas.drawRect(x_coord + barricade_bar2_x1, y_coord - barricade_bar_y1, x_coord + barricade_bar2_x1 + (barricade_status_bar_width * (top.getHealth() / 100.0f)), y_coord - barricade_bar_y2, paint);
											}
										}
								
								
										if(mody == int_player_y + 1 && (modx >= int_player_x - 1 && modx <= int_player_x + 1)){
								
											paint.setAlpha(255);
										}
									}
								}
							
								if(object != null){
								
									int index = object.getType() - 1;
								
									for(int i = 0; i < object_animations.length; i++){
								
										if(object_animations[i].isAnimationFrame(index)){
									
											index = object_animations[i].getNextFrame();
											break;
										}
									}
								
			
								
									if(playerfog.isConcealed(modx, mody, player_direction) || map.isConcealed(modx, mody)){
									
										if(grayobjecttiles[index] != null){
										
											canvas.drawBitmap(grayobjecttiles[index], x_coord, y_coord - (object_height - ground_height), paint);
										}
									}
								
									else {
									
										if(objecttiles[index] != null)
											canvas.drawBitmap(objecttiles[index], x_coord, y_coord - (object_height - ground_height), paint);
									}
								}
								
								
								
								//Used to display Characters.
								if(!playerfog.isConcealed(modx, mody, player_direction) && ! map.isConcealed(modx, mody)){
								
									for(int m = 0; m < map.getNumberCharacters(); m++){
										
										Character character = map.getCharacter(m);
											
										int int_npc_x = (int) character.getX();
										int int_npc_y = (int) character.getY();
										
										if(int_npc_x == modx && int_npc_y == mody){
										
											float npc_offset_x = character.getX() - int_npc_x;
											float npc_offset_y = character.getY() - int_npc_y;
										
											double npc_rox = npc_offset_x * Math.cos(Math.PI / 4) - npc_offset_y * Math.sin(Math.PI / 4);
											double npc_roy = npc_offset_y * Math.cos(Math.PI / 4) + npc_offset_x * Math.sin(Math.PI / 4);
											npc_offset_x = (float) npc_rox;
											npc_offset_y = (float) npc_roy;
											npc_offset_x = (-npc_offset_x) * (float) (ground_width * 1.4) / 2.0f;
											npc_offset_y = (-npc_offset_y) * (float) (ground_height * 1.4) / 2.0f;
										
											if(! character.isWalking() && ! character.isRunning())
												canvas.drawBitmap(legtiles[character.getLegsIndex()], x_coord - npc_offset_x, y_coord - legs_height - npc_offset_y, paint);
										
											else
												canvas.drawBitmap(legtiles[character.getLegsIndex() + character_clock.getFrame()], x_coord - npc_offset_x, y_coord - legs_height - npc_offset_y, paint);
										
										
											if(character.isShooting()){
											
												canvas.drawBitmap(torsotiles[character.getAttackIndex()], x_coord - npc_offset_x, y_coord - character_torso_offset - npc_offset_y, paint);
											
												if(System.currentTimeMillis() >= character.getTimeStamp() + 300){
												
													character.setShooting(false);
												}
											}
										
											else{
											
												canvas.drawBitmap(torsotiles[character.getTorsoIndex()], x_coord - npc_offset_x, y_coord - character_torso_offset - npc_offset_y, paint);
											}
										
											canvas.drawBitmap(headtiles[character.getHeadIndex()], x_coord - npc_offset_x, y_coord - character_head_offset - npc_offset_y, paint);
										
											paint.setColor(Color.RED);
											canvas.drawRect(x_coord + (health_bar_width / 2) - npc_offset_x, y_coord - character_head_offset - npc_offset_y - (2 * health_bar_height), x_coord + (health_bar_width / 2) + health_bar_width - npc_offset_x, y_coord - character_head_offset - npc_offset_y - health_bar_height, paint);
										
											paint.setColor(Color.GREEN);
											canvas.drawRect(x_coord + (health_bar_width / 2) - npc_offset_x, y_coord - character_head_offset - npc_offset_y - (2 * health_bar_height), x_coord + (health_bar_width / 2) + ((character.getHealth() / 100.0f) * health_bar_width) - npc_offset_x, y_coord - character_head_offset - npc_offset_y - health_bar_height, paint);
										}
									}
								
									for(int m = 0; m < zombies.size(); m++){
									
										Character character = zombies.get(m);
										
										int int_npc_x = (int) character.getX();
										int int_npc_y = (int) character.getY();
									
										if(int_npc_x == modx && int_npc_y == mody){
										
											float npc_offset_x = character.getX() - int_npc_x;
											float npc_offset_y = character.getY() - int_npc_y;
										
											double npc_rox = npc_offset_x * Math.cos(Math.PI / 4) - npc_offset_y * Math.sin(Math.PI / 4);
											double npc_roy = npc_offset_y * Math.cos(Math.PI / 4) + npc_offset_x * Math.sin(Math.PI / 4);
											npc_offset_x = (float) npc_rox;
											npc_offset_y = (float) npc_roy;
											npc_offset_x = (-npc_offset_x) * (float) (ground_width * 1.4) / 2.0f;
											npc_offset_y = (-npc_offset_y) * (float) (ground_height * 1.4) / 2.0f;
										
											if(! character.isWalking() && ! character.isRunning())
												canvas.drawBitmap(legtiles[character.getLegsIndex()], x_coord - npc_offset_x, y_coord - legs_height - npc_offset_y, paint);
										
											else
												canvas.drawBitmap(legtiles[character.getLegsIndex() + character_clock.getFrame()], x_coord - npc_offset_x, y_coord - legs_height - npc_offset_y, paint);
										
										
											if(character.isShooting()){
											
												canvas.drawBitmap(torsotiles[character.getAttackIndex()], x_coord - npc_offset_x, y_coord - character_torso_offset - npc_offset_y, paint);
											
												if(System.currentTimeMillis() >= character.getTimeStamp() + 300){
												
													character.setShooting(false);
												}
											}
										
											else{
											
												canvas.drawBitmap(torsotiles[character.getTorsoIndex()], x_coord - npc_offset_x, y_coord - character_torso_offset - npc_offset_y, paint);
											}
										
											canvas.drawBitmap(headtiles[character.getHeadIndex()], x_coord - npc_offset_x, y_coord - character_head_offset - npc_offset_y, paint);
										
											paint.setColor(Color.RED);
											canvas.drawRect(x_coord + (health_bar_width / 2) - npc_offset_x, y_coord - character_head_offset - npc_offset_y - (2 * health_bar_height), x_coord + (health_bar_width / 2) + health_bar_width - npc_offset_x, y_coord - character_head_offset - npc_offset_y - health_bar_height, paint);
										
											paint.setColor(Color.GREEN);
											canvas.drawRect(x_coord + (health_bar_width / 2) - npc_offset_x, y_coord - character_head_offset - npc_offset_y - (2 * health_bar_height), x_coord + (health_bar_width / 2) + ((character.getHealth() / 100.0f) * health_bar_width) - npc_offset_x, y_coord - character_head_offset - npc_offset_y - health_bar_height, paint);
										
										
										}
									}
								}
								
								if(modx == int_player_x && mody == int_player_y){
								
									if(alive){
									if(! player.isWalking() && ! player.isRunning())
										canvas.drawBitmap(legtiles[player.getLegsIndex()], x_coord - offset_x, y_coord - legs_height - offset_y, paint);
										
									else{
										
										canvas.drawBitmap(legtiles[player.getLegsIndex() + character_clock.getFrame()], x_coord - offset_x, y_coord - legs_height - offset_y, paint);
									}
										
									if(player.isShooting()){
												
										canvas.drawBitmap(torsotiles[player.getAttackIndex()], x_coord - offset_x, y_coord - character_torso_offset - offset_y, paint);
												
										if(System.currentTimeMillis() >= player.getTimeStamp() + 300){
													
											player.setShooting(false);
										}
									}
										
									else{
										
										canvas.drawBitmap(torsotiles[player.getTorsoIndex()], x_coord - offset_x, y_coord - character_torso_offset - offset_y, paint);
									}
									
									canvas.drawBitmap(headtiles[player.getHeadIndex()], x_coord - offset_x, y_coord - character_head_offset - offset_y, paint);
									}
									
									else
										canvas.drawBitmap(body, x_coord, y_coord, paint);
										
								}
								
								
							}
						}
					}
			
				if(modify){
						
					modify = false;
					indexx++;
				}
					
					else {
						
					modify = true;
					indexy++;
				}
			
			}
		
		}
	}
}
