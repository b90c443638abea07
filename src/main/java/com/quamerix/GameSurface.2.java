package com.quamerix;

import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.Random;

public class GameSurface extends SurfaceView implements SurfaceHolder.Callback {

	public static Map map = new Map(0,0);
	public static Query query = new Query();
	public static String nextmap = "";
	
	private RenderThread renderthread;
	private SoundThread soundthread;
	private long use_time_stamp = 0;
	private long talk_time_stamp = 0;
	private long fire_time_stamp = 0;
	private Random random = new Random();
	private long pickup_time_stamp = 0;
	

	private ArrayList<Character> zombies = new ArrayList<Character>();

	public boolean resources_loaded = false;
	public boolean map_loaded = false;

	private float player_x = 6.5f;
	private float player_y = 7.5f;

	private Direction player_direction = Direction.N;

	private boolean fire = false;
	private boolean use_item = false;
	private boolean talk = false;
	private boolean pickup = false;

	private String item = "";
	private String weapon = "";

	private String pickup_text = "";

	private float directional_x = 0;
	private float directional_y = 0;
	private float directional_radius = 0;
	private float thumb_radius = 0;
	private float analogue_x = 0;
	private float analogue_y = 0;
	private float analogue_radius = 0;
	private float buttons_x = 0;
	private float buttons_y = 0;
	private float buttons_height = 0;
	private float buttons_width = 0;
	
	// Checks whether a wall that is not a door lies between two neighbouring tiles
	private boolean isBlocked(int _x1, int _y1, int _x2, int _y2) {
		
		Direction corner = Direction.NOWHERE;
		
		if( _x1 < _x2 && _y1 < _y2 ) {
			corner = Direction.NW;
		} else if( _x1 == _x2 && _y1 < _y2 ) {
			corner = Direction.N;
		} else if( _x1 > _x2 && _y1 < _y2 ) {
			corner = Direction.NE;
		} else if( _x1 > _x2 && _y1 == _y2 ) {
			corner = Direction.E;
		} else if( _x1 > _x2 && _y1 > _y2 ) {
			corner = Direction.SE;
		} else if( _x1 == _x2 && _y1 > _y2 ) {
			corner = Direction.S;
		} else if( _x1 < _x2 && _y1 > _y2 ) {
			corner = Direction.SW;
		} else if( _x1 < _x2 && _y1 == _y2 ) {
			corner = Direction.W;
		}
		
		switch( corner ) {
		case N:
		{
			Tile tile1 = map.getTile(_x2, _y2);
			if( tile1 != null ) {
			
				Wall top = tile1.getTopWall();
				
				if( top != null ) {
					if( query.isDoor(top.getType()-1) ) {
						top = null;
					}
				}
				
				if( top != null ) {
					return true;
				}
				
			}
		}
			break;
		case S:
		{
			if( _y2+1 < map.getHeight() ) {
				Tile tile1 = map.getTile(_x2, _y2+1);
				if( tile1 != null ) {
				
					Wall top = tile1.getTopWall();
					
					if( top != null ) {
						if( query.isDoor(top.getType()-1) ) {
							top = null;
						}
					}
					
					if( top != null ) {
						return true;
					}
					
				}
			}
		}
			break;
		case W:
		{
			Tile tile1 = map.getTile(_x2, _y2);
			if( tile1 != null ) {
			
				Wall left = tile1.getLeftWall();
				
				if( left != null ) {
					if( query.isDoor(left.getType()-1) ) {
						left = null;
					}
				}
				
				if( left != null ) {
					return true;
				}
				
			}
		}
			break;
		case E:
		{
			if( _x2+1 < map.getWidth() ) {
				Tile tile1 = map.getTile(_x2+1, _y2);
				if( tile1 != null ) {
				
					Wall left = tile1.getLeftWall();
					
					if( left != null ) {
						if( query.isDoor(left.getType()-1) ) {
							left = null;
						}
					}
					
					if( left != null ) {
						return true;
					}
					
				}
			}
		}
			break;
		case NW:
		{
			Tile tile1 = map.getTile(_x2, _y2);
			if( tile1 != null ) {
			
				Wall top = tile1.getTopWall();
				Wall left = tile1.getLeftWall();
				
				if( top != null ) {
					if( query.isDoor(top.getType()-1) ) {
						top = null;
					}
				}
				if( left != null ) {
					if( query.isDoor(left.getType()-1) ) {
						left = null;
					}
				}
				
				if( top != null || left != null ) {
					return true;
				}
				
			}
		}
			break;
		case NE:
		{
		
			Tile tile1 = map.getTile(_x2, _y2);

			if( _x2+1 < map.getWidth() ){
			
				Tile tile2 = map.getTile(_x2+1, _y2);
				
				if( tile1 != null && tile2 != null ) {
				
					Wall top = tile1.getTopWall();
					Wall left = tile2.getLeftWall();
					
					if( top != null ) {
						if( query.isDoor(top.getType()-1) ) {
							top = null;
						}
					}
					if( left != null ) {
						if( query.isDoor(left.getType()-1) ) {
							left = null;
						}
					}
					
					if( top != null || left != null ) {
						return true;
					}
					
				}
			}
			
		}
			break;
		case SW:
		{
			Tile tile1 = map.getTile(_x2, _y2);
			
			if( _y2+1 < map.getHeight() ) {
			
				Tile tile2 = map.getTile(_x2, _y2+1);
				
				if( tile1 != null && tile2 != null ) {
				
					Wall top = tile2.getTopWall();
					Wall left = tile1.getLeftWall();
					
					if( top != null ) {
						if( query.isDoor(top.getType()-1) ) {
							top = null;
						}
					}
					if( left != null ) {
						if( query.isDoor(left.getType()-1) ) {
							left = null;
						}
					}
					
					if( top != null || left != null ) {
						return true;
					}
					
				}
			}
			
		}
			break;
		case SE:
		{
		
			if( _x2+1 < map.getWidth() ) {
			
				Tile tile1 = map.getTile(_x2+1, _y2);
				
				if( _y2+1 < map.getHeight() ) {
			
					Tile tile2 = map.getTile(_x2, _y2+1);
					
					if( tile1 != null && tile2 != null ) {
					
						Wall left = tile1.getLeftWall();
						Wall top = tile2.getTopWall();
						
						if( top != null ) {
							if( query.isDoor(top.getType()-1) ) {
								top = null;
							}
						}
						if( left != null ) {
							if( query.isDoor(left.getType()-1) ) {
								left = null;
							}
						}
						
						if( left != null || top != null ) {
							return true;
						}
						
					}
				}
			}
			
		}
			break;
		case NOWHERE:
			return false; // No movement, so nothing can block it
		}
		
		return false;
		
	}
	
