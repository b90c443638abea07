/*
 * Runs an isometric, tile-based survival game on an Android SurfaceView. Resources and maps load
 * from app assets on a fixed thread pool. A render thread draws the scene, HUD and on-screen
 * controls about every 50 ms, and in the same loop runs the game logic. Touch input only sets
 * shared fields (the analogue nub position and the use, fire and talk flags), which the render
 * loop reads and clears. Loading has two stages: ResourcesRunnable measures the screen and the
 * tilesets, sets resources_loaded and queues LoadMapRunnable, which parses the current map,
 * decodes only the tiles that map needs and sets map_loaded; drawing and logic wait for both
 * flags. State that outlives one map goes through StaticValues, and a separate sound thread plays
 * queued effects and picks music from how long the map has until it is infested.
 */
package com.quamerix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Registers itself as its own SurfaceHolder callback in init, so the render and sound threads
 * start in surfaceCreated and stop in surfaceDestroyed, while the thread pool lasts until the view
 * is detached from its window.
 */
public class GameSurface extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Target length in milliseconds of one render-loop pass. A pass that ends early sleeps for the
     * rest; a slower pass starts the next one at once with no sleep.
     */
    public static final int CANVAS_REFRESH_DELAY = 50;
    public static final int LOADING_COOLDOWN = 200;
    /**
     * Milliseconds that must pass between two accepted presses of the same on-screen button. Use,
     * fire and talk each keep their own timestamp, so pressing one button never delays another.
     */
    public static final int BUTTON_COOLDOWN = 500;
    /**
     * Interval between steps of the ground, wall and object tile animations, checked by the render
     * loop against tile_time_stamp.
     */
    public static final long TILE_DELAY = 200L;
    /**
     * Each touch callback sleeps this long on the UI thread before returning, which spaces out the
     * touch events it handles.
     */
    public static final long TOUCH_DELAY = 20L;
    public static final long LISTENER_DELAY = 33L;
    /**
     * Interval at which character_clock advances, which steps the leg frame of every walking or
     * running character together.
     */
    public static final long FRAME_DELAY = 200L;
    /**
     * Every 2.5 seconds handleNeeds takes one point of hunger, or two points of health once hunger
     * has reached zero.
     */
    public static final long NEEDS_DELAY = 2500L;
    /**
     * How long after a character's timestamp its attack torso frame stays on screen before the
     * draw code clears its shooting flag.
     */
    public static final long HIT_DELAY = 300L;
    /**
     * How long the text of the last box pickup stays on the HUD before drawHud clears the pickup
     * flag.
     */
    public static final long PICKUP_DELAY = 1000L;
    /**
     * At most one zombie spawns per second while the current map is infested.
     */
    public static final long ZOMBIE_SPAWN_DELAY = 1000L;
    /**
     * Minimum milliseconds between two fog-of-war updates around the player, checked against the
     * player's fog timestamp.
     */
    public static final long FOG_DELAY = 300L;
    /**
     * One game minute. Every 60 seconds of play adds one to StaticValues.time, and the infestation
     * countdown is worked out again from that.
     */
    public static final long INFESTATION_DELAY = 60000L;
    public static final int TILE_ANIMATION_FRAMES = 4;
    public static final int CHARACTER_ANIMATION_FRAMES = 4;
    public static final int VIBRATION_DURATION = 100;
    /**
     * Size of the fixed pool shared by resource loading, map loading, the NPC and zombie AI
     * batches, attack batches, fog updates and box pickups.
     */
    public static final int THREADS = 11;
    public static final int SCREENS = 1;
    /**
     * A box that yields ammunition adds 1 to 10 rounds, because the amount is random.nextInt(10)
     * plus one.
     */
    public static final int MAX_BULLET_QUANTITY = 10;
    /**
     * Found cash is random.nextInt(100) plus 10, so one box gives between 10 and 109 dollars.
     */
    public static final int MAX_FOUND_CREDITS = 100;
    /**
     * A box that yields an item adds one or two of it.
     */
    public static final int MAX_ITEM_QUANTITY = 2;
    /**
     * Size of the NPC fog array. handleAi also splits NPCs into at most five batches of ten, which
     * covers indexes 0 to 49.
     */
    public static final int MAX_CHARACTERS = 50;
    /**
     * Cap used when spawning zombies and when turning infected NPCs. handleAi's single zombie
     * batch covers indexes 0 to 9, which matches this cap.
     */
    public static final int MAX_ZOMBIES = 10;
    /**
     * Walls just in front of the player are drawn at OBJECT_FADE_ALPHA and then reset to
     * OBJECT_FULL_ALPHA, so the player stays visible behind them.
     */
    public static final int OBJECT_FULL_ALPHA = 255;
    public static final int OBJECT_FADE_ALPHA = 150;
    public static final int GROUND_FADE_ALPHA = 220;
    /**
     * Drawing skips any tile more than seven tiles from the player on either map axis, even when
     * the tile falls inside the screen grid.
     */
    public static final int TILE_BUFFER = 7;
    /**
     * Fractions of the torso and head bitmap heights used to stack the body parts.
     * assignOffsetValues turns them into pixel offsets above the legs.
     */
    public static final float TORSO_OFFSET = 0.75f;
    public static final float HEAD_OFFSET = 0.8f;
    /**
     * A touch steers when it lands within 1.3 times the pad radius of the pad centre, so a thumb
     * that slips a little past the drawn circle still moves the nub.
     */
    public static final float DIRECTIONAL_ERROR = 1.3f;
    /**
     * Thresholds on the stick distance after it is scaled to the nub's full travel (0 at the
     * centre, 1 at the rim). Below WALK_POINT the player stands, from WALK_POINT up to RUN_POINT
     * it walks, and from RUN_POINT on it runs.
     */
    public static final double RUN_POINT = 0.8f;
    public static final double WALK_POINT = 0.1f;
    /**
     * Asset name under maps/ used for a new game and when no saved map name is found.
     */
    public static final String FIRST_MAP = "coastal town slums.sur";
    /**
     * Registry of tile indexes found while the tilesets load: doors and windows among wall tiles,
     * boxes among objects and armed frames among torsos. Indexes are zero-based list positions, so
     * callers pass a tile type minus one.
     */
    public static Query query = new Query();
    /**
     * Name of the map being played or about to load. It is the key for every per-map save, and the
     * loader opens maps/ followed by this name.
     */
    public static String nextmap = "";
    /**
     * Replaced by the parsed map each time LoadMapRunnable finishes reading a map file.
     */
    public static Map map = new Map(0,0);

    /**
     * Ground tiles come in six parallel arrays indexed by tile type minus one: plain,
     * blood-stained, gray, gray stained, green and green stained. LoadMapRunnable fills only the
     * entries the current map uses and sets the others to null.
     */
    private Bitmap[] bloodgroundtiles;
    private Bitmap body;
    private Typeface font;
    private Bitmap[] graybloodgroundtiles;
    private Bitmap[] graygroundtiles;
    private Bitmap grayleftbarricade;
    private Bitmap[] grayobjecttiles;
    private Bitmap graytopbarricade;
    /**
     * Wall and object tiles keep a plain and a gray copy each, indexed by tile type minus one.
     * Entries the current map doesn't use are null.
     */
    private Bitmap[] graywalltiles;
    private Bitmap[] greenbloodgroundtiles;
    private Bitmap[] greengroundtiles;
    /**
     * One entry per animated tile in each tileset. When a tile's type is a frame of one of these
     * animations, drawing uses that animation's current frame in its place.
     */
    private Animation[] ground_animations;
    private Bitmap[] groundtiles;
    private Bitmap[] headtiles;
    /**
     * Player position before the latest move. Collision checks measure the step from here, and
     * warp checks compare its tile with the new one.
     */
    private float last_player_x;
    private float last_player_y;
    private Bitmap leftbarricade;
    private Bitmap[] legtiles;
    private Animation[] object_animations;
    private Bitmap[] objecttiles;
    private Bitmap overlay;
    /**
     * Both threads are created again in each surfaceCreated, because a Thread that has finished
     * can't be started a second time.
     */
    private RenderThread renderthread;
    private SoundThread soundthread;
    private Bitmap topbarricade;
    private Bitmap[] torsotiles;
    private Vibrator vibrator;
    private Animation[] wall_animations;
    private Bitmap[] walltiles;
    /**
     * Edge the player last left through. The loader uses it to put the player on the matching
     * spawn of the next map; while it is null, the loader keeps the current or restored position.
     */
    private Direction warp_direction;
    /**
     * Rows of map names read from warpath.txt. Every map in row i becomes infested after i + 1
     * equal time segments.
     */
    private String[][] warpath;

    // Various timestamps.
    private long use_time_stamp = 0L;
    /**
     * Talk and fire press times; the touch listener compares these and use_time_stamp with
     * BUTTON_COOLDOWN.
     */
    private long talk_time_stamp = 0L;
    private long fire_time_stamp = 0L;
    private Random random = new Random();
    /**
     * Compared in turn with FRAME_DELAY, TILE_DELAY, NEEDS_DELAY, PICKUP_DELAY, ZOMBIE_SPAWN_DELAY
     * and INFESTATION_DELAY. A value of zero makes the first check pass at once.
     */
    private long character_time_stamp = 0L;
    private long tile_time_stamp = 0L;
    private long needs_time_stamp = 0L;
    private long pickup_time_stamp = 0L;
    private long zombie_spawn_stamp = 0L;
    private long infestation_time_stamp = 0L;
    /**
     * Game minutes until the current map is infested. A positive value counts down, 0 means
     * infested, and -1 means the map is on no warpath row.
     */
    private long till_infestation = 0L;
    /**
     * Shared step counter for walking animations. Each walking character adds its current frame to
     * its legs index when drawn.
     */
    private AnimationClock character_clock = new AnimationClock(CHARACTER_ANIMATION_FRAMES);
    private Matrix matrix = new Matrix();
    /**
     * Fixed pool of eleven threads. invokeAll on it blocks the render thread until every queued
     * task of a step is done; submit returns at once.
     */
    private final ExecutorService thread_pool = Executors.newFixedThreadPool(THREADS);
    /**
     * Live zombies of the current map. The render thread and pool tasks both read this list, and
     * spawning, restoring, removing and zombifying change it.
     */
    private ArrayList<Character> zombies = new ArrayList<Character>();
    /**
     * resources_loaded is set once tilesets and screen geometry are ready. map_loaded is cleared
     * while a map loads and set when the loader ends. The render loop draws and runs logic only
     * when both are true.
     */
    public boolean resources_loaded = false;
    public boolean map_loaded = false;
    /**
     * Cleared by the map loader so that the render loop marks the new map's NPCs as armed once,
     * then sets it again.
     */
    private boolean characters_armed = true;
    private boolean initial_loading = false;
    private float offset_x = 0.0f;
    private float offset_y = 0.0f;
    /**
     * Player position in tile units. The whole part is the tile and the fraction is the position
     * inside it, so 6.5, 7.5 is the centre of tile (6, 7). The int copies are refreshed after each
     * move and each frame.
     */
    private float player_x = 6.5f;
    private float player_y = 7.5f;
    private int int_player_x = (int) player_x;
    private int int_player_y = (int) player_y;
    private Character player = new Character("PLAYER");
    /**
     * Worked out again by handleButtons each frame from the current weapon and ammo. Range also
     * sets how far the green field-of-view highlight reaches.
     */
    private int range = 0;
    private int damage = 0;
    /**
     * Player facing in map terms, set from the stick angle. Attacks, fog, tile shading and
     * barricading all read it.
     */
    private Direction player_direction = Direction.N;
    /**
     * Button flags set by the touch listener on the UI thread, then read and cleared by
     * handleButtons on the render thread.
     */
    private boolean fire = false;
    private boolean use_item = false;
    private boolean talk = false;
    /**
     * True while pickup_text is shown; drawHud clears it once PICKUP_DELAY has passed since the
     * pickup.
     */
    private boolean pickup = false;
    /**
     * Set to false by handleNeeds when health reaches zero. After that, the render loop draws only
     * the death screen and skips all logic.
     */
    public boolean alive = true;
    /**
     * HUD texts filled from string resources by ResourcesRunnable.
     */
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
    /**
     * Pixel sizes taken from the first bitmap of each tileset. ground_height is then trimmed, and
     * row spacing on screen is half of the trimmed value.
     */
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
    /**
     * Geometry of the vertical health and hunger bars, as fractions of the view size.
     */
    private float status_bar_height = 0.0f;
    private float status_bar_x = 0.0f;
    private float status_bar_y = 0.0f;
    private float status_bar_width = 0.0f;
    private float body_width = 0.0f;
    private float body_height = 0.0f;
    /**
     * Size of the drawn tile grid in columns and rows, including extra tiles off screen, and the
     * pixel origin of the grid.
     */
    private int tiles_across = 0;
    private int tiles_down = 0;
    private float start_x = 0.0f;
    private float start_y = 0.0f;
    /**
     * Half the visible tile columns plus one. Drawing starts its diagonal walk twice this many
     * tiles before the player along x.
     */
    private int horizontal_buffer_tiles = 0;
    /**
     * Pad centre and radius, the larger radius that accepts touches, the nub position and size,
     * and the button block. All are set from the view size.
     */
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
    /**
     * playerfog decides which tiles are concealed, within range or behind the player. npcfog and
     * zombiefog are filled by ResourcesRunnable.
     */
    private FogOfWar playerfog = new FogOfWar();
    private FogOfWar[] npcfog = new FogOfWar[MAX_CHARACTERS];
    private FogOfWar[] zombiefog = new FogOfWar[MAX_ZOMBIES];
    private Bitmap[] loading_screen = new Bitmap[SCREENS];
    private long loading_time_stamp = 0L;
    private int current_loading_screen = 0;
    /**
     * paint draws most bitmaps, and its alpha and colour are changed in place while walls and
     * health bars are drawn.
     */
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
    /**
     * Pixel offsets set once by assignOffsetValues. The bar offsets centre barricade health bars
     * on wall sprites, and the others place body parts and HUD text.
     */
    private float barricade_bar_x1 = 0.0f;
    private float barricade_bar_x2 = 0.0f;
    private float barricade_bar2_x1 = 0.0f;
    private float barricade_bar2_x2 = 0.0f;
    private float barricade_bar_y1 = 0.0f;
    private float barricade_bar_y2 = 0.0f;
    /**
     * Heights above a character's tile base at which the torso and head bitmaps are drawn.
     */
    private float character_torso_offset = 0.0f;
    private float character_head_offset = 0.0f;
    /**
     * How far wall bitmaps are raised so their base meets the tile diamond.
     */
    private float wall_y = 0.0f;
    /**
     * Anchors of the HUD texts and button labels, in pixels from the view's top-left corner.
     */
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

    /**
     * All three constructors end in init, so the view works whether it is built in code or
     * inflated from a layout.
     */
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
        // Setting nextmap only chooses the map. Loading starts from surfaceCreated through
        // ResourcesRunnable, which queues the map loader.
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
                // Each line is split on semicolons into the map names infested at that stage.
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

    /**
     * Divides start_time into equal segments, one per row, with integer division. The first row
     * whose names include the map, ignoring case, sets the deadline as row number plus one, times
     * a segment. With start_time 120 and four rows a segment is 30; for a map in the second row at
     * time 45 the result is 60 - 45 = 15.
     */
    private long timeTillInfestation(String map) {
        long segment = StaticValues.start_time / warpath.length;
        for (int i = 0; i < warpath.length; i++)
            for (int z = 0; z < warpath[i].length; z++)
                // If match found...
                if (warpath[i][z].equalsIgnoreCase(map)) {
                    // Calculate the time left until infested.
                    long result = ((i + 1) * segment) - StaticValues.time;
                    // Past the deadline the result is clamped to 0, which the game treats as
                    // infested. At time 70 the example above gives 0, not -10.
                    return ((result <= 0) ? 0 : result);
                }
        // -1 marks a map on no row, which the HUD shows as safe and the music treats as a safe
        // zone.
        return -1;
    }

    /**
     * Restores the saved map, game state and player position, then reloads the warpath. The map
     * itself loads later through the same path as a new game.
     */
    public void loadGame() {
        // Restore the map details from disk.
        nextmap = StaticValues.restoreMapName();
        // An empty restored name means there is no save, so the else branch starts a new game
        // instead.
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
            loadWarPath();
        }
    }

    /**
     * Registering this view as the holder callback is what makes surfaceCreated and
     * surfaceDestroyed run. The touch listener feeds the stick and button fields.
     */
    private void init(Context context) {
        // Obtain the vibrator system application.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        getHolder().addCallback(this);
        setOnTouchListener(new ControlTouchListener());
        System.out.println("Game Surface Initialised");
    }

    // Load all the resources on the thread pool.

    private void loadResources() {
        // Returns at once. ResourcesRunnable does the work on the pool and then queues the map
        // loader itself.
        thread_pool.submit(new ResourcesRunnable());
    }

    // Save the blood stains on all the tiles in the current map.

    private void saveBloodStains() {
        // Loop through the map and save all the blood stains.
        for (int x = 0; x < map.getWidth(); x++)
            for (int y = 0; y < map.getHeight(); y++) {
                // Only stained tiles are recorded, keyed by nextmap. Callers must run this before
                // nextmap switches to another map.
                Tile tile = map.getTile(x, y);
                if ((tile != null) && tile.isStained())
                    StaticValues.saveBloodStain(nextmap, x, y);
            }
    }

    // Save barricade healths to persistent storage.

    private void saveBarricades() {
        // Only walls flagged as barricades are saved, with their current health, under nextmap.
        // Plain walls and doors without a barricade are left out.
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
        // Each NPC's name, position, current waypoint and health are saved under the current map
        // name, followed by the zombies.
        for (int i = 0; i < map.getNumberCharacters(); i++) {
            Character npc = map.getCharacter(i);
            StaticValues.saveCharacter(nextmap, npc.getName(), npc.getX(), npc.getY(), npc.getCurrentWaypoint(), npc.getHealth());
        }
        saveZombiePositions();
    }

    // Loop through all the zombies on the map and save details.

    private void saveZombiePositions() {
        // The count is saved first, because restoreZombiePositions loops over it to read each
        // entry back by index.
        StaticValues.saveNumberZombies(nextmap, zombies.size());
        // Any of the four external spawns may be null on a map, so each one is checked before its
        // position is compared.
        ExternalSpawn north = map.getNorthSpawn();
        ExternalSpawn south = map.getSouthSpawn();
        ExternalSpawn west = map.getWestSpawn();
        ExternalSpawn east = map.getEastSpawn();

        // Index i in the save is the zombie's place in the list, which is the order restore reads
        // them back in.
        for (int i = 0; i < zombies.size(); i++) {
            Character zombie = zombies.get(i);
            int x = (int) zombie.getX();
            int y = (int) zombie.getY();
            //check if at an external spawn point, and to report -1 values to indicate this.
            if (north != null) {
                // The -1 marker makes restore skip this zombie, so a zombie standing on a spawn
                // tile isn't brought back. With the north spawn at (3, 0), a zombie at (3.4, 0.7)
                // truncates to (3, 0) and is saved as a marker.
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

    // Bring back the zombies saved on this map, leaving out those that stood on a spawn point.

    private void restoreZombiePositions() {
        // Called right after a new map replaces the old one and the zombie list has been cleared,
        // so restored zombies start a fresh list.
        for (int i = 0; i < StaticValues.getNumberZombies(nextmap); i++) {
            float x = StaticValues.restoreZombieX(nextmap, i);
            // Only x is tested for the -1 marker, because a marker entry always writes -1 for both
            // coordinates.
            if (x != -1.0f) {
                Character zombie = new Character("zombie");
                zombie.zombify();
                zombie.setX(x);
                zombie.setY(StaticValues.restoreZombieY(nextmap, i));
                zombie.setHealth(StaticValues.restoreZombieHealth(nextmap, i));
                zombies.add(zombie);
            }
        }
    }

	// Checks whether a wall that is not a door lies between two neighbouring tiles
	private boolean isBlocked(int _x1, int _y1, int _x2, int _y2) {
		
		// Works out from where the second tile lies relative to the first which wall edges to
		// test. Only walls on the second tile's edges, or on its east and south neighbours, are
		// looked at. Equal tiles give NOWHERE, which never blocks.
		Direction corner = Direction.NOWHERE;
		
		if( _x1 < _x2 && _y1 < _y2 ) {
			corner = Direction.NW;
		} else if( _x1 == _x2 && _y1 < _y2 ) {
			corner = Direction.N;
		} else if( _x1 > _x2 && _y1 < _y2 ) {
			corner = Direction.NE;
		} else if( _x1 > _x2 && _y1 == _y2 ) {
			corner = Direction.E;
		} else if( _x1 > _x2 && _y1 > _y2 ) {
			corner = Direction.SE;
		} else if( _x1 == _x2 && _y1 > _y2 ) {
			corner = Direction.S;
		} else if( _x1 < _x2 && _y1 > _y2 ) {
			corner = Direction.SW;
		} else if( _x1 < _x2 && _y1 == _y2 ) {
			corner = Direction.W;
		}
		
		// Each tile owns its left wall, between it and x - 1, and its top wall, between it and y -
		// 1. Edges toward larger x or y are therefore read from the next tile over.
		switch( corner ) {
		case N:
		{
			// Here the second tile has the larger y, so the wall between them is the second tile's
			// top wall. For (5, 5) to (5, 6) the top wall of (5, 6) is tested.
			Tile tile1 = map.getTile(_x2, _y2);
			if( tile1 != null ) {
			
				Wall top = tile1.getTopWall();
				
				if( top != null ) {
					// Doors never block in this test, open or shut. A wall's type minus one is its
					// index in query's door list.
					if( query.isDoor(top.getType()-1) ) {
						top = null;
					}
				}
				
				if( top != null ) {
					return true;
				}
				
			}
		}
			break;
		case S:
		{
			// The second tile has the smaller y, so the top wall of the tile just south of it is
			// the shared edge. On the last row there is no such tile and nothing blocks.
			if( _y2+1 < map.getHeight() ) {
				Tile tile1 = map.getTile(_x2, _y2+1);
				if( tile1 != null ) {
				
					Wall top = tile1.getTopWall();
					
					if( top != null ) {
						if( query.isDoor(top.getType()-1) ) {
							top = null;
						}
					}
					
					if( top != null ) {
						return true;
					}
					
				}
			}
		}
			break;
		case W:
		{
			// The second tile lies at larger x, so its own left wall is the edge between the two.
			Tile tile1 = map.getTile(_x2, _y2);
			if( tile1 != null ) {
			
				Wall left = tile1.getLeftWall();
				
				if( left != null ) {
					if( query.isDoor(left.getType()-1) ) {
						left = null;
					}
				}
				
				if( left != null ) {
					return true;
				}
				
			}
		}
			break;
		case E:
		{
			// The second tile lies at smaller x, so the left wall of the tile east of it is the
			// edge. At the map's east border nothing blocks.
			if( _x2+1 < map.getWidth() ) {
				Tile tile1 = map.getTile(_x2+1, _y2);
				if( tile1 != null ) {
				
					Wall left = tile1.getLeftWall();
					
					if( left != null ) {
						if( query.isDoor(left.getType()-1) ) {
							left = null;
						}
					}
					
					if( left != null ) {
						return true;
					}
					
				}
			}
		}
			break;
		case NW:
		{
			// For a diagonal step, both walls meeting at the shared corner count and either one
			// blocks. In this case the second tile's own top and left walls are tested.
			Tile tile1 = map.getTile(_x2, _y2);
			if( tile1 != null ) {
			
				Wall top = tile1.getTopWall();
				Wall left = tile1.getLeftWall();
				
				if( top != null ) {
					if( query.isDoor(top.getType()-1) ) {
						top = null;
					}
				}
				if( left != null ) {
					if( query.isDoor(left.getType()-1) ) {
						left = null;
					}
				}
				
				if( top != null || left != null ) {
					return true;
				}
				
			}
		}
			break;
		case NE:
		{
		
			Tile tile1 = map.getTile(_x2, _y2);

			// The left wall on the second tile's east side belongs to the tile east of it. At the
			// map's east border that tile doesn't exist, so nothing blocks.
			if( _x2+1 < map.getWidth() ){
			
				Tile tile2 = map.getTile(_x2+1, _y2);
				
				if( tile1 != null && tile2 != null ) {
				
					Wall top = tile1.getTopWall();
					Wall left = tile2.getLeftWall();
					
					if( top != null ) {
						if( query.isDoor(top.getType()-1) ) {
							top = null;
						}
					}
					if( left != null ) {
						if( query.isDoor(left.getType()-1) ) {
							left = null;
						}
					}
					
					if( top != null || left != null ) {
						return true;
					}
					
				}
			}
			
		}
			break;
		case SW:
		{
			Tile tile1 = map.getTile(_x2, _y2);
			
			// The top wall on the second tile's south side belongs to the tile below it. On the
			// last row nothing blocks.
			if( _y2+1 < map.getHeight() ) {
			
				Tile tile2 = map.getTile(_x2, _y2+1);
				
				if( tile1 != null && tile2 != null ) {
				
					Wall top = tile2.getTopWall();
					Wall left = tile1.getLeftWall();
					
					if( top != null ) {
						if( query.isDoor(top.getType()-1) ) {
							top = null;
						}
					}
					if( left != null ) {
						if( query.isDoor(left.getType()-1) ) {
							left = null;
						}
					}
					
					if( top != null || left != null ) {
						return true;
					}
					
				}
			}
			
		}
			break;
		case SE:
		{
		
			// Both walls belong to neighbours: the left wall of the tile east of the second tile
			// and the top wall of the tile south of it. Both neighbours must exist, or nothing
			// blocks.
			if( _x2+1 < map.getWidth() ) {
			
				Tile tile1 = map.getTile(_x2+1, _y2);
				
				if( _y2+1 < map.getHeight() ) {
			
					Tile tile2 = map.getTile(_x2, _y2+1);
					
					if( tile1 != null && tile2 != null ) {
					
						Wall left = tile1.getLeftWall();
						Wall top = tile2.getTopWall();
						
						if( top != null ) {
							if( query.isDoor(top.getType()-1) ) {
								top = null;
							}
						}
						if( left != null ) {
							if( query.isDoor(left.getType()-1) ) {
								left = null;
							}
						}
						
						if( left != null || top != null ) {
							return true;
						}
						
					}
				}
			}
			
		}
			break;
		case NOWHERE:
			return false; // No movement, so nothing can block it
		}
		
		return false;
		
	}
	
	/**
	 * Tells whether a mover may stand at (_x1, _y1) having come from (_x2, _y2). _npc and _zombie
	 * say who is moving, and index is the mover's own list position so it never collides with
	 * itself. The player passes false, false and -1.
	 */
	private boolean isColliding(float _x1, float _y1, float _x2, float _y2, boolean _npc, boolean _zombie, int index) {
		
		// Positions outside the map collide, so movers stay within 0 up to, but not including, the
		// width and height.
		if( _x1 < 0 )
			return true;
		if( _x1 >= map.getWidth() )
			return true;
		if( _y1 < 0 )
			return true;
		if( _y1 >= map.getHeight() )
			return true;
		
		int int_x = (int)_x1;
		int int_y = (int)_y1;
		int last_x = (int)_x2;
		int last_y = (int)_y2;
		
		Tile tile = map.getTile(int_x, int_y);
		
		// Checks if the character is colliding with walls or an area without a tile (edge of map)
		if( tile != null && tile.isWalkable() ) {
			
			// A step of exactly +1, +1 tiles is refused when the corner is closed on both sides.
			// Moving from (4, 4) to (5, 5) tests the left wall of (5, 4) and the top wall of (4,
			// 5), and blocks only if both exist and neither is walkable.
			if( int_x == last_x+1 && int_y == last_y+1 ) {
			
				Tile tileleft = map.getTile(int_x-1, int_y);
				Tile tiletop = map.getTile(int_x, int_y-1);
				
				if( tileleft != null && tiletop != null ) {
				
					Wall left = tiletop.getLeftWall();
					Wall top = tileleft.getTopWall();
					
					if( left != null && top != null ) {
						
						if( !left.isWalkable() && !top.isWalkable() )
							return true;
						
					}
					
				}
				
			}
			
			// Crossing into a new tile tests the edge crossed on each axis. A wall whose
			// isWalkable is false blocks; walkable walls are left to isBarricade.
			if( last_x != int_x || last_y != int_y ) {
				// Moving to larger x crosses the target tile's own left wall.
				if( int_x-last_x > 0 ) {
				
					Wall wall = map.getTile(int_x, int_y).getLeftWall(); 
					
					if( wall != null ) {
						
						if( !wall.isWalkable() )
							return true;
					
					}
					
				} else if( int_x-last_x < 0 ) {
				
					// Moving to smaller x crosses the left wall of the tile being left.
					Wall wall = map.getTile(last_x, last_y).getLeftWall(); 
					
					if( wall != null ) {
						
						if( !wall.isWalkable() )
							return true;
					
					}
					
				}
				
				
				// The y axis follows the same rule with top walls: the target's top wall going
				// down, the old tile's top wall going up.
				if( int_y-last_y > 0 ) {
				
					Wall wall = map.getTile(int_x, int_y).getTopWall(); 
					
					if( wall != null ) {
						
						if( !wall.isWalkable() )
							return true;
					
					}
					
				} else if( int_y-last_y < 0 ) {
				
					Wall wall = map.getTile(last_x, last_y).getTopWall(); 
					
					if( wall != null ) {
						
						if( !wall.isWalkable() )
							return true;
					
					}
					
				}
			}
			
		} else {
			// A missing tile or an unwalkable tile collides.
			return true;
		}
		
		// The player always reaches the occupancy check. An NPC or zombie reaches it only when the
		// target is not the player's tile; otherwise it falls through to the final true.
		if( !_zombie && !_npc || ( int )_x1 != ( int )player_x || ( int )_y1 != ( int )player_y ) {
			
			// Check NPCs
			for( int i = 0; i < map.getNumberCharacters(); i ++ ) {
				
				Character character = map.getCharacter(i);
				
				// The mover skips itself by index, but only in its own list, so an NPC index never
				// hides a zombie.
				if( _npc && i == index ) {
					continue;
				}
				
				if( ( int )character.getX() == ( int )_x1 && ( int )character.getY() == ( int )_y1 ) {
					
					return true;
					
				}
				
			}
			
			// Check Zombies
			for( int i = 0; i < zombies.size(); i ++ ) {
				
				Character character = zombies.get(i);
				
				if( _zombie && i == index ) {
					continue;
				}
				
				if( ( int )character.getX() == ( int )_x1 && ( int )character.getY() == ( int )_y1 ) {
					
					return true;
					
				}
				
			}
			
			// No wall and no other character is in the way.
			return false;
			
		}
		
		// An NPC or zombie may not enter the tile the player stands on.
		return true;
		
	}
	
	// Returns true if a walkable wall lies in the way; once the delay has passed it is damaged (barricade) or removed
	public boolean isBarricade(float _x1, float _y1, float _x2, float _y2, int damage, long timestamp, long delay) {

		// Uses the same edges as isColliding but looks only at walls whose isWalkable is true. It
		// returns true if the step crosses one. Once the delay has passed, it damages the wall if
		// it is a barricade and removes it otherwise.
		int int_x = (int)_x1;
		int int_y = (int)_y1;
		int last_x = (int)_x2;
		int last_y = (int)_y2;

		Tile tile1 = map.getTile(int_x, int_y);
		
		// A move within one tile crosses no edge and returns false.
		if( last_x != int_x || last_y != int_y ) {

			// The x edge is tested first; a walkable wall there returns before the y edge is
			// looked at.
			if( int_x-last_x > 0 ) {

				tile1 = map.getTile(int_x, int_y); 
				Wall wall = tile1.getLeftWall();

				if( wall != null ) {

					if( wall.isWalkable() ) {

						// The wall changes only once delay ms have passed since timestamp, but the
						// method returns true either way, so the mover stays put. ZombieAiRunnable
						// passes 20 damage and 1000 ms, so a barricade at 100 health loses it all
						// over five hits a second apart.
						if( System.currentTimeMillis() >= timestamp+delay ) {

							if( wall.isBarricade() ) {

								wall.deductHealth(damage);
								
								tile1.setLeftWall(wall);
								
								map.setTile(tile1, int_x, int_y);

							} else {

								// A walkable wall that isn't a barricade is removed from the tile
								// outright rather than damaged.
								tile1.setLeftWall(null);
								
								map.setTile(tile1, int_x, int_y);
								
							}

						}

						return true;

					}

				}

			} else if( int_x-last_x < 0 ) {

				tile1 = map.getTile(last_x, last_y); 
				Wall wall = tile1.getLeftWall();

				if( wall != null ) {

					if( wall.isWalkable() ) {

						if( System.currentTimeMillis() >= timestamp+delay ) {

							if( wall.isBarricade() ) {

								wall.deductHealth(damage);
								
								tile1.setLeftWall(wall);
								
								map.setTile(tile1, last_x, last_y);

							} else {

								tile1.setLeftWall(null);
								
								map.setTile(tile1, last_x, last_y);
								
							}

						}

						return true;

					}

				}

			}


			// Reached only when no x-edge wall returned first; it uses the top-wall edges in the
			// same way.
			if( int_y-last_y > 0 ) {

				tile1 = map.getTile(int_x, int_y); 
				Wall wall = tile1.getTopWall(); 

				if( wall != null ) {

					if( wall.isWalkable() ) {

						if( System.currentTimeMillis() >= timestamp+delay ) {

							if( wall.isBarricade() ) {

								wall.deductHealth(damage);
								
								tile1.setTopWall(wall);
								
								map.setTile(tile1, int_x, int_y);

							} else {

								tile1.setTopWall(null);
								
								map.setTile(tile1, int_x, int_y);
								
							}

						}

						return true;

					}

				}

			} else if( int_y-last_y < 0 ) {

				tile1 = map.getTile(last_x, last_y); 
				Wall wall = tile1.getTopWall(); 

				if( wall != null ) {

					if( wall.isWalkable() ) {

						if( System.currentTimeMillis() >= timestamp+delay ) {

							if( wall.isBarricade() ) {

								wall.deductHealth(damage);
								
								tile1.setTopWall(wall);
								
								map.setTile(tile1, last_x, last_y);

							} else {

								tile1.setTopWall(null);
								
								map.setTile(tile1, last_x, last_y);
								
							}

						}

						return true;

					}

				}

			}
		}

		// No walkable wall lies on the crossed edges, or the step stayed within one tile.
		return false;

	}

	/**
	 * Sizes come from the view's width and height when ResourcesRunnable runs, so nothing is
	 * recomputed here.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		System.out.println("Surface Created");
		// Inventory and config load only when StaticValues reports it isn't ready yet.
		if( !StaticValues.checkReady() ) {
			StaticValues.loadInventory(getContext());
			StaticValues.loadConfig(getContext());
		}
		// Resources load once per view. After the surface is created again, only the threads are
		// rebuilt.
		if( !resources_loaded )
			loadResources();
		// Fresh threads each time, started after resource loading is queued. The render thread
		// waits on the loaded flags before drawing the game.
		soundthread = new SoundThread();
		renderthread = new RenderThread(holder);
		soundthread.start();
		renderthread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Both loops are told to stop, then joined, so neither one touches the surface or plays
		// sound after this method returns.
		renderthread.terminate();
		soundthread.terminate();
		try {
			renderthread.join();
			soundthread.join();
		} catch (InterruptedException e) {
			Toast note = Toast.makeText(getContext(), "renderthread and soundthread could not be joined", 1000);
			note.show();
			e.printStackTrace();
		}
	}
	
	// The pool's threads end with the game screen that holds this surface
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// After shutdown the pool refuses new tasks, so this view can't start loading or AI work
		// again once detached.
		thread_pool.shutdown();
	}
	
	public void saveGame() {
		// Saving is skipped while a map is loading, so a half-built map is never written out under
		// nextmap.
		if( map_loaded ) {
			StaticValues.savePlayerCoordinates(player_x, player_y, player_direction);
			StaticValues.saveMapName(nextmap);
			saveBloodStains();
			saveBarricades();
			saveCharacterPositions();
		}
	}
	
	/**
	 * Runs on the UI thread. Each pointer can move the stick and press buttons in the same event,
	 * so one finger can steer while another fires.
	 */
	private class ControlTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {

			// Every pointer is tested on its own, in both the stick area and the button area.
			for( int i = 0; i < event.getPointerCount(); i ++ ) {

				float x = event.getX(i);
				float y = event.getY(i);

				double dist = Math.pow((x-directional_x), 2.0);
				dist += Math.pow((y-directional_y), 2.0);
				dist = Math.sqrt(dist);

				// The nub follows only touches within thumb_radius of the pad centre. Touches
				// farther out leave it where it was.
				if( dist <= thumb_radius ) {

					// The nub may travel at most the pad radius minus half its own radius. Inside
					// that limit it sits exactly under the finger.
					if( dist <= directional_radius-(analogue_radius/2) ) {

						analogue_x = x;
						analogue_y = y;

					} else {

						// Past the limit, the touch is scaled back along the same line. With
						// radius 180 and nub radius 72 the limit is 144, so a touch 200 px out
						// gives 144 / 200 = 0.72 and the nub sits 144 px out toward the finger.
						float percentage = (directional_radius-(analogue_radius/2))/(float)dist;

						analogue_x = directional_x+(x-directional_x)*percentage;
						analogue_y = directional_y+(y-directional_y)*percentage;

					}
				}

				// Lower band of the button block: the left half is use and the right half is fire.
				// Each needs its own cooldown to have passed.
				if( y > buttons_y && y < buttons_y+buttons_height ) {

					// Left Button
					if( x > buttons_x && x < buttons_x+buttons_width/2 && System.currentTimeMillis() > use_time_stamp+BUTTON_COOLDOWN ) {
						use_item = true;
						use_time_stamp = System.currentTimeMillis();
					}

					// Right Button
					if( x > buttons_x+buttons_width/2 && x < buttons_x+buttons_width && System.currentTimeMillis() > fire_time_stamp+BUTTON_COOLDOWN ) {
						fire = true;
						fire_time_stamp = System.currentTimeMillis();
					}

				}
				
				// Upper band, drawn only over the right half: talk.
				if( y > buttons_y-buttons_height && y < buttons_y ) {
				
					// Right Button
					if( x > buttons_x+buttons_width/2 && x < buttons_x+buttons_width && System.currentTimeMillis() > talk_time_stamp+BUTTON_COOLDOWN ) {
						talk = true;
						talk_time_stamp = System.currentTimeMillis();
					}
					
				}

			}

			// ACTION_UP recentres the nub, so the player stops once the last finger lifts.
			if( event.getAction() == MotionEvent.ACTION_UP ) {

				analogue_x = directional_x;
				analogue_y = directional_y;

			}

			try {
				// Sleeping here holds up the UI thread for TOUCH_DELAY on every touch event.
				Thread.sleep(TOUCH_DELAY);
			} catch (InterruptedException e) {
				Toast note = Toast.makeText(getContext(), "Failure to delay touch response", 1000);
				note.show();
				e.printStackTrace();
			}

			return true;
		}

	}

	/**
	 * Runs on the pool when the player stands on a box. It clears the box from the tile, records
	 * the pickup for the map, grants one random reward and starts the pickup text timer.
	 */
	private class BoxRunnable implements Runnable {

		private int x;
		private int y;
		private Tile tile;

		public BoxRunnable(int _x, int _y, Tile _tile) {
			x = _x;
			y = _y;
			tile = _tile;
		}

		@Override
		public void run() {

			// The object is cleared before anything else, so the box is no longer drawn and later
			// box checks on this tile find nothing.
			tile.setObject(null);

			map.setTile(tile, x, y);

			// Recorded under nextmap so the box is known as taken for this map.
			StaticValues.boxPickedUp( nextmap, x, y );

			// Picks one of four rewards with equal odds: item, weapon, ammunition or cash.
			switch( random.nextInt(4) ) {

			case 0:
			{
				// Item slot 0 is the default item and is never given. For a list of three,
				// nextInt(2) + 1 picks slot 1 or 2.
				if( StaticValues.items.size() <= 1 ) {
					pickup_text = "empty";
				} else {
					int index = random.nextInt(StaticValues.items.size()-1)+1;
					Item item = StaticValues.items.get(index);
					int total = random.nextInt(MAX_ITEM_QUANTITY)+1;
					item.setQuantity(item.getQuantity()+total);
					pickup_text = total+"-"+item.getNameWithoutUnderscores();
				}
			}
			break;

			case 1:
			{
				if( StaticValues.weapons.size() <= 1) {
					pickup_text = "empty";
				} else {
					// Only slots 1 and 2 are ever drawn, and only a weapon the player doesn't yet
					// own is given. Drawing slot 0, or an owned weapon, shows empty.
					int index = random.nextInt(3);
					Weapon weapon = StaticValues.weapons.get(index);
					if( index != 0 && weapon.getQuantity() == 0 ) {
						weapon.setQuantity(1);
						pickup_text = weapon.getNameWithoutUnderscores();
					} else {
						pickup_text = "empty";
					}
				}
			}
			break;

			case 2:
			{
				if( StaticValues.bullets.size() <= 1) {
					pickup_text = "empty";
				} else {
					// Ammo slot 0 is skipped in the same way as items, and the found rounds add to
					// what the player already holds.
					int index = random.nextInt(StaticValues.bullets.size()-1)+1;
					Bullet bullet = StaticValues.bullets.get(index);
					int total = random.nextInt(MAX_BULLET_QUANTITY)+1;
					bullet.setQuantity(bullet.getQuantity()+total);
					pickup_text = total+"-"+bullet.getNameWithoutUnderscores();
				}
			}
			break;

			case 3:
				// Credits go straight into StaticValues.credits.
				int total = random.nextInt(MAX_FOUND_CREDITS)+10;
				StaticValues.credits += total;
				pickup_text = total+" dollars";
				break;

			}

			// drawHud shows pickup_text while pickup is true and clears it after PICKUP_DELAY.
			pickup_time_stamp = System.currentTimeMillis();
			pickup = true;

		}

	}
	
	
	/**
	 * Runs on the pool each time a map loads. It reads the map file section by section through
	 * Parser, places the player and the saved zombies, then decodes only the tile bitmaps this map
	 * and the animations need.
	 */
	private class LoadMapRunnable implements Runnable
	{
		
		// make a desaturated copy
		private Bitmap toGrayScale(Bitmap original)
		{
			// A saturation of 0.2 keeps a fifth of the colour, so concealed tiles look faded
			// rather than fully gray.
			Bitmap graybmp = Bitmap.createBitmap(original.getWidth(), original.getHeight(),Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(graybmp);
			Paint p = new Paint();
			
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation(0.2f);
			ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
			p.setColorFilter(f);
			c.drawBitmap(original,0,0,p);
			return graybmp;
		}
		
		private Bitmap overlay(Bitmap original, Bitmap overlay)
		{
			// Draws the second bitmap over the first at the origin, on a new bitmap the size of
			// the first.
			Bitmap bloodybmp = Bitmap.createBitmap(original.getWidth(), original.getHeight(),Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bloodybmp);
			Paint p = new Paint();
			
			c.drawBitmap(original,0,0,p);
			c.drawBitmap(overlay,0,0,p);
			return bloodybmp;
		}
		
		@Override
		public void run() {
			
			//initially empty
			zombies.clear();
			
			// Cleared so the render loop marks the new map's NPCs as armed once after loading.
			characters_armed=false;
			
			// Worked out before the file is read, from nextmap and the current game time.
			till_infestation = timeTillInfestation(nextmap);
			
			
			// Clears the flag ResourcesRunnable set, once the first map load has begun.
			if(initial_loading)
			{
				initial_loading = false;
				
			}
			
			System.out.println("LOADING MAP");
			try {				
				
				// The file is a list of marker lines. Each section runs until --END--, and within
				// it each block runs from its own marker to its own end marker; the joined block
				// text goes to Parser.
				BufferedReader input = new BufferedReader(new InputStreamReader(getContext().getAssets().open("maps/" + nextmap)));
				String currentline;
				while((currentline = input.readLine()) != null)
				{
					
					// --ENDMAP-- stops reading even if more lines follow.
					if(currentline.equalsIgnoreCase("--ENDMAP--"))
						break;
					
					String tempdata;
					// Dimensions must come before the other sections, since setupTileArrays sizes
					// Parser's per-tileset usage arrays from the tile arrays built by
					// ResourcesRunnable.
					if(currentline.equalsIgnoreCase("--DIMENSIONS--"))
					{
						tempdata = "";
						while(!(currentline = input.readLine()).equalsIgnoreCase("--END--"))
						{
							tempdata = tempdata.concat(currentline + '\n');
						}
						Parser.loadMap(tempdata);
						Parser.setupTileArrays(GameSurface.this.groundtiles.length, GameSurface.this.walltiles.length, GameSurface.this.objecttiles.length);
					}
					// The checks run one after another with no else. After a section's loop ends,
					// currentline holds --END--, which matches no later marker.
					if(currentline.equalsIgnoreCase("--GROUND--"))
					{
						while(!(currentline = input.readLine()).equalsIgnoreCase("--END--"))
						{
							tempdata = "";
							if(currentline.equalsIgnoreCase("--G--"))
							{
								while(!(currentline = input.readLine()).equalsIgnoreCase("--ENDG--"))
								{
									tempdata = tempdata.concat(currentline + '\n');
								}
								Parser.loadGround(tempdata);
							}
						}
					}
					if(currentline.equalsIgnoreCase("--TOPWALLS--"))
					{
						while(!(currentline = input.readLine()).equalsIgnoreCase("--END--"))
						{
							tempdata = "";
							if(currentline.equalsIgnoreCase("--T--"))
							{
								while(!(currentline = input.readLine()).equalsIgnoreCase("--ENDT--"))
								{
									tempdata = tempdata.concat(currentline + '\n');
								}
								Parser.loadTopWall(tempdata);
							}
						}
					}
					if(currentline.equalsIgnoreCase("--LEFTWALLS--"))
					{
						while(!(currentline = input.readLine()).equalsIgnoreCase("--END--"))
						{
							tempdata = "";
							if(currentline.equalsIgnoreCase("--L--"))
							{
								while(!(currentline = input.readLine()).equalsIgnoreCase("--ENDL--"))
								{
									tempdata = tempdata.concat(currentline + '\n');
								}
								Parser.loadLeftWall(tempdata);
							}
						}
					}
					if(currentline.equalsIgnoreCase("--OBJECTS--"))
					{
						while(!(currentline = input.readLine()).equalsIgnoreCase("--END--"))
						{
							tempdata = "";
							if(currentline.equalsIgnoreCase("--O--"))
							{
								while(!(currentline = input.readLine()).equalsIgnoreCase("--ENDO--"))
								{
									tempdata = tempdata.concat(currentline + '\n');
								}
								Parser.loadObject(tempdata);
							}
						}
					}
					if(currentline.equalsIgnoreCase("--MISSIONS--"))
					{
						while(!(currentline = input.readLine()).equalsIgnoreCase("--END--"))
						{
							tempdata = "";
							if(currentline.equalsIgnoreCase("--M--"))
							{
								while(!(currentline = input.readLine()).equalsIgnoreCase("--ENDM--"))
								{
									tempdata = tempdata.concat(currentline + '\n');
								}
								Parser.loadMission(tempdata);
							}
						}
					}
					if(currentline.equalsIgnoreCase("--CHARACTERS--"))
					{
						while(!(currentline = input.readLine()).equalsIgnoreCase("--END--"))
						{
							tempdata = "";
							if(currentline.equalsIgnoreCase("--C--"))
							{
								while(!(currentline = input.readLine()).equalsIgnoreCase("--ENDC--"))
								{
									tempdata = tempdata.concat(currentline + '\n');
								}
								Parser.loadCharacter(tempdata);
							}
						}
					}
					//warps
					if(currentline.equalsIgnoreCase("--WARPS--"))
					{
						tempdata = "";
						// The first four lines after --WARPS-- are read unconditionally as the
						// external warp details, before any warp or spawn block.
						for(int i = 0;i < 4;i++)
						{
							currentline = input.readLine();
							tempdata = tempdata.concat(currentline + '\n');
						}
						Parser.loadExternalWarpDetails(tempdata);
						
						// Warp and spawn blocks may appear in any order until --END--. Each block
						// type has its own marker and ends at --ENDW-- or --ENDS--.
						while(!(currentline = input.readLine()).equalsIgnoreCase("--END--"))
						{
							//north warp
							tempdata = "";						
							if(currentline.equalsIgnoreCase("--NW--"))
							{
								while(!(currentline = input.readLine()).equalsIgnoreCase("--ENDW--"))
								{
									tempdata = tempdata.concat(currentline + '\n');
								}
								Parser.loadNorthWarp(tempdata);
							}
							//south warp
							tempdata = "";						
							if(currentline.equalsIgnoreCase("--SW--"))
							{
								while(!(currentline = input.readLine()).equalsIgnoreCase("--ENDW--"))
								{
									tempdata = tempdata.concat(currentline + '\n');
								}
								Parser.loadSouthWarp(tempdata);
							}
							//west warp
							tempdata = "";						
							if(currentline.equalsIgnoreCase("--WW--"))
							{
								while(!(currentline = input.readLine()).equalsIgnoreCase("--ENDW--"))
								{
									tempdata = tempdata.concat(currentline + '\n');
								}
								Parser.loadWestWarp(tempdata);
							}
							//east warp
							tempdata = "";						
							if(currentline.equalsIgnoreCase("--EW--"))
							{
								while(!(currentline = input.readLine()).equalsIgnoreCase("--ENDW--"))
								{
									tempdata = tempdata.concat(currentline + '\n');
								}
								Parser.loadEastWarp(tempdata);
							}
							//north spawn
							tempdata = "";
							if(currentline.equalsIgnoreCase("--NS--"))
							{
								while(!(currentline = input.readLine()).equalsIgnoreCase("--ENDS--"))
								{
									tempdata = tempdata.concat(currentline + '\n');
								}
								Parser.loadNorthSpawn(tempdata);
							}
							//south spawn
							tempdata = "";
							if(currentline.equalsIgnoreCase("--SS--"))
							{
								while(!(currentline = input.readLine()).equalsIgnoreCase("--ENDS--"))
								{
									tempdata = tempdata.concat(currentline + '\n');
								}
								Parser.loadSouthSpawn(tempdata);
							}							
							//west spawn
							tempdata = "";
							if(currentline.equalsIgnoreCase("--WS--"))
							{
								while(!(currentline = input.readLine()).equalsIgnoreCase("--ENDS--"))
								{
									tempdata = tempdata.concat(currentline + '\n');
								}
								Parser.loadWestSpawn(tempdata);
							}
							//east spawn
							tempdata = "";
							if(currentline.equalsIgnoreCase("--ES--"))
							{
								while(!(currentline = input.readLine()).equalsIgnoreCase("--ENDS--"))
								{
									tempdata = tempdata.concat(currentline + '\n');
								}
								Parser.loadEastSpawn(tempdata);
							}
							//internal warp
							tempdata = "";
							if(currentline.equalsIgnoreCase("--IW--"))
							{
								while(!(currentline = input.readLine()).equalsIgnoreCase("--ENDW--"))
								{
									tempdata = tempdata.concat(currentline + '\n');
								}
								Parser.loadInternalWarp(tempdata);
							}							
						}
					}
				}
				input.close();
				
				System.out.println("LOADED MAP");
				
				//store all the level data into the map
				map = Parser.getMap();
				// Saved zombies are restored only after the new map is in place and the list has
				// been cleared at the start of this task.
				restoreZombiePositions();
				
				//set the player coordinates 
				if(warp_direction != null)
				{
					// After an external warp the player starts at the centre of the spawn on the
					// matching edge. The last position is set too, so the next collision check
					// measures from the spawn rather than from the old map.
					switch(warp_direction)
					{
					case N:
						ExternalSpawn nspawn = map.getNorthSpawn();
						player_x = nspawn.getX() + 0.5f;
						last_player_x = player_x;
						player_y = nspawn.getY() + 0.5f;
						last_player_y = player_y;
						break;
					case S:
						ExternalSpawn sspawn = map.getSouthSpawn();
						player_x = sspawn.getX() + 0.5f;
						last_player_x = player_x;
						player_y = sspawn.getY() + 0.5f;
						last_player_y = player_y;
						break;
					case W:
						ExternalSpawn wspawn = map.getWestSpawn();
						player_x = wspawn.getX() + 0.5f;
						last_player_x = player_x;
						player_y = wspawn.getY() + 0.5f;
						last_player_y = player_y;
						break;
					case E:
						ExternalSpawn espawn = map.getEastSpawn();
						player_x = espawn.getX() + 0.5f;
						last_player_x = player_x;
						player_y = espawn.getY() + 0.5f;
						last_player_y = player_y;
						break;					
					};		
				} 
				
			} catch (IOException e) {	
				
				// A Toast needs the looper of the main thread, which this pool thread lacks
				post(new Runnable() {
					public void run() {
						Toast.makeText(getContext(), "Failed to load the map", 1000).show();
					}
				});
				e.printStackTrace();
			}
			
			//mark the frames used by tile animations as needed
			int[] gtiles = Parser.getGroundTiles();
			// Every index that belongs to any animation is marked as needed, whether the map names
			// it or not, because drawing swaps in frames the map file never lists.
			for(int i = 0;i < gtiles.length;i++)
			{
				for(int n = 0;n < ground_animations.length;n++)
				{
					if(ground_animations[n].isAnimationFrame(i))
						gtiles[i] = 1;
					
				}
			}
			
			int[] wtiles = Parser.getWallTiles();
			for(int i = 0;i < wtiles.length;i++)
			{
				for(int n = 0;n < wall_animations.length;n++)
				{
					if(wall_animations[n].isAnimationFrame(i))
						wtiles[i] = 1;
					
				}
			}
			
			int[] otiles = Parser.getObjectTiles();
			for(int i = 0;i < otiles.length;i++)
			{
				for(int n = 0;n < object_animations.length;n++)
				{
					if(object_animations[n].isAnimationFrame(i))
						otiles[i] = 1;
					
				}
			}
			
			//load the necessary textures
			//this will always be the same so it can go here.
			Bitmap target_block = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.target_block);
			// Blood and target overlays are decoded again for every map. Green blood is the blood
			// splatter with the target block drawn over it.
			Bitmap blood = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.blood_splatter);
			Bitmap grayblood = toGrayScale(blood);
			Bitmap greenblood = overlay(blood,target_block);

			
			//load the necessary tiles
			try {
				int index = 0; //index of visited files
				
				// inPurgeable lets the system reclaim decoded pixel memory, which matters here
				// since six ground variants are built per tile.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDither = false;
				options.inPurgeable = true;
				
				//ground tile assets
				BufferedReader input = new BufferedReader(new InputStreamReader(getContext().getAssets().open("tilesets/ground.txt")));
				String currentline;
				while((currentline = input.readLine()) != null)
				{
					// Line n of the tileset list is tile index n. Only flagged tiles are decoded,
					// each with all five derived variants.
					if(gtiles[index]==1)
					{
						int resid = getContext().getResources().getIdentifier(currentline, "drawable", getContext().getPackageName());
						groundtiles[index] = BitmapFactory.decodeResource(getResources(), resid,options);
						bloodgroundtiles[index] = overlay(groundtiles[index],blood);
						graygroundtiles[index] = toGrayScale(groundtiles[index]); 
						graybloodgroundtiles[index] = overlay(graygroundtiles[index],grayblood);
						greengroundtiles[index] = overlay(groundtiles[index],target_block);
						greenbloodgroundtiles[index] = overlay(greengroundtiles[index],greenblood);
										
					}
					else
					{
						// Entries unused by this map are set to null, dropping the previous map's
						// bitmaps before the gc call below.
						groundtiles[index] = null;			
						bloodgroundtiles[index] = null;
						graygroundtiles[index] = null;
						graybloodgroundtiles[index] = null;
						greengroundtiles[index] = null;
						greenbloodgroundtiles[index] = null;
					}
					index++;
				}
				input.close();
				
				//collect all the garbage
				Runtime.getRuntime().gc();
				
				//wall tile assets
				index = 0;
				input = new BufferedReader(new InputStreamReader(getContext().getAssets().open("tilesets/wall.txt")));
				// Wall tiles follow the same pattern with a plain and a gray copy.
				while((currentline = input.readLine()) != null)
				{
					if(wtiles[index]==1)
					{
						int resid = getContext().getResources().getIdentifier(currentline, "drawable", getContext().getPackageName());
						walltiles[index] = BitmapFactory.decodeResource(getResources(), resid,options);
						graywalltiles[index] = toGrayScale(walltiles[index]); 
					}
					else
					{
						walltiles[index] = null;
						graywalltiles[index] = null;
					}
					index++;
				}
				input.close();
				
				//collect all the garbage
				Runtime.getRuntime().gc();
				
				//object tile assets
				index = 0;
				// Object tiles likewise. The draw code tests for null here, because an object may
				// be shown whose tile wasn't decoded.
				input = new BufferedReader(new InputStreamReader(getContext().getAssets().open("tilesets/object.txt")));
				while((currentline = input.readLine()) != null)
				{
					if(otiles[index]==1)
					{
						int resid = getContext().getResources().getIdentifier(currentline, "drawable", getContext().getPackageName());
						objecttiles[index] = BitmapFactory.decodeResource(getResources(), resid,options);
						grayobjecttiles[index] = toGrayScale(objecttiles[index]);
					}
					else
					{
						objecttiles[index] = null;
						grayobjecttiles[index] = null;
					}
					index++;
				}
				input.close();
				
				//collect all the garbage
				Runtime.getRuntime().gc();
				
			}		
			catch(IOException e)
			{
				Toast.makeText(getContext(), "Failed to load resources", 1000).show();
				e.printStackTrace();
			} finally
			{
				// Runs whether or not the reads succeeded. Parser's map is cleared, and setting
				// map_loaded lets the render loop resume drawing and logic with whatever map is in
				// place.
				Parser.clearMap();
				map_loaded = true;
			}
			
		}	
	}
	
	/**
	 * Handles NPC indexes start to end inclusive. Indexes past the current count are skipped, so
	 * the last batch may be partly empty.
	 */
	private class NpcAiRunnable implements Runnable {

		private int start;
		private int end;
		
		public NpcAiRunnable(int _start, int _end){
			start = _start;
			end = _end;
		}
		
		@Override
		public void run() {
			// The bounds test runs before every access, because removeChaff can shrink the list
			// between frames.
			for(int i = start; i <= end; i++){
				if(i < map.getNumberCharacters()){
					Character npc = map.getCharacter(i);
					// Once the map is infested, every NPC leaves idle mode and starts looking for
					// zombies.
					if(till_infestation == 0){
						npc.setIdle(false);
					}
					float npc_x = npc.getX();
					float npc_y = npc.getY();
					
					//Check to see if there are any zombies around
					double closest = 4;
					// closest starts at 4, so only zombies nearer than four tiles and not walled
					// off count as enemies. enemy_index stays -1 when none does.
					int enemy_index = -1;
					
					// Idle NPCs ignore zombies and go straight to waypoint or follow behaviour.
					if(!npc.isIdle()){
						for(int z = 0; z < zombies.size(); z++){
							Character zombie = zombies.get(z);
							double dist = Math.pow((zombie.getX() - npc_x),2) + Math.pow((zombie.getY() - npc_y),2);
							dist = Math.sqrt(dist);
							if(dist < closest){
								if(!isBlocked((int)npc_x,(int)npc_y,(int)zombie.getX(),(int)zombie.getY())){
									closest = dist;
									enemy_index = z;
								}
							}
						}
						if(enemy_index != -1){
							// Facing an enemy stops the NPC. Whether it attacks depends on
							// distance and on its armed flag.
							npc.setWalking(false);
							npc.setRunning(false);
							if(npc.isArmed()){
								if(closest <= Character.NPC_ARMED_ATTACK_RANGE){
									Character zombie = zombies.get(enemy_index);
									// Moving toward the zombie and then restoring the old position
									// only turns the NPC to face it. calculateDirection reads the
									// facing from the trial step.
									npc.move(zombie.getX(),zombie.getY(),Character.NPC_IDLE_MOVEMENT);
									npc.calculateDirection(npc.getX(),npc.getY(),npc_x,npc_y,Character.NPC_IDLE_MOVEMENT);
									npc.setX(npc_x);
									npc.setY(npc_y);
									
									// One shot per SHOOTING_COOLDOWN, timed from the NPC's own
									// timestamp. The shooting flag shows the attack frame until
									// HIT_DELAY has passed.
									if(System.currentTimeMillis() >= (npc.getTimeStamp() + Character.SHOOTING_COOLDOWN)){
										npc.setTimeStamp(System.currentTimeMillis());
										npc.setShooting(true);
										zombie.deductHealth(Character.NPC_ARMED_ATTACK);
										soundthread.playEffect(R.raw.shotgun);
										
										// The hit stains the zombie's tile, which drawing shows as
										// blood and saveBloodStains stores.
										Tile tile = map.getTile((int)zombie.getX(), (int)zombie.getY());
										tile.setStained(true);
										map.setTile(tile,(int)zombie.getX(), (int)zombie.getY());
									}
								}
							}else{
								// Unarmed NPCs use a shorter range and weaker damage but the same
								// cooldown, and play one of three punch sounds at random.
								if( closest <= Character.NPC_UNARMED_ATTACK_RANGE ){
									Character zombie = zombies.get(enemy_index);
									npc.move(zombie.getX(),zombie.getY(),Character.NPC_IDLE_MOVEMENT);
									npc.calculateDirection(npc.getX(),npc.getY(),npc_x,npc_y,Character.NPC_IDLE_MOVEMENT);
									npc.setX(npc_x);
									npc.setY(npc_y);
									
									if(System.currentTimeMillis() >= (npc.getTimeStamp() + Character.SHOOTING_COOLDOWN)){
										npc.setTimeStamp(System.currentTimeMillis());
										npc.setShooting(true);
										zombie.deductHealth(Character.NPC_UNARMED_ATTACK);
										
										switch(random.nextInt(3)){
											case 0:					
												soundthread.playEffect(R.raw.punch1);
												break;
											case 1:
												soundthread.playEffect(R.raw.punch2);
												break;
											case 2:
												soundthread.playEffect(R.raw.punch3);
												break;
										}
										
										Tile tile = map.getTile((int)zombie.getX(), (int)zombie.getY());
										tile.setStained(true);
										map.setTile(tile,(int)zombie.getX(), (int)zombie.getY());
									}
								}
							}							
						}					
					}
					
					//If there are no way points follow the player
					if(npc.getNumberWaypoints() == 0){
						// With no waypoints, the NPC is moved toward the player and then put back,
						// so it only turns to face the player.
						npc.move(player_x, player_y,Character.NPC_IDLE_MOVEMENT);
						npc.calculateDirection(npc.getX(),npc.getY(),npc_x,npc_y,Character.NPC_IDLE_MOVEMENT);
						npc.setX(npc_x);
						npc.setY(npc_y);
						
					}else{
						// Waypoint NPCs walk by default; the range check below may stop them.
						if(!npc.isWalking()){
							npc.setWalking(true);
						}
						npc.setRunning(false);
						//Stand still while the player is close by
						if(player_x >= (npc_x - Character.NPC_STOP_RANGE) && player_x <= (npc_x + Character.NPC_STOP_RANGE) && player_y >=(npc_y - Character.NPC_STOP_RANGE) && player_y <= (npc_y + Character.NPC_STOP_RANGE)){
							npc.setWalking(false);
							npc.setRunning(false);
						}else{
							// The NPC heads for its current waypoint using the move step size
							// passed in, with no collision test.
							int current_waypoint = npc.getCurrentWaypoint();
							Waypoint waypoint = npc.getWaypoint(current_waypoint);
							
							float w_x = waypoint.getX();
							float w_y = waypoint.getY();
							
							//move to the waypoint
							npc.move(w_x, w_y,Character.NPC_IDLE_MOVEMENT);
							npc.calculateDirection(npc.getX(),npc.getY(),npc_x,npc_y,Character.NPC_IDLE_MOVEMENT);
							
							//check to see if the waypoint has been reached
							if(npc_x > (w_x - 0.2f) && npc_x < (w_x + 0.2f) && npc_y > (w_y - 0.2f) && npc_y < (w_y + 0.2f)){
								// Arrival is measured from the position before this step, so it is
								// noticed on the frame after the NPC comes within 0.2 tiles of the
								// waypoint on both axes.
								current_waypoint++;
								npc.setCurrentWaypoint(current_waypoint);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Applies the current range and damage to zombies start to end that the player can see: in
	 * range, not concealed and not behind the player.
	 */
	private class PlayerAttackRunnable implements Runnable {

		private int start;
		private int end;
		
		public PlayerAttackRunnable(int _start, int _end){
			start = _start;
			end = _end;
		}
		
		@Override
		public void run() {
			// Batches split the zombie list by index, so two tasks never touch the same zombie.
			for(int i = start; i <= end; i++){
				if(i < zombies.size()){
	    			Character zombie = zombies.get(i);
	    			int zombie_x = (int)zombie.getX();
	    			int zombie_y = (int)zombie.getY();
	    			
	    			//Is the zombie in range
	    			if(playerfog.inRange(zombie_x, zombie_y, range, player_direction)){
	    				// A zombie hidden by the player's fog or by map concealment can't be hit,
	    				// even when in range.
	    				if(!playerfog.isConcealed(zombie_x, zombie_y, player_direction) && !map.isConcealed(zombie_x, zombie_y)){
	    					//Is it behind the player
	    					if(!playerfog.isBehind(zombie_x, zombie_y, player_direction)){
	    						// damage and range come from handleButtons, which sets them before
	    						// this task runs in the same frame.
	    						zombie.deductHealth(damage);

	    						// The kill reward is added when this hit drops health to zero or
	    						// below; removeChaff removes the body on the next frame.
	    						if(zombie.getHealth() <= 0){
	    							StaticValues.credits += Character.KILL_REWARD;
	    						}
	    						
	    						switch(random.nextInt(2)){
	    							case 0:					
	    								soundthread.playEffect(R.raw.hit1);
	    								break;
	    							case 1:
	    								soundthread.playEffect(R.raw.hit2);
	    								break;
	    						}
	    							
	    						// A hit leaves a blood stain on the zombie's tile.
	    						Tile tile = map.getTile(zombie_x, zombie_y);
								tile.setStained(true);
								map.setTile(tile,zombie_x, zombie_y);
	    					}
	    				}
	    			}
				}
			}
		}
	}

	/**
	 * Refreshes the player's fog centre and the map's concealment around the player's tile, at
	 * most once per FOG_DELAY.
	 */
	private class PlayerFogRunnable implements Runnable {

		@Override
		public void run() {
			// Uses the int tile position updated by movement and drawing, so fog follows whole
			// tiles only.
			if(System.currentTimeMillis() >= (player.getFogTimeStamp() + FOG_DELAY)){
				playerfog.setPlayerCoordinates(int_player_x,int_player_y);
				map.setCoordinates(int_player_x,int_player_y);
				player.setFogTimeStamp(System.currentTimeMillis());
			}
		}
	}

	/**
	 * One loop both draws and runs the game. Logic runs right after drawing, while the canvas is
	 * still locked, and the loop then sleeps up to CANVAS_REFRESH_DELAY per pass.
	 */
	private class RenderThread extends Thread{
		/**
		 * Cleared by terminate; the loop finishes its current pass and exits.
		 */
		boolean run;
		private SurfaceHolder holder;
		
		public RenderThread(SurfaceHolder _holder){
			holder = _holder;
		}
		
        @Override 
        public void run() { 
                // Each pass advances the animation clocks, draws under the holder lock, runs
                // logic, posts the canvas and sleeps.
                super.run(); 
                run = true; 
                Canvas canvas = null; 
                while (run) { 
                    long starttime = System.currentTimeMillis();
                    // Animations freeze once the player is dead.
                    if(alive){
	                    if(starttime >= (character_time_stamp + FRAME_DELAY)){
	                    	character_time_stamp = starttime;
	                    	character_clock.advance();
	                    }
	
	                    if(starttime >= (tile_time_stamp + TILE_DELAY)){
	                    	tile_time_stamp = starttime;
	                        refreshAnimations();
	                    }
                    }
                	
                    try { 
                            // lockCanvas can return null while the surface isn't ready, and the
                            // pass then skips both drawing and logic.
                            canvas = holder.lockCanvas(); 
                            if (canvas != null) 
                            { 
                            	// Make sure we're the only ones drawing to the canvas
                                synchronized (holder) {
                                		//Reset the canvas
                        				canvas.drawColor(Color.BLACK);
                                		// Until resources and the map are loaded the screen stays
                                		// black.
                                		if(resources_loaded && map_loaded){
		                        			drawTiles(canvas);
	   	                            		if(alive){
	   	                            			drawHud(canvas);
                                				drawControls(canvas);
	   	                            		}else{
	   	                            			drawDeadScreen(canvas);
	   	                            		}
                                		}else if(!initial_loading){
                                		}
                                } 
                            	// Logic order matters: arming, spawning, removing the dead, AI,
                            	// fog, needs, movement, then buttons and boxes. Removal runs first
                            	// so no AI, attack or draw code acts on a character that died last
                            	// frame.
                            	if(resources_loaded && map_loaded && alive){
                            		// Runs once after each map load; the map loader clears the
                            		// flag.
                            		if(!characters_armed){
                            			armCharacters();
                            			characters_armed = true;
                            		}
                            		// Zombies spawn only once the map is infested.
                            		if(till_infestation == 0){
                            			spawnZombies();
                            		}
                            		// Dead zombies and NPCs are removed before the AI tasks read
                            		// the lists.
                            		removeChaff();
                        			handleAi();
                        			handleFog();
                        			handleNeeds();
                        			handleDirectional();
                        			// A warp has the loader swap the map and its zombies
                        			if(map_loaded){
                        				handleButtons();
                        				handleBoxes();
                        			}
                            	}
                            }
                    } finally { 
                            if (canvas != null) 
                            { 
                            		holder.unlockCanvasAndPost(canvas); 
                            } 
                    } 
                    // The sleep tops the pass up to 50 ms. A pass that already took longer goes
                    // straight into the next one.
                    long timedif = Math.abs(System.currentTimeMillis() - starttime);
                    if(timedif <= CANVAS_REFRESH_DELAY){
	                    try {
							Thread.sleep(CANVAS_REFRESH_DELAY - timedif);
						} catch (InterruptedException e) {
							Toast note = Toast.makeText(getContext(), "Calling Sleep has failed", 1000);
							note.show();
							e.printStackTrace();
						}
                    }
                } 
        }

    	/**
    	 * Runs a single fog task and waits for it, so the fog is updated before needs and movement
    	 * run.
    	 */
    	private void handleFog() {

    		List<Callable<java.lang.Object>> tasks = new ArrayList<Callable<java.lang.Object>>();
      		tasks.add(Executors.callable(new PlayerFogRunnable()));
			try {
				thread_pool.invokeAll(tasks);
			} catch (InterruptedException e) {
				Toast note = Toast.makeText(getContext(), "Fog of war thread has failed", 1000);
				note.show();
				e.printStackTrace();
			}
							
		}
    	
		/**
		 * Checked every frame. Standing on a box plays the pickup sound and queues a BoxRunnable,
		 * which clears the box.
		 */
		private void handleBoxes() {
			try{
				Tile current_tile = map.getTile(int_player_x, int_player_y);
				if(current_tile != null){
					Object current_object = current_tile.getObject();
					if(current_object != null){
						// Object types are one-based, while query indexes boxes by zero-based
						// position in the object tileset.
						if(query.isBox(current_object.getType() - 1) ){
	    					soundthread.playEffect(R.raw.pickup);
	    					thread_pool.submit(new BoxRunnable(int_player_x,int_player_y,current_tile));
						}
					}
				}
			} catch(ArrayIndexOutOfBoundsException e){
				System.out.println("We encountered a box fault");
			}
		}

		/**
		 * An NPC whose torso frame is registered as armed gets the armed flag, which selects the
		 * ranged attack in NPC AI.
		 */
		private void armCharacters(){

			for(int i =0; i < map.getNumberCharacters(); i++){
				Character character = map.getCharacter(i);
				if(query.isArmed(character.getTorso())){
					character.setArmed(true);
				}				
			}
		}
		
		/**
		 * Handles death, hunger drain and the game clock, each on its own timestamp.
		 */
		private void handleNeeds(){
			if(needs_time_stamp == 0){
				needs_time_stamp = System.currentTimeMillis(); 
			}
			//Handle health
			if(StaticValues.health <= 0){
				// The render loop skips all logic once alive is false, so the death sound plays
				// once.
				alive = false;
				soundthread.playEffect(R.raw.die);
			}
			// When hunger is above zero it drops by one per NEEDS_DELAY; at zero, health drops by
			// two instead. At zero hunger, 100 health lasts 125 seconds.
			if(System.currentTimeMillis() >= needs_time_stamp + NEEDS_DELAY){
				needs_time_stamp = System.currentTimeMillis(); 
				if(StaticValues.hunger > 0){
					StaticValues.hunger--;
				}else{
					StaticValues.health = StaticValues.health - 2;
				}
			}

			// infestation_time_stamp starts at zero, so the first call adds a minute at once;
			// after that, one minute passes per INFESTATION_DELAY. The countdown is worked out
			// again from the new time.
			if(System.currentTimeMillis() >= infestation_time_stamp + INFESTATION_DELAY){
				StaticValues.time += 1;
				till_infestation = timeTillInfestation(nextmap);
				infestation_time_stamp = System.currentTimeMillis();
			}
		}

        /**
         * Resolves the current weapon, ammo and item, works out range and damage, then handles the
         * use, talk and fire flags set by the touch listener.
         */
        private void handleButtons() {

            // Slot 0 of weapons and items is the default: bare hands and the default item.
            Weapon weapon = StaticValues.weapons.get(StaticValues.current_weapon);
            Bullet bullet = StaticValues.bullets.get(StaticValues.current_bullets);
            Item item = StaticValues.items.get(StaticValues.current_item);

            //If player runs out of weapon then switch to hands
            if(StaticValues.current_weapon != 0 &&  weapon.getQuantity() == 0) {
                // A weapon with none left falls back to bare hands before range and damage are
                // worked out.
                StaticValues.current_weapon = 0;
            }

            //If player runs out of item then switch to the default item
            if(StaticValues.current_item != 0 &&  item.getQuantity() == 0) {
                StaticValues.current_item = 0;
            }

            //Work out range and damage of the current weapon and bullets
            if (StaticValues.current_weapon == 0) {
                // Bare hands use the weapon slot's own stats. A weapon adds the ammo's stats only
                // when an ammo slot other than 0 has rounds left, so range 2 and damage 10 with
                // range 3 and damage 15 ammo give 5 and 25; with no rounds both are 0.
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

            // The flag is cleared first, so one press uses the item once.
            if (use_item) {
                use_item = false;
                vibrate();

                // The item type decides the effect: 1 heals, 2 feeds, 3 barricades a door. Any
                // other type only vibrates.
                switch (item.getType()) {
                    //HEALTH ITEM
                    case 1:
                        // Health is capped at 100 after adding, so 90 plus a 30-point item gives
                        // 100.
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
                        // The facing picks the edge to barricade. N and NW take the top wall of
                        // the player's tile, S and SE the top wall of the tile below, W and SW the
                        // player's left wall, and E and NE the left wall of the tile to the right.
                        switch (player_direction) {
                            case N:
                            case NW:
                                Tile tile = map.getTile(int_player_x, int_player_y);
                                if(tile != null) {
                                    Wall wall = tile.getTopWall();
                                    if(wall != null) {
                                        // Only doors can be barricaded, and only while below 100
                                        // health. No item is used otherwise.
                                        if(query.isDoor(wall.getType() - 1)) {
                                            if(wall.getHealth() < 100) {
                                                soundthread.playEffect(R.raw.hammering);
                                                // Adds the item value to the wall's health, capped
                                                // at 100; a door at 80 with a 40-point item ends at
                                                // 100.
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

                            case S:
                            case SE:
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

                            case W:
                            case SW:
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

                            case E:
                            case NE:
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
                    // Covers an item used up just now, so the HUD shows the default item next
                    // frame.
                    StaticValues.current_item = 0;
                }
            }

            //Talk to a nearby character
            if (talk) {
                // Cleared first, so one press opens at most one dialogue.
                talk = false;
                vibrate();

                // The first NPC in list order within INTERACT_RANGE is chosen, even if another one
                // is closer.
                for (int i = 0; i < map.getNumberCharacters(); i++) {
                    Character character = map.getCharacter(i);

                    //Calculate distance
                    double distance;
                    distance = Math.pow(player_x - character.getX(), 2) + Math.pow(player_y - character.getY(), 2);
                    distance = Math.sqrt(distance);

                    //Distance is under 1.5 tiles
                    if(distance < Character.INTERACT_RANGE) {
                        // The dialogue screen reads the chosen NPC and its index from
                        // StaticValues.
                        StaticValues.current_character = character;
                        StaticValues.current_character_index = i;

                        //Record analogue position
                        analogue_x = directional_x;
                        analogue_y = directional_y;

                        // The nub is recentred just above, so the player isn't still walking when
                        // the game screen returns.
                        Intent dialogueintent = new Intent(getContext(), DialogueMenu.class);
                        getContext().startActivity(dialogueintent);
                        break;
                    }
                }
            }

            // Starts the attack frame at once; the draw code clears it after HIT_DELAY.
            if (fire) {
                player.setShooting(true);
                player.setTimeStamp(System.currentTimeMillis());

                fire = false;
                vibrate();

                //Implement shotgun damage
                if (StaticValues.current_weapon == 0 || StaticValues.current_bullets == 0 || bullet.getQuantity() <= 0) {
                    // With bare hands the attack always goes ahead with a punch sound. A weapon
                    // without usable ammo dry-fires and returns below without attacking.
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
                        // Returning here skips the attack tasks, so an empty weapon never damages
                        // anything.
                        return;
                    }

                } else {
                    //Subtract one bullet
                    bullet.setQuantity(bullet.getQuantity() - 1);
                    //Shotgun blast sound effect
                    soundthread.playPlayerSfx(R.raw.shotgun);
                }

                //Create new thread to handle zombies
                ArrayList<Callable<java.lang.Object>> thread_callables = new ArrayList<Callable<java.lang.Object>>();
                // Zombies are split into batches of ten indexes, up to index 49, and only batches
                // that can contain a zombie are queued.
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
                    // invokeAll waits for every batch, so all damage lands before removeChaff runs
                    // next frame.
                    thread_pool.invokeAll(thread_callables);
                } catch (InterruptedException e) {
                    Toast note = Toast.makeText(getContext(), "Attack Thread failed", 1000);
                    note.show();
                    e.printStackTrace();
                }

            }
        }

        /**
         * Turns the nub offset into a facing, a walk or run state and a step in map coordinates,
         * then moves the player with wall sliding and checks warps.
         */
        private void handleDirectional() {
            //Calculate analogue direction and speed
            //If less than 0.1 then no movement
            //If more than 0.1 then walk, if more than 0.8 then run
            float x = analogue_x - directional_x;
            float y = analogue_y - directional_y;

            // Divides by the nub's full travel, so each axis runs from -1 to 1; with full travel
            // 144 px, a nub 72 px right gives x 0.5.
            x = x / (directional_radius - (analogue_radius / 2));
            y = y / (directional_radius - (analogue_radius / 2));

            // atan of the ratio gives an angle clockwise from screen up. An offset along either
            // axis matches none of the four quadrants and leaves NaN, so the facing below stays
            // unchanged while the player still moves.
            double degrees = Double.NaN;
            // A nub at (+72, -72) with full travel 144 gives x 0.5, y -0.5, atan(1) = 45 degrees,
            // which falls in the N sector.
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
                // Screen up, within 22.5 degrees either side, is NW in map terms. The view is
                // turned 45 degrees, so the sectors clockwise from up-right map to N, NE, E, SE,
                // S, SW and W.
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
            // The stick distance sets the walk and run state used by the leg animation. The step
            // itself scales with the distance either way.
            distance = Math.pow(x, 2) + Math.pow(y, 2);
            distance = Math.sqrt(distance);
            // Below WALK_POINT the player shows as standing, though the small offset still moves
            // it.
            if(distance < WALK_POINT) {
                player.setWalking(false);
                player.setRunning(false);
                //Too small so no move
            } else if(distance >= WALK_POINT && distance < RUN_POINT) {
                //Walking
                if(!player.isWalking()) player.setWalking(true);
                player.setRunning(false);
            } else if(distance >= RUN_POINT) {
                //Running
                if(!player.isRunning()) player.setRunning(true);
                player.setWalking(false);
            }

            //Update direction
            player.setDirection(player_direction);

            //Transform angle
            double x1 = x * Math.cos(-(Math.PI / 4)) - y * Math.sin(-(Math.PI / 4));
            // Together with the line above, this turns the screen vector by -45 degrees into map
            // axes. Stick straight up, (0, -1), becomes about (-0.707, -0.707): lower x and lower
            // y, matching the NW facing chosen above.
            double y1 = y * Math.cos(-(Math.PI / 4)) + x * Math.sin(-(Math.PI / 4));

            //Calculate speed
            x1 = x1 / Character.PLAYER_SPEED_DAMP;
            // PLAYER_SPEED_DAMP scales the step, so full stick moves the player one damped step
            // per frame.
            y1 = y1 / Character.PLAYER_SPEED_DAMP;

            //Save current location
            last_player_x = player_x;
            // Saved before moving so collision can compare tiles and movement can be undone.
            last_player_y = player_y;

            //Move player
            player_x += x1;
            // The step is applied first and undone below when it collides.
            player_y += y1;

            //Check collision
            if (isColliding(player_x, player_y, last_player_x, last_player_y, false, false, -1)) {
                //Check x movement
                if (!isColliding(player_x, last_player_y, last_player_x, last_player_y, false, false, -1)) {
                    // Sliding: when the full step is blocked but the x part alone is free, the y
                    // part is dropped, so the player slides along a wall instead of stopping.
                    player_y = last_player_y;
                    int_player_x = (int) player_x;
                    int_player_y = (int) player_y;
                    handleMapMovements();
                } else {
                    // The y part alone is tried only after the x part fails.
                    if (!isColliding(last_player_x, player_y, last_player_x, last_player_y, false, false, -1)) {
                        //Check y movement
                        player_x = last_player_x;
                        int_player_x = (int) player_x;
                        int_player_y = (int) player_y;
                        handleMapMovements();
                    } else {
                        // Both parts are blocked, so the player stays put and the int position
                        // keeps its old values.
                        player_x = last_player_x;
                        player_y = last_player_y;
                    }
                }
            } else {
                // A free step updates the int tile position that warps, boxes and fog read.
                int_player_x = (int) player_x;
                int_player_y = (int) player_y;
                handleMapMovements();
            }
        }

        /**
         * Internal warps link two tiles both ways. External warps save the map, switch nextmap and
         * queue the loader. The first match returns, so one frame triggers at most one warp.
         */
        private void handleMapMovements() {
            // Only a step onto an end warps, so the far end doesn't send the player back at once
            if ((int) last_player_x != int_player_x || (int) last_player_y != int_player_y)
            for (int i = 0; i < map.getNumberInternalWarps(); i++) {
                // Either end of the pair teleports to the centre of the other end.
                InternalWarp tempwarp = map.getInternalWarp(i);
                if (int_player_x == tempwarp.getX1() && int_player_y == tempwarp.getY1()) {
                    player_x = tempwarp.getX2() + 0.5f;
                    // The last position is set to the destination, so the next frame sees no
                    // change of tile and the far end doesn't fire.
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

            // External warps are checked every frame, whether or not the tile changed.
            for (int i = 0; i < map.getNumberNorthWarps(); i++) {
                ExternalWarp extwarp = map.getNorthWarp(i);
                if (int_player_x == extwarp.getX() && int_player_y == extwarp.getY()) {
                    // The current map's state is saved before nextmap changes, because every save
                    // is keyed by nextmap.
                    saveBarricades();
                    saveBloodStains();
                    saveCharacterPositions();
                    nextmap = map.getNorthMap();
                    warp_direction = Direction.N;
                    // map_loaded is cleared before the loader is queued, which stops drawing and
                    // the rest of this frame's logic until the new map is in place.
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

        /**
         * Adds at most one zombie per ZOMBIE_SPAWN_DELAY while under MAX_ZOMBIES, at the centre of
         * a random edge spawn.
         */
        private void spawnZombies() {
            if (zombies.size() < MAX_ZOMBIES) {
                if (System.currentTimeMillis() >= zombie_spawn_stamp + ZOMBIE_SPAWN_DELAY) {
                    zombie_spawn_stamp = System.currentTimeMillis();
                    ExternalSpawn spawn = null;
                    // All four edges have equal odds. A map without that edge's spawn returns null
                    // and no zombie is added this time, though the timestamp is already reset.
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

                    // Nothing spawns on the tile the player stands on.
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
                        // Placed at the centre of the spawn tile; saveZombiePositions treats a
                        // zombie still there as not placed.
                        zombie.setX(spawn.getX() + 0.5f);
                        zombie.setY(spawn.getY() + 0.5f);
                        zombies.add(zombie);
                    }
                }
            }
        }

        /**
         * Queues NPC batches of ten up to index 49, plus one zombie batch, and waits for all of
         * them. NPCs and zombies therefore move in parallel within one frame.
         */
        private void handleAi() {
            List<Callable<java.lang.Object>> tasks = new ArrayList<>();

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

            // One zombie batch of indexes 0 to 9 covers MAX_ZOMBIES.
            if (zombies.size() > 0) {
                tasks.add(Executors.callable(new ZombieAiRunnable(0, 9)));
            }

            try {
                // Blocks the render thread until every AI task has finished.
                thread_pool.invokeAll(tasks);
            } catch (InterruptedException e) {
                Toast note = Toast.makeText(GameSurface.this.getContext(), "Ai Threads failed",
                        1000);
                note.show();
                e.printStackTrace();
            }
        }

        /**
         * Removes dead zombies and NPCs, leaving a body on their tile or turning infected NPCs
         * into zombies.
         */
        private void removeChaff() {
            // Both loops walk backwards, so removing index i doesn't skip the next entry.
            for (int i = zombies.size() - 1; i >= 0; i--) {
                Character zombie = zombies.get(i);
                if (zombie.getHealth() <= 0) {
                    int zombie_x = (int) zombie.getX();
                    int zombie_y = (int) zombie.getY();
                    zombies.remove(i);
                    Tile tile = map.getTile(zombie_x, zombie_y);
                    if (tile != null) {
                        // The body mark is drawn in the second pass of drawTiles whenever the tile
                        // isn't concealed.
                        tile.setBody(true);
                        map.setTile(tile, zombie_x, zombie_y);
                    }
                }
            }

            // A dead NPC is removed from the map either way; only what it leaves behind differs.
            for (int i = map.getNumberCharacters() - 1; i >= 0; i--) {
                Character npc = map.getCharacter(i);
                if (npc.getHealth() <= 0) {
                    int npc_x = (int) npc.getX();
                    int npc_y = (int) npc.getY();
                    // An infected NPC rises as a zombie with full health only while fewer than
                    // MAX_ZOMBIES - 1 zombies exist. With nine alive it leaves a body instead.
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
                    // The death is recorded under the current map name before the NPC leaves the
                    // list.
                    StaticValues.killCharacter(nextmap, npc.getName());
                    map.removeCharacter(i);
                }
            }
        }

        /**
         * Vibrates only when the player's config allows it.
         */
        private void vibrate() {
            if (StaticValues.vibrate) {
                vibrator.vibrate(VIBRATION_DURATION);
            }
        }

        /**
         * The loop checks the flag at the top of each pass, so the current pass finishes first.
         */
        public void terminate() {
            run = false;
        }

        /**
         * Animation arrays are built on a pool thread, so each one is null-checked before the
         * render thread steps it.
         */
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

        /**
         * Centred on the screen with dead_paint, whose text is centre-aligned.
         */
        private void drawDeadScreen(Canvas canvas) {
            canvas.drawText("You Survived " + StaticValues.time + " minutes",
                    GameView.METRICS.widthPixels / 2,
                    GameView.METRICS.heightPixels / 2, dead_paint);
        }
		
		/**
		 * Draws in three passes over the same diamond grid: ground, then bodies, then walls,
		 * objects and characters. Each pass goes row by row from top to bottom, so later rows
		 * overlap earlier ones.
		 */
		private void drawTiles(Canvas canvas){
			
			
			// The int position is refreshed here as well, so drawing and fog use the current tile.
			int_player_x = (int) player_x;
			int_player_y = (int) player_y;
			offset_x = player_x - int_player_x;
			offset_y = player_y - int_player_y;
			
			// The player's position inside its tile, turned 45 degrees. At (6.5, 7.5) the fraction
			// (0.5, 0.5) becomes (0, 0.707).
			double rox = offset_x * Math.cos(Math.PI / 4) - offset_y * Math.sin(Math.PI / 4);
			double roy = offset_y * Math.cos(Math.PI / 4) + offset_x * Math.sin(Math.PI / 4);
			offset_x = (float) rox;
			offset_y = (float) roy;
			// Scaled to pixels and negated, so the world scrolls opposite to the player. With
			// ground_height 85.44, the example above shifts the scene about 42 px up.
			offset_x = (-offset_x) * (float) (ground_width * 1.4) / 2.0f;
			offset_y = (-offset_y) * (float) (ground_height * 1.4) / 2.0f;
			
			//boolean indicates whether modification by 1/2 is necessary for isometric effect.
			boolean modify = false;
			
			// The grid starts twice the buffer width before the player in x, on the player's row
			// in y.
			int indexx = int_player_x - 2 * horizontal_buffer_tiles;
			int indexy = int_player_y;
			
		
			//Draw tiles first.
			//Check for gray. Green. Blood.
			for(int y = 0; y <= tiles_down + 2; y++){
					
				// Each step right on screen visits the tile one further in x and one less in y.
				// The outer loop alternates adding one to y and one to x, shifting every second
				// row by half a tile so tiles interlock.
				for(int x = 0; x <= tiles_across + 1; x++){
						
					int modx = indexx + x;
					int mody = indexy - x;
						
					if((modx >= 0 && mody >= 0) && (modx < map.getWidth() && mody < map.getHeight()))
						if(map.getTile(modx, mody) != null){
							// Tiles beyond TILE_BUFFER from the player are skipped even when on
							// screen.
							if((modx <= int_player_x + TILE_BUFFER && modx >= int_player_x - TILE_BUFFER) && (mody <= int_player_y + TILE_BUFFER && mody >= int_player_y - TILE_BUFFER)){
								
								Tile tile = map.getTile(modx, mody);
								
								float x_coord = 0;
								float y_coord = 0;
								
								
								// In shifted rows the tile moves half a tile left; every row sits
								// half a tile's height below the one before.
								if(modify){
										
									x_coord = start_x + offset_x + x * ground_width - ground_width / 2;
									y_coord = start_y + offset_y + y * ground_height / 2;
										
								}
								
								else{
										
									x_coord = start_x + offset_x + x * ground_width;
									y_coord = start_y + offset_y + y * ground_height / 2;
								}
							
								// Tile types are one-based. An animated type is replaced by its
								// animation's current frame.
								int index = tile.getType() - 1;
								
								for(int i = 0; i < ground_animations.length; i++){
								
									if(ground_animations[i].isAnimationFrame(index)){
									
										index = ground_animations[i].getNextFrame();
										break;
									}
								
								}
								
									
									
								// Concealed tiles use the gray set, tiles in front of the player
								// within weapon range use the green set, and all others use the
								// plain set, each with a stained variant.
								if(playerfog.isConcealed(modx, mody, player_direction) || map.isConcealed(modx, mody)){
									
									if(tile.isStained()){
										
										canvas.drawBitmap(graybloodgroundtiles[index], x_coord, y_coord, paint);
									}
									
									else{
	
										canvas.drawBitmap(graygroundtiles[index], x_coord, y_coord, paint);
									}
								}
								
								//Within the player's field of view.
								else if(! playerfog.isBehind(modx, mody, player_direction) && playerfog.inRange(modx, mody, range, player_direction)){
									
									
									
									if(tile.isStained()){
										
										canvas.drawBitmap(greenbloodgroundtiles[index], x_coord, y_coord, paint);
									}
									
									else{
	
										canvas.drawBitmap(greengroundtiles[index], x_coord, y_coord, paint);
									}
									
									
									
								}
								
								//Outside the player's field of view.
								else{
	
									
									if(tile.isStained()){
										
										canvas.drawBitmap(bloodgroundtiles[index], x_coord, y_coord, paint);
									}
								
									else{
	
										canvas.drawBitmap(groundtiles[index], x_coord, y_coord, paint);
									}
								
								}
							}
						}
				}
					
				// Walk pattern: after an unshifted row y advances, after a shifted row x advances.
				if(modify){
						
					modify = false;
					indexx++;
				}
					
				else{
						
					modify = true;
					indexy++;
				}

			}
			
			
			
			//Display body.
			
			modify = false;

			
			 // Second pass: the same grid walk again, drawing only the body marks.
			 indexx = int_player_x - 2 * horizontal_buffer_tiles;
			 indexy = int_player_y;
			
		
			for(int y = 0; y <= tiles_down + 2; y++){
					
				for(int x = 0; x <= tiles_across + 1; x++){
						
					int modx = indexx + x;
					int mody = indexy - x;
						
					if((modx >= 0 && mody >= 0) && (modx < map.getWidth() && mody < map.getHeight())){
						if(map.getTile(modx, mody) != null){
							if((modx <= int_player_x + TILE_BUFFER && modx >= int_player_x - TILE_BUFFER) && (mody <= int_player_y + TILE_BUFFER && mody >= int_player_y - TILE_BUFFER)){
								
								// Bodies on concealed tiles aren't drawn.
								if(!playerfog.isConcealed(modx, mody, player_direction) && ! map.isConcealed(modx, mody)){
										
									Tile tile = map.getTile(modx, mody);
										
									float x_coord = 0;
									float y_coord = 0;
										
										
									if(modify){
											
										x_coord = start_x + offset_x + x * ground_width - ground_width / 2;
										y_coord = start_y + offset_y + y * ground_height / 2;
											
									}
										
									else{
											
										x_coord = start_x + offset_x + x * ground_width;
										y_coord = start_y + offset_y + y * ground_height / 2;
									}
										
									if(tile != null){
										
										if(tile.isBody()){
										
											canvas.drawBitmap(body, x_coord, y_coord, paint);
										}
									}
								}
							}
						}
					}
				}
				if(modify){
							
					modify = false;
					indexx++;
				}
					
				else{
						
					modify = true;
					indexy++;
				}
			}
			

			
			//Draw walls, objects and characters last. Check for gray.
			
			modify = false;

			
			 // Third pass: walls, objects and characters, drawn over all the ground and bodies.
			 indexx = int_player_x - 2 * horizontal_buffer_tiles;
			 indexy = int_player_y;
			
		
			for(int y = 0; y <= tiles_down + 2; y++){
					
				for(int x = 0; x <= tiles_across + 1; x++){
						
					int modx = indexx + x;
					int mody = indexy - x;
						
					if((modx >= 0 && mody >= 0) && (modx < map.getWidth() && mody < map.getHeight()))
						if(map.getTile(modx, mody) != null){
							if((modx <= int_player_x + TILE_BUFFER && modx >= int_player_x - TILE_BUFFER) && (mody <= int_player_y + TILE_BUFFER && mody >= int_player_y - TILE_BUFFER)){
							
								Tile tile = map.getTile(modx, mody);
							
								// A tile's left and top walls are drawn from its own slot, the top
								// wall half a tile to the right.
								Wall left = tile.getLeftWall();
								Wall top = tile.getTopWall();
								Object object = tile.getObject();
									
								float x_coord = 0;
								float y_coord = 0;
							
								
								if(modify){
								
									x_coord = start_x + offset_x + x * ground_width - ground_width / 2;
									y_coord = start_y + offset_y + y * ground_height / 2;
								
								}
								
								else {
								
									x_coord = start_x + offset_x + x * ground_width;
									y_coord = start_y + offset_y + y * ground_height / 2;
								}
							
								if(left != null){
								
									boolean isDoor = query.isDoor(left.getType() - 1);
								
									
									// A left-wall door on either x edge of the player's tile
									// opens, with a sound, and is left undrawn while open.
									if(isDoor && mody == int_player_y && (modx == int_player_x || modx == int_player_x + 1)){
										
										if(! left.isOpen()){
											
											left.setOpen(true);
											tile.setLeftWall(left);
											
											soundthread.playEffect(R.raw.door);
										}
										
									}
									
									else{
									
										// Any open door away from the player closes again with a
										// sound, so doors shut behind the player. Because this
										// runs during drawing, only doors in the drawn area
										// change.
										if(isDoor && left.isOpen()){
											
											left.setOpen(false);
											tile.setLeftWall(left);
											
											soundthread.playEffect(R.raw.door);
										}
								
									
										// Closed doors and other walls are drawn using the same
										// animation-frame swap as ground tiles.
										int index = left.getType() - 1;
								
										for(int i = 0; i < wall_animations.length; i++){
								
											if(wall_animations[i].isAnimationFrame(index)){
									
												index = wall_animations[i].getNextFrame();
												break;
											}
										}
								
								
										// Left walls on the column just east of the player, within
										// one row, are faded so they don't hide the player.
										if(modx == int_player_x + 1 && (mody >= int_player_y - 1 && mody <= int_player_y + 1)){
										
											paint.setAlpha(OBJECT_FADE_ALPHA);
										}
								
								
										// Concealed walls and barricades use their gray bitmaps.
										// The barricade health bar is drawn in colour either way.
										if(playerfog.isConcealed(modx, mody, player_direction) || map.isConcealed(modx, mody)){
									
											canvas.drawBitmap(graywalltiles[index], x_coord, y_coord - wall_y, paint);
										
											if(left.isBarricade()){
										
												canvas.drawBitmap(grayleftbarricade, x_coord, y_coord - wall_y, paint);
											
												// A red full-width bar with a green part for health
												// over 100. With a 38.4 px bar and health 40, the
												// green part is 15.36 px.
												canvas.drawRect(x_coord + barricade_bar_x1, y_coord - barricade_bar_y1, x_coord + barricade_bar_x2, y_coord - barricade_bar_y2, red_paint);
												canvas.drawRect(x_coord + barricade_bar_x1, y_coord - barricade_bar_y1, x_coord + barricade_bar_x1 + (barricade_status_bar_width * (left.getHealth() / 100.0f)), y_coord - barricade_bar_y2, green_paint);
										
											}	
										}
										
								
										else {
									
											canvas.drawBitmap(walltiles[index], x_coord, y_coord - wall_y, paint);
												
											if(left.isBarricade()){
										
												canvas.drawBitmap(leftbarricade, x_coord, y_coord - wall_y, paint);
											
												canvas.drawRect(x_coord + barricade_bar_x1, y_coord - barricade_bar_y1, x_coord + barricade_bar_x2, y_coord - barricade_bar_y2, red_paint);
												canvas.drawRect(x_coord + barricade_bar_x1, y_coord - barricade_bar_y1, x_coord + barricade_bar_x1 + (barricade_status_bar_width * (left.getHealth() / 100.0f)), y_coord - barricade_bar_y2, green_paint);
										
											}
										}
								
										if(modx == int_player_x + 1 && (mody >= int_player_y - 1 && mody <= int_player_y + 1)){
								
											paint.setAlpha(OBJECT_FULL_ALPHA);
										}
									}
								}
							
								if(top != null){
								
									boolean isDoor = query.isDoor(top.getType() - 1);
								
									// A top-wall door opens when the player stands on its tile or
									// on the tile just north of it, which are the two y edges of
									// the player's tile.
									if(isDoor && modx == int_player_x && (mody == int_player_y || mody == int_player_y + 1)){
									
										if(! top.isOpen()){
									
											top.setOpen(true);
											tile.setTopWall(top);
											
											soundthread.playEffect(R.raw.door);
										}
									}
								
									else{
									
										if(isDoor && top.isOpen()){
											
										top.setOpen(false);
										tile.setTopWall(top);
										
										soundthread.playEffect(R.raw.door);
										}
									
									
										int index = top.getType() - 1;
									
										for(int i = 0; i < wall_animations.length; i++){
										
											if(wall_animations[i].isAnimationFrame(index)){
										
												index = wall_animations[i].getNextFrame();
												break;
											}
										}

										if(mody == int_player_y + 1 && (modx >= int_player_x - 1 && modx <= int_player_x + 1)){
										
											paint.setAlpha(OBJECT_FADE_ALPHA);
										}
										
									
										if(playerfog.isConcealed(modx, mody, player_direction) || map.isConcealed(modx, mody)){
									
											
											// Top walls, barricades and bars sit half a tile to
											// the right of the tile's slot. The bar colour is set
											// directly on paint.
											canvas.drawBitmap(graywalltiles[index], x_coord + ground_width / 2, y_coord - wall_y, paint);
										
											if(top.isBarricade()){
										
												canvas.drawBitmap(graytopbarricade, x_coord + ground_width / 2, y_coord - wall_y, paint);
									
												paint.setColor(Color.RED);
											
												canvas.drawRect(x_coord + barricade_bar2_x1, y_coord - barricade_bar_y1, x_coord + barricade_bar2_x2, y_coord - barricade_bar_y2, paint);
											
												paint.setColor(Color.GREEN);
											
												canvas.drawRect(x_coord + barricade_bar2_x1, y_coord - barricade_bar_y1, x_coord + barricade_bar2_x1 + (barricade_status_bar_width * (top.getHealth() / 100.0f)), y_coord - barricade_bar_y2, paint);
											}
										}
									
									
									
									
										else {
									
											canvas.drawBitmap(walltiles[index], x_coord + ground_width / 2, y_coord - wall_y, paint);
										
											if(top.isBarricade()){
										
												canvas.drawBitmap(topbarricade, x_coord + ground_width / 2, y_coord - wall_y, paint);
											
												paint.setColor(Color.RED);
											
												canvas.drawRect(x_coord + barricade_bar2_x1, y_coord - barricade_bar_y1, x_coord + barricade_bar2_x2, y_coord - barricade_bar_y2, paint);
											
												paint.setColor(Color.GREEN);
											
												canvas.drawRect(x_coord + barricade_bar2_x1, y_coord - barricade_bar_y1, x_coord + barricade_bar2_x1 + (barricade_status_bar_width * (top.getHealth() / 100.0f)), y_coord - barricade_bar_y2, paint);
											}
										}
								
								
										if(mody == int_player_y + 1 && (modx >= int_player_x - 1 && modx <= int_player_x + 1)){
								
											paint.setAlpha(OBJECT_FULL_ALPHA);
										}
									}
								}
							
								if(object != null){
								
									// Object sprites are raised by their extra height over a
									// ground tile, so taller objects stand on the tile.
									int index = object.getType() - 1;
								
									for(int i = 0; i < object_animations.length; i++){
								
										if(object_animations[i].isAnimationFrame(index)){
									
											index = object_animations[i].getNextFrame();
											break;
										}
									}
								
			
								
									// Concealed objects use the gray copy. A null bitmap is
									// skipped rather than drawn.
									if(playerfog.isConcealed(modx, mody, player_direction) || map.isConcealed(modx, mody)){
									
										if(grayobjecttiles[index] != null){
										
											canvas.drawBitmap(grayobjecttiles[index], x_coord, y_coord - (object_height - ground_height), paint);
										}
									}
								
									else {
									
										if(objecttiles[index] != null)
											canvas.drawBitmap(objecttiles[index], x_coord, y_coord - (object_height - ground_height), paint);
									}
								}
								
								
								
								//Used to display Characters.
								if(!playerfog.isConcealed(modx, mody, player_direction) && ! map.isConcealed(modx, mody)){
								
									// Characters are drawn only on tiles that aren't concealed,
									// after the tile's walls and object.
									for(int m = 0; m < map.getNumberCharacters(); m++){
										
										Character character = map.getCharacter(m);
											
										int int_npc_x = (int) character.getX();
										int int_npc_y = (int) character.getY();
										
										// Each visible tile scans the whole NPC list for
										// characters standing on it.
										if(int_npc_x == modx && int_npc_y == mody){
										
											// The character's offset inside its tile gets the same
											// turn and scaling as the player's scroll offset. It
											// is subtracted here, so the character moves with the
											// world.
											float npc_offset_x = character.getX() - int_npc_x;
											float npc_offset_y = character.getY() - int_npc_y;
										
											double npc_rox = npc_offset_x * Math.cos(Math.PI / 4) - npc_offset_y * Math.sin(Math.PI / 4);
											double npc_roy = npc_offset_y * Math.cos(Math.PI / 4) + npc_offset_x * Math.sin(Math.PI / 4);
											npc_offset_x = (float) npc_rox;
											npc_offset_y = (float) npc_roy;
											npc_offset_x = (-npc_offset_x) * (float) (ground_width * 1.4) / 2.0f;
											npc_offset_y = (-npc_offset_y) * (float) (ground_height * 1.4) / 2.0f;
										
											// Standing characters use their base legs frame;
											// walking or running ones add the shared clock frame.
											if(! character.isWalking() && ! character.isRunning())
												canvas.drawBitmap(legtiles[character.getLegsIndex()], x_coord - npc_offset_x, y_coord - legs_height - npc_offset_y, paint);
										
											else
												canvas.drawBitmap(legtiles[character.getLegsIndex() + character_clock.getFrame()], x_coord - npc_offset_x, y_coord - legs_height - npc_offset_y, paint);
										
										
											// While shooting, the attack torso is shown, and the
											// flag is cleared here once HIT_DELAY has passed since
											// the character's timestamp.
											if(character.isShooting()){
											
												canvas.drawBitmap(torsotiles[character.getAttackIndex()], x_coord - npc_offset_x, y_coord - character_torso_offset - npc_offset_y, paint);
											
												if(System.currentTimeMillis() >= character.getTimeStamp() + HIT_DELAY){
												
													character.setShooting(false);
												}
											}
										
											else{
											
												canvas.drawBitmap(torsotiles[character.getTorsoIndex()], x_coord - npc_offset_x, y_coord - character_torso_offset - npc_offset_y, paint);
											}
										
											canvas.drawBitmap(headtiles[character.getHeadIndex()], x_coord - npc_offset_x, y_coord - character_head_offset - npc_offset_y, paint);
										
											// A red full bar and a green health part above the
											// head. With a 64 px bar and health 25 the green part
											// is 16 px.
											paint.setColor(Color.RED);
											canvas.drawRect(x_coord + (health_bar_width / 2) - npc_offset_x, y_coord - character_head_offset - npc_offset_y - (2 * health_bar_height), x_coord + (health_bar_width / 2) + health_bar_width - npc_offset_x, y_coord - character_head_offset - npc_offset_y - health_bar_height, paint);
										
											paint.setColor(Color.GREEN);
											canvas.drawRect(x_coord + (health_bar_width / 2) - npc_offset_x, y_coord - character_head_offset - npc_offset_y - (2 * health_bar_height), x_coord + (health_bar_width / 2) + ((character.getHealth() / 100.0f) * health_bar_width) - npc_offset_x, y_coord - character_head_offset - npc_offset_y - health_bar_height, paint);
										}
									}
								
									// Zombies are drawn exactly like NPCs, from the zombie list.
									for(int m = 0; m < zombies.size(); m++){
									
										Character character = zombies.get(m);
										
										int int_npc_x = (int) character.getX();
										int int_npc_y = (int) character.getY();
									
										if(int_npc_x == modx && int_npc_y == mody){
										
											float npc_offset_x = character.getX() - int_npc_x;
											float npc_offset_y = character.getY() - int_npc_y;
										
											double npc_rox = npc_offset_x * Math.cos(Math.PI / 4) - npc_offset_y * Math.sin(Math.PI / 4);
											double npc_roy = npc_offset_y * Math.cos(Math.PI / 4) + npc_offset_x * Math.sin(Math.PI / 4);
											npc_offset_x = (float) npc_rox;
											npc_offset_y = (float) npc_roy;
											npc_offset_x = (-npc_offset_x) * (float) (ground_width * 1.4) / 2.0f;
											npc_offset_y = (-npc_offset_y) * (float) (ground_height * 1.4) / 2.0f;
										
											if(! character.isWalking() && ! character.isRunning())
												canvas.drawBitmap(legtiles[character.getLegsIndex()], x_coord - npc_offset_x, y_coord - legs_height - npc_offset_y, paint);
										
											else
												canvas.drawBitmap(legtiles[character.getLegsIndex() + character_clock.getFrame()], x_coord - npc_offset_x, y_coord - legs_height - npc_offset_y, paint);
										
										
											if(character.isShooting()){
											
												canvas.drawBitmap(torsotiles[character.getAttackIndex()], x_coord - npc_offset_x, y_coord - character_torso_offset - npc_offset_y, paint);
											
												if(System.currentTimeMillis() >= character.getTimeStamp() + HIT_DELAY){
												
													character.setShooting(false);
												}
											}
										
											else{
											
												canvas.drawBitmap(torsotiles[character.getTorsoIndex()], x_coord - npc_offset_x, y_coord - character_torso_offset - npc_offset_y, paint);
											}
										
											canvas.drawBitmap(headtiles[character.getHeadIndex()], x_coord - npc_offset_x, y_coord - character_head_offset - npc_offset_y, paint);
										
											paint.setColor(Color.RED);
											canvas.drawRect(x_coord + (health_bar_width / 2) - npc_offset_x, y_coord - character_head_offset - npc_offset_y - (2 * health_bar_height), x_coord + (health_bar_width / 2) + health_bar_width - npc_offset_x, y_coord - character_head_offset - npc_offset_y - health_bar_height, paint);
										
											paint.setColor(Color.GREEN);
											canvas.drawRect(x_coord + (health_bar_width / 2) - npc_offset_x, y_coord - character_head_offset - npc_offset_y - (2 * health_bar_height), x_coord + (health_bar_width / 2) + ((character.getHealth() / 100.0f) * health_bar_width) - npc_offset_x, y_coord - character_head_offset - npc_offset_y - health_bar_height, paint);
										
										
										}
									}
								}
								
								// The player is drawn on its own tile at the scroll offset, so it
								// stays fixed on screen while the world moves.
								if(modx == int_player_x && mody == int_player_y){
								
									if(alive){
									// The body mark replaces the player's sprite after death.
									if(! player.isWalking() && ! player.isRunning())
										canvas.drawBitmap(legtiles[player.getLegsIndex()], x_coord - offset_x, y_coord - legs_height - offset_y, paint);
										
									else{
										
										canvas.drawBitmap(legtiles[player.getLegsIndex() + character_clock.getFrame()], x_coord - offset_x, y_coord - legs_height - offset_y, paint);
									}
										
									if(player.isShooting()){
												
										canvas.drawBitmap(torsotiles[player.getAttackIndex()], x_coord - offset_x, y_coord - character_torso_offset - offset_y, paint);
												
										if(System.currentTimeMillis() >= player.getTimeStamp() + HIT_DELAY){
													
											player.setShooting(false);
										}
									}
										
									else{
										
										canvas.drawBitmap(torsotiles[player.getTorsoIndex()], x_coord - offset_x, y_coord - character_torso_offset - offset_y, paint);
									}
									
									canvas.drawBitmap(headtiles[player.getHeadIndex()], x_coord - offset_x, y_coord - character_head_offset - offset_y, paint);
									}
									
									else
										canvas.drawBitmap(body, x_coord, y_coord, paint);
										
								}
								
								
							}
						}
					}
			
				// Same row-to-row pattern as the first pass.
				if(modify){
						
					modify = false;
					indexx++;
				}
					
					else {
						
					modify = true;
					indexy++;
				}
			
			}
		
		}

		/**
		 * Draws the full-screen overlay, the health and hunger bars, the infestation status,
		 * weapon, item and cash, and the pickup text.
		 */
		private void drawHud(Canvas canvas) {

			// The overlay was scaled to the screen size during loading, so the identity matrix
			// places it exactly.
			canvas.drawBitmap(overlay, matrix, paint);
			// The bars grow upward from status_bar_y. On a 720 px tall view the bar spans 504 px,
			// so health 50 reaches 252 px up from y 576.
			canvas.drawRect(status_bar_x, status_bar_y - (status_bar_height * (StaticValues.health / 100.0F)), status_bar_x + status_bar_width,
					status_bar_y, health_paint);
			// The hunger bar sits at 2.5 times the health bar's x offset.
			canvas.drawRect(status_bar_x * 2.5f, status_bar_y - (status_bar_height * (StaticValues.hunger / 100.0F)), status_bar_x * 2.5f
					+ status_bar_width, status_bar_y, hunger_paint);
			// Positive shows the minutes left, 0 shows danger and -1 shows safe.
			if (till_infestation > 0)
				canvas.drawText(till_infestation + " " + minutes, infestation_x_offset, infestation_y_offset, warning_paint);
			else if (till_infestation == 0)
				canvas.drawText("DANGER", infestation_x_offset, infestation_y_offset, warning_paint);
			else if (till_infestation == -1)
				canvas.drawText("SAFE", infestation_x_offset, infestation_y_offset, warning_paint);
			canvas.drawText(weapon, weapon_label_x_offset, weapon_label_y_offset, label_paint);
			// The player's armed flag is set here each frame from the selected weapon, not from
			// ammo.
			if ((StaticValues.current_weapon > 0) && (StaticValues.current_bullets != 0)) {
				player.setArmed(true);
				canvas.drawText(StaticValues.weapons.get(StaticValues.current_weapon).getNameWithoutUnderscores() + " "
						+ StaticValues.bullets.get(StaticValues.current_bullets).getQuantity(), current_weapon_x_offset,
						current_weapon_y_offset, selection_paint);
			} else if (StaticValues.current_weapon > 0) {
				player.setArmed(true);
				canvas.drawText(StaticValues.weapons.get(StaticValues.current_weapon).getNameWithoutUnderscores() + " 0",
						current_weapon_x_offset, current_weapon_y_offset, selection_paint);
			} else {
				player.setArmed(false);
				canvas.drawText(StaticValues.weapons.get(StaticValues.current_weapon).getNameWithoutUnderscores(),
						current_weapon_x_offset, current_weapon_y_offset, selection_paint);
			}
			canvas.drawText(item, item_label_x_offset, item_label_y_offset, label_paint);
			// Slot 0, the default item, is shown without a quantity.
			if (StaticValues.current_item > 0) {
				canvas.drawText(StaticValues.items.get(StaticValues.current_item).getNameWithoutUnderscores() + " "
						+ StaticValues.items.get(StaticValues.current_item).getQuantity(), current_item_x_offset, current_item_y_offset,
						selection_paint);
			} else
				canvas.drawText(StaticValues.items.get(StaticValues.current_item).getNameWithoutUnderscores(), current_item_x_offset,
						current_item_y_offset, selection_paint);
			canvas.drawText(cash, cash_label_x_offset, cash_label_y_offset, label_paint);
			canvas.drawText("$" + StaticValues.credits, current_cash_x_offset, current_cash_y_offset, selection_paint);
			// The pickup text stays until PICKUP_DELAY has passed since the box was opened.
			if (pickup) {
				canvas.drawText(pickup_text, pickup_x_offset, pickup_y_offset, pickup_paint);
				if (System.currentTimeMillis() >= (pickup_time_stamp + PICKUP_DELAY))
					pickup = false;
			}

		}

		/**
		 * Draws the pad, the nub with its outline, the two button blocks, their dividing lines and
		 * the three labels.
		 */
		private void drawControls(Canvas canvas) {

			canvas.drawCircle(directional_x, directional_y, directional_radius, directional_paint);
			canvas.drawCircle(analogue_x, analogue_y, analogue_radius, nub_paint);
			canvas.drawCircle(analogue_x, analogue_y, analogue_radius, line_paint);
			// The upper block covers only the right half, matching the talk area in the touch
			// listener; the lower block holds use and fire.
			canvas.drawRect(buttons_x + buttons_width / 2, buttons_y - buttons_height, buttons_x + buttons_width, buttons_y, button_paint);
			canvas.drawRect(buttons_x, buttons_y, buttons_x + buttons_width, buttons_y + buttons_height, button_paint);
			paint.setColor(Color.BLACK);
			canvas.drawLine(buttons_x + buttons_width / 2, buttons_y, buttons_x + buttons_width / 2, buttons_y + buttons_height, line_paint);
			canvas.drawLine(buttons_x + buttons_width / 2, buttons_y, buttons_x + buttons_width, buttons_y, line_paint);
			canvas.drawText(getContext().getString(R.string.talk_button), talk_x_offset, talk_y_offset, button_text_paint);
			canvas.drawText(getContext().getString(R.string.use_button), use_x_offset, use_y_offset, button_text_paint);
			canvas.drawText(getContext().getString(R.string.fire_button), fire_x_offset, fire_y_offset, button_text_paint);
		}
    }

	// RESOURCE LOADING THREAD.
	
	private class ResourcesRunnable implements Runnable
	{
		/**
		 * Runs once per view on the pool. It needs the view laid out, since all control and grid
		 * geometry is a fraction of getWidth and getHeight. It reads every tileset list, builds
		 * the animation and query registries, sizes the tile arrays, sets resources_loaded and
		 * then queues the map loader.
		 */
		@Override
		public void run()
		{
			// Runs a collection before the large bitmap loads start.
			Runtime.getRuntime().gc();
			
			// Fog of war.
			
			for(int i=0;i<MAX_CHARACTERS;i++)
			{
				// One fog object per possible NPC and zombie.
				npcfog[i]=new FogOfWar();
			}
			
			for(int i=0;i<MAX_ZOMBIES;i++)
			{
				zombiefog[i]=new FogOfWar();
			}
			
			// Get font.
			
			font=Typeface.createFromAsset(getContext().getAssets(),StaticValues.FONT);
			
			// Load texts.
			
			infestation=getContext().getString(R.string.infestation);
			// HUD words come from string resources.
			minutes=getContext().getString(R.string.minutes);
			health=getContext().getString(R.string.health);
			hunger=getContext().getString(R.string.hunger);
			item=getContext().getString(R.string.item);
			cash=getContext().getString(R.string.cash);
			weapon=getContext().getString(R.string.weapon);
			ammo=getContext().getString(R.string.ammo);
			loading=getContext().getString(R.string.loading);
			
			// Directional measurements.
			
			directional_y=(float)(0.7225*getHeight());
			// On a 720 px tall view the pad is centred at y 520.2, with radius 180, touch radius
			// 234 and x 196.2. The nub radius is 72, giving 144 px of travel.
			directional_radius=(float)(0.25*getHeight());
			thumb_radius=directional_radius*DIRECTIONAL_ERROR;
			directional_x=directional_radius+(float)(0.0225*getHeight());
			
			analogue_x=directional_x;
			analogue_y=directional_y;
			analogue_radius=(float)(0.1*getHeight());
			
			// The button block starts at 60 percent of the width and 67.75 percent of the height.
			// On 1280 by 720 that is (768, 487.8), 476.8 px wide and 216 px tall.
			buttons_y=(float)(0.6775*getHeight());
			buttons_x=(float)(0.6*getWidth());
			buttons_width=(float)(0.3725*getWidth());
			buttons_height=(float)(0.3*getHeight());
			
			// Status bars are 1 percent of the width wide and 70 percent of the height tall, with
			// their base at 80 percent of the height.
			status_bar_width=(float)(0.01*getWidth());
			status_bar_height=(float)(0.7*getHeight());
			status_bar_x=(float)(0.015*getWidth());
			status_bar_y=(float)(0.8*getHeight());

			// Loading.
			
			overlay=BitmapFactory.decodeResource(getContext().getResources(),R.drawable.overlay);
			// Scaled to the full display metrics, so drawHud can draw it without a matrix.
			overlay=Bitmap.createScaledBitmap(overlay,GameView.METRICS.widthPixels,GameView.METRICS.heightPixels,true);
			
			// Cleared again when the map loader begins.
			initial_loading=true;
			
			// Load image resources.
			
			leftbarricade=BitmapFactory.decodeResource(getContext().getResources(),R.drawable.leftwall_barricade);
			// Barricade and body bitmaps are loaded once here, and gray copies made for concealed
			// tiles.
			grayleftbarricade=toGrayScale(leftbarricade);
			
			topbarricade=BitmapFactory.decodeResource(getContext().getResources(),R.drawable.topwall_barricade);
			graytopbarricade=toGrayScale(topbarricade);
			
			body=BitmapFactory.decodeResource(getContext().getResources(),R.drawable.body);
			// Body size is kept alongside the other sprite sizes.
			body_width=body.getWidth();
			body_height=body.getHeight();
			
			// Reused lists, cleared after each tileset.
			ArrayList<Bitmap> bitmap_list=new ArrayList<Bitmap>();
			ArrayList<Animation> animation_list=new ArrayList<Animation>();
			
			// Any failed tileset read stops the rest of the loading.
			
			try
			{
				// Load the ground tiles.
				
				BufferedReader reader=new BufferedReader(new InputStreamReader(getContext().getAssets().open("tilesets/ground.txt")));
				// Line n of each list is a drawable name and becomes tile index n, which is tile
				// type n + 1 in map data.
				String tile_file_name=null;
		    	int tile_count=0;
		    	boolean done=false;
		    	
		    	System.out.println("**********LOADING GROUND***********");
		    	
		    	// Only the names are read here; ground bitmaps are decoded per map by
		    	// LoadMapRunnable.
		    	while((tile_file_name=reader.readLine())!=null)
				{
		    		// Get the resId from the file list string.
		    		
					int res_id=getContext().getResources().getIdentifier(tile_file_name,"drawable",getContext().getPackageName());
					
					// Build list of animation frames.

					if(Animation.isAnimationFrame(tile_file_name))
					{
						// An animation is keyed by the tile index where its name appears, with a
						// start position and size read from the name.
						animation_list.add(new Animation(tile_count,Animation.getStartPostion(tile_file_name),Animation.getSize(tile_file_name)));
					}
					
					// The first tile's bitmap sets the tile width and height and the bar sizes
					// based on them.
					if(!done)
		    		{
		    			done=true;
		    			
		    			// Health bars are half a tile wide and barricade bars three tenths, each
		    			// one fifth as tall as it is wide.
		    			ground_width=BitmapFactory.decodeResource(getResources(),res_id).getWidth();
		    			ground_height=BitmapFactory.decodeResource(getResources(),res_id).getHeight();
		    			
		    			barricade_status_bar_width=ground_width*0.3f;
		    			barricade_status_bar_height=barricade_status_bar_width*0.2f;
		    			
		    			health_bar_width=ground_width*0.5f;
		    			health_bar_height=health_bar_width*0.2f;
		    			
		    			// ground_height is reduced by this percentage, and row spacing uses the
		    			// reduced value; a 100 px tile gives about 85.44.
		    			double percentage=14.5631;
		    			ground_height=(float) (ground_height-ground_height/100.0f*percentage);
		    		}
					tile_count++;
				}
		    	
		    	// Change list to array.
		    	
		    	ground_animations=new Animation[animation_list.size()];
		    	
		    	for(int i=0;i<animation_list.size();i++)
		    	{
		    		ground_animations[i]=animation_list.get(i);
		    	}
		    	
		    	animation_list.clear();
		    	
				// Initialize array to list size.
				
				groundtiles=new Bitmap[tile_count];
				// Only the sizes are fixed here; LoadMapRunnable decodes the entries each map
				// needs.
				graygroundtiles=new Bitmap[tile_count];
				greengroundtiles=new Bitmap[tile_count];
				bloodgroundtiles=new Bitmap[tile_count];
				graybloodgroundtiles=new Bitmap[tile_count];
				greenbloodgroundtiles=new Bitmap[tile_count];
				reader.close();
			
				// Load the wall tiles.
				
				reader=new BufferedReader(new InputStreamReader(getContext().getAssets().open("tilesets/wall.txt")));
		    	// Wall tiles are counted the same way, and door and window tiles registered.
		    	tile_count=0;
		    	done=false;
		    	
		    	System.out.println("**********LOADING WALLS***********");
		    	
		    	while((tile_file_name=reader.readLine())!=null)
				{
		    		// Get the resId from the file list string.
		    		
					int res_id=getContext().getResources().getIdentifier(tile_file_name,"drawable",getContext().getPackageName());
					
					// Build list of animation frames.
					
					if(Animation.isAnimationFrame(tile_file_name))
					{
						animation_list.add(new Animation(tile_count,Animation.getStartPostion(tile_file_name),Animation.getSize(tile_file_name)));
					}
					
					if(!done)
		    		{
		    			done=true;
		    			
		    			wall_width=BitmapFactory.decodeResource(getResources(),res_id).getWidth();
		    			wall_height=BitmapFactory.decodeResource(getResources(),res_id).getHeight();
		    		}
					
					// Found door.
					
					if(tile_file_name.contains("door"))
					{
						// A door is registered by its zero-based index in the wall list, which is
						// why lookups pass a wall type minus one.
						query.addDoor(new Door(tile_count));
					}
					
					// Found window.
					
					else if(tile_file_name.contains("window"))
					{
						// Windows are registered only when the name doesn't also contain door.
						query.addWindow(new Window(tile_count));
					}
					
					tile_count++;
				}
		    	
		    	// Change list to array.
		    	
		    	wall_animations=new Animation[animation_list.size()];
		    	
		    	for(int i=0;i<animation_list.size();i++)
		    	{
		    		wall_animations[i]=animation_list.get(i);
		    	}
		    	
		    	animation_list.clear();
		    	
				// Initialize array to list size.
				
				walltiles=new Bitmap[tile_count];
				graywalltiles=new Bitmap[tile_count];
				reader.close();
			
				// Read objects.
				
				reader=new BufferedReader(new InputStreamReader(getContext().getAssets().open("tilesets/object.txt")));
		    	tile_count=0;
		    	done=false;
		    	
		    	System.out.println("**********LOADING OBJECTS***********");
		    	
		    	while((tile_file_name=reader.readLine())!=null)
				{
		    		// Get the resId from the file list string.
		    		
					int res_id=getContext().getResources().getIdentifier(tile_file_name,"drawable",getContext().getPackageName());

					// Build list of animation frames.
					
					if(Animation.isAnimationFrame(tile_file_name))
					{
						animation_list.add(new Animation(tile_count,Animation.getStartPostion(tile_file_name),Animation.getSize(tile_file_name)));
					}
					
					if(!done)
		    		{
		    			done=true;
		    			
		    			object_width=BitmapFactory.decodeResource(getResources(),res_id).getWidth();
		    			object_height=BitmapFactory.decodeResource(getResources(),res_id).getHeight();
		    		}
					
					// Found item.
					
					if(tile_file_name.contains("box"))
					{
						// Box objects are registered the same way for handleBoxes.
						query.addBox(new Box(tile_count));
					}
					
					tile_count++;
				}
		    	
		    	// Change list to array.
		    	
		    	object_animations=new Animation[animation_list.size()];
		    	
		    	for(int i=0;i<animation_list.size();i++)
		    	{
		    		object_animations[i]=animation_list.get(i);
		    	}
		    	
		    	// Initialize array to list size.

		    	objecttiles=new Bitmap[tile_count];
		    	grayobjecttiles=new Bitmap[tile_count];
				reader.close();
			
				// Read heads.
				
				reader = new BufferedReader(new InputStreamReader(getContext().getAssets().open("tilesets/heads.txt")));
				
				System.out.println("**********LOADING HEADS***********");
				
		    	done=false;
				
		    	while((tile_file_name = reader.readLine()) != null)
				{
		    		// Get the resId from the file list string and add to the tile list.
		    		
					int res_id = getContext().getResources().getIdentifier(tile_file_name, "drawable", getContext().getPackageName());
					// Heads, torsos and legs are decoded in full now, because any character may
					// use any of them.
					bitmap_list.add(BitmapFactory.decodeResource(getResources(), res_id));
					
					if(!done)
		    		{
		    			done=true;
		    			
		    			head_width=BitmapFactory.decodeResource(getResources(),res_id).getWidth();
		    			head_height=BitmapFactory.decodeResource(getResources(),res_id).getHeight();
		    		}
				}
				
				headtiles=new Bitmap[bitmap_list.size()];
		    	
		    	for(int i=0;i<bitmap_list.size();i++)
		    	{
		    		headtiles[i]=bitmap_list.get(i);
		    	}
		    	bitmap_list.clear();
				reader.close();
			
				// Read torsos.
				
				reader = new BufferedReader(new InputStreamReader(getContext().getAssets().open("tilesets/torsos.txt")));
				
				int count=0;
				
				System.out.println("**********LOADING TORSOS***********");
				
		    	done=false;
				
		    	while((tile_file_name = reader.readLine()) != null)
				{
		    		// Get the resId from the file list string and add to the tile list.
		    		
					int res_id = getContext().getResources().getIdentifier(tile_file_name, "drawable", getContext().getPackageName());
					bitmap_list.add(BitmapFactory.decodeResource(getResources(), res_id));
					
					if(!done)
		    		{
		    			done=true;
		    			
		    			torso_width=BitmapFactory.decodeResource(getResources(),res_id).getWidth();
		    			torso_height=BitmapFactory.decodeResource(getResources(),res_id).getHeight();
		    		}
					
					// Add any armed frames.
					
					if(tile_file_name.contains("armed"))
					{
						// Names containing armed but not unarmed mark an armed torso frame,
						// indexed by its line.
						if(!tile_file_name.contains("unarmed"))
						{
							query.addArmed(new Armed(count));
						}
					}
					
					count++;
				}
				
				torsotiles=new Bitmap[bitmap_list.size()];
		    	
		    	for(int i=0;i<bitmap_list.size();i++)
		    	{
		    		torsotiles[i]=bitmap_list.get(i);
		    	}
		    	bitmap_list.clear();
				reader.close();
			
				// Read legs.
				
				reader = new BufferedReader(new InputStreamReader(getContext().getAssets().open("tilesets/legs.txt")));
				
				System.out.println("**********LOADING LEGS***********");
				
		    	done=false;
				
		    	while((tile_file_name = reader.readLine()) != null)
				{
		    		// Get the resId from the file list string and add to the tile list.
		    		
					int res_id = getContext().getResources().getIdentifier(tile_file_name, "drawable", getContext().getPackageName());
					bitmap_list.add(BitmapFactory.decodeResource(getResources(), res_id));
					
					if(!done)
		    		{
		    			done=true;
		    			
		    			legs_width=BitmapFactory.decodeResource(getResources(),res_id).getWidth();
		    			legs_height=BitmapFactory.decodeResource(getResources(),res_id).getHeight();
		    		}
				}
				reader.close();
				
				legtiles=new Bitmap[bitmap_list.size()];
		    	
		    	for(int i=0;i<bitmap_list.size();i++)
		    	{
		    		legtiles[i]=bitmap_list.get(i);
		    	}
		    	bitmap_list.clear();
			
				System.out.println("**********RESOURCES LOADED***********");
				
				// On 1280 by 720 with a 128 px wide, 85.44 px tall tile, this gives 10 columns and
				// round(720 / 42.72) = 17 rows, and a buffer of 6.
				tiles_across=Math.round(getWidth()/ground_width);
				tiles_down=Math.round(getHeight()/(ground_height/2));
				
				// Computed from the visible count before the extra off-screen tiles are added.
				horizontal_buffer_tiles=(tiles_across/2)+1;

				// Allow off screen.
				
				if(tiles_across%2==0)
				{
					// Even counts gain three, odd counts two, so the grid always ends odd and
					// spills past both sides. The example gives 13 columns and 19 rows.
					tiles_across=tiles_across+3;
				}
				else
				{
					tiles_across=tiles_across+2;
				}
				
				if(tiles_down%2==0)
				{
					tiles_down=tiles_down+3;
				}
				else
				{
					tiles_down=tiles_down+2;
				}

				// Centres the grid, which may start off screen. The example gives start_x (1280 -
				// 1664) / 2 = -192 and start_y about -45.8.
				start_x=(getWidth()-(tiles_across*ground_width))/2;
				start_y=(getHeight()-(tiles_down*(ground_height/2)))/2;
				
				// Offsets and paints must exist before resources_loaded lets the render loop draw.
				assignOffsetValues();
				assignPaints();
				resources_loaded=true;
			}
			catch(IOException e)
			{
				Toast note=Toast.makeText(getContext(),"Failed to load resources",1000);
				note.show();
				e.printStackTrace();
			}
			
			// The map loader is queued even after a failed read. resources_loaded then stays
			// false, and the render loop keeps the screen black.
			thread_pool.submit(new LoadMapRunnable());
		}
		/**
		 * Text sizes are in scaled pixels, so they follow the user's font scale; colours and
		 * alignment match each HUD use.
		 */
		private void assignPaints() {
			dead_paint.setColor(Color.WHITE);
			dead_paint.setTypeface(font);
			dead_paint.setTextSize(35 * GameView.METRICS.scaledDensity);
			dead_paint.setTextAlign(Paint.Align.CENTER);
			red_paint.setColor(Color.RED);
			green_paint.setColor(Color.GREEN);
			health_paint.setColor(Color.GREEN);
			hunger_paint.setColor(Color.BLUE);
			warning_paint.setTypeface(font);
			warning_paint.setTextSize(20 * GameView.METRICS.scaledDensity);
			warning_paint.setColor(Color.YELLOW);
			warning_paint.setTextAlign(Paint.Align.LEFT);
			label_paint.setTypeface(font);
			label_paint.setTextSize(20 * GameView.METRICS.scaledDensity);
			label_paint.setColor(Color.WHITE);
			label_paint.setTextAlign(Paint.Align.RIGHT);
			selection_paint.setTypeface(font);
			selection_paint.setTextSize(20 * GameView.METRICS.scaledDensity);
			selection_paint.setColor(Color.YELLOW);
			selection_paint.setTextAlign(Paint.Align.RIGHT);
			pickup_paint.setTypeface(font);
			pickup_paint.setTextSize(20 * GameView.METRICS.scaledDensity);
			pickup_paint.setColor(Color.YELLOW);
			pickup_paint.setTextAlign(Paint.Align.CENTER);
			directional_paint.setColor(Color.GRAY);
			directional_paint.setAlpha(100);
			nub_paint.setColor(Color.WHITE);
			nub_paint.setAlpha(100);
			button_paint.setColor(Color.GRAY);
			button_paint.setAlpha(100);
			line_paint.setColor(Color.BLACK);
			line_paint.setAlpha(100);
			line_paint.setStyle(Paint.Style.STROKE);
			button_text_paint.setColor(Color.WHITE);
			button_text_paint.setTypeface(font);
			button_text_paint.setTextSize(30 * GameView.METRICS.scaledDensity);
			button_text_paint.setTextAlign(Paint.Align.CENTER);
		}

		/**
		 * Positions that depend on sprite sizes and the screen, worked out once after loading.
		 */
		private void assignOffsetValues() {
			// Barricade bars are centred on the wall sprite. The top-wall versions are shifted
			// half a tile right, as top walls are drawn.
			barricade_bar_x1 = (wall_width / 2) - (barricade_status_bar_width / 2);
			barricade_bar_x2 = (wall_width / 2) + (barricade_status_bar_width / 2);
			barricade_bar_y1 = (wall_height / 2) - (barricade_status_bar_height / 2);
			barricade_bar_y2 = (wall_height / 2) + (barricade_status_bar_height / 2);
			barricade_bar2_x1 = (ground_width / 2) + barricade_bar_x1;
			barricade_bar2_x2 = (ground_width / 2) + barricade_bar_x2;
			// The torso sits above the legs, overlapping them by a quarter of its height; the head
			// sits 80 percent of its height above that.
			character_torso_offset = legs_height + (TORSO_OFFSET * torso_height);
			character_head_offset = character_torso_offset + (HEAD_OFFSET * head_height);
			// Walls are raised by their height minus half a tile row, so their base meets the
			// tile's diamond.
			wall_y = wall_height - (ground_height / 2);
			// HUD text positions are in density-independent units. Weapon, item and cash text are
			// right-aligned 10 dp from the right edge, 20 dp apart.
			infestation_x_offset = 10 * GameView.METRICS.density;
			infestation_y_offset = 25 * GameView.METRICS.density;
			weapon_label_x_offset = getWidth() - (10 * GameView.METRICS.density);
			weapon_label_y_offset = 20 * GameView.METRICS.density;
			current_weapon_x_offset = getWidth() - (10 * GameView.METRICS.density);
			current_weapon_y_offset = 40 * GameView.METRICS.density;
			item_label_x_offset = getWidth() - (10 * GameView.METRICS.density);
			item_label_y_offset = 60 * GameView.METRICS.density;
			current_item_x_offset = getWidth() - (10 * GameView.METRICS.density);
			current_item_y_offset = 80 * GameView.METRICS.density;
			cash_label_x_offset = getWidth() - (10 * GameView.METRICS.density);
			cash_label_y_offset = 100 * GameView.METRICS.density;
			current_cash_x_offset = getWidth() - (10 * GameView.METRICS.density);
			current_cash_y_offset = 120 * GameView.METRICS.density;
			pickup_x_offset = GameView.METRICS.widthPixels / 2;
			pickup_y_offset = GameView.METRICS.heightPixels / 2;
			// Button labels are centred in their halves, matching the areas the touch listener
			// tests.
			talk_x_offset = buttons_x + (buttons_width * 3 / 4);
			talk_y_offset = buttons_y - (buttons_height / 2);
			use_x_offset = buttons_x + (buttons_width / 4);
			use_y_offset = buttons_y + (buttons_height / 2);
			fire_x_offset = buttons_x + (buttons_width * 3 / 4);
			fire_y_offset = buttons_y + (buttons_height / 2);
		}

		/**
		 * Same 0.2 saturation as the map loader, for the barricade sprites.
		 */
		private Bitmap toGrayScale(Bitmap original) {
			
			Bitmap graybmp = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
			
			Canvas c = new Canvas(graybmp);
			Paint p = new Paint();
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation(0.2f);
			ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
			p.setColorFilter(f);
			
			c.drawBitmap(original, 0, 0, p);
			
			return graybmp;
		}
	}

	
	/**
	 * Plays sound on its own loop every 50 ms. Other threads only fill queues and fields through
	 * synchronized methods, and this loop empties the queues and starts music or ambience when
	 * they change.
	 */
	private class SoundThread extends Thread {
		
		/**
		 * Created with the thread, so each new surface gets fresh playback state.
		 */
		private Sound gamesound = new Sound();
		private boolean run;
		
		/**
		 * music is the wanted track and music_playing the one started; playback starts only when
		 * they differ. -1 means none.
		 */
		private int music = -1;
		private int music_playing = -1;
		private int ambience_playing = -1;
		
		private String current_map = "";
		private int ambience = -1;
		
		/**
		 * Up to ten effects per queue can wait between passes; a request finding both queues'
		 * slots full is dropped.
		 */
		final public static int QUEUE_LENGTH = 10;
		
		private int[] player_effect_queue = new int[QUEUE_LENGTH];
		private int[] effect_queue = new int[QUEUE_LENGTH];
		
		/**
		 * Clears both queues, then each pass plays what is queued, updates music and ambience, and
		 * sleeps out the rest of 50 ms.
		 */
		public void run() {
			super.run();
			run = true;
			int i;
			long starttime = System.currentTimeMillis();
			long timedif;
			
			// -1 marks a free slot.
			for(i = 0; i < QUEUE_LENGTH; i++) {
				player_effect_queue[i] = -1;
				effect_queue[i] = -1;
			}
			
			
			// Main sound loop
			while(run) {
				starttime = System.currentTimeMillis();
				
				// We are processing the music, consider the thread synchronized
				synchronized(this) {
					// Start music playback when the track has changed
					if( music != -1 && music_playing != music ) {					
						// A new track starts only when the choice changes, so the same track isn't
						// restarted every pass.
						gamesound.playMusic(getContext(), music);
						music_playing = music;
					}
					// Start ambience for new map
					if( ambience != -1 && ambience_playing != ambience ) {
						// Ambience changes only when determineAmbience finds a different resource
						// for the new map.
						gamesound.playAmbience(getContext(), ambience);
						ambience_playing = ambience;
					}
					
					// Play all player_effect_queue sound effects
					for(i = 0; i < QUEUE_LENGTH; i++) {
						// Player effects play before other effects, in slot order, and each slot
						// is freed after playing.
						if( player_effect_queue[i] != -1 ) {
							gamesound.playPlayerSfx(getContext(), player_effect_queue[i]);
							player_effect_queue[i] = -1;
						}
					}
					
					// Play all effect_queue sound effects
					for(i = 0; i < QUEUE_LENGTH; i++) {
						if( effect_queue[i] != -1 ) {
							gamesound.playEffect(getContext(), effect_queue[i]);
							effect_queue[i] = -1;
						}
					}
				}
				
				// Music is chosen only while a map is loaded, because it reads the map's NPC
				// count.
				if( map_loaded == true ) {
					determineMusic();
				}
				determineAmbience();
				
				// If less than 50 milliseconds have passed since the timer started
				// Wait the rest.
				timedif = Math.abs(System.currentTimeMillis() - starttime);
				// Sleeps out the rest of a 50 ms pass; a longer pass goes on at once.
				if( timedif <= 50 ) {
					try {
						Thread.sleep( 50 - timedif );
					} catch(InterruptedException e) {
						Toast note = Toast.makeText(getContext(), "Calling sleep failed", 1000);
						note.show();
						
						e.printStackTrace();
					}
				}
			}
		}
		
		/**
		 * Fills the first free slot of the player queue and drops the sound if all ten are taken.
		 */
		public synchronized void playPlayerSfx(int _res) {
			for( int i = 0; i < QUEUE_LENGTH; i++ ) {
				if( player_effect_queue[i] == -1 ) {
					player_effect_queue[i] = _res;
					break;
				}
			}
		}
		
		/**
		 * Safe maps get safe music. Maps waiting for infestation or already infested get their own
		 * tracks, with a second version when no NPCs remain.
		 */
		private void determineMusic() {
			if(till_infestation == -1) { music = R.raw.safe_zone_music; }
			else if( till_infestation > 0 ) {
				if(map.getNumberCharacters() > 0) {
					music = R.raw.imminent_music;
				} else {
					music = R.raw.imminent_alone_music;
				}
			} else if( till_infestation == 0 ) {
				if(map.getNumberCharacters() > 0) {
					music = R.raw.danger_music;
				} else {
					music = R.raw.danger_alone_music;
				}
			}
		}
		
		/**
		 * Rereads the ambience table only when nextmap has changed since the last lookup, before
		 * the new map has even loaded.
		 */
		private void determineAmbience() {
			if( current_map.equalsIgnoreCase(nextmap) == false ) {
				current_map = nextmap;
				
				BufferedReader reader;
				String currentline;
				String[] lines;
				
				try {
					// Each line names a map and an ambience resource, separated by a semicolon. A
					// map with no line keeps the previous ambience.
					reader = new BufferedReader(new InputStreamReader(getContext().getAssets().open("map_ambience.txt")));
					while( (currentline = reader.readLine()) != null ) {
						lines = currentline.split(";");
						if( lines.length > 1 && lines[0].equalsIgnoreCase(current_map) ) {
							// The second value names the ambience resource
							ambience = getContext().getResources().getIdentifier(lines[1], "raw", getContext().getPackageName());
							break;
						}
					}
					
					reader.close();
				} catch (IOException e) {
					Toast note = Toast.makeText(getContext(), "Determining ambient soundtrack has failed", 1000);
					note.show();
				}
			}
		}
		
		/**
		 * Sets the wanted track; determineMusic overwrites it on the next pass while a map is
		 * loaded.
		 */
		public synchronized void playMusic(int _res ) {
			music = _res;
		}
		
		public synchronized void playAmbience(int _res) {
			ambience = _res;
		}
		
		/**
		 * Same first-free-slot rule as the player queue, for effects from AI and the world.
		 */
		public synchronized void playEffect(int _res) {
			for( int i = 0; i < QUEUE_LENGTH; i++ ) {
				if( effect_queue[i] == -1 ) {
					effect_queue[i] = _res;
					break;
				}
			}
		}
		
		/**
		 * Stops playback and resets the choices and queues before ending the loop.
		 */
		public void terminate() {
			gamesound.purge();
			current_map = "";
			music = -1;
			ambience = -1;
			
			for(int i = 0; i < QUEUE_LENGTH; i++) {
				player_effect_queue[i] = -1;
				effect_queue[i] = -1;
			}
			
			run = false;
		}
	}// End SoundThread
	// Moves the zombies with an index from start to end
	private class ZombieAiRunnable implements Runnable {
		/**
		 * Moves zombies start to end toward the player or the nearest reachable NPC, handles wall
		 * sliding and barricade bashing, and bites when in range. Biting and bashing share the
		 * zombie's timestamp.
		 */
		private int start, end;
		
		public ZombieAiRunnable(int _start, int _end) {
			start = _start;
			end = _end;
		}
		
		/**
		 * The loop also stops at the list size, which can be below end.
		 */
		public void run() {
			int i = start;
			
			while( i <= end && i < zombies.size() ) {
				Character zombie = zombies.get(i);
				// The player is the default target, unless an NPC is found closer below.
				float goal_x = player_x;
				float goal_y = player_y;
				int enemy_index = -1;
				
				double dist = Math.pow(zombie.getX() - player_x, 2) + Math.pow(zombie.getY() - player_y, 2);
				dist = Math.sqrt(dist);
				// closest starts at the player's distance, so an NPC is picked only if it is
				// strictly nearer and not walled off from the zombie.
				double closest = dist;
				
				// Calculate closest distance to one of the npcs
				for( int z = 0; z < map.getNumberCharacters(); z++ ) {
					Character npc = map.getCharacter(z);
					
					dist = Math.sqrt( Math.pow( zombie.getX() - npc.getX(), 2 ) + Math.pow( zombie.getY() - npc.getY(), 2 ) );
					// enemy_index records which NPC, or stays -1 for the player.
					if( dist < closest && !isBlocked( (int)zombie.getX(), (int)zombie.getY(), (int)npc.getX(), (int)npc.getY() ) ) {
						closest = dist;
						goal_x = npc.getX();
						goal_y = npc.getY();
						enemy_index = z;
					}
				}
				
				// Move the zombies
				float zombie_x = zombie.getX();
				float zombie_y = zombie.getY();
				
				// The step toward the goal is taken first; the checks below may undo it.
				zombie.move(goal_x, goal_y, Character.ZOMBIE_MOVEMENT); 
				zombie.calculateDirection( zombie.getX(), zombie.getY(), zombie_x, zombie_y, Character.ZOMBIE_MOVEMENT );
				
				// Blocked steps slide the same way as the player's: the x part is kept if free,
				// then the y part, or the zombie stops.
				if( isColliding(zombie.getX(), zombie.getY(), zombie_x, zombie_y, false, true, i ) == true ) {
					if( isColliding( zombie.getX(), zombie_y, zombie_x, zombie_y, false, true, i ) == false ) {
						zombie.setY(zombie_y);
					} else if( isColliding(zombie_x, zombie.getY(), zombie_x, zombie_y, false, true, i ) == false ) {
						zombie.setX(zombie_x);
					} else {
						zombie.setX(zombie_x);
						zombie.setY(zombie_y);
						zombie.setWalking(false);
						zombie.setRunning(false);
					}
				} else if( isBarricade(zombie.getX(), zombie.getY(), zombie_x, zombie_y, 20, zombie.getTimeStamp(), 1000) == true ) {
					// A step through a door or barricade is undone and bashes the wall;
					// isBarricade times the damage against the zombie's timestamp.
					zombie.setX(zombie_x);
					zombie.setY(zombie_y);
					zombie.setWalking(false);
					zombie.setRunning(false);
					
					// The timestamp is reset at most once a second, with a bash sound, which also
					// sets the next barricade hit.
					if( System.currentTimeMillis() > zombie.getTimeStamp() + 1000 ) {
						zombie.setTimeStamp( System.currentTimeMillis() );
						soundthread.playEffect(R.raw.door_bash);
					}
				} else {
					// A free step shows as walking, never running.
					if( !zombie.isWalking() ) {
						zombie.setWalking(true);
					}
					zombie.setRunning(false);
				}
				
				// Attack if npc is close by
				if( closest <= Character.ZOMBIE_ATTACK_RANGE && !isBlocked((int)zombie.getX(), (int)zombie.getY(), (int)goal_x, (int)goal_y ) ) {
					// Bites wait BITE_COOLDOWN from the zombie's timestamp, which bashing also
					// sets.
					if( System.currentTimeMillis() >= zombie.getTimeStamp() + Character.BITE_COOLDOWN ) {
						zombie.setTimeStamp( System.currentTimeMillis() );
						zombie.setShooting(true);
						soundthread.playEffect(R.raw.hit1);
						
						// enemy_index -1 means the player was the target: damage goes to
						// StaticValues.health and the player's tile is stained.
						if( enemy_index == -1 ) {
							// Deal damage to the player
							StaticValues.health -= Character.ZOMBIE_BITE_DAMAGE;
							
							// Set bloodstain on tile the player stands on
							Tile tile = map.getTile( (int)player_x, (int)player_y );
							tile.setStained(true);
							map.setTile(tile, (int)player_x, (int)player_y);
						} else {
							// Deal damage to a npc
							Character npc = map.getCharacter(enemy_index);
							npc.deductHealth(Character.ZOMBIE_BITE_DAMAGE);
							// A bitten NPC is marked infected, so removeChaff turns it into a
							// zombie when it dies, if there is room.
							npc.setInfected(true);
							
							// Set bloodstain on tile
							Tile tile = map.getTile( (int)npc.getX(), (int)npc.getY() );
							tile.setStained(true);
							map.setTile(tile, (int)npc.getX(), (int)npc.getY());
						}
					} 
				}
				
				i++;
			}
		}
	}
}
