package com.quamerix;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The device's part of a running game, which Robolectric doesn't play: the surface's holder and the
 * canvas it hands out, a finger on the screen, and the wait for the game's threads.
 */
class Device implements SurfaceHolder
{
	/** A canvas that keeps what the game draws on it. */
	static class Screen extends Canvas
	{
		/**
		 * Filled on the game's drawing thread and read on the test's thread, hence the
		 * synchronized list.
		 */
		final List<String> texts = Collections.synchronizedList( new ArrayList<String>() );
		int bitmaps = 0;

		Screen( Bitmap bitmap )
		{
			super( bitmap );
		}

		@Override
		public void drawText( String text, float x, float y, Paint paint )
		{
			texts.add( text );
			super.drawText( text, x, y, paint );
		}

		@Override
		public void drawBitmap( Bitmap bitmap, float left, float top, Paint paint )
		{
			// Thrown on the game's thread, this reaches the default handler set in the
			// constructor, so stop() fails with this message instead of the draw passing silently.
			if( bitmap == null )
				throw new NullPointerException( "a missing bitmap was drawn" );
			bitmaps++;
			super.drawBitmap( bitmap, left, top, paint );
		}
	}

	/** The game whose threads run: a test that failed before it stopped them leaves it behind. */
	private static Device running;

	final ActivityController<GameView> game;
	final GameSurface surface;
	private final Bitmap bitmap;
	/**
	 * Static because the default uncaught-exception handler it is filled from covers every thread
	 * in the process, not one game.
	 */
	private static final List<Throwable> crashes = Collections.synchronizedList( new ArrayList<Throwable>() );
	/**
	 * Both fields are written by the thread that posts frames and polled by the test's thread,
	 * hence volatile.
	 */
	volatile Screen frame;
	volatile int frames = 0;

	/** Starts a new game from the main menu, as a player does: New Game, no tutorial. */
	static Device newGame()
	{
		return new Device( newGameView() );
	}

	/** The game screen that New Game opens, before the device has created its surface. */
	static ActivityController<GameView> newGameView()
	{
		QuameRix menu = MenuTest.launch( true ).get();
		MenuTest.click( menu, R.id.new_game_button );
		TutorialDialogue question = MenuTest.follow( menu, TutorialDialogue.class ).get();
		MenuTest.click( question, R.id.tutorial_no );
		return MenuTest.follow( question, GameView.class );
	}

	/** Creates the surface of a GameView, as the device does once it is on screen, and waits for the game to run. */
	Device( ActivityController<GameView> game )
	{
		this.game = game;
		surface = (GameSurface) game.get().findViewById( R.id.gamesurface );
		bitmap = Bitmap.createBitmap( surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888 );
		// A game left behind by a failed test gets its surface destroyed, as stop() would, before
		// this one starts.
		if( running != null )
			running.surface.surfaceDestroyed( running );
		// Cleared before the new handler goes in, so crashes of a game left behind are not blamed
		// on this test.
		crashes.clear();
		Thread.setDefaultUncaughtExceptionHandler( ( thread, e ) -> { crashes.add( e ); e.printStackTrace(); } );
		// Set before surfaceCreated: if a wait below fails, the next Device still finds this game
		// and destroys its surface.
		running = this;
		surface.surfaceCreated( this );
		waitFor( () -> surface.resources_loaded && surface.map_loaded );
		// Two frames after loading, so frame is never null and has been drawn with the loaded map.
		frames( 2 );
	}

	/** Lets MediaPlayer.create succeed, as a device's media player does, and lists what was played. */
	static List<DataSource> listen()
	{
		List<DataSource> played = Collections.synchronizedList( new ArrayList<DataSource>() );
		ShadowMediaPlayer.setMediaInfoProvider( source -> {
			played.add( source );
			// A one-second length and no preparation delay.
			return new ShadowMediaPlayer.MediaInfo( 1000, 0 );
		} );
		return played;
	}

	static DataSource sound( int raw )
	{
		// Compared with equals against what listen() recorded, so it must be built the way the
		// source of a raw resource is.
		return DataSource.toDataSource( "android.resource://com.quamerix/" + raw );
	}

	/** Presses one of the buttons on the right: TALK above, ITEM and FIRE below. */
	void press( float across, float down )
	{
		// across and down are shares of a button's width and height from buttons_x, buttons_y; a
		// negative down lands above them, as talk() does with -0.5.
		float x = get( "buttons_x" ) + across * get( "buttons_width" );
		float y = get( "buttons_y" ) + down * get( "buttons_height" );
		touch( MotionEvent.ACTION_DOWN, x, y );
		touch( MotionEvent.ACTION_UP, x, y );
		// Gives the game's thread real time to act on the press before the test reads state or
		// presses again.
		pause( 600 );
	}

	void fire()
	{
		press( 0.75f, 0.5f );
	}

	void use()
	{
		press( 0.25f, 0.5f );
	}

	void talk()
	{
		press( 0.75f, -0.5f );
	}

	/** Holds the stick until the player is where he should be, and lets go. */
	void walkUntil( float dx, float dy, BooleanSupplier there )
	{
		stick( dx, dy );
		try
		{
			waitFor( there );
		}
		catch( AssertionError e )
		{
			throw new AssertionError( "the player stopped at " + x() + ", " + y() + " on " + GameSurface.nextmap, e );
		}
		release();
	}

	/** Takes the surface away and closes the game screen. */
	void stop()
	{
		// The surface goes before the activity, and running is cleared so the next Device does not
		// destroy it twice.
		surface.surfaceDestroyed( this );
		running = null;
		game.pause().stop().destroy();
		// Checked last, so the game is closed even when a thread crashed.
		assertTrue( "the game's threads crashed: " + crashes, crashes.isEmpty() );
	}

