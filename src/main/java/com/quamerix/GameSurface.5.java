package com.quamerix;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameSurface extends SurfaceView implements SurfaceHolder.Callback {

    //Cached lookup table for switching on Direction
    private static int[] $SWITCH_TABLE$com$quamerix$Direction;

    //Declare Android specific objects
    private SoundThread soundthread;

    //Declare shared fields
    public static Query query = new Query();
    public static Map map = new Map(0, 0);
    private Random random = new Random();
    private final ExecutorService thread_pool = Executors.newFixedThreadPool(11);

    //Declare lists
    private ArrayList<Character> zombies = new ArrayList<Character>();

    //Declare player fields
    private float player_x = 6.5f;
    private float player_y = 7.5f;
    private int int_player_x = (int) player_x;
    private int int_player_y = (int) player_y;
    private Character player = new Character("PLAYER");
    private int range = 0;
    private int damage = 0;
    private Direction player_direction = Direction.N;

    //Declare animation fields
    private float last_player_x;
    private float last_player_y;

    //Declare touch control fields
    private boolean fire = false;
    private boolean use_item = false;
    private boolean talk = false;

    //Declare drawming fields
    private String health = "";
    private String hunger = "";

    //Declare directional control fields
    private float directional_x = 0;
    private float directional_y = 0;
    private float directional_radius = 0;

    //Declare analogue control fields
    private float analogue_x = 0;
    private float analogue_y = 0;
    private float analogue_radius = 0;

    private class RenderThread extends Thread {

        private void handleButtons() {

            Weapon weapon = StaticValues.weapons.get(StaticValues.current_weapon);
            Bullet bullet = StaticValues.bullets.get(StaticValues.current_bullets);
            Item item = StaticValues.items.get(StaticValues.current_item);

            //If player runs out of weapon then switch to hands
            if(StaticValues.current_weapon != 0 &&  weapon.getQuantity() == 0) {
                StaticValues.current_weapon = 0;
            }

            //If player runs out of item then switch to the default item
            if(StaticValues.current_item != 0 &&  item.getQuantity() == 0) {
                StaticValues.current_item = 0;
            }

            //Work out range and damage of the current weapon and bullets
            if (StaticValues.current_weapon == 0) {
                range = weapon.getRange();
                damage = weapon.getDamage();
            } else {
                if (StaticValues.current_bullets != 0 && bullet.getQuantity() > 0) {
                    range = weapon.getRange() + bullet.getRange();
                    damage = weapon.getDamage() + bullet.getDamage();
                } else {
                    range = 0;
                    damage = 0;
                }
            }

            if (use_item) {
                use_item = false;
                vibrate();

                switch (item.getType()) {
                    //HEALTH ITEM
                    case 1:
                        StaticValues.health += item.getValue();
                        //If health is over 100 then bring it to 100
                        if(StaticValues.health > 100) {
                            StaticValues.health = 100;
                        }
                        item.setQuantity(item.getQuantity() - 1);
                        soundthread.playEffect(R.raw.health_application);
                        break;

                    //HUNGER ITEM
                    case 2:
                        StaticValues.hunger += item.getValue();
                        //If hunger is over 100 then bring it to 100
                        if(StaticValues.hunger > 100) {
                            StaticValues.hunger = 100;
                        }
                        item.setQuantity(item.getQuantity() - 1);
                        soundthread.playEffect(R.raw.eating);
                        break;

                    //BARRICADE ITEM
                    case 3:
                        switch ($SWITCH_TABLE$com$quamerix$Direction()[player_direction.ordinal()]) {
                            case 1:
                            case 5:
                                Tile tile = map.getTile(int_player_x, int_player_y);
                                if(tile != null) {
                                    Wall wall = tile.getTopWall();
                                    if(wall != null) {
                                        if(query.isDoor(wall.getType() - 1)) {
                                            if(wall.getHealth() < 100) {
                                                soundthread.playEffect(R.raw.hammering);
                                                int new_health = wall.getHealth() + item.getValue();
                                                if(new_health > 100) new_health = 100;
                                                wall.setBarricade(true, new_health);
                                                tile.setTopWall(wall);
                                                map.setTile(tile, int_player_x, int_player_y);
                                                item.setQuantity(item.getQuantity() - 1);
                                            }
                                        }
                                    }
                                }
                                break;

                            case 2:
                            case 8:
                                if(int_player_y + 1 < map.getHeight()) {
                                    tile = map.getTile(int_player_x, int_player_y + 1);
                                    if(tile != null) {
                                        Wall wall = tile.getTopWall();
                                        if(wall != null) {
                                            if(query.isDoor(wall.getType() - 1)) {
                                                if(wall.getHealth() < 100) {
                                                    soundthread.playEffect(R.raw.hammering);
                                                    int new_health = wall.getHealth() + item.getValue();
                                                    if(new_health > 100) new_health = 100;
                                                    wall.setBarricade(true, new_health);
                                                    tile.setTopWall(wall);
                                                    map.setTile(tile, int_player_x, int_player_y + 1);
                                                    item.setQuantity(item.getQuantity() - 1);
                                                }
                                            }
                                        }
                                    }
                                }
                                break;

                            case 3:
                            case 7:
                                tile = map.getTile(int_player_x, int_player_y);
                                if(tile != null) {
                                    Wall wall = tile.getLeftWall();
                                    if(wall != null) {
                                        if (query.isDoor(wall.getType() - 1)) {
                                            if (wall.getHealth() < 100) {
                                                soundthread.playEffect(R.raw.hammering);
                                                int new_health = wall.getHealth() + item.getValue();
                                                if(new_health > 100) new_health = 100;
                                                wall.setBarricade(true, new_health);
                                                tile.setLeftWall(wall);
                                                map.setTile(tile, int_player_x, int_player_y);
                                                item.setQuantity(item.getQuantity() - 1);
                                            }
                                        }
                                    }
                                }
                                break;

                            case 4:
                            case 6:
                                if(int_player_x + 1 < map.getWidth()) {
                                    tile = map.getTile(int_player_x + 1, int_player_y);
                                    if(tile != null) {
                                        Wall wall = tile.getLeftWall();
                                        if(wall != null) {
                                            if(query.isDoor(wall.getType() - 1)) {
                                                if(wall.getHealth() < 100) {
                                                    soundthread.playEffect(R.raw.hammering);
                                                    int new_health = wall.getHealth() + item.getValue();
                                                    if(new_health > 100) new_health = 100;
                                                    wall.setBarricade(true, new_health);
                                                    tile.setLeftWall(wall);
                                                    map.setTile(tile, int_player_x + 1, int_player_y);
                                                    item.setQuantity(item.getQuantity() - 1);
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                        }
                        break;
                }

                //If player runs out of item then switch to the default item
                if(item.getQuantity() <= 0) {
                    StaticValues.current_item = 0;
                }
            }

            //Talk to a nearby character
            if (talk) {
                talk = false;
                vibrate();

                for (int i = 0; i < map.getNumberCharacters(); i++) {
                    Character character = map.getCharacter(i);

                    //Calculate distance
                    double distance;
                    distance = Math.pow(player_x - character.getX(), 2) + Math.pow(player_y - character.getY(), 2);
                    distance = Math.sqrt(distance);

                    //Distance is under 1.5 tiles
                    if(distance < 1.5) {
                        StaticValues.current_character = character;
                        StaticValues.current_character_index = i;

                        //Record analogue position
                        analogue_x = directional_x;
                        analogue_y = directional_y;

                        Intent dialogueintent = new Intent(getContext(), DialogueMenu.class);
                        getContext().startActivity(dialogueintent);
                        break;
                    }
                }
            }

            if (fire) {
                player.setShooting(true);
                player.setTimeStamp(System.currentTimeMillis());

                fire = false;
                vibrate();

                //Implement shotgun damage
                if (StaticValues.current_weapon == 0 || StaticValues.current_bullets == 0 || bullet.getQuantity() <= 0) {
                    if (StaticValues.current_weapon == 0) {
                        switch(random.nextInt(3)) {
                            //Punch 1
                            case 0:
                                soundthread.playPlayerSfx(R.raw.punch1);
                                break;

                            case 1:
                                soundthread.playPlayerSfx(R.raw.punch2);
                                break;

                            case 2:
                                soundthread.playPlayerSfx(R.raw.punch3);
                                break;
                        }
                    }else {
                        //Dry fire sound effect, no attack
                        soundthread.playPlayerSfx(R.raw.click);
                        return;
                    }

                } else {
                    //Subtract one bullet
                    bullet.setQuantity(bullet.getQuantity() - 1);
                    //Shotgun blast sound effect
                    soundthread.playPlayerSfx(R.raw.shotgun);
                }

                //Create new thread to handle zombies
                ArrayList<Callable<Object>> thread_callables = new ArrayList<Callable<Object>>();
                if(zombies.size() > 0)
                    thread_callables.add(Executors.callable(new PlayerAttackRunnable(0, 9)));
                if(zombies.size() > 9)
                    thread_callables.add(Executors.callable(new PlayerAttackRunnable(10, 19)));
                if(zombies.size() > 19)
                    thread_callables.add(Executors.callable(new PlayerAttackRunnable(20, 29)));
                if(zombies.size() > 29)
                    thread_callables.add(Executors.callable(new PlayerAttackRunnable(30, 39)));
                if(zombies.size() > 39)
                    thread_callables.add(Executors.callable(new PlayerAttackRunnable(40, 49)));
                //Start threads
                try {
                    thread_pool.invokeAll(thread_callables);
                } catch (InterruptedException e) {
                    Toast note = Toast.makeText(getContext(), "Attack Thread failed", 1000);
                    note.show();
                    e.printStackTrace();
                }

            }
        }

        private void handleDirectional() {
            //Calculate analogue direction and speed
            //If less than 0.1 then no movement
            //If more than 0.1 then walk, if more than 0.8 then run
            float x = analogue_x - directional_x;
            float y = analogue_y - directional_y;

            x = x / (directional_radius - (analogue_radius / 2));
            y = y / (directional_radius - (analogue_radius / 2));

            double degrees = Double.NaN;
            if(x > 0 && y < 0) {
                degrees = Math.atan(Math.abs(x) / Math.abs(y)) * (180 / Math.PI);
            } else if(x > 0 && y > 0) {
                degrees = Math.atan(Math.abs(y) / Math.abs(x)) * (180 / Math.PI) + 90;
            } else if(x < 0 && y > 0) {
                degrees = Math.atan(Math.abs(x) / Math.abs(y)) * (180 / Math.PI) + 180;
            } else if(x < 0 && y < 0) {
                degrees = Math.atan(Math.abs(y) / Math.abs(x)) * (180 / Math.PI) + 270;
            }

            //Convert angle to direction
            if(degrees >= 337.5 || degrees < 22.5) {
                player_direction = Direction.NW;
            }
            if(degrees >= 22.5 && degrees < 67.5) {
                player_direction = Direction.N;
            }
            if(degrees >= 67.5 && degrees < 112.5) {
                player_direction = Direction.NE;
            }
            if(degrees >= 112.5 && degrees < 157.5) {
                player_direction = Direction.E;
            }
            if(degrees >= 157.5 && degrees < 202.5) {
                player_direction = Direction.SE;
            }
            if(degrees >= 202.5 && degrees < 247.5) {
                player_direction = Direction.S;
            }
            if(degrees >= 247.5 && degrees < 292.5) {
                player_direction = Direction.SW;
            }
            if(degrees >= 292.5 && degrees < 337.5) {
                player_direction = Direction.W;
            }

            //Convert distance to speed
            double distance;
            distance = Math.pow(x, 2) + Math.pow(y, 2);
            distance = Math.sqrt(distance);
            if(distance < 0.1f) {
                player.setWalking(false);
                player.setRunning(false);
                //Too small so no move
            } else if(distance >= 0.1f && distance < 0.8f) {
                //Walking
                if(!player.isWalking()) player.setWalking(true);
                player.setRunning(false);
            } else if(distance >= 0.8f) {
                //Running
                if(!player.isRunning()) player.setRunning(true);
                player.setWalking(false);
            }

            //Update direction
            player.setDirection(player_direction);

            //Transform angle
            double x1 = x * Math.cos(-(Math.PI / 4)) - y * Math.sin(-(Math.PI / 4));
            double y1 = y * Math.cos(-(Math.PI / 4)) + x * Math.sin(-(Math.PI / 4));

            //Calculate speed
            x1 = x1 / 7.5;
            y1 = y1 / 7.5;

            //Save current location
            last_player_x = player_x;
            last_player_y = player_y;

            //Move player
            player_x += x1;
            player_y += y1;

            //Check collision
            if (isColliding(player_x, player_y, last_player_x, last_player_y, false, false, -1)) {
                //Check x movement
                if (!isColliding(player_x, last_player_y, last_player_x, last_player_y, false, false, -1)) {
                    player_y = last_player_y;
                    int_player_x = (int) player_x;
                    int_player_y = (int) player_y;
                    handleMapMovements();
                } else {
                    if (!isColliding(last_player_x, player_y, last_player_x, last_player_y, false, false, -1)) {
                        //Check y movement
                        player_x = last_player_x;
                        int_player_x = (int) player_x;
                        int_player_y = (int) player_y;
                        handleMapMovements();
                    } else {
                        player_x = last_player_x;
                        player_y = last_player_y;
                    }
                }
            } else {
                int_player_x = (int) player_x;
                int_player_y = (int) player_y;
                handleMapMovements();
            }
        }
    }

}
