/*
 * Drives the main menu and the screens it leads to under Robolectric, and supplies the launch,
 * follow, click and text helpers that the game tests use to reach the game. launch() builds the
 * menu and can accept the EULA. follow() takes the intent the last activity started, checks which
 * class it names, and sets up that activity, so the tests move from screen to screen by hand.
 */
package com.quamerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The main menu as a player meets it: EULA, new game, tutorial, settings and load game. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest
{
	/**
	 * Builds the main menu and clicks Accept only if accept is set and the EULA is showing; after
	 * a first acceptance no new dialog appears, and the latest one is no longer showing.
	 */
	static ActivityController<QuameRix> launch( boolean accept )
	{
		ActivityController<QuameRix> menu = Robolectric.buildActivity( QuameRix.class ).setup();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		if( accept && eula != null && eula.isShowing() )
			eula.getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
		// Runs the work the click posted, so the menu is settled when this returns.
		ShadowLooper.idleMainLooper();
		return menu;
	}

	/** Follows the intent that from started, as Android would, and checks where it leads. */
	static <T extends Activity> ActivityController<T> follow( Activity from, Class<T> to )
	{
		// getNextStartedActivity hands out each started intent once; if none was started, the
		// intent is null and the next line throws.
		Intent intent = shadowOf( from ).getNextStartedActivity();
		assertEquals( to.getName(), intent.getComponent().getClassName() );
		return Robolectric.buildActivity( to, intent ).setup();
	}

	static void click( Activity activity, int id )
	{
		// performClick runs the view's listener at once, on this thread.
		activity.findViewById( id ).performClick();
	}

	static String text( Activity activity, int id )
	{
		return ( (TextView) activity.findViewById( id ) ).getText().toString();
	}

	@Test
	public void eulaShowsOnFirstStartOnlyAndAcceptLeavesTheMenu()
	{
		// Leaves the EULA open so the test can check it itself.
		ActivityController<QuameRix> first = launch( false );
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue( eula.isShowing() );
		assertEquals( "End User Licence Agreement", shadowOf( eula ).getTitle() );
		eula.getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse( eula.isShowing() );
		assertFalse( first.get().isFinishing() );
		assertEquals( "QuameRix", text( first.get(), R.id.title ) );
		assertEquals( "New Game", text( first.get(), R.id.new_game_button ) );
		assertEquals( "Load Game", text( first.get(), R.id.load_game_button ) );
		assertEquals( "Settings", text( first.get(), R.id.settings_button ) );
		first.pause().stop().destroy();

		launch( false );
		// The latest dialog is still the first one, so the second launch showed no EULA: the
		// acceptance was kept.
		assertTrue( ShadowAlertDialog.getLatestAlertDialog() == eula );
	}

	@Test
	public void refusingTheEulaClosesTheApp()
	{
		ActivityController<QuameRix> menu = launch( false );
		ShadowAlertDialog.getLatestAlertDialog().getButton( DialogInterface.BUTTON_NEGATIVE ).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue( menu.get().isFinishing() );
		// The refused EULA is asked again on the next launch.
		launch( false );
		assertTrue( ShadowAlertDialog.getLatestAlertDialog().isShowing() );
	}

	@Test
	public void newGameAsksForTheTutorial()
	{
		QuameRix menu = launch( true ).get();
		click( menu, R.id.new_game_button );
		TutorialDialogue question = follow( menu, TutorialDialogue.class ).get();
		click( question, R.id.tutorial_yes );
		// follow() takes the slides' intent, so the intent checked after No is the one that No
		// starts.
		follow( question, TutorialSlides.class );
		click( question, R.id.tutorial_no );
		Intent game = shadowOf( question ).getNextStartedActivity();
		assertEquals( GameView.class.getName(), game.getComponent().getClassName() );
		assertTrue( game.getExtras().getBoolean( "NEW_GAME" ) );
	}

	@Test
	public void tutorialSlidesShowEachTopicAndDoneStartsANewGame()
	{
		QuameRix menu = launch( true ).get();
		click( menu, R.id.new_game_button );
		TutorialDialogue question = follow( menu, TutorialDialogue.class ).get();
		click( question, R.id.tutorial_yes );
		TutorialSlides slides = follow( question, TutorialSlides.class ).get();

		// Each row holds a topic button, its title string and its image; words[i] is a phrase that
		// topic i's text must contain.
		int[][] topics = {
				{ R.id.hud_button, R.string.hud_button, R.drawable.hud },
				{ R.id.control_button, R.string.control_button, R.drawable.controls },
				{ R.id.menus_button, R.string.menus_button, R.drawable.menus },
				{ R.id.gameplay_button, R.string.gameplay_button, R.drawable.gameplay } };
		String[] words = { "bars on the left", "analogue nub", "'Settings' button", "goal of the game" };
		for( int i = 0; i < topics.length; i++ )
		{
			click( slides, topics[i][0] );
			assertEquals( slides.getString( topics[i][1] ), text( slides, R.id.topic_title ) );
			ImageView image = (ImageView) slides.findViewById( R.id.topic_image );
			assertEquals( topics[i][2], shadowOf( image.getDrawable() ).getCreatedFromResId() );
			assertTrue( text( slides, R.id.topic_text ).contains( words[i] ) );
		}

		click( slides, R.id.done_button );
		Intent game = shadowOf( slides ).getNextStartedActivity();
		assertEquals( GameView.class.getName(), game.getComponent().getClassName() );
		assertTrue( game.getExtras().getBoolean( "NEW_GAME" ) );
	}

	@Test
	public void settingsTogglesAreSavedWhenTheMenuClosesAndReadAtTheNextLaunch()
	{
		ActivityController<QuameRix> menu = launch( true );
		click( menu.get(), R.id.settings_button );
		SettingsMenu settings = follow( menu.get(), SettingsMenu.class ).get();
		click( settings, R.id.music_toggle );
		click( settings, R.id.effects_toggle );
		click( settings, R.id.ambience_toggle );
		click( settings, R.id.vibrate_toggle );
		// One click on each toggle switches all four off.
		assertFalse( StaticValues.music || StaticValues.effects || StaticValues.ambience || StaticValues.vibrate );
		click( settings, R.id.vibrate_toggle );
		assertTrue( StaticValues.vibrate );
		menu.pause().stop().destroy();

		// Sets each flag to the opposite of what was saved, so the next launch can only show the
		// saved values if it reads them from storage.
		StaticValues.music = true;
		StaticValues.effects = true;
		StaticValues.ambience = true;
		StaticValues.vibrate = false;
		launch( true );
		assertFalse( StaticValues.music || StaticValues.effects || StaticValues.ambience );
		assertTrue( StaticValues.vibrate );
	}

	@Test
	public void loadGameWithNoSaveWarnsAndStaysOnTheMenu()
	{
		QuameRix menu = launch( true ).get();
		click( menu, R.id.load_game_button );
		// With no save, Load Game shows the save warning as a toast, starts nothing, and keeps the
		// menu buttons visible.
		assertEquals( menu.getString( R.string.save_warning ), ShadowToast.getTextOfLatestToast() );
		assertNull( shadowOf( menu ).getNextStartedActivity() );
		assertEquals( View.VISIBLE, menu.findViewById( R.id.menubuttons ).getVisibility() );
	}
}
