/*
 * Keeps the game's shared state in static fields and saves it to five SharedPreferences files.
 * loadConfig(Context) opens those files and keeps one editor per file. loadInventory(Context)
 * parses three asset files into the weapon, bullet and item catalogues and fills matching bitmap
 * lists. Every other method reads or writes values under keys built from map names, coordinates,
 * character names or list positions. loadConfig must run before any save or restore call, because
 * the preference handles and editors stay null until then, and every save commits before it
 * returns.
 */
package com.quamerix;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class StaticValues {

	public static final String FONT = "fonts/font.ttf";
	/**
	 * Start values that reset applies and that loadPlayerValues falls back on when no saved value
	 * exists.
	 */
	public static final int START_HEALTH = 100;
	public static final int START_HUNGER = 100;
	public static final int START_CREDITS = 20;
	
	/**
	 * Defaults used until loadConfig reads the stored values; saveConfig writes them back.
	 */
	public static boolean music = true;
	public static boolean effects = true;
	public static boolean ambience = true;
	public static boolean vibrate = true;
	
	/**
	 * Catalogues filled by loadInventory in asset-file order; the list position is the identity
	 * used in saved keys such as "weapon"+i.
	 */
	public static ArrayList<Weapon> weapons = new ArrayList<Weapon>();
	public static ArrayList<Bullet> bullets = new ArrayList<Bullet>();
	public static ArrayList<Item> items = new ArrayList<Item>();
	
	/**
	 * Bitmap lists added to in parallel with the catalogues, so an image index should match its
	 * catalogue entry's index.
	 */
	public static ArrayList<Bitmap> weapon_images = new ArrayList<Bitmap>();
	public static ArrayList<Bitmap> bullet_images = new ArrayList<Bitmap>();
	public static ArrayList<Bitmap> item_images = new ArrayList<Bitmap>();
	
	/**
	 * Selected positions in the three catalogues; savePlayerValues persists them, and both reset
	 * and loadInventory set them back to 0.
	 */
	public static int current_weapon = 0;
	public static int current_bullets = 0;
	public static int current_item = 0;
	
	public static int health = START_HEALTH;
	public static int hunger = START_HUNGER;
	/**
	 * Holds 20*100 = 2000 until loadPlayerValues or reset replaces it.
	 */
	public static long credits = START_CREDITS*100;
	
	public static int current_character_index = 0;
	public static Character current_character;
	
	public static long start_time = 0;
	/**
	 * time is persisted by savePlayerValues, restored by loadPlayerValues and zeroed by reset.
	 */
	public static long time = 0;
	
	/**
	 * Set only by loadConfig; each editor is kept and reused for every later commit to its file.
	 */
	private static SharedPreferences config;
	private static SharedPreferences boxes;
	private static SharedPreferences stats;
	private static SharedPreferences barricades;
	private static SharedPreferences characters;
	private static SharedPreferences.Editor edit_config;
	private static SharedPreferences.Editor edit_boxes;
	private static SharedPreferences.Editor edit_stats;
	private static SharedPreferences.Editor edit_barricades;
	private static SharedPreferences.Editor edit_characters;
	
	/**
	 * Returns true only after loadConfig has run and loadInventory has filled every catalogue and
	 * image list with at least one entry.
	 */
	public static boolean checkReady(){
		return (
				config!=null&&
				stats!=null&&
				barricades!=null&&
				characters!=null&&
				edit_config!=null&&
				edit_stats!=null&&
				edit_boxes!=null&&
				edit_barricades!=null&&
				edit_characters!=null&&
				!weapons.isEmpty()&&
				!bullets.isEmpty()&&
				!items.isEmpty()&&
				!weapon_images.isEmpty()&&
				!bullet_images.isEmpty()&&
				!item_images.isEmpty()
				);
	}
	
	public static void loadConfig(Context context){
		
		System.out.println("Loading Config");
		
		// Each name gives a separate private file, so clearing one file in reset leaves the others
		// untouched.
		config = context.getSharedPreferences("survival_config",Context.MODE_PRIVATE);
		boxes = context.getSharedPreferences("survival_boxes",Context.MODE_PRIVATE);
		barricades = context.getSharedPreferences("survival_barricades",Context.MODE_PRIVATE);
		stats = context.getSharedPreferences("survival_stats",Context.MODE_PRIVATE);
		characters = context.getSharedPreferences("survival_characters",Context.MODE_PRIVATE);
		edit_config = config.edit();
		edit_boxes = boxes.edit();
		edit_barricades = barricades.edit();
		edit_stats = stats.edit();
		edit_characters = characters.edit();
		
		// An absent key yields true, so on a first launch all four options start enabled.
		music = config.getBoolean("music", true);
		effects = config.getBoolean("effects", true);
		ambience = config.getBoolean("ambience", true);
		vibrate = config.getBoolean("vibrate", true);
		
	}
	
	/**
	 * Writes all four flags and commits them together, so the stored config always matches the
	 * current fields.
	 */
	public static void saveConfig(){
		edit_config.putBoolean("music", music);
		edit_config.putBoolean("effects", effects);
		edit_config.putBoolean("ambience", ambience);
		edit_config.putBoolean("vibrate", vibrate);
		edit_config.commit();
	}
	
	/**
	 * Empties only the image lists; the catalogues stay filled, but checkReady returns false until
	 * loadInventory runs again.
	 */
	public static void clearBitmaps(){
		weapon_images.clear();
		bullet_images.clear();
		item_images.clear();
	}
	
	/**
	 * The key is the map name joined directly to the character name, for example map "town" and
	 * name "guard" give "towndead"-free key "townguard"; isCharacterDead reads the same key and
	 * defaults to false.
	 */
	public static void killCharacter(String _map, String _name){
		edit_characters.putBoolean(_map+_name,true);
		edit_characters.commit();
	}
	
	public static boolean isCharacterDead(String _map, String _name){
		return characters.getBoolean(_map+_name, false);
	}
	
	/**
	 * The key is map, x, "_", y; map "town" at x 3, y 12 gives "town3_12", and wasBoxPickedUp
	 * defaults to false.
	 */
	public static void boxPickedUp(String _map, int _x, int _y){
		edit_boxes.putBoolean(_map+_x+"_"+_y,true);
		edit_boxes.commit();
	}
	
	public static boolean wasBoxPickedUp(String _map, int _x, int _y){
		return boxes.getBoolean(_map+_x+"_"+_y, false);
	}
	
	/**
	 * Uses the box key plus a "blood" suffix ("town3_12blood") but stores it in the stats file, so
	 * it is wiped together with the stats.
	 */
	public static void saveBloodStain(String _map, int _x, int _y){
		edit_stats.putBoolean(_map+_x+"_"+_y+"blood",true);
		edit_stats.commit();
	}
	
	public static boolean isBloodStained(String _map, int _x, int _y){
		return stats.getBoolean(_map+_x+"_"+_y+"blood", false);
	}
	
	/**
	 * Barricade health is stored under the tile key with a "left" or "top" suffix; the matching
	 * getter returns 0 for a tile that was never saved.
	 */
	public static void saveLeftBarricade(String _map, int _health, int _x, int _y){
		edit_barricades.putInt(_map+_x+"_"+_y+"left",_health);
		edit_barricades.commit();
	}
	
	public static void saveTopBarricade(String _map, int _health, int _x, int _y){
		edit_barricades.putInt(_map+_x+"_"+_y+"top",_health);
		edit_barricades.commit();
	}
	
	public static int getLeftBarricade(String _map, int _x, int _y){
		return barricades.getInt(_map+_x+"_"+_y+"left",0);
	}
	
	public static int getTopBarricade(String _map, int _x, int _y){
		return barricades.getInt(_map+_x+"_"+_y+"top",0);
	}
	
	/**
	 * Clears the stats, barricade, box and character files, so the save flag, map name, blood
	 * stains and saved positions all go; the config file is untouched, so audio and vibration
	 * settings survive.
	 */
	public static void reset(){
		
		edit_stats.clear();
		edit_stats.commit();
		edit_barricades.clear();
		edit_barricades.commit();
		edit_boxes.clear();
		edit_boxes.commit();
		edit_characters.clear();
		edit_characters.commit();
		
		StaticValues.health = StaticValues.START_HEALTH;
		StaticValues.hunger = StaticValues.START_HUNGER;
		StaticValues.credits = StaticValues.START_CREDITS;
		
		StaticValues.current_weapon = 0;
		StaticValues.current_bullets = 0;
		StaticValues.current_item = 0;
		
		StaticValues.time = 0;
		
		// Sets every quantity to zero, including index 0, which loadInventory would have set to 1.
		for(int i=0;i<weapons.size();i++){
			weapons.get(i).setQuantity(0);
		}
		for(int i=0;i<bullets.size();i++){
			bullets.get(i).setQuantity(0);
		}
		for(int i=0;i<items.size();i++){
			items.get(i).setQuantity(0);
		}
	}

	/**
	 * Stored in the stats file, so reset clears it; getSaveState returns false when the key is
	 * absent.
	 */
	public static void setSaveState(boolean state){
		edit_stats.putBoolean("save", state);
		edit_stats.commit();
	}
	
	/**
	 * Writes four keys of the form map+name+suffix; the restore methods return -1 for a missing
	 * key, which lets callers tell an unsaved character from a saved one.
	 */
	public static void saveCharacter(String _mapname, String _name, float _x, float _y, int _waypoint, int _health){
		edit_characters.putFloat(_mapname+_name+"x", _x);
		edit_characters.putFloat(_mapname+_name+"y", _y);
		edit_characters.putInt(_mapname+_name+"waypoint", _waypoint);
		edit_characters.putInt(_mapname+_name+"health", _health);
		edit_characters.commit();
	}
	
	public static float restoreCharacterX(String _mapname, String _name){
		return characters.getFloat(_mapname+_name+"x", -1.0f);
	}
	
	public static float restoreCharacterY(String _mapname, String _name){
		return characters.getFloat(_mapname+_name+"y", -1.0f);
	}
	
	public static int restoreCharacterWaypoint(String _mapname, String _name){
		return characters.getInt(_mapname+_name+"waypoint", -1);
	}
	
	public static int restoreCharacterHealth(String _mapname, String _name){
		return characters.getInt(_mapname+_name+"health", -1);
	}
	
	/**
	 * Count key is map+"size" and defaults to 0, so a map with nothing saved restores no zombies.
	 */
	public static void saveNumberZombies(String _mapname, int _size){
		edit_characters.putInt(_mapname+"size", _size);
		edit_characters.commit();
	}
	
	public static int getNumberZombies(String _mapname){
		return characters.getInt(_mapname+"size", 0);
	}
	
	/**
	 * Keys are map+"zombie"+index+suffix; map "town", index 2 gives "townzombie2x", "townzombie2y"
	 * and "townzombie2health".
	 */
	public static void saveZombie(String _mapname, int _index, float _x, float _y, int _health){
		edit_characters.putFloat(_mapname+"zombie"+_index+"x", _x);
		edit_characters.putFloat(_mapname+"zombie"+_index+"y", _y);
		edit_characters.putInt(_mapname+"zombie"+_index+"health", _health);
		edit_characters.commit();
	}
	
	public static float restoreZombieX(String _mapname, int _index){
		return characters.getFloat(_mapname+"zombie"+_index+"x", -1.0f);
	}
	
	public static float restoreZombieY(String _mapname, int _index){
		return characters.getFloat(_mapname+"zombie"+_index+"y", -1.0f);
	}
	
	public static int restoreZombieHealth(String _mapname, int _index){
		return characters.getInt(_mapname+"zombie"+_index+"health", -1);
	}
	
	public static boolean getSaveState(){
		return stats.getBoolean("save", false);
	}
	
	public static void saveMapName(String _name){
		edit_stats.putString("map", _name);
		edit_stats.commit();
	}
	
	public static String restoreMapName(){
		// Returns an empty string when no map has been saved.
		return stats.getString("map", "");
	}
	
	/**
	 * The direction is stored as its toString text, and restorePlayerDirection converts it back
	 * with valueOf, so the stored text must match a constant name of Direction.
	 */
	public static void savePlayerCoordinates(float _x, float _y, Direction _direction){
		edit_stats.putFloat("player_x", _x);
		edit_stats.putFloat("player_y", _y);
		edit_stats.putString("player_direction",_direction.toString());
		edit_stats.commit();
	}
	
	public static float restorePlayerX(){
		return stats.getFloat("player_x", 0.0f);
	}
	
	public static float restorePlayerY(){
		return stats.getFloat("player_y", 0.0f);
	}
	
	public static Direction restorePlayerDirection(){
		// With no saved direction, the default "N" is passed to valueOf.
		return Direction.valueOf(stats.getString("player_direction", "N"));
	}
	
	/**
	 * Inventory quantities are committed first, then player values; each step commits on its own.
	 */
	public static void saveGameState(){
		saveInventoryContents();
		savePlayerValues();
	}
	
	/**
	 * Requires loadInventory to have filled the catalogues first, since quantities are restored
	 * only for entries that currently exist.
	 */
	public static void restoreGameState(){
		loadInventoryContents();
		loadPlayerValues();
	}
	
	private static void savePlayerValues(){	
		
		edit_stats.putInt("health", health);
		edit_stats.putInt("hunger", hunger);
		edit_stats.putLong("credits", credits);
		edit_stats.putLong("time", time);
		
		edit_stats.putInt("current_weapon", current_weapon);
		edit_stats.putInt("current_bullets", current_bullets);
		edit_stats.putInt("current_item", current_item);
		edit_stats.commit();
	}
	
	private static void loadPlayerValues(){
		
		health = stats.getInt("health", START_HEALTH);
		hunger = stats.getInt("hunger", START_HUNGER);
		// With no saved credits, this falls back to START_CREDITS (20).
		credits = stats.getLong("credits", START_CREDITS);
		time = stats.getLong("time", 0);
		
		current_weapon = stats.getInt("current_weapon", 0);
		current_bullets = stats.getInt("current_bullets", 0);
		current_item = stats.getInt("current_item", 0);
	}
	
	/**
	 * Keys are by position ("weapon0", "bullet1", "item2"), so reordering an asset file changes
	 * which entry a saved quantity belongs to.
	 */
	private static void saveInventoryContents(){
		
		for(int i=0;i<weapons.size();i++){
			edit_stats.putInt("weapon"+i, weapons.get(i).getQuantity());
		}
		for(int i=0;i<bullets.size();i++){
			edit_stats.putInt("bullet"+i, bullets.get(i).getQuantity());
		}
		for(int i=0;i<items.size();i++){
			edit_stats.putInt("item"+i, items.get(i).getQuantity());
		}
		edit_stats.commit();
	}
	
	/**
	 * Any entry with no saved key gets quantity 0, including index 0.
	 */
	public static void loadInventoryContents(){
		
		for(int i=0;i<weapons.size();i++){
			weapons.get(i).setQuantity(stats.getInt("weapon"+i, 0));
		}
		for(int i=0;i<bullets.size();i++){
			bullets.get(i).setQuantity(stats.getInt("bullet"+i, 0));
		}
		for(int i=0;i<items.size();i++){
			items.get(i).setQuantity(stats.getInt("item"+i, 0));
		}
	}
	
	/**
	 * ArrayList.get throws IndexOutOfBoundsException for a position outside the list.
	 */
	public static Weapon getWeapon(int index){
		return weapons.get(index);
	}
	
	public static Bullet getBullets(int index){
		return bullets.get(index);
	}
	
	public static Item getItem(int index){
		return items.get(index);
	}
	
	/**
	 * ArrayList.set only overwrites an existing position, so the index must already be in range.
	 */
	public static void replaceWeapon(Weapon weapon, int index){
		weapons.set(index, weapon);
	}
	
	public static void replaceBullets(Bullet bullet, int index){
		bullets.set(index, bullet);
	}
	
	public static void replaceItems(Item item, int index){
		items.set(index, item);
	}
	
	/**
	 * Linear search ignoring case; returns the first matching position, or -1 when nothing
	 * matches.
	 */
	public static int getWeaponIndex(String _name){
		int index = -1;
		for(int i=0;i<weapons.size();i++){
			Weapon tempweapon = weapons.get(i);
			if(tempweapon.getName().equalsIgnoreCase(_name)){
				index = i;
				break;
			}
		}
		
		return index;
	}
	
	public static int getBulletIndex(String _name){
		int index = -1;
		for(int i=0;i<bullets.size();i++){
			Bullet tempbullet = bullets.get(i);
			if(tempbullet.getName().equalsIgnoreCase(_name)){
				index = i;
				break;
			}
		}
		
		return index;
	}
	
	public static int getItemIndex(String _name){
		int index = -1;
		for(int i=0;i<items.size();i++){
			Item tempitem = items.get(i);
			if(tempitem.getName().equalsIgnoreCase(_name)){
				index = i;
				break;
			}
		}
		
		return index;
	}
	
	/**
	 * Collects names of owned weapons (quantity above 0) and always index 0. With quantities
	 * [0,2,0,1] it returns names 0, 1 and 3, so array positions differ from catalogue positions;
	 * map back with getWeaponIndex.
	 */
	public static String[] getWeaponNames(){
		
		ArrayList<String> tempweaponlist = new ArrayList<String>();
		
		for(int i=0;i<weapons.size();i++){
			Weapon tempweapon = weapons.get(i);
			if(tempweapon.getQuantity()>0||i==0)tempweaponlist.add(tempweapon.getName());
		}
		
		String[] tempweaponarray = new String[tempweaponlist.size()];
		
		for(int i=0;i<tempweaponlist.size();i++){
			tempweaponarray[i] = tempweaponlist.get(i);
		}
		
		return tempweaponarray;
	}
	
	/**
	 * Same selection as getWeaponNames, so the two arrays line up position for position.
	 */
	public static String[] getWeaponNamesWithoutUnderscores(){
		
		ArrayList<String> tempweaponlist = new ArrayList<String>();
		
		for(int i=0;i<weapons.size();i++){
			Weapon tempweapon = weapons.get(i);
			if(tempweapon.getQuantity()>0||i==0)tempweaponlist.add(tempweapon.getNameWithoutUnderscores());
		}
		
		String[] tempweaponarray = new String[tempweaponlist.size()];
		
		for(int i=0;i<tempweaponlist.size();i++){
			tempweaponarray[i] = tempweaponlist.get(i);
		}
		
		return tempweaponarray;
	}
	
	/**
	 * Starts at 1, so index 0 is never offered in the shop and shop position j is catalogue
	 * position j+1. Each label is the name followed by " $" and the cost, so a cost of 50 ends in
	 * " $50".
	 */
	public static String[] getShopWeaponNamesWithPrice(){
		
		ArrayList<String> tempweaponlist = new ArrayList<String>();
		
		for(int i=1;i<weapons.size();i++){
			Weapon tempweapon = weapons.get(i);
			tempweaponlist.add(tempweapon.getNameWithoutUnderscores()+" $"+tempweapon.getCost());
		}
		
		String[] tempweaponarray = new String[tempweaponlist.size()];
		
		for(int i=0;i<tempweaponlist.size();i++){
			tempweaponarray[i] = tempweaponlist.get(i);
		}
		
		return tempweaponarray;
	}
	
	/**
	 * Same order as getShopWeaponNamesWithPrice, so a selected label's position gives the raw name
	 * here.
	 */
	public static String[] getShopWeaponNames(){
		
		ArrayList<String> tempweaponlist = new ArrayList<String>();
		
		for(int i=1;i<weapons.size();i++){
			Weapon tempweapon = weapons.get(i);
			tempweaponlist.add(tempweapon.getName());
		}
		
		
		String[] tempweaponarray = new String[tempweaponlist.size()];
		
		for(int i=0;i<tempweaponlist.size();i++){
			tempweaponarray[i] = tempweaponlist.get(i);
		}
		
		return tempweaponarray;
	}
	
	/**
	 * Same ownership rule as getWeaponNames: quantity above 0, or position 0.
	 */
	public static String[] getBulletNames(){
		
		ArrayList<String> tempbulletlist = new ArrayList<String>();
		
		for(int i=0;i<bullets.size();i++){
			Bullet tempbullet = bullets.get(i);
			if(tempbullet.getQuantity()>0||i==0)tempbulletlist.add(tempbullet.getName());
		}
		
		String[] tempbulletarray = new String[tempbulletlist.size()];
		
		for(int i=0;i<tempbulletlist.size();i++){
			tempbulletarray[i] = tempbulletlist.get(i);
		}
		
		return tempbulletarray;
	}
	
	public static String[] getBulletNamesWithoutUnderscores(){
		
		ArrayList<String> tempbulletlist = new ArrayList<String>();
		
		for(int i=0;i<bullets.size();i++){
			Bullet tempbullet = bullets.get(i);
			if(tempbullet.getQuantity()>0||i==0)tempbulletlist.add(tempbullet.getNameWithoutUnderscores());
		}
		
		String[] tempbulletarray = new String[tempbulletlist.size()];
		
		for(int i=0;i<tempbulletlist.size();i++){
			tempbulletarray[i] = tempbulletlist.get(i);
		}
		
		return tempbulletarray;
	}
	
	/**
	 * Skips position 0 like the weapon shop list, so shop position j is bullet position j+1.
	 */
	public static String[] getShopBulletNamesWithPrice(){
		
		ArrayList<String> tempbulletlist = new ArrayList<String>();
		
		for(int i=1;i<bullets.size();i++){
			Bullet tempbullet = bullets.get(i);
			tempbulletlist.add(tempbullet.getNameWithoutUnderscores()+" $"+tempbullet.getCost());
		}
		
		String[] tempbulletarray = new String[tempbulletlist.size()];
		
		for(int i=0;i<tempbulletlist.size();i++){
			tempbulletarray[i] = tempbulletlist.get(i);
		}
		
		return tempbulletarray;
	}
	
	public static String[] getShopBulletNames(){
		
		ArrayList<String> tempbulletlist = new ArrayList<String>();
		
		for(int i=1;i<bullets.size();i++){
			Bullet tempbullet = bullets.get(i);
			tempbulletlist.add(tempbullet.getName());
		}
		
		String[] tempbulletarray = new String[tempbulletlist.size()];
		
		for(int i=0;i<tempbulletlist.size();i++){
			tempbulletarray[i] = tempbulletlist.get(i);
		}
		
		return tempbulletarray;
	}
	
	/**
	 * Same ownership rule as for weapons and bullets, applied to items.
	 */
	public static String[] getItemNames(){
		
		ArrayList<String> tempitemlist = new ArrayList<String>();
		
		for(int i=0;i<items.size();i++){
			Item tempitem = items.get(i);
			if(tempitem.getQuantity()>0||i==0)tempitemlist.add(tempitem.getName());
		}
		
		String[] tempitemarray = new String[tempitemlist.size()];
		
		for(int i=0;i<tempitemlist.size();i++){
			tempitemarray[i] = tempitemlist.get(i);
		}
		
		return tempitemarray;
	}
	
	public static String[] getItemNamesWithoutUnderscores(){
		
		ArrayList<String> tempitemlist = new ArrayList<String>();
		
		for(int i=0;i<items.size();i++){
			Item tempitem = items.get(i);
			if(tempitem.getQuantity()>0||i==0)tempitemlist.add(tempitem.getNameWithoutUnderscores());
		}
		
		String[] tempitemarray = new String[tempitemlist.size()];
		
		for(int i=0;i<tempitemlist.size();i++){
			tempitemarray[i] = tempitemlist.get(i);
		}
		
		return tempitemarray;
	}
	
	/**
	 * Skips position 0, so shop position j is item position j+1.
	 */
	public static String[] getShopItemNamesWithPrice(){
		
		ArrayList<String> tempitemlist = new ArrayList<String>();
		
		for(int i=1;i<items.size();i++){
			Item tempitem = items.get(i);
			tempitemlist.add(tempitem.getNameWithoutUnderscores()+" $"+tempitem.getCost());
		}
		
		String[] tempitemarray = new String[tempitemlist.size()];
		
		for(int i=0;i<tempitemlist.size();i++){
			tempitemarray[i] = tempitemlist.get(i);
		}
		
		return tempitemarray;
	}
	
	public static String[] getShopItemNames(){
		
		ArrayList<String> tempitemlist = new ArrayList<String>();
		
		for(int i=1;i<items.size();i++){
			Item tempitem = items.get(i);
			tempitemlist.add(tempitem.getName());
		}
		
		String[] tempitemarray = new String[tempitemlist.size()];
		
		for(int i=0;i<tempitemlist.size();i++){
			tempitemarray[i] = tempitemlist.get(i);
		}
		
		return tempitemarray;
	}
	
	/**
	 * Rebuilds everything from the asset files, so earlier quantities are lost until
	 * loadInventoryContents or restoreGameState runs.
	 */
	public static void loadInventory(Context context){
		
		weapons.clear();
		bullets.clear();
		items.clear();
		
		weapon_images.clear();
		bullet_images.clear();
		item_images.clear();
		
		current_weapon = 0;
		current_bullets = 0;
		current_item = 0;
		
		// These values carry over from line to line and build up one record at a time.
		String currentline, name="", description="";
		int range=0, power=0, cost=0, image = 0;
		byte type=0;
		int value=0;
		
		try {
			BufferedReader input = new BufferedReader(new InputStreamReader(context.getAssets().open("inventory/weapons.txt")));
			
			// Each line is a two-character tag followed by its value, and "END" stops reading. A
			// line shorter than two characters makes substring throw
			// StringIndexOutOfBoundsException.
			while((currentline=input.readLine())!=null){
				
				if(currentline.equalsIgnoreCase("END"))break;
				
				String sub = currentline.substring(0,2);
				
				if(sub.equalsIgnoreCase("N:")){
					name = currentline.substring(2);
					
					// The image is added on the N: line but the entry only on the D: line, so the
					// two lists stay aligned only if each record has exactly one of each. A record
					// without R:, P: or C: keeps the previous record's value.
					image = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
					weapon_images.add(BitmapFactory.decodeResource(context.getResources(), image));
				}
				
				if(sub.equalsIgnoreCase("R:")){
					// Integer.parseInt throws NumberFormatException, which the IOException handler
					// below does not catch.
					range = Integer.parseInt(currentline.substring(2));
				}
				
				if(sub.equalsIgnoreCase("P:")){
					power = Integer.parseInt(currentline.substring(2));
				}
				
				if(sub.equalsIgnoreCase("C:")){
					cost = Integer.parseInt(currentline.substring(2));
				}
				
				if(sub.equalsIgnoreCase("D:")){
					description = currentline.substring(2);
					// D: completes a record, so it must be the record's last line; lines after it
					// start the next record.
					weapons.add(new Weapon(name,description,range,power,cost));
				}
				
			}
			
			input.close();
			
			// Reset so the first bullet record does not inherit the last weapon's values.
			name = "";
			description = "";
			range = 0;
			power = 0;
			cost = 0;
			
			input = new BufferedReader(new InputStreamReader(context.getAssets().open("inventory/bullets.txt")));
			
			while((currentline=input.readLine())!=null){
				
				if(currentline.equalsIgnoreCase("END"))break;
				
				String sub = currentline.substring(0,2);
				
				if(sub.equalsIgnoreCase("N:")){
					name = currentline.substring(2);
					
					image = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
					bullet_images.add(BitmapFactory.decodeResource(context.getResources(), image));
				}
				
				if(sub.equalsIgnoreCase("R:")){
					range = Integer.parseInt(currentline.substring(2));
				}
				
				if(sub.equalsIgnoreCase("P:")){
					power = Integer.parseInt(currentline.substring(2));
				}
				
				if(sub.equalsIgnoreCase("C:")){
					cost = Integer.parseInt(currentline.substring(2));
				}
				
				if(sub.equalsIgnoreCase("D:")){
					description = currentline.substring(2);
					bullets.add(new Bullet(name,description,range,power,cost));
				}
				
			}
			
			input.close();
			
			name = "";
			description = "";
			// Item records use T: (type) and V: (value) in place of R: and P:.
			type = 0;
			value = 0;
			cost = 0;
			
			input = new BufferedReader(new InputStreamReader(context.getAssets().open("inventory/items.txt")));
			
			while((currentline=input.readLine())!=null){
				
				if(currentline.equalsIgnoreCase("END"))break;
				
				String sub = currentline.substring(0,2);
				
				if(sub.equalsIgnoreCase("N:")){
					name = currentline.substring(2);
					
					image = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
					item_images.add(BitmapFactory.decodeResource(context.getResources(), image));
				}
				
				if(sub.equalsIgnoreCase("T:")){
					// Byte.parseByte accepts only -128 to 127 and throws NumberFormatException
					// outside that range.
					type = Byte.parseByte(currentline.substring(2));
				}
				
				if(sub.equalsIgnoreCase("V:")){
					value = Integer.parseInt(currentline.substring(2));
				}
				
				if(sub.equalsIgnoreCase("C:")){
					cost = Integer.parseInt(currentline.substring(2));
				}
				
				if(sub.equalsIgnoreCase("D:")){
					description = currentline.substring(2);
					items.add(new Item(name,description,type,value,cost));
				}
				
			}
			
			input.close();
						
		} catch (IOException e) {
			// On an I/O failure the lists keep whatever was parsed up to that point.
			e.printStackTrace();
		}
		
		// The first weapon, bullet and item are always owned
		
		Weapon weapon = weapons.get(0);
		weapon.setQuantity(1);
		weapons.set(0, weapon);
		
		Bullet bullet = bullets.get(0);
		bullet.setQuantity(1);
		bullets.set(0, bullet);
		
		Item item = items.get(0);
		item.setQuantity(1);
		items.set(0, item);
	}
}