	private boolean isColliding(float _x1, float _y1, float _x2, float _y2, boolean _npc, boolean _zombie, int index) {
		
		if( _x1 < 0 )
			return true;
		if( _x1 >= map.getWidth() )
			return true;
		if( _y1 < 0 )
			return true;
		if( _y1 >= map.getHeight() )
			return true;
		
		int int_x = (int)_x1;
		int int_y = (int)_y1;
		int last_x = (int)_x2;
		int last_y = (int)_y2;
		
		Tile tile = map.getTile(int_x, int_y);
		
		// Checks if the character is colliding with walls or an area without a tile (edge of map)
		if( tile != null && ( tile == null || tile.isWalkable() ) ) {
			
			if( int_x == last_x+1 && int_y == last_y+1 ) {
			
				Tile tileleft = map.getTile(int_x-1, int_y);
				Tile tiletop = map.getTile(int_x, int_y-1);
				
				if( tileleft != null && tiletop != null ) {
				
					Wall left = tiletop.getLeftWall();
					Wall top = tileleft.getTopWall();
					
					if( left != null && top != null ) {
						
						if( !left.isWalkable() && !top.isWalkable() )
							return true;
						
					}
					
				}
				
			}
			
			if( last_x != int_x || last_y != int_y ) {
				if( int_x-last_x > 0 ) {
				
					Wall wall = map.getTile(int_x, int_y).getLeftWall(); 
					
					if( wall != null ) {
						
						if( !wall.isWalkable() )
							return true;
					
					}
					
				} else if( int_x-last_x < 0 ) {
				
					Wall wall = map.getTile(last_x, last_y).getLeftWall(); 
					
					if( wall != null ) {
						
						if( !wall.isWalkable() )
							return true;
					
					}
					
				}
				
				
				if( int_y-last_y > 0 ) {
				
					Wall wall = map.getTile(int_x, int_y).getTopWall(); 
					
					if( wall != null ) {
						
						if( !wall.isWalkable() )
							return true;
					
					}
					
				} else if( int_y-last_y < 0 ) {
				
					Wall wall = map.getTile(last_x, last_y).getTopWall(); 
					
					if( wall != null ) {
						
						if( !wall.isWalkable() )
							return true;
					
					}
					
				}
			}
			
		} else {
			return true;
		}
		
		if( !_zombie && !_npc || ( int )_x1 != ( int )player_x || ( int )_y1 != ( int )player_y ) {
			
			// Check NPCs
			for( int i = 0; i < map.getNumberCharacters(); i ++ ) {
				
				Character character = map.getCharacter(i);
				
				if( _npc && i == index ) {
					continue;
				}
				
				if( ( int )character.getX() == ( int )_x1 && ( int )character.getY() == ( int )_y1 ) {
					
					return true;
					
				}
				
			}
			
			// Check Zombies
			for( int i = 0; i < zombies.size(); i ++ ) {
				
				Character character = zombies.get(i);
				
				if( _zombie && i == index ) {
					continue;
				}
				
				if( ( int )character.getX() == ( int )_x1 && ( int )character.getY() == ( int )_y1 ) {
					
					return true;
					
				}
				
			}
			
			return false;
			
		}
		
		return true;
		
	}
	
