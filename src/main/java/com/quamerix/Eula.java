/*
 * Shows the licence dialog until the player accepts it. show reads a flag from private shared
 * preferences and returns at once if it is set. Otherwise it opens a dialog whose buttons either
 * store the flag or close the calling activity.
 */
package com.quamerix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Shows the end user licence agreement until the player accepts it
 */
public class Eula
{
	private static final String PREFERENCES = "eula";
	private static final String ACCEPTED = "eula.accepted";

	public static void show( final Activity activity )
	{
		final SharedPreferences preferences = activity.getSharedPreferences( PREFERENCES, Activity.MODE_PRIVATE );

		// The default of false means a first run, or a cleared preference file, shows the dialog.
		if( preferences.getBoolean( ACCEPTED, false ) )
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder( activity );
		builder.setTitle( R.string.eula_title );
		builder.setMessage( R.string.eula_warning );
		// The dialog cannot be cancelled, so the back key or a tap outside it cannot skip the
		// choice.
		builder.setCancelable( false );
		builder.setPositiveButton( R.string.eula_accept, new DialogInterface.OnClickListener()
		{
			public void onClick( DialogInterface dialog, int which )
			{
				preferences.edit().putBoolean( ACCEPTED, true ).commit();
				dialog.dismiss();
			}
		} );
		builder.setNegativeButton( R.string.eula_refuse, new DialogInterface.OnClickListener()
		{
			public void onClick( DialogInterface dialog, int which )
			{
				dialog.dismiss();
				// The flag stays false after a refusal, so the next call shows the dialog again.
				activity.finish();
			}
		} );
		builder.show();
	}
}
