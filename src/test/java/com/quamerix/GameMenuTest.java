/*
 * Runs the in-game menu against a live game under Robolectric. A Device plays the game, the menu
 * key on its GameView opens GameMenu, and tab() starts each tab's activity by hand from the intent
 * the TabHost holds for that tag. The tests check the tab labels and their colours, which
 * neighbours the map tab shows, that equipment picked in the lists changes StaticValues and what
 * the game draws and spends, and that a game left and then loaded comes back as it was. Game state
 * sits in static fields of StaticValues and GameSurface, so tests set and read them directly. Each
 * test that builds a Device ends with stop(), which also fails if a game thread crashed.
 */
package com.quamerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTabHost;

/** The game menu, its map and equipment tabs, and saved games. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameMenuTest
{
	/**
	 * Presses the menu key on the activity.
	 */
	private static void menuKey( Activity activity )
	{
		activity.openOptionsMenu();
		// Runs what the key press posted to the main looper, so a started activity can be found
		// right after this returns.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	/** Starts the activity of a tab, as the TabHost would when the tab is chosen. */
	private static <T extends Activity> T tab( TabActivity menu, String tag, Class<T> activity )
	{
		// The tab spec's content intent names the activity the tab would show; the tab's own
		// TabHost never starts it here.
		Intent intent = shadowOf( shadowOf( menu.getTabHost() ).getSpecByTag( tag ) ).getContentAsIntent();
		assertEquals( activity.getName(), intent.getComponent().getClassName() );
		// setup() takes the new activity through create, start and resume, so a failure in any of
		// them fails the test.
		return Robolectric.buildActivity( activity, intent ).setup().get();
	}

	private static GameMenu openMenu( Device device )
	{
		// Only works once a Device has loaded the map; otherwise the menu key starts nothing and
		// follow() fails on a null intent.
		menuKey( device.game.get() );
		return MenuTest.follow( device.game.get(), GameMenu.class ).get();
	}

	@Test
	public void theMenuKeyOpensTheGameMenuOnceTheMapIsLoaded()
	{
		ActivityController<GameView> game = Device.newGameView();
		menuKey( game.get() );
		// With the surface not yet created, the map is not loaded, and the menu key must start no
		// activity.
		assertNull( shadowOf( game.get() ).getNextStartedActivity() );

		Device device = new Device( game );
		GameMenu menu = openMenu( device );
		TabHost tabs = menu.getTabHost();
		ShadowTabHost shadow = shadowOf( tabs );
		String[] tags = { "map", "equipment", "settings" };
		String[] labels = { "Map", "Equipment", "Settings" };
		// Tags and labels are matched by index: map is Map, equipment is Equipment, settings is
		// Settings.
		for( int i = 0; i < 3; i++ )
			assertEquals( labels[i], ( (TextView) shadowOf( shadow.getSpecByTag( tags[i] ) ).getIndicatorAsView() ).getText() );
		// tab() checks that each tab's intent names the right activity and that the activity sets
		// up without an error.
		tab( menu, "map", MapMenu.class );
		tab( menu, "equipment", EquipmentMenu.class );
		tab( menu, "settings", SettingsMenu.class );

		TextView map = (TextView) shadowOf( shadow.getSpecByTag( "map" ) ).getIndicatorAsView();
		TextView equipment = (TextView) shadowOf( shadow.getSpecByTag( "equipment" ) ).getIndicatorAsView();
		// The selected tab's label is yellow and the others white; picking index 1 moves the
		// yellow from Map to Equipment.
		assertEquals( Color.YELLOW, map.getCurrentTextColor() );
		tabs.setCurrentTab( 1 );
		assertEquals( Color.YELLOW, equipment.getCurrentTextColor() );
		assertEquals( Color.WHITE, map.getCurrentTextColor() );
		device.stop();
	}

	@Test
	public void theMapTabShowsThisMapAndItsNeighbours()
	{
		Device device = Device.newGame();
		MapMenu map = tab( openMenu( device ), "map", MapMenu.class );
		assertEquals( "coastal town slums", MenuTest.text( map, R.id.centre_map ) );
		assertEquals( "coastal town docks", MenuTest.text( map, R.id.east_map ) );
		assertEquals( View.VISIBLE, map.findViewById( R.id.east_map ).getVisibility() );
		assertEquals( View.VISIBLE, map.findViewById( R.id.east_arrow ).getVisibility() );
		// In a new game only the east neighbour exists, so the other three names and arrows must
		// be INVISIBLE rather than GONE.
		for( int hidden : new int[] { R.id.north_map, R.id.north_arrow, R.id.south_map, R.id.south_arrow, R.id.west_map, R.id.west_arrow } )
			assertEquals( View.INVISIBLE, map.findViewById( hidden ).getVisibility() );
		device.stop();
	}

	@Test
	public void equipmentChosenInTheMenuIsWhatTheGameShowsAndUses()
	{
		Device device = Device.newGame();
		// Gives the player weapon 1, three of bullet type 2 and two of item 1, so each list gains
		// a second row.
		StaticValues.getWeapon( 1 ).setQuantity( 1 );
		StaticValues.getBullets( 2 ).setQuantity( 3 );
		StaticValues.getItem( 1 ).setQuantity( 2 );
		EquipmentMenu equipment = tab( openMenu( device ), "equipment", EquipmentMenu.class );
		ShadowTabHost tabs = shadowOf( equipment.getTabHost() );
		assertEquals( "Weapons", ( (TextView) shadowOf( tabs.getSpecByTag( "weapons" ) ).getIndicatorAsView() ).getText() );
		assertEquals( "Bullets", ( (TextView) shadowOf( tabs.getSpecByTag( "bullets" ) ).getIndicatorAsView() ).getText() );
		assertEquals( "Items", ( (TextView) shadowOf( tabs.getSpecByTag( "items" ) ).getIndicatorAsView() ).getText() );

		WeaponList weapons = tab( equipment, "weapons", WeaponList.class );
		ListView list = (ListView) weapons.findViewById( R.id.weapon_list );
		// Two rows, fists plus weapon 1, show that the list holds only weapons the player has.
		assertEquals( 2, list.getAdapter().getCount() );
		assertEquals( "fists", list.getAdapter().getItem( 0 ) );
		PlayTest.pick( weapons, R.id.weapon_list, 1 );
		assertEquals( 1, StaticValues.current_weapon );
		assertEquals( "antique blunderbuss", MenuTest.text( weapons, R.id.current_weapon ) );
		assertEquals( StaticValues.getWeapon( 1 ).getDescription(), MenuTest.text( weapons, R.id.current_weapon_description ) );
		ImageView image = (ImageView) weapons.findViewById( R.id.current_weapon_image );
		assertSame( StaticValues.weapon_images.get( 1 ), ( (BitmapDrawable) image.getDrawable() ).getBitmap() );

		BulletList bullets = tab( equipment, "bullets", BulletList.class );
		assertEquals( 2, ( (ListView) bullets.findViewById( R.id.bullet_list ) ).getAdapter().getCount() );
		// The second row of the bullet list is type 2, so a row index is not a type number: row 1
		// sets current_bullets to 2.
		PlayTest.pick( bullets, R.id.bullet_list, 1 );
		assertEquals( 2, StaticValues.current_bullets );
		assertEquals( "buckshot shells X3", MenuTest.text( bullets, R.id.current_bullet ) );

		ItemList items = tab( equipment, "items", ItemList.class );
		PlayTest.pick( items, R.id.item_list, 1 );
		assertEquals( 1, StaticValues.current_item );
		assertEquals( "bandages X2", MenuTest.text( items, R.id.current_item ) );

		// Waits two frames so the HUD is redrawn with the new choices, showing the weapon with its
		// three shells and the item with its count.
		device.frames( 2 );
		assertTrue( device.frame.texts.contains( "antique blunderbuss 3" ) );
		assertTrue( device.frame.texts.contains( "bandages 2" ) );
		device.fire();
		device.use();
		// One shot spends a shell (3 to 2) and one use spends a bandage (2 to 1); press() pauses
		// 600 ms, so the counts have settled.
		assertEquals( 2, StaticValues.getBullets( 2 ).getQuantity() );
		assertEquals( 1, StaticValues.getItem( 1 ).getQuantity() );
		device.stop();
	}

	@Test
	public void leavingTheGameSavesItAndLoadGameResumesIt()
	{
		Device device = Device.newGame();
		// A small push turns the player east and is released as soon as he faces that way.
		device.stick( 0.05f, 0.05f );
		Device.waitFor( () -> device.player().getDirection() == Direction.E );
		device.release();
		StaticValues.getItem( 8 ).setQuantity( 2 );
		StaticValues.current_item = 8;
		// Uses item 8 once, leaving one, which the loaded game must still show.
		device.use();
		device.walkUntil( -0.5f, 0.5f, () -> device.y() >= 8.5f );
		Device.waitFor( () -> device.player().getDirection() == Direction.S );
		// Sets values that a new game would not have, so finding them after loading shows they
		// came from the save.
		GameSurface.map.getTile( 6, 8 ).setStained( true );
		StaticValues.health = 70;
		StaticValues.hunger = 60;
		StaticValues.credits = 55;
		StaticValues.getWeapon( 2 ).setQuantity( 1 );
		Character tom = GameSurface.map.getCharacter( 0 );
		float x = device.x(), y = device.y(), tomX = tom.getX(), tomY = tom.getY();
		long time = StaticValues.time;
		StaticValues.saveLeftBarricade( GameSurface.FIRST_MAP, 60, 1, 12 );
		device.surface.surfaceDestroyed( device );
		// Stopped in the background, the process may be ended without onDestroy: the game is saved by then.
		device.game.pause().stop();
		assertTrue( StaticValues.getSaveState() );

		// Changing health after the save makes the later check for 70 prove that loading restored
		// it.
		StaticValues.health = 100;
		QuameRix menu = MenuTest.launch( true ).get();
		MenuTest.click( menu, R.id.load_game_button );
		ActivityController<GameView> game = MenuTest.follow( menu, GameView.class );
		// A NEW_GAME extra of false is what sets a load apart from a new game.
		assertTrue( !game.get().getIntent().getExtras().getBoolean( "NEW_GAME" ) );
		Device loaded = new Device( game );
		assertEquals( GameSurface.FIRST_MAP, GameSurface.nextmap );
		assertEquals( x, loaded.x(), 0.01 );
		assertEquals( y, loaded.y(), 0.01 );
		assertEquals( Direction.S, loaded.<Direction>field( "player_direction" ) );
		assertEquals( 70, StaticValues.health );
		assertEquals( 60, StaticValues.hunger );
		assertEquals( 55, StaticValues.credits );
		// The game clock keeps running, so the loaded time can only be checked as not earlier than
		// the saved one.
		assertTrue( StaticValues.time >= time );
		assertEquals( 1, StaticValues.getWeapon( 2 ).getQuantity() );
		assertEquals( 1, StaticValues.getItem( 8 ).getQuantity() );
		assertEquals( 8, StaticValues.current_item );
		assertTrue( GameSurface.map.getTile( 6, 8 ).isStained() );
		assertEquals( 25, GameSurface.map.getTile( 7, 7 ).getLeftWall().getHealth() );
		assertEquals( 0, StaticValues.getLeftBarricade( GameSurface.FIRST_MAP, 11, 2 ) );
		// Tom is checked within half a tile, looser than the player's 0.01.
		assertEquals( tomX, GameSurface.map.getCharacter( 0 ).getX(), 0.5 );
		assertEquals( tomY, GameSurface.map.getCharacter( 0 ).getY(), 0.5 );
		loaded.stop();
	}

	@Test
	public void loadGameLeftBeforeItsMapHadLoadedStartsOnTheFirstMap()
	{
		// The game screen closes before its surface exists, so its map never loads.
		Device.newGameView().pause().stop().destroy();
		QuameRix menu = MenuTest.launch( true ).get();
		MenuTest.click( menu, R.id.load_game_button );
		Device loaded = new Device( MenuTest.follow( menu, GameView.class ) );
		assertEquals( GameSurface.FIRST_MAP, GameSurface.nextmap );
		// The countdown starts from StaticValues.time, so a time of 0 gives 60 minutes until
		// infestation.
		assertEquals( 60 - StaticValues.time, loaded.<Long>field( "till_infestation" ).longValue() );
		loaded.stop();
	}

	@Test
	public void zombiesAreSavedWithTheGameButNotThoseOnASpawnPoint()
	{
		Device device = Device.newGame();
		// infest() sets the time to 60 and reloads the slums.
		device.infest();
		List<Character> zombies = device.field( "zombies" );
		// Walks north-west off the spawn tile at 14,7, which the later check treats as the place
		// where zombies appear.
		device.walkUntil( -0.5f, -0.5f, () -> device.x() < 13.6f );
		// Waits up to SurvivalTest.SPAWN_WAIT for exactly one zombie.
		Device.waitFor( SurvivalTest.SPAWN_WAIT, () -> zombies.size() == 1 );
		Character wounded = PlayTest.zombie( device, 9.5f, 2.5f );
		wounded.setHealth( 70 );
		device.surface.surfaceDestroyed( device );
		device.game.pause().stop().destroy();
		float x = wounded.getX(), y = wounded.getY();

		QuameRix menu = MenuTest.launch( true ).get();
		MenuTest.click( menu, R.id.load_game_button );
		Device loaded = new Device( MenuTest.follow( menu, GameView.class ) );
		List<Character> restored = loaded.field( "zombies" );
		int wounds = 0;
		// Each zombie with health 70 must be back within 0.2 of where it was saved, and every
		// other zombie must stand on tile 14,7 at full health; exactly one wounded zombie means
		// zombies on a spawn point were not saved.
		for( Character zombie : restored.toArray( new Character[0] ) )
			if( zombie.getHealth() == 70 )
			{
				wounds++;
				assertEquals( x, zombie.getX(), 0.2 );
				assertEquals( y, zombie.getY(), 0.2 );
			}
			else
				assertTrue( (int) zombie.getX() == 14 && (int) zombie.getY() == 7 && zombie.getHealth() == 100 );
		assertEquals( 1, wounds );
		loaded.stop();
	}
}
