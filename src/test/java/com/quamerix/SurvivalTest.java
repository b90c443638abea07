/*
 * Polls a running game for timed effects: starving, dying, the infestation countdown, zombie
 * spawns and bites, zombies attacking people and doors, and characters walking or turning. Each
 * test starts with Device.newGame, sets static state or device fields to reach a condition quickly
 * and waits on a condition with Device.waitFor. Zombies are placed with PlayTest.zombie, and npc()
 * finds map characters by name, with null meaning the character is gone.
 */
package com.quamerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Survival: hunger, death, the infestation, zombies and the people of the map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SurvivalTest
{
	/** The slums spawn only on their east side, one pick of four a second: a minute can't plausibly miss it (0.75^60). */
	static final long SPAWN_WAIT = 60000;

	/**
	 * Linear search of the map's characters by name; returns null when none matches, which the
	 * tests read as removed or dead.
	 */
	private static Character npc( String name )
	{
		for( int i = 0; i < GameSurface.map.getNumberCharacters(); i++ )
			if( GameSurface.map.getCharacter( i ).getName().equals( name ) )
				return GameSurface.map.getCharacter( i );
		return null;
	}

	@Test
	public void hungerThenHealthRunOutAndThePlayerDies()
	{
		List<DataSource> played = Device.listen();
		Device device = Device.newGame();
		// The game is marked as saved so the final menu check shows that dying, not a missing
		// save, is what makes loading refuse.
		StaticValues.setSaveState( true );
		// The last time hunger was still seen above 0: the starving starts after it, however late the poll wakes.
		long[] fed = { System.currentTimeMillis() };
		StaticValues.hunger = 1;
		Device.waitFor( () -> {
			long now = System.currentTimeMillis();
			if( StaticValues.hunger == 0 )
				return true;
			fed[0] = now;
			return false;
		} );
		Device.waitFor( () -> StaticValues.health < 100 );
		// Starving starts at least 2.5 s after hunger was last seen above 0, with 20 ms of slack,
		// and costs 2 health (100 to 98).
		assertTrue( System.currentTimeMillis() - fed[0] >= 2500 - 20 );
		assertEquals( 98, StaticValues.health );
		assertEquals( 0, StaticValues.hunger );

		// With 2 health left, the next starving tick kills the player.
		StaticValues.health = 2;
		Device.waitFor( () -> !device.surface.alive && played.contains( Device.sound( R.raw.die ) ) );
		device.frames( 2 );
		// The death screen shows the minutes survived and no FIRE button, and the stick no longer
		// moves the player.
		assertTrue( device.frame.texts.contains( "You Survived " + StaticValues.time + " minutes" ) );
		assertFalse( device.frame.texts.contains( "FIRE" ) );
		float x = device.x();
		device.stick( 0.7f, 0.7f );
		device.frames( 5 );
		assertEquals( x, device.x(), 0 );
		device.stop();

		QuameRix menu = MenuTest.launch( true ).get();
		MenuTest.click( menu, R.id.load_game_button );
		assertEquals( menu.getString( R.string.save_warning ), ShadowToast.getTextOfLatestToast() );
		assertNull( shadowOf( menu ).getNextStartedActivity() );
	}

	@Test
	public void theHudCountsDownToTheInfestationAMinuteAMinute()
	{
		Device device = Device.newGame();
		long time = StaticValues.time;
		// The HUD shows 60 minus the elapsed minutes.
		assertTrue( device.frame.texts.contains( ( 60 - time ) + " minutes" ) );
		// Moving the stamp back one minute makes the next frames count one more minute: time 0
		// becomes 1 and the HUD goes from 60 to 59.
		device.set( "infestation_time_stamp", System.currentTimeMillis() - 60000 );
		device.frames( 2 );
		assertEquals( time + 1, StaticValues.time );
		assertTrue( device.frame.texts.contains( ( 59 - time ) + " minutes" ) );

		device.walkUntil( 0.7f, 0.7f, () -> GameSurface.nextmap.equals( "coastal town docks.sur" ) && device.surface.map_loaded );
		device.frames( 2 );
		assertTrue( device.frame.texts.contains( "SAFE" ) );

		// With time at 60, coming back to the first map shows DANGER, where the docks map showed
		// SAFE.
		StaticValues.time = 60;
		device.walkUntil( -0.7f, -0.7f, () -> GameSurface.nextmap.equals( GameSurface.FIRST_MAP ) && device.surface.map_loaded );
		device.frames( 2 );
		assertTrue( device.frame.texts.contains( "DANGER" ) );
		device.stop();
	}

	@Test
	public void zombiesSpawnOnAnInfestedMapBesideThePlayerAndBiteHim()
	{
		Device device = Device.newGame();
		device.infest();
		List<Character> zombies = device.field( "zombies" );
		// The player starts in column 14, and nothing spawns while he stands there for 1.5 s.
		assertEquals( 14, (int) device.x() );
		Device.pause( 1500 );
		assertTrue( zombies.isEmpty() );

		device.walkUntil( -0.5f, -0.5f, () -> device.x() < 13.6f );
		// Once the player has stepped west of 13.6, a zombie spawns in tile (14,7), east of him.
		Device.waitFor( SPAWN_WAIT, () -> zombies.size() == 1 );
		Character zombie = zombies.get( 0 );
		assertEquals( 14, (int) zombie.getX() );
		assertEquals( 7, (int) zombie.getY() );
		// Each bite costs 20 (100 to 80 to 60), bites come at least 900 ms apart, and the first
		// stains the player's tile (13,7).
		Device.waitFor( () -> StaticValues.health == 80 );
		long bitten = System.currentTimeMillis();
		assertTrue( GameSurface.map.getTile( 13, 7 ).isStained() );
		Device.waitFor( () -> StaticValues.health == 60 );
		assertTrue( System.currentTimeMillis() - bitten >= 900 );
		assertEquals( 1, zombies.size() );
		device.stop();
	}

	@Test
	public void zombiesGoForTheNearestAndBashDoorsAndBarricadesInTheirWay()
	{
		List<DataSource> played = Device.listen();
		Device device = Device.newGame();
		device.stick( 0.05f, 0.05f );
		Device.waitFor( () -> device.player().getDirection() == Direction.E );
		device.release();
		StaticValues.getItem( 8 ).setQuantity( 1 );
		StaticValues.current_item = 8;
		// One plank puts the door's barricade at 25.
		device.use();
		Wall door = GameSurface.map.getTile( 7, 7 ).getLeftWall();
		assertEquals( 25, door.getHealth() );
		device.walkUntil( -0.5f, -0.5f, () -> device.x() < 5.6f );

		Character sergeant = npc( "Sergeant Miller" );
		// One zombie is placed near the sergeant and one beyond the door. The sergeant must end up
		// infected and hurt, while the other zombie bashes the door until the wall is gone.
		PlayTest.zombie( device, 3.5f, 11.5f );
		PlayTest.zombie( device, 8.5f, 7.5f );
		Device.waitFor( () -> sergeant.isInfected() && sergeant.getHealth() < 100 );
		Device.waitFor( () -> played.contains( Device.sound( R.raw.door_bash ) ) && door.getHealth() < 25 );
		Device.waitFor( () -> GameSurface.map.getTile( 7, 7 ).getLeftWall() == null );
		assertFalse( door.isBarricade() );
		device.stop();
	}

	@Test
	public void peopleWalkTheirWaypointsAndWaitForThePlayer()
	{
		Device device = Device.newGame();
		Character tom = npc( "Old Tom" );
		// The character walks past y 11.3 and back under 10.7 at x 10.5, following his waypoints.
		Device.waitFor( () -> tom.getY() > 11.3f );
		Device.waitFor( () -> tom.getY() < 10.7f );
		assertEquals( 10.5f, tom.getX(), 0.1 );

		device.walkUntil( 0.5f, 0.5f, () -> device.x() >= 10.5f );
		device.walk( -0.5f, 0.5f );
		float y = tom.getY();
		// With the player standing beside him, he holds his y for a whole second.
		Device.pause( 1000 );
		assertEquals( y, tom.getY(), 0 );

		// Jenny has no waypoints: she stays where she is and keeps her eyes on the player.
		device.walkUntil( 0.5f, -0.5f, () -> device.y() < 7.9f );
		device.walkUntil( 0.7f, 0.7f, () -> GameSurface.nextmap.equals( "coastal town docks.sur" ) && device.surface.map_loaded );
		Character jenny = npc( "Jenny" );
		device.frames( 3 );
		assertEquals( Direction.W, jenny.getDirection() );
		device.walkUntil( 0.7f, 0.7f, () -> device.x() >= 8.3f );
		device.frames( 3 );
		assertEquals( Direction.S, jenny.getDirection() );
		assertEquals( 8.5f, jenny.getX(), 0 );
		assertEquals( 3.5f, jenny.getY(), 0 );
		device.stop();

		// A step mostly north and a little east faces north, as a step straight north does.
		Character walker = new Character( "npc" );
		// A step of dx 0.01 and dy -0.07 faces N; a step of dx 0.07 and dy -0.06 faces NE.
		walker.calculateDirection( 5.01f, 4.93f, 5f, 5f, 0.07f );
		assertEquals( Direction.N, walker.getDirection() );
		walker.calculateDirection( 5.07f, 4.94f, 5f, 5f, 0.07f );
		assertEquals( Direction.NE, walker.getDirection() );
	}

	@Test
	public void onceInfestedPeopleFightAndTheBittenRiseAsZombies()
	{
		Device device = Device.newGame();
		device.infest();
		List<Character> zombies = device.field( "zombies" );
		Character sergeant = npc( "Sergeant Miller" );
		Character tom = npc( "Old Tom" );
		Character shot = PlayTest.zombie( device, 3.5f, 11.4f );
		Character punched = PlayTest.zombie( device, tom.getX() + 0.9f, tom.getY() );
		Device.waitFor( () -> shot.getHealth() <= 70 && punched.getHealth() <= 90 );
		// Whole hits only: the shot zombie loses a multiple of 30, the punched one a multiple of
		// 10.
		assertEquals( 0, ( 100 - shot.getHealth() ) % 30 );
		assertEquals( 0, ( 100 - punched.getHealth() ) % 10 );

		// One who dies uninfected leaves a body.
		zombies.remove( punched );
		tom.setInfected( false );
		tom.setHealth( 0 );
		// The dead character leaves the map's list, and his tile shows a body.
		Device.waitFor( () -> npc( "Old Tom" ) == null );
		assertTrue( GameSurface.map.getTile( (int) tom.getX(), (int) tom.getY() ).isBody() );
		assertFalse( zombies.contains( tom ) );

		Device.waitFor( () -> npc( "Sergeant Miller" ) == null );
		// The sergeant, infected before dying, leaves the map's characters and joins the zombies
		// list.
		assertTrue( zombies.contains( sergeant ) );
		assertEquals( 3, sergeant.getHead() );

		// Neither comes back when the map is loaded again.
		device.toTheDocksAndBack();
		// Reloading the map brings back no characters at all.
		assertEquals( 0, GameSurface.map.getNumberCharacters() );
		device.stop();
	}
}
