package com.quamerix;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Surface View to display the game
 */

public class GameSurface extends SurfaceView implements SurfaceHolder.Callback {

    private static final int MAX_ZOMBIES = 10;

    private float player_x = 6.5f;
    private float player_y = 7.5f;
    private int int_player_x = (int) player_x;
    private int int_player_y = (int) player_y;
    private float last_player_x;
    private float last_player_y;

    private Vibrator vibrator;
    private Random random = new Random();
    private long zombie_spawn_stamp = 0;
    private ArrayList<Character> zombies = new ArrayList<>();

    public static String nextmap = "";
    public static Map map = new Map(0, 0);
    public boolean map_loaded = false;
    private Direction warp_direction;

    private final ExecutorService thread_pool = Executors.newFixedThreadPool(11);

    private Animation[] ground_animations;
    private Animation[] wall_animations;
    private Animation[] object_animations;

    private Paint dead_paint = new Paint();

    private SoundThread soundthread;

    private class RenderThread extends Thread {
        boolean run;

        private void handleMapMovements() {
            for (int i = 0; i < map.getNumberInternalWarps(); i++) {
                InternalWarp tempwarp = map.getInternalWarp(i);
                if (int_player_x == tempwarp.getX1() && int_player_y == tempwarp.getY1()) {
                    player_x = tempwarp.getX2() + 0.5f;
                    last_player_x = player_x;
                    player_y = tempwarp.getY2() + 0.5f;
                    last_player_y = player_y;
                    return;
                } else if (int_player_x == tempwarp.getX2() && int_player_y == tempwarp.getY2()) {
                    player_x = tempwarp.getX1() + 0.5f;
                    last_player_x = player_x;
                    player_y = tempwarp.getY1() + 0.5f;
                    last_player_y = player_y;
                    return;
                }
            }

            for (int i = 0; i < map.getNumberNorthWarps(); i++) {
                ExternalWarp extwarp = map.getNorthWarp(i);
                if (int_player_x == extwarp.getX() && int_player_y == extwarp.getY()) {
                    saveBarricades();
                    saveBloodStains();
                    saveCharacterPositions();
                    nextmap = map.getNorthMap();
                    warp_direction = Direction.N;
                    map_loaded = false;
                    thread_pool.submit(new LoadMapRunnable());
                    return;
                }
            }

            for (int i = 0; i < map.getNumberSouthWarps(); i++) {
                ExternalWarp extwarp = map.getSouthWarp(i);
                if (int_player_x == extwarp.getX() && int_player_y == extwarp.getY()) {
                    saveBarricades();
                    saveBloodStains();
                    saveCharacterPositions();
                    nextmap = map.getSouthMap();
                    warp_direction = Direction.S;
                    map_loaded = false;
                    thread_pool.submit(new LoadMapRunnable());
                    return;
                }
            }

            for (int i = 0; i < map.getNumberWestWarps(); i++) {
                ExternalWarp extwarp = map.getWestWarp(i);
                if (int_player_x == extwarp.getX() && int_player_y == extwarp.getY()) {
                    saveBarricades();
                    saveBloodStains();
                    saveCharacterPositions();
                    nextmap = map.getWestMap();
                    warp_direction = Direction.W;
                    map_loaded = false;
                    thread_pool.submit(new LoadMapRunnable());
                    return;
                }
            }

            for (int i = 0; i < map.getNumberEastWarps(); i++) {
                ExternalWarp extwarp = map.getEastWarp(i);
                if (int_player_x == extwarp.getX() && int_player_y == extwarp.getY()) {
                    saveBarricades();
                    saveBloodStains();
                    saveCharacterPositions();
                    nextmap = map.getEastMap();
                    warp_direction = Direction.E;
                    map_loaded = false;
                    thread_pool.submit(new LoadMapRunnable());
                    return;
                }
            }
        }

