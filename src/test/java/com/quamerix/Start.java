/*
 * Runs as a plain program: main runs this class's single test through JUnitCore, prints each
 * failure's trace and exits with 0 on success or 1 otherwise. The test resolves the package's
 * launcher intent, starts that activity under Robolectric, accepts the alert dialog if one is
 * showing and prints the visible text of the screen.
 */
package com.quamerix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * README's start command. Robolectric stands in for the device: this launches the app's
 * launcher activity as the device's launcher would and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	public static void main( String[] args )
	{
		Result result = JUnitCore.runClasses( Start.class );
		for( Failure failure : result.getFailures() )
			System.out.println( failure.getTrace() );
		// The exit status carries the outcome, so a calling script can check whether the app
		// started.
		System.exit( result.wasSuccessful() ? 0 : 1 );
	}

	@Test
	public void launch() throws Exception
	{
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage( "com.quamerix" );
		// The activity class is taken from the launcher intent, so whichever activity the manifest
		// marks as the launcher is the one started.
		Class<?> activity = Class.forName( launcher.getComponent().getClassName() );
		View screen = Robolectric.buildActivity( activity.asSubclass( android.app.Activity.class ), launcher ).setup().get().getWindow().getDecorView();

		// If a dialog is up, its title, message and both buttons are printed and the positive
		// button is pressed before the screen is read.
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		if( eula != null && eula.isShowing() )
		{
			System.out.println( "[dialog] " + org.robolectric.Shadows.shadowOf( eula ).getTitle() );
			System.out.println( "[dialog] " + org.robolectric.Shadows.shadowOf( eula ).getMessage() );
			System.out.println( "[dialog] buttons: " + eula.getButton( DialogInterface.BUTTON_POSITIVE ).getText() + " | " + eula.getButton( DialogInterface.BUTTON_NEGATIVE ).getText() );
			System.out.println( "(pressing " + eula.getButton( DialogInterface.BUTTON_POSITIVE ).getText() + ")" );
			eula.getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
		}
		print( screen );
	}

	/**
	 * Walks the view tree depth first. A view that is not VISIBLE is skipped together with all its
	 * children, and every visible TextView prints its class name and text.
	 */
	private static void print( View view )
	{
		if( view.getVisibility() != View.VISIBLE )
			return;
		if( view instanceof TextView )
			System.out.println( "[" + view.getClass().getSimpleName() + "] " + ( (TextView) view ).getText() );
		if( view instanceof ViewGroup )
			for( int i = 0; i < ( (ViewGroup) view ).getChildCount(); i++ )
				print( ( (ViewGroup) view ).getChildAt( i ) );
	}
}
