/*
 * A TextView that draws its text in the font at the asset path StaticValues.FONT; each of the
 * three constructors calls init after the matching super constructor.
 */
package com.quamerix;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MenuText extends TextView
{
    public MenuText( Context context )
    {
        super( context );
        init( context );
    }

    public MenuText( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        init( context );
    }

    public MenuText( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
        init( context );
    }

    private void init( Context context )
    {
    	// This creates a new Typeface from the assets for every instance.
    	this.setTypeface( Typeface.createFromAsset( context.getAssets(), StaticValues.FONT ) );
    }
}
