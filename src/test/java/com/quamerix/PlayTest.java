/*
 * Drives a freshly started game through the shared Device helper and checks the results in the
 * static game state (StaticValues, GameSurface.map), in the sounds played and in the activities
 * started. Each test sets that state first, for example the equipped weapon, bullets, items,
 * health or hunger. It then acts through fire, use, stick, walk or talk, polls with Device.waitFor
 * until the expected effect shows, and ends with device.stop. zombie() puts enemies straight into
 * play and is reused by SurvivalTest. talkToTom() and pick() lead from the world into the dialogue
 * and shop activities.
 */
package com.quamerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.util.DataSource;

/** In the game: fire, items, boxes, talking and the shops. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest
{
	/**
	 * Turns a new character into a zombie at the given world position and appends it to the list
	 * the device exposes as "zombies", the same list the tests later check for removal. The
	 * character is returned so the caller can watch its health.
	 */
	static Character zombie( Device device, float x, float y )
	{
		Character zombie = new Character( "zombie" );
		zombie.zombify();
		zombie.setX( x );
		zombie.setY( y );
		device.<List<Character>>field( "zombies" ).add( zombie );
		return zombie;
	}

	/**
	 * Any of the three punch sounds counts as a punch, so the check holds whichever one the game
	 * picks.
	 */
	private static boolean punched( List<DataSource> played )
	{
		return played.contains( Device.sound( R.raw.punch1 ) ) || played.contains( Device.sound( R.raw.punch2 ) )
				|| played.contains( Device.sound( R.raw.punch3 ) );
	}

	@Test
	public void fireHitsTheZombiesAheadWithFistsOrWithTheWeaponAndItsBullets()
	{
		// Recording starts before the game is created, so every punch, shot and click from the
		// game lands in this list.
		List<DataSource> played = Device.listen();
		Device device = Device.newGame();
		// Centre of tile (6,6), straight ahead of the new player: one bare-handed hit takes 10 of
		// its 100 health and stains that tile.
		Character ahead = zombie( device, 6.5f, 6.5f );
		device.fire();
		Device.waitFor( () -> ahead.getHealth() == 90 && punched( played ) );
		assertTrue( GameSurface.map.getTile( 6, 6 ).isStained() );

		// Equips weapon 1 with bullet type 2 and three rounds; the shot below spends one round (3
		// to 2).
		Weapon blunderbuss = StaticValues.getWeapon( 1 );
		blunderbuss.setQuantity( 1 );
		StaticValues.current_weapon = 1;
		Bullet buckshot = StaticValues.getBullets( 2 );
		buckshot.setQuantity( 3 );
		StaticValues.current_bullets = 2;
		// One zombie stands off to the side and the other is in line but five tiles away, so both
		// must keep full health after the shot.
		Character behind = zombie( device, 5.5f, 8.5f );
		Character far = zombie( device, 6.5f, 1.5f );
		device.fire();
		// A shotgun hit costs 30: 90 becomes 60.
		Device.waitFor( () -> ahead.getHealth() == 60 && played.contains( Device.sound( R.raw.shotgun ) ) );
		assertEquals( 2, buckshot.getQuantity() );
		assertEquals( 100, behind.getHealth() );
		assertEquals( 100, far.getHealth() );

		// Health is refilled before two more shots take the zombie from 60 to 0 (two hits of 30);
		// the kill removes it from the list, leaves a body on (6,6) and brings the credits to 40.
		StaticValues.health = 100;
		device.fire();
		device.fire();
		Device.waitFor( () -> !device.<List<Character>>field( "zombies" ).contains( ahead ) );
		assertEquals( 40, StaticValues.credits );
		assertTrue( GameSurface.map.getTile( 6, 6 ).isBody() );

		// With no rounds left, firing only clicks, and the zombie still standing behind loses
		// nothing.
		buckshot.setQuantity( 0 );
		int health = behind.getHealth();
		device.fire();
		Device.waitFor( () -> played.contains( Device.sound( R.raw.click ) ) );
		assertEquals( health, behind.getHealth() );
		device.stop();
	}

	@Test
	public void itemsHealFeedAndBarricadeTheDoorAheadUntilNoneIsLeft()
	{
		Device device = Device.newGame();
		Item bandages = StaticValues.getItem( 1 );
		bandages.setQuantity( 1 );
		StaticValues.current_item = 1;
		StaticValues.health = 50;
		// Bandages heal 10 (50 to 60); using the last one empties the stack and current_item falls
		// back to 0.
		device.use();
		Device.waitFor( () -> StaticValues.current_item == 0 );
		assertEquals( 60, StaticValues.health );
		assertEquals( 0, bandages.getQuantity() );

		Item meal = StaticValues.getItem( 7 );
		meal.setQuantity( 2 );
		StaticValues.current_item = 7;
		StaticValues.hunger = 80;
		// The assertions follow use() with no waiting, so eating takes effect at once: hunger 80
		// becomes 100 and one of the two meals is left.
		device.use();
		assertEquals( 100, StaticValues.hunger );
		assertEquals( 1, meal.getQuantity() );

		// Facing the door east of the player, planks raise its barricade up to 100.
		device.stick( 0.05f, 0.05f );
		// A tiny push turns the player east without carrying him far, and releasing the stick
		// keeps him facing the door.
		Device.waitFor( () -> device.player().getDirection() == Direction.E );
		device.release();
		Item planks = StaticValues.getItem( 8 );
		planks.setQuantity( 5 );
		StaticValues.current_item = 8;
		// Each plank adds 25 to the barricade (as SurvivalTest shows with one plank), so four
		// reach the cap of 100 and the fifth stays unused, leaving 1 of 5.
		for( int i = 0; i < 5; i++ )
			device.use();
		// The door east of the player is the left wall of tile (7,7).
		Wall door = GameSurface.map.getTile( 7, 7 ).getLeftWall();
		assertTrue( door.isBarricade() );
		assertEquals( 100, door.getHealth() );
		assertEquals( 1, planks.getQuantity() );
		device.stop();
	}

	/**
	 * Counts everything owned across items, bullets and weapons, so a box that gives any of these
	 * raises the total.
	 */
	private static int owned()
	{
		int owned = 0;
		for( Item item : StaticValues.items )
			owned += item.getQuantity();
		for( Bullet bullet : StaticValues.bullets )
			owned += bullet.getQuantity();
		for( Weapon weapon : StaticValues.weapons )
			owned += weapon.getQuantity();
		return owned;
	}

	@Test
	public void aBoxGivesSomethingOnceAndStaysTaken()
	{
		Device device = Device.newGame();
		long credits = StaticValues.credits;
		int owned = owned();
		// The box is taken once tile (4,7) no longer holds an object.
		device.walkUntil( -0.5f, -0.5f, () -> GameSurface.map.getTile( 4, 7 ).getObject() == null );
		Device.waitFor( () -> device.<Boolean>field( "pickup" ) );
		String found = device.field( "pickup_text" );
		// The pickup text must be on screen within the next two frames and gone after a pause of
		// 1.1 s.
		device.frames( 2 );
		assertTrue( device.frame.texts.contains( found ) );
		assertTrue( StaticValues.wasBoxPickedUp( GameSurface.FIRST_MAP, 4, 7 ) );
		// A box at (1, 12) is not the one at (11, 2).
		StaticValues.boxPickedUp( GameSurface.FIRST_MAP, 1, 12 );
		assertFalse( StaticValues.wasBoxPickedUp( GameSurface.FIRST_MAP, 11, 2 ) );
		// An empty box gives nothing; any other pickup raises either the owned count or the
		// credits.
		assertTrue( found, found.equals( "empty" ) || owned() > owned || StaticValues.credits > credits );
		Device.pause( 1100 );
		device.frames( 2 );
		assertFalse( device.frame.texts.contains( found ) );

		// After leaving the map and coming back, the tile stays empty, because the pickup is
		// remembered by map and tile.
		device.toTheDocksAndBack();
		assertNull( GameSurface.map.getTile( 4, 7 ).getObject() );
		device.stop();
	}

	/** Walks up to Old Tom and presses TALK. */
	static DialogueMenu talkToTom( Device device )
	{
		// Walks until the player reaches x 10.5, takes one step toward the character and talks,
		// then waits until an activity start has been queued.
		device.walkUntil( 0.5f, 0.5f, () -> device.x() >= 10.5f );
		device.walk( -0.5f, 0.5f );
		device.talk();
		Device.waitFor( () -> shadowOf( device.game.get() ).peekNextStartedActivity() != null );
		assertEquals( "Old Tom", StaticValues.current_character.getName() );
		return MenuTest.follow( device.game.get(), DialogueMenu.class ).get();
	}

	static void pick( android.app.Activity activity, int list, int row )
	{
		// Builds the row's view from the adapter and passes it with the row as both position and
		// id, as a tap on that row would.
		ListView view = (ListView) activity.findViewById( list );
		view.performItemClick( view.getAdapter().getView( row, null, view ), row, row );
	}

	@Test
	public void talkingShowsTheQuestionsAnswersAndOpensTheShops()
	{
		Device device = Device.newGame();
		// Nothing is started before talking, so the intent followed next comes from TALK.
		assertNull( shadowOf( device.game.get() ).getNextStartedActivity() );
		DialogueMenu dialogue = talkToTom( device );
		assertEquals( "Old Tom", MenuTest.text( dialogue, R.id.character_name ) );
		ListView questions = (ListView) dialogue.findViewById( R.id.dialogue_list );
		assertEquals( 4, questions.getAdapter().getCount() );
		assertEquals( "What happened here?", questions.getAdapter().getItem( 0 ) );

		// Row 0 only shows an answer; rows 1 to 3 open the shop whose type is the row minus one.
		pick( dialogue, R.id.dialogue_list, 0 );
		assertTrue( MenuTest.text( dialogue, R.id.answer ).startsWith( "The dead walk." ) );
		assertNull( shadowOf( dialogue ).getNextStartedActivity() );
		for( int type = 0; type < 3; type++ )
		{
			pick( dialogue, R.id.dialogue_list, type + 1 );
			Intent shop = shadowOf( dialogue ).getNextStartedActivity();
			assertEquals( ShopMenu.class.getName(), shop.getComponent().getClassName() );
			assertEquals( type, shop.getExtras().getInt( "type" ) );
		}
		device.stop();
	}

	@Test
	public void theShopSellsWhatTheCreditsAllowAndBuysItBack()
	{
		Device device = Device.newGame();
		DialogueMenu dialogue = talkToTom( device );
		// Row 2 opens shop type 1, which these assertions show is the weapon shop.
		pick( dialogue, R.id.dialogue_list, 2 );
		ShopMenu shop = MenuTest.follow( dialogue, ShopMenu.class ).get();
		assertEquals( "Weapon Shop", MenuTest.text( shop, R.id.shop_title ) );
		assertEquals( "Credits: $20", MenuTest.text( shop, R.id.credits ) );
		ListView list = (ListView) shop.findViewById( R.id.shop_list );
		assertEquals( "antique blunderbuss $15", list.getAdapter().getItem( 0 ) );
		// The buy button stays hidden until a row is picked.
		assertEquals( View.INVISIBLE, shop.findViewById( R.id.buy_button ).getVisibility() );

		// Too few credits for the experimental shotgun.
		pick( shop, R.id.shop_list, 3 );
		assertEquals( "experimental shotgun", MenuTest.text( shop, R.id.item_name ) );
		assertEquals( View.VISIBLE, shop.findViewById( R.id.item_image ).getVisibility() );
		shop.findViewById( R.id.buy_button ).performClick();
		assertEquals( "Quantity: 0", MenuTest.text( shop, R.id.item_quantity ) );
		assertEquals( 20, StaticValues.credits );

		pick( shop, R.id.shop_list, 0 );
		assertEquals( "An old muzzle loader. Slow, loud and short of reach.", MenuTest.text( shop, R.id.item_description ) );
		// The first buy takes 20 down to 5; the second is refused, since 5 is less than 15, so
		// only one blunderbuss is owned.
		shop.findViewById( R.id.buy_button ).performClick();
		shop.findViewById( R.id.buy_button ).performClick();
		assertEquals( 1, StaticValues.getWeapon( 1 ).getQuantity() );
		assertEquals( "Credits: $5", MenuTest.text( shop, R.id.credits ) );
		// Selling returns the full 15, bringing the credits back to 20.
		shop.findViewById( R.id.sell_button ).performClick();
		assertEquals( 0, StaticValues.getWeapon( 1 ).getQuantity() );
		assertEquals( "Credits: $20", MenuTest.text( shop, R.id.credits ) );
		device.stop();
	}
}
