package com.quamerix;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameSurface extends SurfaceView implements SurfaceHolder.Callback
{
	// THREAD POOL.
	
	private final ExecutorService thread_pool=Executors.newFixedThreadPool(11);
	
	// QUERY POINT.
	
	public static Query query=new Query();
	
	// OBJECT BITMAPS.
	
	private Bitmap[] objecttiles;
	private Bitmap[] grayobjecttiles;

	// WALLS BITMAPS.
	
	private Bitmap[] walltiles;
	private Bitmap[] graywalltiles;

	// GROUND BITMAPS.
	
	private Bitmap[] groundtiles;
	private Bitmap[] graygroundtiles;
	private Bitmap[] greengroundtiles;
	private Bitmap[] bloodgroundtiles;
	private Bitmap[] graybloodgroundtiles;
	private Bitmap[] greenbloodgroundtiles;
	
	// BARRICADE BITMAPS.
	
	private Bitmap leftbarricade;
	private Bitmap grayleftbarricade;
	private Bitmap topbarricade;
	private Bitmap graytopbarricade;
	
	// BODY COMPONENTS.
	
	private Bitmap body;
	private Bitmap[] legtiles;
	private Bitmap[] torsotiles;
	private Bitmap[] headtiles;
	
	// ANIMATIONS.
	
	private Animation[] ground_animations;
	private Animation[] wall_animations;
	private Animation[] object_animations;
	
	// TEXTS.
	
	private String cash="";
	private String health="";
	private String hunger="";
	private String item="";
	private String weapon="";
	private String ammo="";
	private String loading="";
	private String infestation="";
	private String minutes="";
	
	// RESOURCES.
	
	public boolean resources_loaded=false;

	// LOADING SCREEN.
	
	private boolean initial_loading=false;
	private Typeface font;
	private Bitmap overlay;
	
	// TILE MEASUREMENTS.
	
	private float ground_width=0;
	private float ground_height=0;
	private float object_width=0;
	private float object_height=0;
	private float wall_width=0;
	private float wall_height=0;
	
	private float head_width=0;
	private float head_height=0;
	private float torso_width=0;
	private float torso_height=0;
	private float legs_width=0;
	private float legs_height=0;
	private float barricade_status_bar_width=0;
	private float barricade_status_bar_height=0;
	
	private float health_bar_width=0;
	private float health_bar_height=0;
	
	private float status_bar_height=0;
	private float status_bar_x=0;
	private float status_bar_y=0;
	private float status_bar_width=0;
	private float body_width=0;
	private float body_height=0;

	// GRID MEASUREMENTS.
	
	private int tiles_across=0;
	private int tiles_down=0;
	private float start_x=0;
	private float start_y=0;
	private int horizontal_buffer_tiles=0;
	
	// CONTROL MEASUREMENTS.
	
	private float directional_x=0;
	private float directional_y=0;
	private float directional_radius=0;
	private float thumb_radius=0;
	
	private float analogue_x=0;
	private float analogue_y=0;
	private float analogue_radius=0;
	
	private float buttons_x=0;
	private float buttons_y=0;
	private float buttons_height=0;
	private float buttons_width=0;

	private FogOfWar[] npcfog=new FogOfWar[50];
	private FogOfWar[] zombiefog=new FogOfWar[10];
	
	// RESOURCE LOADING THREAD.
	
	private class ResourcesRunnable implements Runnable
	{
		@Override
		public void run()
		{
			Runtime.getRuntime().gc();
			
			// Fog of war.
			
			for(int i=0;i<50;i++)
			{
				npcfog[i]=new FogOfWar();
			}
			
			for(int i=0;i<10;i++)
			{
				zombiefog[i]=new FogOfWar();
			}
			
			// Get font.
			
			font=Typeface.createFromAsset(getContext().getAssets(),"fonts/font.ttf");
			
			// Load texts.
			
			infestation=getContext().getString(R.string.infestation);
			minutes=getContext().getString(R.string.minutes);
			health=getContext().getString(R.string.health);
			hunger=getContext().getString(R.string.hunger);
			item=getContext().getString(R.string.item);
			cash=getContext().getString(R.string.cash);
			weapon=getContext().getString(R.string.weapon);
			ammo=getContext().getString(R.string.ammo);
			loading=getContext().getString(R.string.loading);
			
			// Directional measurements.
			
			directional_y=(float)(0.7225*getHeight());
			directional_radius=(float)(0.25*getHeight());
			thumb_radius=directional_radius*1.3f;
			directional_x=directional_radius+(float)(0.0225*getHeight());
			
			analogue_x=directional_x;
			analogue_y=directional_y;
			analogue_radius=(float)(0.1*getHeight());
			
			buttons_y=(float)(0.6775*getHeight());
			buttons_x=(float)(0.6*getWidth());
			buttons_width=(float)(0.3725*getWidth());
			buttons_height=(float)(0.3*getHeight());
			
			status_bar_width=(float)(0.01*getWidth());
			status_bar_height=(float)(0.7*getHeight());
			status_bar_x=(float)(0.015*getWidth());
			status_bar_y=(float)(0.8*getHeight());

			// Loading.
			
			overlay=BitmapFactory.decodeResource(getContext().getResources(),R.drawable.overlay);
			overlay=Bitmap.createScaledBitmap(overlay,GameView.METRICS.widthPixels,GameView.METRICS.heightPixels,true);
			
			initial_loading=true;
			
			// Load image resources.
			
			leftbarricade=BitmapFactory.decodeResource(getContext().getResources(),R.drawable.leftwall_barricade);
			grayleftbarricade=toGrayScale(leftbarricade);
			
			topbarricade=BitmapFactory.decodeResource(getContext().getResources(),R.drawable.topwall_barricade);
			graytopbarricade=toGrayScale(topbarricade);
			
			body=BitmapFactory.decodeResource(getContext().getResources(),R.drawable.body);
			body_width=body.getWidth();
			body_height=body.getHeight();
			
			ArrayList<Bitmap> bitmap_list=new ArrayList<Bitmap>();
			ArrayList<Animation> animation_list=new ArrayList<Animation>();
			
			// Any failed tileset read stops the rest of the loading.
			
			try
			{
				// Load the ground tiles.
				
				BufferedReader reader=new BufferedReader(new InputStreamReader(getContext().getAssets().open("tilesets/ground.txt")));
				String tile_file_name=null;
		    	int tile_count=0;
		    	boolean done=false;
		    	
		    	System.out.println("**********LOADING GROUND***********");
		    	
		    	while((tile_file_name=reader.readLine())!=null)
				{
		    		// Get the resId from the file list string.
		    		
					int res_id=getContext().getResources().getIdentifier(tile_file_name,"drawable",getContext().getPackageName());
					
					// Build list of animation frames.

					if(Animation.isAnimationFrame(tile_file_name))
					{
						animation_list.add(new Animation(tile_count,Animation.getStartPostion(tile_file_name),Animation.getSize(tile_file_name)));
					}
					
					if(!done)
		    		{
		    			done=true;
		    			
		    			ground_width=BitmapFactory.decodeResource(getResources(),res_id).getWidth();
		    			ground_height=BitmapFactory.decodeResource(getResources(),res_id).getHeight();
		    			
		    			barricade_status_bar_width=ground_width*0.3f;
		    			barricade_status_bar_height=barricade_status_bar_width*0.2f;
		    			
		    			health_bar_width=ground_width*0.5f;
		    			health_bar_height=health_bar_width*0.2f;
		    			
		    			double percentage=14.5631;
		    			ground_height=(float) (ground_height-ground_height/100.0f*percentage);
		    		}
					tile_count++;
				}
		    	
		    	// Change list to array.
		    	
		    	ground_animations=new Animation[animation_list.size()];
		    	
		    	for(int i=0;i<animation_list.size();i++)
		    	{
		    		ground_animations[i]=animation_list.get(i);
		    	}
		    	
		    	animation_list.clear();
		    	
				// Initialize array to list size.
				
				groundtiles=new Bitmap[tile_count];
				graygroundtiles=new Bitmap[tile_count];
				greengroundtiles=new Bitmap[tile_count];
				bloodgroundtiles=new Bitmap[tile_count];
				graybloodgroundtiles=new Bitmap[tile_count];
				greenbloodgroundtiles=new Bitmap[tile_count];
			
				// Load the wall tiles.
				
				reader=new BufferedReader(new InputStreamReader(getContext().getAssets().open("tilesets/wall.txt")));
		    	tile_count=0;
		    	done=false;
		    	
		    	System.out.println("**********LOADING WALLS***********");
		    	
		    	while((tile_file_name=reader.readLine())!=null)
				{
		    		// Get the resId from the file list string.
		    		
					int res_id=getContext().getResources().getIdentifier(tile_file_name,"drawable",getContext().getPackageName());
					
					// Build list of animation frames.
					
					if(Animation.isAnimationFrame(tile_file_name))
					{
						animation_list.add(new Animation(tile_count,Animation.getStartPostion(tile_file_name),Animation.getSize(tile_file_name)));
					}
					
					if(!done)
		    		{
		    			done=true;
		    			
		    			wall_width=BitmapFactory.decodeResource(getResources(),res_id).getWidth();
		    			wall_height=BitmapFactory.decodeResource(getResources(),res_id).getHeight();
		    		}
					
					// Found door.
					
					if(tile_file_name.contains("door"))
					{
						query.addDoor(new Door(tile_count));
					}
					
					// Found window.
					
					else if(tile_file_name.contains("window"))
					{
						query.addWindow(new Window(tile_count));
					}
					
					tile_count++;
				}
		    	
		    	// Change list to array.
		    	
		    	wall_animations=new Animation[animation_list.size()];
		    	
		    	for(int i=0;i<animation_list.size();i++)
		    	{
		    		wall_animations[i]=animation_list.get(i);
		    	}
		    	
		    	animation_list.clear();
		    	
				// Initialize array to list size.
				
				walltiles=new Bitmap[tile_count];
				graywalltiles=new Bitmap[tile_count];
			
				// Read objects.
				
				reader=new BufferedReader(new InputStreamReader(getContext().getAssets().open("tilesets/object.txt")));
		    	tile_count=0;
		    	done=false;
		    	
		    	System.out.println("**********LOADING OBJECTS***********");
		    	
		    	while((tile_file_name=reader.readLine())!=null)
				{
		    		// Get the resId from the file list string.
		    		
					int res_id=getContext().getResources().getIdentifier(tile_file_name,"drawable",getContext().getPackageName());

					// Build list of animation frames.
					
					if(Animation.isAnimationFrame(tile_file_name))
					{
						animation_list.add(new Animation(tile_count,Animation.getStartPostion(tile_file_name),Animation.getSize(tile_file_name)));
					}
					
					if(!done)
		    		{
		    			done=true;
		    			
		    			object_width=BitmapFactory.decodeResource(getResources(),res_id).getWidth();
		    			object_height=BitmapFactory.decodeResource(getResources(),res_id).getHeight();
		    		}
					
					// Found item.
					
					if(tile_file_name.contains("box"))
					{
						query.addBox(new Box(tile_count));
					}
					
					tile_count++;
				}
		    	
		    	// Change list to array.
		    	
		    	object_animations=new Animation[animation_list.size()];
		    	
		    	for(int i=0;i<animation_list.size();i++)
		    	{
		    		object_animations[i]=animation_list.get(i);
		    	}
		    	
		    	// Initialize array to list size.

		    	objecttiles=new Bitmap[tile_count];
		    	grayobjecttiles=new Bitmap[tile_count];
			
				// Read heads.
				
				reader = new BufferedReader(new InputStreamReader(getContext().getAssets().open("tilesets/heads.txt")));
				
				System.out.println("**********LOADING HEADS***********");
				
		    	done=false;
				
		    	while((tile_file_name = reader.readLine()) != null)
				{
		    		// Get the resId from the file list string and add to the tile list.
		    		
					int res_id = getContext().getResources().getIdentifier(tile_file_name, "drawable", getContext().getPackageName());
					bitmap_list.add(BitmapFactory.decodeResource(getResources(), res_id));
					
					if(!done)
		    		{
		    			done=true;
		    			
		    			head_width=BitmapFactory.decodeResource(getResources(),res_id).getWidth();
		    			head_height=BitmapFactory.decodeResource(getResources(),res_id).getHeight();
		    		}
				}
				
				headtiles=new Bitmap[bitmap_list.size()];
		    	
		    	for(int i=0;i<bitmap_list.size();i++)
		    	{
		    		headtiles[i]=bitmap_list.get(i);
		    	}
		    	bitmap_list.clear();
			
				// Read torsos.
				
				reader = new BufferedReader(new InputStreamReader(getContext().getAssets().open("tilesets/torsos.txt")));
				
				int count=0;
				
				System.out.println("**********LOADING TORSOS***********");
				
		    	done=false;
				
		    	while((tile_file_name = reader.readLine()) != null)
				{
		    		// Get the resId from the file list string and add to the tile list.
		    		
					int res_id = getContext().getResources().getIdentifier(tile_file_name, "drawable", getContext().getPackageName());
					bitmap_list.add(BitmapFactory.decodeResource(getResources(), res_id));
					
					if(!done)
		    		{
		    			done=true;
		    			
		    			torso_width=BitmapFactory.decodeResource(getResources(),res_id).getWidth();
		    			torso_height=BitmapFactory.decodeResource(getResources(),res_id).getHeight();
		    		}
					
					// Add any armed frames.
					
					if(tile_file_name.contains("armed"))
					{
						if(!tile_file_name.contains("unarmed"))
						{
							query.addArmed(new Armed(count));
						}
					}
					
					count++;
				}
				
				torsotiles=new Bitmap[bitmap_list.size()];
		    	
		    	for(int i=0;i<bitmap_list.size();i++)
		    	{
		    		torsotiles[i]=bitmap_list.get(i);
		    	}
		    	bitmap_list.clear();
			
				// Read legs.
				
				reader = new BufferedReader(new InputStreamReader(getContext().getAssets().open("tilesets/legs.txt")));
				
				System.out.println("**********LOADING LEGS***********");
				
		    	done=false;
				
		    	while((tile_file_name = reader.readLine()) != null)
				{
		    		// Get the resId from the file list string and add to the tile list.
		    		
					int res_id = getContext().getResources().getIdentifier(tile_file_name, "drawable", getContext().getPackageName());
					bitmap_list.add(BitmapFactory.decodeResource(getResources(), res_id));
					
					if(!done)
		    		{
		    			done=true;
		    			
		    			legs_width=BitmapFactory.decodeResource(getResources(),res_id).getWidth();
		    			legs_height=BitmapFactory.decodeResource(getResources(),res_id).getHeight();
		    		}
				}
				
				legtiles=new Bitmap[bitmap_list.size()];
		    	
		    	for(int i=0;i<bitmap_list.size();i++)
		    	{
		    		legtiles[i]=bitmap_list.get(i);
		    	}
		    	bitmap_list.clear();
			
				System.out.println("**********RESOURCES LOADED***********");
				
				tiles_across=Math.round(getWidth()/ground_width);
				tiles_down=Math.round(getHeight()/(ground_height/2));
				
				horizontal_buffer_tiles=(tiles_across/2)+1;

				// Allow off screen.
				
				if(tiles_across%2==0)
				{
					tiles_across=tiles_across+3;
				}
				else
				{
					tiles_across=tiles_across+2;
				}
				
				if(tiles_down%2==0)
				{
					tiles_down=tiles_down+3;
				}
				else
				{
					tiles_down=tiles_down+2;
				}

				start_x=(getWidth()-(tiles_across*ground_width))/2;
				start_y=(getHeight()-(tiles_down*(ground_height/2)))/2;
				
				assignOffsetValues();
				assignPaints();
				resources_loaded=true;
			}
			catch(IOException e)
			{
				Toast note=Toast.makeText(getContext(),"Failed to load resources",1000);
				note.show();
				e.printStackTrace();
			}
			
			thread_pool.submit(new LoadMapRunnable());
		}

	}
}
