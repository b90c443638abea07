/*
 * Plays game audio through MediaPlayer instances. Music, ambience and player effects each have a
 * single slot, and general effects share a pool of CHANNELS players. Each play method first checks
 * its StaticValues flag and returns false when that kind of audio is off. It then replaces the
 * player in its slot with a new one and returns true only when create succeeded. purge releases
 * every player and empties every slot.
 */
package com.quamerix;

import android.content.Context;
import android.media.MediaPlayer;

public class Sound
{
    private MediaPlayer music;
    private MediaPlayer ambience;
    private MediaPlayer playersfx;

    /**
     * Sets the pool size, so at most five general effects sound at once. The effects array takes
     * its length from this value when a Sound is built.
     */
    public static int CHANNELS = 5;
    private MediaPlayer[] effects = new MediaPlayer[CHANNELS];

    public Sound()
    {
        System.out.println("CREATING SOUND OBJECT");
    }

    public boolean playPlayerSfx(Context _context, int _res)
    {
        if(StaticValues.effects == false)
            return false;

        // On the first call the slot is empty and the new player starts directly. Later calls
        // release the previous sound, cutting it off, before starting the new one.
        if(playersfx == null)
        {
            playersfx = MediaPlayer.create(_context, _res);
            if(playersfx != null)
            {
                playersfx.start();
                return true;
            }
        }
        if(playersfx != null)
        {
            playersfx.release();
        }
        playersfx = MediaPlayer.create(_context, _res);
        if(playersfx != null)
        {
            playersfx.start();
            return true;
        }

        return false;
    }

    public boolean playMusic(Context _context, int _res)
    {
        if(StaticValues.music == false)
            return false;

        if(music == null)
        {
            music = MediaPlayer.create(_context, _res);
            if(music != null)
            {
                music.setLooping(true);
                music.start();
                return true;
            }
        }
        else
        {
            // Switching tracks stops the previous music by releasing it. Looping keeps the new
            // track playing until the next call or purge.
            music.release();
            music = MediaPlayer.create(_context, _res);
            if(music != null)
            {
                music.setLooping(true);
                music.start();
                return true;
            }
        }
        return false;
    }

    public boolean playAmbience(Context _context, int _res)
    {
        if(StaticValues.ambience == false)
            return false;

        if(ambience == null)
        {
            ambience = MediaPlayer.create(_context, _res);
            if(ambience != null)
            {
                ambience.setLooping(true);
                ambience.start();
                return true;
            }
        }
        else
        {
            ambience.release();
            ambience = MediaPlayer.create(_context, _res);
            if(ambience != null)
            {
                ambience.setLooping(true);
                ambience.start();
                return true;
            }
        }
        return false;
    }

    public boolean playEffect(Context _context, int _res)
    {
        if(StaticValues.effects == false)
            return false;

        // Slots are scanned in order and the first empty or finished one is reused. When all five
        // are still playing, the effect is dropped and false is returned.
        for(int i = 0; i < CHANNELS; ++i)
        {
            if(effects[i] == null)
            {
                effects[i] = MediaPlayer.create(_context, _res);
                if(effects[i] != null)
                {
                    effects[i].start();
                    return true;
                }
            }
            else
            {
                try
                {
                    // isPlaying can throw IllegalStateException for a player in an invalid state,
                    // so such a slot is released and reused as if it had finished.
                    if(effects[i].isPlaying() == false)
                    {
                        effects[i].release();
                        effects[i] = MediaPlayer.create(_context, _res);
                        if(effects[i] != null)
                        {
                            effects[i].start();
                            return true;
                        }
                    }
                }
                catch(IllegalStateException exc)
                {
                    effects[i].release();
                    effects[i] = MediaPlayer.create(_context, _res);
                    if(effects[i] != null)
                    {
                        effects[i].start();
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Releasing and nulling each slot lets the play methods start fresh afterwards, since they
     * treat a null slot as empty.
     */
    public void purge()
    {
        if(music != null)
        {
            music.release();
            music = null;
        }

        if(ambience != null)
        {
            ambience.release();
            ambience = null;
        }

        if(playersfx != null)
        {
            playersfx.release();
            playersfx = null;
        }

        for(int i = 0; i < CHANNELS; ++i)
        {
            if(effects[i] != null)
            {
                effects[i].release();
                effects[i] = null;
            }
        }
    }
}