	static void waitFor( BooleanSupplier condition )
	{
		waitFor( 10000, condition );
	}

	static void waitFor( long millis, BooleanSupplier condition )
	{
		// The condition is tried before the deadline is, so one that already holds passes at once.
		long end = System.currentTimeMillis() + millis;
		while( !condition.getAsBoolean() )
		{
			// Whole seconds by integer division: 1500 ms reads "1 s".
			assertTrue( "waited " + millis / 1000 + " s in vain; crashes: " + crashes, System.currentTimeMillis() < end );
			pause( 20 );
		}
	}

	/** Real time passes: Robolectric's SystemClock.sleep would only move its own clock. */
	static void pause( long millis )
	{
		try
		{
			Thread.sleep( millis );
		}
		catch( InterruptedException e )
		{
			throw new AssertionError( e );
		}
	}

	/** Lets the game draw this many more frames. */
	void frames( int count )
	{
		// Counted from the frames already drawn, so frames(2) always waits for two new ones.
		int target = frames + count;
		waitFor( () -> frames >= target );
	}

	void touch( int action, float x, float y )
	{
		long now = SystemClock.uptimeMillis();
		surface.dispatchTouchEvent( MotionEvent.obtain( now, now, action, x, y, 0 ) );
	}

	/** Holds the analogue stick pushed by dx, dy (shares of its reach, right and down). */
	void stick( float dx, float dy )
	{
		// With a radius of 100 and a nub of 40 the reach is 80, and dx 0.5 puts the finger 40
		// right of the centre.
		float reach = get( "directional_radius" ) - get( "analogue_radius" ) / 2;
		touch( MotionEvent.ACTION_DOWN, get( "directional_x" ) + dx * reach, get( "directional_y" ) + dy * reach );
	}

	void release()
	{
		touch( MotionEvent.ACTION_UP, get( "directional_x" ), get( "directional_y" ) );
	}

	/** Holds the stick until the player stands still, and lets go. */
	void walk( float dx, float dy )
	{
		stick( dx, dy );
		// Stops once the position is unchanged across 400 ms; unlike waitFor there is no deadline
		// here.
		float[] last = { -1, -1 };
		do
		{
			last[0] = x();
			last[1] = y();
			pause( 400 );
		}
		while( last[0] != x() || last[1] != y() );
		release();
	}

	float x()
	{
		return get( "player_x" );
	}

	float y()
	{
		return get( "player_y" );
	}

	Character player()
	{
		return field( "player" );
	}

	float get( String name )
	{
		// The field must hold a float or Float, or the unboxing throws ClassCastException.
		return this.<Float>field( name );
	}

	/** Reads one of the surface's private fields, as a look at the screen would show it. */
	@SuppressWarnings( "unchecked" )
	<T> T field( String name )
	{
		try
		{
			// Only fields declared in GameSurface itself are found; an unknown name fails the test
			// as an AssertionError.
			Field field = GameSurface.class.getDeclaredField( name );
			field.setAccessible( true );
			return (T) field.get( surface );
		}
		catch( ReflectiveOperationException e )
		{
			throw new AssertionError( e );
		}
	}

	/** Sets one of the surface's private fields: only its clocks, which a device's time would move. */
	void set( String name, long value )
	{
		try
		{
			Field field = GameSurface.class.getDeclaredField( name );
			field.setAccessible( true );
			// Needs a field a long widens to: long, float or double.
			field.setLong( surface, value );
		}
		catch( ReflectiveOperationException e )
		{
			throw new AssertionError( e );
		}
	}

	/** Lets the hour until the slums are infested pass, and loads them again. */
	void infest()
	{
		// With time at 60 the infestation is due, as till_infestation is 60 minus time.
		StaticValues.time = 60;
		toTheDocksAndBack();
	}

	/** Walks to the docks and back, which loads the slums again. */
	void toTheDocksAndBack()
	{
		walkUntil( 0.7f, 0.7f, () -> GameSurface.nextmap.equals( "coastal town docks.sur" ) && surface.map_loaded );
		walkUntil( -0.7f, -0.7f, () -> GameSurface.nextmap.equals( GameSurface.FIRST_MAP ) && surface.map_loaded );
	}

	@Override
	public Canvas lockCanvas()
	{
		// A new Screen for each frame, so texts and bitmaps count one frame, while the pixels
		// carry over in the shared bitmap.
		return new Screen( bitmap );
	}

	@Override
	public Canvas lockCanvas( Rect dirty )
	{
		return lockCanvas();
	}

	@Override
	public void unlockCanvasAndPost( Canvas canvas )
	{
		// frame is set before frames grows, so a test that sees the new count also sees this
		// frame.
		frame = (Screen) canvas;
		frames++;
	}

	@Override
	public void addCallback( Callback callback ) {}

	@Override
	public void removeCallback( Callback callback ) {}

	@Override
	public boolean isCreating()
	{
		return false;
	}

	@Override
	public void setType( int type ) {}

	@Override
	public void setFixedSize( int width, int height ) {}

	@Override
	public void setSizeFromLayout() {}

	@Override
	public void setFormat( int format ) {}

	@Override
	public void setKeepScreenOn( boolean screenOn ) {}

	@Override
	public Rect getSurfaceFrame()
	{
		// The size of the bitmap, which the constructor took from the surface view.
		return new Rect( 0, 0, bitmap.getWidth(), bitmap.getHeight() );
	}

	@Override
	public Surface getSurface()
	{
		return null;
	}
}