	// Returns true if a walkable wall lies in the way; once the delay has passed it is damaged (barricade) or removed
	public boolean isBarricade(float _x1, float _y1, float _x2, float _y2, int damage, long timestamp, long delay) {

		int int_x = (int)_x1;
		int int_y = (int)_y1;
		int last_x = (int)_x2;
		int last_y = (int)_y2;

		Tile tile1 = map.getTile(int_x, int_y);
		
		if( last_x != int_x || last_y != int_y ) {

			if( int_x-last_x > 0 ) {

				tile1 = map.getTile(int_x, int_y); 
				Wall wall = tile1.getLeftWall();

				if( wall != null ) {

					if( wall.isWalkable() ) {

						if( System.currentTimeMillis() >= timestamp+delay ) {

							if( wall.isBarricade() ) {

								wall.deductHealth(damage);
								
								tile1.setLeftWall(wall);
								
								map.setTile(tile1, int_x, int_y);

							} else {

								tile1.setLeftWall(null);
								
								map.setTile(tile1, int_x, int_y);
								
							}

						}

						return true;

					}

				}

			} else if( int_x-last_x < 0 ) {

				tile1 = map.getTile(last_x, last_y); 
				Wall wall = tile1.getLeftWall();

				if( wall != null ) {

					if( wall.isWalkable() ) {

						if( System.currentTimeMillis() >= timestamp+delay ) {

							if( wall.isBarricade() ) {

								wall.deductHealth(damage);
								
								tile1.setLeftWall(wall);
								
								map.setTile(tile1, last_x, last_y);

							} else {

								tile1.setLeftWall(null);
								
								map.setTile(tile1, last_x, last_y);
								
							}

						}

						return true;

					}

				}

			}


			if( int_y-last_y > 0 ) {

				tile1 = map.getTile(int_x, int_y); 
				Wall wall = tile1.getTopWall(); 

				if( wall != null ) {

					if( wall.isWalkable() ) {

						if( System.currentTimeMillis() >= timestamp+delay ) {

							if( wall.isBarricade() ) {

								wall.deductHealth(damage);
								
								tile1.setTopWall(wall);
								
								map.setTile(tile1, int_x, int_y);

							} else {

								tile1.setTopWall(null);
								
								map.setTile(tile1, int_x, int_y);
								
							}

						}

						return true;

					}

				}

			} else if( int_y-last_y < 0 ) {

				tile1 = map.getTile(last_x, last_y); 
				Wall wall = tile1.getTopWall(); 

				if( wall != null ) {

					if( wall.isWalkable() ) {

						if( System.currentTimeMillis() >= timestamp+delay ) {

							if( wall.isBarricade() ) {

								wall.deductHealth(damage);
								
								tile1.setTopWall(wall);
								
								map.setTile(tile1, last_x, last_y);

							} else {

								tile1.setTopWall(null);
								
								map.setTile(tile1, last_x, last_y);
								
							}

						}

						return true;

					}

				}

			}
		}

		return false;

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		System.out.println("Surface Created");
		if( !StaticValues.checkReady() ) {
			StaticValues.loadInventory(getContext());
			StaticValues.loadConfig(getContext());
		}
		if( !resources_loaded )
			loadResources();
		soundthread = new SoundThread();
		renderthread = new RenderThread(holder);
		soundthread.start();
		renderthread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		renderthread.terminate();
		soundthread.terminate();
		try {
			renderthread.join();
			soundthread.join();
		} catch (InterruptedException e) {
			Toast note = Toast.makeText(getContext(), "renderthread and soundthread could not be joined", 1000);
			note.show();
			e.printStackTrace();
		}
	}
	
