package com.quamerix;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
	
	static public String nextmap = "";
	static public Map map = new Map(0,0);
	
	private Direction warp_direction;
	
	private boolean initial_loading = false;
	
	
	private long till_infestation = 0;
		
	private ArrayList<Character> zombies = new ArrayList<Character>();
	
	private float player_x = 6.5f;
	private float player_y = 7.5f;
	private float last_player_x,last_player_y;
				
	
	private Bitmap overlay;
	
	//resources
	private Bitmap[] groundtiles;
	private Bitmap[] walltiles;
	private Bitmap[] objecttiles;
	
	private Bitmap[] bloodgroundtiles;
	private Bitmap[] graybloodgroundtiles;
	
	private Bitmap[] graygroundtiles;
	private Bitmap[] graywalltiles;
	private Bitmap[] grayobjecttiles;

	private Bitmap[] greengroundtiles;
	private Bitmap[] greenbloodgroundtiles;	


	//tile animations
	private Animation[] ground_animations;
	private Animation[] wall_animations;
	private Animation[] object_animations;
	
	//set to true once the map has loaded
	public boolean map_loaded = false;
	
	private boolean characters_armed = true;
	
	
	private class LoadMapRunnable implements Runnable
	{
		
		// make a desaturated copy
		private Bitmap toGrayScale(Bitmap original)
		{
			Bitmap graybmp = Bitmap.createBitmap(original.getWidth(), original.getHeight(),Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(graybmp);
			Paint p = new Paint();
			
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation(0.2f);
			ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
			p.setColorFilter(f);
			c.drawBitmap(original,0,0,p);
			return graybmp;
		}
		
		private Bitmap overlay(Bitmap original, Bitmap overlay)
		{
			Bitmap bloodybmp = Bitmap.createBitmap(original.getWidth(), original.getHeight(),Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bloodybmp);
			Paint p = new Paint();
			
			c.drawBitmap(original,0,0,p);
			c.drawBitmap(overlay,0,0,p);
			return bloodybmp;
		}
		
		@Override
		public void run() {
			
			//initially empty
			zombies.clear();
			
			characters_armed=false;
			
			till_infestation = timeTillInfestation(nextmap);
			
			
			if(initial_loading)
			{
				initial_loading = false;
				
			}
			
			System.out.println("LOADING MAP");
			try {				
				
				BufferedReader input = new BufferedReader(new InputStreamReader(getContext().getAssets().open("maps/" + nextmap)));
				String currentline;
				while((currentline = input.readLine()) != null)
				{
					
					if(currentline.equalsIgnoreCase("--ENDMAP--"))
						break;
					
					String tempdata;
					if(currentline.equalsIgnoreCase("--DIMENSIONS--"))
					{
						tempdata = "";
						while(!(currentline = input.readLine()).equalsIgnoreCase("--END--"))
						{
							tempdata = tempdata.concat(currentline + '\n');
						}
						Parser.loadMap(tempdata);
						Parser.setupTileArrays(GameSurface.this.groundtiles.length, GameSurface.this.walltiles.length, GameSurface.this.objecttiles.length);
					}
					if(currentline.equalsIgnoreCase("--GROUND--"))
					{
						while(!(currentline = input.readLine()).equalsIgnoreCase("--END--"))
						{
							tempdata = "";
							if(currentline.equalsIgnoreCase("--G--"))
							{
								while(!(currentline = input.readLine()).equalsIgnoreCase("--ENDG--"))
								{
									tempdata = tempdata.concat(currentline + '\n');
								}
								Parser.loadGround(tempdata);
							}
						}
					}
					if(currentline.equalsIgnoreCase("--TOPWALLS--"))
					{
						while(!(currentline = input.readLine()).equalsIgnoreCase("--END--"))
						{
							tempdata = "";
							if(currentline.equalsIgnoreCase("--T--"))
							{
								while(!(currentline = input.readLine()).equalsIgnoreCase("--ENDT--"))
								{
									tempdata = tempdata.concat(currentline + '\n');
								}
								Parser.loadTopWall(tempdata);
							}
						}
					}
					if(currentline.equalsIgnoreCase("--LEFTWALLS--"))
					{
						while(!(currentline = input.readLine()).equalsIgnoreCase("--END--"))
						{
							tempdata = "";
							if(currentline.equalsIgnoreCase("--L--"))
							{
								while(!(currentline = input.readLine()).equalsIgnoreCase("--ENDL--"))
								{
									tempdata = tempdata.concat(currentline + '\n');
								}
								Parser.loadLeftWall(tempdata);
							}
						}
					}
					if(currentline.equalsIgnoreCase("--OBJECTS--"))
					{
						while(!(currentline = input.readLine()).equalsIgnoreCase("--END--"))
						{
							tempdata = "";
							if(currentline.equalsIgnoreCase("--O--"))
							{
								while(!(currentline = input.readLine()).equalsIgnoreCase("--ENDO--"))
								{
									tempdata = tempdata.concat(currentline + '\n');
								}
								Parser.loadObject(tempdata);
							}
						}
					}
					if(currentline.equalsIgnoreCase("--MISSIONS--"))
					{
						while(!(currentline = input.readLine()).equalsIgnoreCase("--END--"))
						{
							tempdata = "";
							if(currentline.equalsIgnoreCase("--M--"))
							{
								while(!(currentline = input.readLine()).equalsIgnoreCase("--ENDM--"))
								{
									tempdata = tempdata.concat(currentline + '\n');
								}
								Parser.loadMission(tempdata);
							}
						}
					}
					if(currentline.equalsIgnoreCase("--CHARACTERS--"))
					{
						while(!(currentline = input.readLine()).equalsIgnoreCase("--END--"))
						{
							tempdata = "";
							if(currentline.equalsIgnoreCase("--C--"))
							{
								while(!(currentline = input.readLine()).equalsIgnoreCase("--ENDC--"))
								{
									tempdata = tempdata.concat(currentline + '\n');
								}
								Parser.loadCharacter(tempdata);
							}
						}
					}
					//warps
					if(currentline.equalsIgnoreCase("--WARPS--"))
					{
						tempdata = "";
						for(int i = 0;i < 4;i++)
						{
							currentline = input.readLine();
							tempdata = tempdata.concat(currentline + '\n');
						}
						Parser.loadExternalWarpDetails(tempdata);
						
						while(!(currentline = input.readLine()).equalsIgnoreCase("--END--"))
						{
							//north warp
							tempdata = "";						
							if(currentline.equalsIgnoreCase("--NW--"))
							{
								while(!(currentline = input.readLine()).equalsIgnoreCase("--ENDW--"))
								{
									tempdata = tempdata.concat(currentline + '\n');
								}
								Parser.loadNorthWarp(tempdata);
							}
							//south warp
							tempdata = "";						
							if(currentline.equalsIgnoreCase("--SW--"))
							{
								while(!(currentline = input.readLine()).equalsIgnoreCase("--ENDW--"))
								{
									tempdata = tempdata.concat(currentline + '\n');
								}
								Parser.loadSouthWarp(tempdata);
							}
							//west warp
							tempdata = "";						
							if(currentline.equalsIgnoreCase("--WW--"))
							{
								while(!(currentline = input.readLine()).equalsIgnoreCase("--ENDW--"))
								{
									tempdata = tempdata.concat(currentline + '\n');
								}
								Parser.loadWestWarp(tempdata);
							}
							//east warp
							tempdata = "";						
							if(currentline.equalsIgnoreCase("--EW--"))
							{
								while(!(currentline = input.readLine()).equalsIgnoreCase("--ENDW--"))
								{
									tempdata = tempdata.concat(currentline + '\n');
								}
								Parser.loadEastWarp(tempdata);
							}
							//north spawn
							tempdata = "";
							if(currentline.equalsIgnoreCase("--NS--"))
							{
								while(!(currentline = input.readLine()).equalsIgnoreCase("--ENDS--"))
								{
									tempdata = tempdata.concat(currentline + '\n');
								}
								Parser.loadNorthSpawn(tempdata);
							}
							//south spawn
							tempdata = "";
							if(currentline.equalsIgnoreCase("--SS--"))
							{
								while(!(currentline = input.readLine()).equalsIgnoreCase("--ENDS--"))
								{
									tempdata = tempdata.concat(currentline + '\n');
								}
								Parser.loadSouthSpawn(tempdata);
							}							
							//west spawn
							tempdata = "";
							if(currentline.equalsIgnoreCase("--WS--"))
							{
								while(!(currentline = input.readLine()).equalsIgnoreCase("--ENDS--"))
								{
									tempdata = tempdata.concat(currentline + '\n');
								}
								Parser.loadWestSpawn(tempdata);
							}
							//east spawn
							tempdata = "";
							if(currentline.equalsIgnoreCase("--ES--"))
							{
								while(!(currentline = input.readLine()).equalsIgnoreCase("--ENDS--"))
								{
									tempdata = tempdata.concat(currentline + '\n');
								}
								Parser.loadEastSpawn(tempdata);
							}
							//internal warp
							tempdata = "";
							if(currentline.equalsIgnoreCase("--IW--"))
							{
								while(!(currentline = input.readLine()).equalsIgnoreCase("--ENDW--"))
								{
									tempdata = tempdata.concat(currentline + '\n');
								}
								Parser.loadInternalWarp(tempdata);
							}							
						}
					}
				}
				input.close();
				
				System.out.println("LOADED MAP");
				
				//store all the level data into the map
				map = Parser.getMap();
				
				//set the player coordinates 
				if(warp_direction != null)
				{
					switch(warp_direction)
					{
					case N:
						ExternalSpawn nspawn = map.getNorthSpawn();
						player_x = (float)nspawn.getX() + 0.5f;
						last_player_x = player_x;
						player_y = (float)nspawn.getY() + 0.5f;
						last_player_y = player_y;
						break;
					case S:
						ExternalSpawn sspawn = map.getSouthSpawn();
						player_x = (float)sspawn.getX() + 0.5f;
						last_player_x = player_x;
						player_y = (float)sspawn.getY() + 0.5f;
						last_player_y = player_y;
						break;
					case W:
						ExternalSpawn wspawn = map.getWestSpawn();
						player_x = (float)wspawn.getX() + 0.5f;
						last_player_x = player_x;
						player_y = (float)wspawn.getY() + 0.5f;
						last_player_y = player_y;
						break;
					case E:
						ExternalSpawn espawn = map.getEastSpawn();
						player_x = (float)espawn.getX() + 0.5f;
						last_player_x = player_x;
						player_y = (float)espawn.getY() + 0.5f;
						last_player_y = player_y;
						break;					
					};		
				} 
				
			} catch (IOException e) {	
				
				Toast.makeText(getContext(), "Failed to load the map", 1000).show();
				e.printStackTrace();
			}
			
			//mark the frames used by tile animations as needed
			int[] gtiles = Parser.getGroundTiles();
			for(int i = 0;i < gtiles.length;i++)
			{
				for(int n = 0;n < ground_animations.length;n++)
				{
					if(ground_animations[n].isAnimationFrame(i))
						gtiles[i] = 1;
					
				}
			}
			
			int[] wtiles = Parser.getWallTiles();
			for(int i = 0;i < wtiles.length;i++)
			{
				for(int n = 0;n < wall_animations.length;n++)
				{
					if(wall_animations[n].isAnimationFrame(i))
						wtiles[i] = 1;
					
				}
			}
			
			int[] otiles = Parser.getObjectTiles();
			for(int i = 0;i < otiles.length;i++)
			{
				for(int n = 0;n < object_animations.length;n++)
				{
					if(object_animations[n].isAnimationFrame(i))
						otiles[i] = 1;
					
				}
			}
			
			//load the necessary textures
			//this will always be the same so it can go here.
			Bitmap target_block = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.target_block);
			Bitmap blood = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.blood_splatter);
			Bitmap grayblood = toGrayScale(blood);
			Bitmap greenblood = overlay(blood,target_block);

			
			//load the necessary tiles
			try {
				int index = 0; //index of visited files
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDither = false;
				options.inPurgeable = true;
				
				//ground tile assets
				BufferedReader input = new BufferedReader(new InputStreamReader(getContext().getAssets().open("tilesets/ground.txt")));
				String currentline;
				while((currentline = input.readLine()) != null)
				{
					if(gtiles[index]==1)
					{
						int resid = getContext().getResources().getIdentifier(currentline, "drawable", getContext().getPackageName());
						groundtiles[index] = BitmapFactory.decodeResource(getResources(), resid,options);
						bloodgroundtiles[index] = overlay(groundtiles[index],blood);
						graygroundtiles[index] = toGrayScale(groundtiles[index]); 
						graybloodgroundtiles[index] = overlay(graygroundtiles[index],grayblood);
						greengroundtiles[index] = overlay(groundtiles[index],target_block);
						greenbloodgroundtiles[index] = overlay(greengroundtiles[index],greenblood);
										
					}
					else
					{
						groundtiles[index] = null;			
						bloodgroundtiles[index] = null;
						graygroundtiles[index] = null;
						graybloodgroundtiles[index] = null;
						greengroundtiles[index] = null;
						greenbloodgroundtiles[index] = null;
					}
					index++;
				}
				input.close();
				
				//collect all the garbage
				Runtime.getRuntime().gc();
				
				//wall tile assets
				index = 0;
				input = new BufferedReader(new InputStreamReader(getContext().getAssets().open("tilesets/wall.txt")));
				while((currentline = input.readLine()) != null)
				{
					if(wtiles[index]==1)
					{
						int resid = getContext().getResources().getIdentifier(currentline, "drawable", getContext().getPackageName());
						walltiles[index] = BitmapFactory.decodeResource(getResources(), resid,options);
						graywalltiles[index] = toGrayScale(walltiles[index]); 
					}
					else
					{
						walltiles[index] = null;
						graywalltiles[index] = null;
					}
					index++;
				}
				input.close();
				
				//collect all the garbage
				Runtime.getRuntime().gc();
				
				//object tile assets
				index = 0;
				input = new BufferedReader(new InputStreamReader(getContext().getAssets().open("tilesets/object.txt")));
				while((currentline = input.readLine()) != null)
				{
					if(otiles[index]==1)
					{
						int resid = getContext().getResources().getIdentifier(currentline, "drawable", getContext().getPackageName());
						objecttiles[index] = BitmapFactory.decodeResource(getResources(), resid,options);
						grayobjecttiles[index] = toGrayScale(objecttiles[index]);
					}
					else
					{
						objecttiles[index] = null;
						grayobjecttiles[index] = null;
					}
					index++;
				}
				input.close();
				
				//collect all the garbage
				Runtime.getRuntime().gc();
				
			}		
			catch(IOException e)
			{
				Toast.makeText(getContext(), "Failed to load resources", 1000).show();
				e.printStackTrace();
			} finally
			{
				Parser.clearMap();
				map_loaded = true;
			}
			
		}	
	}
}
