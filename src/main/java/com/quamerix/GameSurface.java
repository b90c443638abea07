package com.quamerix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameSurface extends SurfaceView implements SurfaceHolder.Callback {
    public static final int CANVAS_REFRESH_DELAY = 50;
    public static final int LOADING_COOLDOWN = 200;
    public static final int BUTTON_COOLDOWN = 500;
    public static final long TILE_DELAY = 200L;
    public static final long TOUCH_DELAY = 20L;
    public static final long LISTENER_DELAY = 33L;
    public static final long FRAME_DELAY = 200L;
    public static final long NEEDS_DELAY = 2500L;
    public static final long HIT_DELAY = 300L;
    public static final long PICKUP_DELAY = 1000L;
    public static final long ZOMBIE_SPAWN_DELAY = 1000L;
    public static final long FOG_DELAY = 300L;
    public static final long INFESTATION_DELAY = 60000L;
    public static final int TILE_ANIMATION_FRAMES = 4;
    public static final int CHARACTER_ANIMATION_FRAMES = 4;
    public static final int VIBRATION_DURATION = 100;
    public static final int THREADS = 11;
    public static final int SCREENS = 1;
    public static final int MAX_BULLET_QUANTITY = 10;
    public static final int MAX_FOUND_CREDITS = 100;
    public static final int MAX_ITEM_QUANTITY = 2;
    public static final int MAX_CHARACTERS = 50;
    public static final int MAX_ZOMBIES = 10;
    public static final int OBJECT_FULL_ALPHA = 255;
    public static final int OBJECT_FADE_ALPHA = 150;
    public static final int GROUND_FADE_ALPHA = 220;
    public static final int TILE_BUFFER = 7;
    public static final float TORSO_OFFSET = 0.75f;
    public static final float HEAD_OFFSET = 0.8f;
    public static final float DIRECTIONAL_ERROR = (float) 1.3;
    public static final double RUN_POINT = 0.8f;
    public static final double WALK_POINT = 0.1f;
    public static final String FIRST_MAP = "coastal town slums.sur";
    public static Query query = new Query();
    public static String nextmap = "";
    public static Map map = new Map(0,0);

    private Bitmap[] bloodgroundtiles;
    private Bitmap body;
    private Typeface font;
    private Bitmap[] graybloodgroundtiles;
    private Bitmap[] graygroundtiles;
    private Bitmap grayleftbarricade;
    private Bitmap[] grayobjecttiles;
    private Bitmap graytopbarricade;
    private Bitmap[] graywalltiles;
    private Bitmap[] greenbloodgroundtiles;
    private Bitmap[] greengroundtiles;
    private Animation[] ground_animations;
    private Bitmap[] groundtiles;
    private Bitmap[] headtiles;
    private float last_player_x;
    private float last_player_y;
    private Bitmap leftbarricade;
    private Bitmap[] legtiles;
    private Animation[] object_animations;
    private Bitmap[] objecttiles;
    private Bitmap overlay;
    private RenderThread renderthread;
    private SoundThread soundthread;
    private Bitmap topbarricade;
    private Bitmap[] torsotiles;
    private Vibrator vibrator;
    private Animation[] wall_animations;
    private Bitmap[] walltiles;
    private Direction warp_direction;
    private String[][] warpath;

    // Various timestamps.
    private long use_time_stamp = 0L;
    private long talk_time_stamp = 0L;
    private long fire_time_stamp = 0L;
    private Random random = new Random();
    private long character_time_stamp = 0L;
    private long tile_time_stamp = 0L;
    private long needs_time_stamp = 0L;
    private long pickup_time_stamp = 0L;
    private long zombie_spawn_stamp = 0L;
    private long infestation_time_stamp = 0L;
    private long till_infestation = 0L;
    private AnimationClock character_clock = new AnimationClock(CHARACTER_ANIMATION_FRAMES);
    private Matrix matrix = new Matrix();
    private final ExecutorService thread_pool = Executors.newFixedThreadPool(THREADS);
    private ArrayList<Character> zombies = new ArrayList<Character>();
    public boolean resources_loaded = false;
    public boolean map_loaded = false;
    private boolean characters_armed = true;
    private boolean initial_loading = false;
    private float offset_x = 0.0f;
    private float offset_y = 0.0f;
    private float player_x = 6.5f;
    private float player_y = 7.5f;
    private int int_player_x = (int) player_x;
    private int int_player_y = (int) player_y;
    private Character player = new Character("PLAYER");
    private int range = 0;
    private int damage = 0;
    private Direction player_direction = Direction.N;
    private boolean fire = false;
    private boolean use_item = false;
    private boolean talk = false;
    private boolean pickup = false;
    public boolean alive = true;
    private String cash = "";
    private String health = "";
    private String hunger = "";
    private String item = "";
    private String weapon = "";
    private String ammo = "";
    private String loading = "";
    private String pickup_text = "";
    private String infestation = "";
    private String minutes = "";
    private float ground_width = 0.0f;
    private float ground_height = 0.0f;
    private float object_width = 0.0f;
    private float object_height = 0.0f;
    private float wall_width = 0.0f;
    private float wall_height = 0.0f;
    private float head_width = 0.0f;
    private float head_height = 0.0f;
    private float torso_width = 0.0f;
    private float torso_height = 0.0f;
    private float legs_width = 0.0f;
    private float legs_height = 0.0f;
    private float barricade_status_bar_width = 0.0f;
    private float barricade_status_bar_height = 0.0f;
    private float health_bar_width = 0.0f;
    private float health_bar_height = 0.0f;
    private float status_bar_height = 0.0f;
    private float status_bar_x = 0.0f;
    private float status_bar_y = 0.0f;
    private float status_bar_width = 0.0f;
    private float body_width = 0.0f;
    private float body_height = 0.0f;
    private int tiles_across = 0;
    private int tiles_down = 0;
    private float start_x = 0.0f;
    private float start_y = 0.0f;
    private int horizontal_buffer_tiles = 0;
    private float directional_x = 0.0f;
    private float directional_y = 0.0f;
    private float directional_radius = 0.0f;
    private float thumb_radius = 0.0f;
    private float analogue_x = 0.0f;
    private float analogue_y = 0.0f;
    private float analogue_radius = 0.0f;
    private float buttons_x = 0.0f;
    private float buttons_y = 0.0f;
    private float buttons_height = 0.0f;
    private float buttons_width = 0.0f;
    private FogOfWar playerfog = new FogOfWar();
    private FogOfWar[] npcfog = new FogOfWar[MAX_CHARACTERS];
    private FogOfWar[] zombiefog = new FogOfWar[MAX_ZOMBIES];
    private Bitmap[] loading_screen = new Bitmap[SCREENS];
    private long loading_time_stamp = 0L;
    private int current_loading_screen = 0;
    private Paint paint = new Paint();
    private Paint dead_paint = new Paint();
    private Paint green_paint = new Paint();
    private Paint red_paint = new Paint();
    private Paint health_paint = new Paint();
    private Paint hunger_paint = new Paint();
    private Paint warning_paint = new Paint();
    private Paint label_paint = new Paint();
    private Paint selection_paint = new Paint();
    private Paint pickup_paint = new Paint();
    private Paint directional_paint = new Paint();
    private Paint nub_paint = new Paint();
    private Paint button_paint = new Paint();
    private Paint line_paint = new Paint();
    private Paint button_text_paint = new Paint();
    private float barricade_bar_x1 = 0.0f;
    private float barricade_bar_x2 = 0.0f;
    private float barricade_bar2_x1 = 0.0f;
    private float barricade_bar2_x2 = 0.0f;
    private float barricade_bar_y1 = 0.0f;
    private float barricade_bar_y2 = 0.0f;
    private float character_torso_offset = 0.0f;
    private float character_head_offset = 0.0f;
    private float wall_y = 0.0f;
    private float infestation_x_offset = 0.0f;
    private float infestation_y_offset = 0.0f;
    private float weapon_label_x_offset = 0.0f;
    private float weapon_label_y_offset = 0.0f;
    private float current_weapon_x_offset = 0.0f;
    private float current_weapon_y_offset = 0.0f;
    private float item_label_x_offset = 0.0f;
    private float item_label_y_offset = 0.0f;
    private float current_item_x_offset = 0.0f;
    private float current_item_y_offset = 0.0f;
    private float cash_label_x_offset = 0.0f;
    private float cash_label_y_offset = 0.0f;
    private float current_cash_x_offset = 0.0f;
    private float current_cash_y_offset = 0.0f;
    private float pickup_x_offset = 0.0f;
    private float pickup_y_offset = 0.0f;
    private float talk_x_offset = 0.0f;
    private float talk_y_offset = 0.0f;
    private float use_x_offset = 0.0f;
    private float use_y_offset = 0.0f;
    private float fire_x_offset = 0.0f;
    private float fire_y_offset = 0.0f;

    public GameSurface(Context context) {
        super(context);
        init(context);
    }

    public GameSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GameSurface(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    // Start a new game on the first map.
    public void newGame() {
        System.out.println("NEW MAP");
        nextmap = FIRST_MAP;
        StaticValues.reset();
        loadWarPath();
    }

    private void loadWarPath() {
        try {
            // The warpath entry manager.
            BufferedReader reader = new BufferedReader(new InputStreamReader(getContext().getAssets().open("warpath.txt")));
            // Set the start time (warpath length).
            StaticValues.start_time = Long.parseLong(reader.readLine());
            // Collect the remaining lines, each split into map names.
            ArrayList<String[]> temparray = new ArrayList<String[]>();
            while (true) {
                String currentline = reader.readLine();
                // Stop at the end of the file.
                if (currentline == null) {
                    break;
                }
                String[] data = currentline.split(";");
                temparray.add(data);
            }
            reader.close();
            // Create the warpath 2D array from rows read from file.
            warpath = new String[temparray.size()][];
            for (int i = 0; i < temparray.size(); i++) {
                warpath[i] = temparray.get(i);
            }
            System.out.println("*****WARPATH LOADED******");
        } catch (IOException e) {
            Toast note = Toast.makeText(getContext(), "Zombie Warpath has failed to load", 1000);
            note.show();
        }
    }

    private long timeTillInfestation(String map) {
        long segment = StaticValues.start_time / warpath.length;
        for (int i = 0; i < warpath.length; i++)
            for (int z = 0; z < warpath[i].length; z++)
                // If match found...
                if (warpath[i][z].equalsIgnoreCase(map)) {
                    // Calculate the time left until infested.
                    long result = ((i + 1) * segment) - StaticValues.time;
                    return ((result <= 0) ? 0 : result);
                }
        return -1;
    }

    public void loadGame() {
        // Restore the map details from disk.
        nextmap = StaticValues.restoreMapName();
        if (!nextmap.equalsIgnoreCase("")) {
            // Restore the game state.
            StaticValues.restoreGameState();
            loadWarPath();
            // Restore the player position.
            player_x = StaticValues.restorePlayerX();
            player_y = StaticValues.restorePlayerY();
            player_direction = StaticValues.restorePlayerDirection();
        } else {
            nextmap = FIRST_MAP;
            StaticValues.reset();
        }
    }

    private void init(Context context) {
        // Obtain the vibrator system application.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        getHolder().addCallback(this);
        setOnTouchListener(new ControlTouchListener());
        System.out.println("Game Surface Initialised");
    }

    // Load all the resources on the thread pool.

    private void loadResources() {
        thread_pool.submit(new ResourcesRunnable());
    }

    // Save the blood stains on all the tiles in the current map.

    private void saveBloodStains() {
        // Loop through the map and save all the blood stains.
        for (int x = 0; x < map.getWidth(); x++)
            for (int y = 0; y < map.getHeight(); y++) {
                Tile tile = map.getTile(x, y);
                if ((tile != null) && tile.isStained())
                    StaticValues.saveBloodStain(nextmap, x, y);
            }
    }

    // Save barricade healths to persistent storage.

    private void saveBarricades() {
        for (int x = 0; x < map.getWidth(); x++)
            for (int y = 0; y < map.getHeight(); y++) {
                Tile tile = map.getTile(x, y);
                if (tile != null) {
                    Wall left = tile.getLeftWall();
                    Wall top = tile.getTopWall();
                    if ((left != null) && left.isBarricade())
                        StaticValues.saveLeftBarricade(nextmap, left.getHealth(), x, y);
                    if ((top != null) && top.isBarricade())
                        StaticValues.saveTopBarricade(nextmap, top.getHealth(), x, y);
                }
            }
    }

    // Loop through the all the characters on the map and save details.

    private void saveCharacterPositions() {
        for (int i = 0; i < map.getNumberCharacters(); i++) {
            Character npc = map.getCharacter(i);
            StaticValues.saveCharacter(nextmap, npc.getName(), npc.getX(), npc.getY(), npc.getCurrentWaypoint(), npc.getHealth());
        }
    }

    // Loop through all the zombies on the map and save details.

    private void saveZombiePositions() {
        StaticValues.saveNumberZombies(nextmap, zombies.size());
        ExternalSpawn north = map.getNorthSpawn();
        ExternalSpawn south = map.getSouthSpawn();
        ExternalSpawn west = map.getWestSpawn();
        ExternalSpawn east = map.getEastSpawn();

        for (int i = 0; i < zombies.size(); i++) {
            Character zombie = zombies.get(i);
            int x = (int) zombie.getX();
            int y = (int) zombie.getY();
            //check if at an external spawn point, and to report -1 values to indicate this.
            if (north != null) {
                if (x == north.getX() && y == north.getY()) {
                    StaticValues.saveZombie(nextmap, i, -1.0f, -1.0f, -1);
                    continue;
                }
            }
            if (south != null) {
                if (x == south.getX() && y == south.getY()) {
                    StaticValues.saveZombie(nextmap, i, -1.0f, -1.0f, -1);
                    continue;
                }
            }
            if (west != null) {
                if (x == west.getX() && y == west.getY()) {
                    StaticValues.saveZombie(nextmap, i, -1.0f, -1.0f, -1);
                    continue;
                }
            }
            if (east != null) {
                if (x == east.getX() && y == east.getY()) {
                    StaticValues.saveZombie(nextmap, i, -1.0f, -1.0f, -1);
                    continue;
                }
            }
            //save the values of all other zombies (not at an external spawn point).
            StaticValues.saveZombie(nextmap, i, zombie.getX(), zombie.getY(), zombie.getHealth());
        }
    }
}