	public void saveGame() {
		if( map_loaded ) {
			StaticValues.savePlayerCoordinates(player_x, player_y, player_direction);
			StaticValues.saveMapName(nextmap);
			saveBloodStains();
			saveBarricades();
			saveCharacterPositions();
		}
	}
	
	private class ControlTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {

			for( int i = 0; i < event.getPointerCount(); i ++ ) {

				float x = event.getX(i);
				float y = event.getY(i);

				double dist = Math.pow((x-directional_x), 2.0);
				dist += Math.pow((y-directional_y), 2.0);
				dist = Math.sqrt(dist);

				if( dist <= thumb_radius ) {

					if( dist <= directional_radius-(analogue_radius/2) ) {

						analogue_x = x;
						analogue_y = y;

					} else {

						float percentage = (directional_radius-(analogue_radius/2))/(float)dist;

						analogue_x = directional_x+(x-directional_x)*percentage;
						analogue_y = directional_y+(y-directional_y)*percentage;

					}
				}

				if( y > buttons_y && y < buttons_y+buttons_height ) {

					// Left Button
					if( x > buttons_x && x < buttons_x+buttons_width/2 && System.currentTimeMillis() > use_time_stamp+500 ) {
						use_item = true;
						use_time_stamp = System.currentTimeMillis();
					}

					// Right Button
					if( x > buttons_x+buttons_width/2 && x < buttons_x+buttons_width && System.currentTimeMillis() > fire_time_stamp+500 ) {
						fire = true;
						fire_time_stamp = System.currentTimeMillis();
					}

				}
				
				if( y > buttons_y-buttons_height && y < buttons_y ) {
				
					// Right Button
					if( x > buttons_x+buttons_width/2 && x < buttons_x+buttons_width && System.currentTimeMillis() > talk_time_stamp+500 ) {
						talk = true;
						talk_time_stamp = System.currentTimeMillis();
					}
					
				}

			}

			if( event.getAction() == MotionEvent.ACTION_UP ) {

				analogue_x = directional_x;
				analogue_y = directional_y;

			}

			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Toast note = Toast.makeText(getContext(), "Failure to delay touch response", 1000);
				note.show();
				e.printStackTrace();
			}

			return true;
		}

	}

	private class BoxRunnable implements Runnable {

		private int x;
		private int y;
		private Tile tile;

		public BoxRunnable(int _x, int _y, Tile _tile) {
			x = _x;
			y = _y;
			tile = _tile;
		}

		@Override
		public void run() {

			tile.setObject(null);

			map.setTile(tile, x, y);

			StaticValues.boxPickedUp( nextmap, x, y );

			switch( random.nextInt(4) ) {

			case 0:
			{
				if( StaticValues.items.size() <= 1 ) {
					pickup_text = "empty";
				} else {
					int index = random.nextInt(StaticValues.items.size()-1)+1;
					Item item = StaticValues.items.get(index);
					int total = random.nextInt(2)+1;
					item.setQuantity(item.getQuantity()+total);
					pickup_text = total+"-"+item.getNameWithoutUnderscores();
				}
			}
			break;

			case 1:
			{
				if( StaticValues.weapons.size() <= 1) {
					pickup_text = "empty";
				} else {
					int index = random.nextInt(3);
					Weapon weapon = StaticValues.weapons.get(index);
					if( index != 0 && weapon.getQuantity() == 0 ) {
						weapon.setQuantity(1);
						pickup_text = weapon.getNameWithoutUnderscores();
					} else {
						pickup_text = "empty";
					}
				}
			}
			break;

			case 2:
			{
				if( StaticValues.bullets.size() <= 1) {
					pickup_text = "empty";
				} else {
					int index = random.nextInt(StaticValues.bullets.size()-1)+1;
					Bullet bullet = StaticValues.bullets.get(index);
					int total = random.nextInt(10)+1;
					bullet.setQuantity(bullet.getQuantity()+total);
					pickup_text = total+"-"+bullet.getNameWithoutUnderscores();
				}
			}
			break;

			case 3:
				int total = random.nextInt(100)+10;
				StaticValues.credits += total;
				pickup_text = total+" dollars";
				break;

			}

			pickup_time_stamp = System.currentTimeMillis();
			pickup = true;

		}

	}
	
}
