package com.quamerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.util.DataSource;

/** A new game: the first map, the screen, moving about, warps, sound and fog of war. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest
{
	@Test
	public void newGameLoadsTheFirstMapAndDrawsIt()
	{
		Device device = Device.newGame();
		assertEquals( GameSurface.FIRST_MAP, GameSurface.nextmap );
		// The player starts in the middle of tile (6, 7).
		assertEquals( 6.5f, device.x(), 0 );
		assertEquals( 7.5f, device.y(), 0 );
		Map map = GameSurface.map;
		assertEquals( 16, map.getWidth() );
		assertEquals( 2, map.getNumberCharacters() );
		assertEquals( "Old Tom", map.getCharacter( 0 ).getName() );
		assertEquals( 1, map.getNumberInternalWarps() );
		assertEquals( 3, map.getNumberEastWarps() );
		assertEquals( "coastal town docks.sur", map.getEastMap() );

		device.frames( 5 );
		assertFalse( map.getCharacter( 0 ).isArmed() );
		assertTrue( map.getCharacter( 1 ).isArmed() );
		Device.Screen frame = device.frame;
		// More than 100 bitmaps shows the map's tiles were drawn, not only the HUD.
		assertTrue( frame.bitmaps > 100 );
		// The countdown shows 60 minus the elapsed time.
		assertTrue( frame.texts.contains( ( 60 - StaticValues.time ) + " minutes" ) );
		assertTrue( frame.texts.contains( "$20" ) );
		assertTrue( frame.texts.contains( "fists" ) );
		assertTrue( frame.texts.contains( "TALK" ) && frame.texts.contains( "ITEM" ) && frame.texts.contains( "FIRE" ) );
		device.stop();
	}

	@Test
	public void theStickWalksOrRunsUntilAWallWaterACharacterOrTheEdgeStopsThePlayer()
	{
		Device device = Device.newGame();
		Wall door = GameSurface.map.getTile( 7, 7 ).getLeftWall();
		assertTrue( door.isOpen() );

		// North: a small push walks, and the window above stops the player.
		device.stick( 0.35f, -0.35f );
		Device.waitFor( () -> device.y() < 7 );
		// A push of 0.35 on both axes is about 0.49 of the reach and walks; 0.71 on both is about
		// 1.0 and runs.
		assertTrue( device.player().isWalking() && !device.player().isRunning() );
		device.walk( 0.35f, -0.35f );
		assertEquals( 5, (int) device.y() );
		assertEquals( 6.5f, device.x(), 0.001 );
		device.frames( 2 );
		// By now the door that was open at the start is shut.
		assertFalse( door.isOpen() );

		// West: a push to the edge runs, and the water stops the player.
		device.stick( -0.71f, -0.71f );
		Device.waitFor( () -> device.x() < 6 );
		assertTrue( device.player().isRunning() );
		device.walk( -0.71f, -0.71f );
		assertEquals( 3, (int) device.x() );

		// South: the sergeant stands in the way.
		device.walk( -0.5f, 0.5f );
		assertEquals( 8, (int) device.y() );

		// North again: the edge of the map.
		device.walk( 0.5f, -0.5f );
		assertEquals( 0, (int) device.y() );
		// (int) of -0.5 is also 0, so this rules out a player past the edge.
		assertTrue( device.y() >= 0 );
		device.stop();
	}

	@Test
	public void steppingOnAnInternalWarpPutsThePlayerOnItsOtherEnd()
	{
		Device device = Device.newGame();
		device.walkUntil( -0.5f, 0.5f, () -> (int) device.x() == 12 && (int) device.y() >= 12 );
		for( int i = 0; i < 5; i++ )
		{
			device.frames( 1 );
			// Five frames in a row on x 12 show the player stays at the warp's far end and does
			// not bounce back.
			assertEquals( 12, (int) device.x() );
		}
		device.stop();
	}

	@Test
	public void edgeWarpsLoadTheNeighbourAndBringThePlayerBack()
	{
		Device device = Device.newGame();
		device.walkUntil( 0.7f, 0.7f, () -> GameSurface.nextmap.equals( "coastal town docks.sur" ) && device.surface.map_loaded );
		assertEquals( 1, (int) device.x() );
		assertEquals( 6, (int) device.y() );
		assertEquals( "Jenny", GameSurface.map.getCharacter( 0 ).getName() );
		// Old Tom's place on the first map is stored when it is left, to within about a tile.
		assertEquals( 10.5f, StaticValues.restoreCharacterX( GameSurface.FIRST_MAP, "Old Tom" ), 1.1 );

		device.walkUntil( -0.7f, -0.7f, () -> GameSurface.nextmap.equals( GameSurface.FIRST_MAP ) && device.surface.map_loaded );
		// Coming back from the docks puts the player at tile (14, 7).
		assertEquals( 14, (int) device.x() );
		assertEquals( 7, (int) device.y() );
		assertEquals( 2, GameSurface.map.getNumberCharacters() );
		device.stop();
	}

	@Test
	public void soundPlaysTheMapsAmbienceAndMusicForItsInfestation()
	{
		List<DataSource> played = Device.listen();
		Device device = Device.newGame();
		Device.waitFor( () -> played.contains( Device.sound( R.raw.urban_loop ) ) && played.contains( Device.sound( R.raw.imminent_music ) ) );

		device.walkUntil( 0.7f, 0.7f, () -> played.contains( Device.sound( R.raw.ocean_loop ) ) && played.contains( Device.sound( R.raw.safe_zone_music ) ) );

		// Back in the slums after the infestation has reached them, with its people dead.
		StaticValues.time = 60;
		StaticValues.killCharacter( GameSurface.FIRST_MAP, "Old Tom" );
		StaticValues.killCharacter( GameSurface.FIRST_MAP, "Sergeant Miller" );
		// Cleared so that only the sounds of the return count.
		played.clear();
		device.walkUntil( -0.7f, -0.7f, () -> played.contains( Device.sound( R.raw.urban_loop ) ) && played.contains( Device.sound( R.raw.danger_alone_music ) ) );
		// With its people dead the player is alone, so the music for company in danger must not
		// play.
		assertFalse( played.contains( Device.sound( R.raw.danger_music ) ) );
		device.stop();
	}

	@Test
	public void closedWallsAndTheViewConcealWhatLiesBehindThem()
	{
		Device device = Device.newGame();
		device.surface.surfaceDestroyed( device );
		Map map = GameSurface.map;

		// Beside the open door: the house is in sight, the brick wall hides what is behind it, the window doesn't.
		map.setCoordinates( 6, 7 );
		assertFalse( map.isConcealed( 8, 7 ) );
		assertTrue( map.isConcealed( 5, 4 ) );
		assertFalse( map.isConcealed( 6, 4 ) );
		// The view reaches seven tiles each way, down and right as well as up and left.
		assertFalse( map.isConcealed( 6, 0 ) || map.isConcealed( 6, 14 ) || map.isConcealed( 13, 7 ) );
		assertTrue( map.isConcealed( 6, 15 ) && map.isConcealed( 14, 7 ) );

		map.getTile( 7, 7 ).getLeftWall().setOpen( false );
		// Set again after the door shuts, before the concealment is read anew.
		map.setCoordinates( 6, 7 );
		assertTrue( map.isConcealed( 8, 7 ) );
		// The player's own tile is never concealed.
		assertFalse( map.isConcealed( 6, 7 ) );

		// The player sees what lies ahead and beside him, not what is behind.
		FogOfWar fog = new FogOfWar();
		fog.setPlayerCoordinates( 6, 7 );
		assertFalse( fog.isConcealed( 6, 2, Direction.N ) );
		assertFalse( fog.isConcealed( 7, 8, Direction.N ) );
		// Facing north: five tiles ahead and the tile diagonally beside are seen, five tiles
		// behind are not.
		assertTrue( fog.isConcealed( 6, 12, Direction.N ) );
		// Facing east, the tiles six to the west are behind the player and concealed.
		assertTrue( fog.isConcealed( 0, 7, Direction.E ) );
		// Only the activity is closed here; the surface is already gone and the crash list is not
		// checked.
		device.game.pause().stop().destroy();
	}
}
