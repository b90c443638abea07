/*
 * Button drawn in the StaticValues.FONT asset font whose text turns yellow while it is pressed.
 * Each constructor saves the text colour the superclass set up, including one from XML attributes,
 * as the colour to restore; setResetColor replaces that colour. onTouchEvent recolours the text,
 * then passes the event on to Button so clicks still fire.
 */
package com.quamerix;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class MenuButton extends Button
{
	private int color = Color.BLACK;

    public MenuButton( Context context )
    {
        super( context );
		color = this.getCurrentTextColor();
        init( context );
    }

    public MenuButton( Context context, AttributeSet attrs )
    {
        super( context, attrs );
		color = this.getCurrentTextColor();
        init( context );
    }

    public MenuButton( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );		
		color = this.getCurrentTextColor();
        init(context);
    }
    
    private void init( Context context )
    {
    	this.setTypeface( Typeface.createFromAsset( context.getAssets(), StaticValues.FONT ) );
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {     	
    	if( event.getAction() == MotionEvent.ACTION_DOWN )
    	{
    		this.setTextColor( Color.YELLOW );
    	}
    	else if( event.getAction() != MotionEvent.ACTION_MOVE )
    	{
    		// Move events keep the pressed colour; every other action except down, such as up or
    		// cancel, restores the saved colour.
    		this.setTextColor( color );
    	}
    	
    	return super.onTouchEvent( event );
    }
    
    /**
     * This changes only the colour to restore; the visible colour changes at the next release.
     */
    public void setResetColor( int _color )
    {
    	color = _color;
    }
}