        private void spawnZombies() {
            if (zombies.size() < MAX_ZOMBIES) {
                if (System.currentTimeMillis() >= zombie_spawn_stamp + 1000) {
                    zombie_spawn_stamp = System.currentTimeMillis();
                    ExternalSpawn spawn = null;
                    int rand_int = random.nextInt(4);
                    switch (rand_int) {
                        case 0:
                            spawn = map.getNorthSpawn();
                            break;

                        case 1:
                            spawn = map.getSouthSpawn();
                            break;

                        case 2:
                            spawn = map.getWestSpawn();
                            break;

                        case 3:
                            spawn = map.getEastSpawn();
                            break;
                    }

                    if (spawn != null && (int_player_x != spawn.getX() || int_player_y != spawn.getY())) {
                        // Don't spawn on top of an existing zombie
                        for (int i = 0; i < zombies.size(); i++) {
                            Character zombie = zombies.get(i);
                            int zombie_x = (int) zombie.getX();
                            int zombie_y = (int) zombie.getY();
                            if (zombie_x == spawn.getX() && zombie_y == spawn.getY()) {
                                return;
                            }
                        }

                        Character zombie = new Character("zombie");
                        zombie.zombify();
                        zombie.setX(spawn.getX() + 0.5f);
                        zombie.setY(spawn.getY() + 0.5f);
                        zombies.add(zombie);
                    }
                }
            }
        }

        private void handleAi() {
            List<Callable<Object>> tasks = new ArrayList<>();

            // NPCs are processed in batches of ten per task
            int npcs = map.getNumberCharacters();
            if (npcs > 0) {
                tasks.add(Executors.callable(new NpcAiRunnable(0, 9)));
            }

            if (npcs > 9) {
                tasks.add(Executors.callable(new NpcAiRunnable(10, 19)));
            }

            if (npcs > 19) {
                tasks.add(Executors.callable(new NpcAiRunnable(20, 29)));
            }

            if (npcs > 29) {
                tasks.add(Executors.callable(new NpcAiRunnable(30, 39)));
            }

            if (npcs > 39) {
                tasks.add(Executors.callable(new NpcAiRunnable(40, 49)));
            }

            if (zombies.size() > 0) {
                tasks.add(Executors.callable(new ZombieAiRunnable(0, 9)));
            }

            try {
                thread_pool.invokeAll(tasks);
            } catch (InterruptedException e) {
                Toast note = Toast.makeText(GameSurface.this.getContext(), "Ai Threads failed",
                        1000);
                note.show();
                e.printStackTrace();
            }
        }

        private void removeChaff() {
            for (int i = zombies.size() - 1; i >= 0; i--) {
                Character zombie = zombies.get(i);
                if (zombie.getHealth() <= 0) {
                    int zombie_x = (int) zombie.getX();
                    int zombie_y = (int) zombie.getY();
                    zombies.remove(i);
                    Tile tile = map.getTile(zombie_x, zombie_y);
                    if (tile != null) {
                        tile.setBody(true);
                        map.setTile(tile, zombie_x, zombie_y);
                    }
                }
            }

            for (int i = map.getNumberCharacters() - 1; i >= 0; i--) {
                Character npc = map.getCharacter(i);
                if (npc.getHealth() <= 0) {
                    int npc_x = (int) npc.getX();
                    int npc_y = (int) npc.getY();
                    if (npc.isInfected() && zombies.size() < MAX_ZOMBIES - 1) {
                        npc.zombify();
                        npc.setHealth(100);
                        zombies.add(npc);
                    } else {
                        Tile tile = map.getTile(npc_x, npc_y);
                        if (tile != null) {
                            tile.setBody(true);
                            map.setTile(tile, npc_x, npc_y);
                        }
                    }
                    soundthread.playEffect(R.raw.die);
                    StaticValues.killCharacter(nextmap, npc.getName());
                    map.removeCharacter(i);
                }
            }
        }

        private void vibrate() {
            if (StaticValues.vibrate) {
                vibrator.vibrate(100);
            }
        }

        public void terminate() {
            run = false;
        }

        private void refreshAnimations() {
            if (ground_animations != null) {
                for (int i = 0; i < ground_animations.length; i++) {
                    ground_animations[i].advanceAnimation();
                }
            }

            if (wall_animations != null) {
                for (int i = 0; i < wall_animations.length; i++) {
                    wall_animations[i].advanceAnimation();
                }
            }

            if (object_animations != null) {
                for (int i = 0; i < object_animations.length; i++) {
                    object_animations[i].advanceAnimation();
                }
            }
        }

        private void drawDeadScreen(Canvas canvas) {
            canvas.drawText("You Survived " + StaticValues.time + " minutes",
                    GameView.METRICS.widthPixels / 2,
                    GameView.METRICS.heightPixels / 2, dead_paint);
        }
    }
}
