/*
 * Shop screen for one kind of goods, chosen by the int extra "type": 0 for items, 1 for weapons, 2
 * for bullets. onCreate sets the matching flag and fills two parallel arrays from StaticValues,
 * one with names and prices for the list and one with plain names for lookups. Tapping a row looks
 * up the entry's index, stores the entry in item, weapon or bullet, and shows its details. The buy
 * and sell buttons then change that entry's quantity and the shared StaticValues.credits. Music
 * plays between onResume and onPause.
 */
package com.quamerix;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

public class ShopMenu extends Activity {

    private MediaPlayer music_player;

    private MenuText title;
    private MenuText credits;
    private ListView shop_list;
    private MenuText item_name;
    private MenuText item_description;
    private MenuText item_quantity;
    private MenuButton buy_button;
    private MenuButton sell_button;
    private Item item;
    private Weapon weapon;
    private Bullet bullet;

    /**
     * Index of the selected entry in the StaticValues lists. It also picks the matching image, so
     * the image lists must share positions with the entry lists.
     */
    private int index;

    /**
     * Display strings given to the list adapter. Position n here must describe the same entry as
     * position n in shop_names.
     */
    private String[] shop_items;
    private String[] shop_names;

    /**
     * onCreate sets at most one of these flags. Each listener tests them in the order items, guns,
     * bullets.
     */
    private boolean items = false;
    private boolean guns = false;
    private boolean bullets = false;
    private ImageView shop_image = null;

    private class ListListener implements AdapterView.OnItemClickListener
    {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // In the shown code, the detail views and the buy and sell buttons are made visible
            // only here, once a row has been chosen.
            if(items)
            {
                item_name.setVisibility(View.VISIBLE);
                shop_image.setVisibility(View.VISIBLE);
                item_description.setVisibility(View.VISIBLE);
                item_quantity.setVisibility(View.VISIBLE);
                buy_button.setVisibility(View.VISIBLE);
                sell_button.setVisibility(View.VISIBLE);

                // The row position is mapped to a plain name, and the name to the inventory index,
                // so list order need not match inventory order.
                index = StaticValues.getItemIndex(shop_names[position]);
                item = StaticValues.getItem(index);

                item_name.setText(item.getNameWithoutUnderscores());
                shop_image.setImageBitmap(StaticValues.item_images.get(index));
                item_description.setText(item.getDescription());
                item_quantity.setText(getString(R.string.quantity) + " " + item.getQuantity());
            }
            else if(guns)
            {
                item_name.setVisibility(View.VISIBLE);
                shop_image.setVisibility(View.VISIBLE);
                item_description.setVisibility(View.VISIBLE);
                item_quantity.setVisibility(View.VISIBLE);
                buy_button.setVisibility(View.VISIBLE);
                sell_button.setVisibility(View.VISIBLE);

                index = StaticValues.getWeaponIndex(shop_names[position]);
                weapon = StaticValues.getWeapon(index);

                item_name.setText(weapon.getNameWithoutUnderscores());
                shop_image.setImageBitmap(StaticValues.weapon_images.get(index));
                item_description.setText(weapon.getDescription());
                item_quantity.setText(getString(R.string.quantity) + " " + weapon.getQuantity());
            }
            else if(bullets)
            {
                item_name.setVisibility(View.VISIBLE);
                shop_image.setVisibility(View.VISIBLE);
                item_description.setVisibility(View.VISIBLE);
                item_quantity.setVisibility(View.VISIBLE);
                buy_button.setVisibility(View.VISIBLE);
                sell_button.setVisibility(View.VISIBLE);

                index = StaticValues.getBulletIndex(shop_names[position]);
                bullet = StaticValues.getBullets(index);

                item_name.setText(bullet.getNameWithoutUnderscores());
                shop_image.setImageBitmap(StaticValues.bullet_images.get(index));
                item_description.setText(bullet.getDescription());
                item_quantity.setText(getString(R.string.quantity) + " " + bullet.getQuantity());
            }
        }
    }

    private class BuyListener implements View.OnClickListener
    {
        public void onClick(View view)
        {
            if(items)
            {
                // A purchase goes ahead only if credits would not drop below zero. With 100
                // credits and a cost of 30, the balance becomes 70 and quantity rises by one. With
                // a cost of 120, 100 - 120 = -20, so nothing changes.
                if(StaticValues.credits - item.getCost() >= 0)
                {
                    StaticValues.credits -= item.getCost();
                    item.setQuantity(item.getQuantity() + 1);
                    item_quantity.setText(getString(R.string.quantity) + " " + item.getQuantity());
                }
            }
            else if(guns)
            {
                if(StaticValues.credits - weapon.getCost() >= 0)
                {
                    // A weapon can be bought only while none is owned, so buying never raises its
                    // quantity above 1.
                    if(weapon.getQuantity() == 0)
                    {
                        StaticValues.credits -= weapon.getCost();
                        weapon.setQuantity(weapon.getQuantity() + 1);
                        item_quantity.setText(getString(R.string.quantity) + " " + weapon.getQuantity());
                    }
                }
            }
            else if(bullets)
            {
                if(StaticValues.credits - bullet.getCost() >= 0)
                {
                    StaticValues.credits -= bullet.getCost();
                    bullet.setQuantity(bullet.getQuantity() + 1);
                    item_quantity.setText(getString(R.string.quantity) + " " + bullet.getQuantity());
                }
            }
            // The balance label is refreshed after every press, even when the purchase was
            // refused.
            credits.setText(getString(R.string.credits) + StaticValues.credits);
        }
    }

    private class SellListener implements View.OnClickListener
    {
        public void onClick(View view)
        {
            if(items)
            {
                // Selling needs at least one in stock and refunds the full cost, so buying and
                // then selling the same entry leaves credits unchanged.
                if(item.getQuantity() > 0)
                {
                    StaticValues.credits += item.getCost();
                    item.setQuantity(item.getQuantity() - 1);
                    item_quantity.setText(getString(R.string.quantity) + " " + item.getQuantity());
                }
            }
            else if(guns)
            {
                if(weapon.getQuantity() > 0)
                {
                    StaticValues.credits += weapon.getCost();
                    weapon.setQuantity(weapon.getQuantity() - 1);
                    item_quantity.setText(getString(R.string.quantity) + " " + weapon.getQuantity());
                }
            }
            else if(bullets)
            {
                if(bullet.getQuantity() > 0)
                {
                    StaticValues.credits += bullet.getCost();
                    bullet.setQuantity(bullet.getQuantity() - 1);
                    item_quantity.setText(getString(R.string.quantity) + " " + bullet.getQuantity());
                }
            }
            credits.setText(getString(R.string.credits) + StaticValues.credits);
        }
    }

    @Override
    public void onResume()
    {   super.onResume();

        // When StaticValues reports it is not ready, inventory, configuration and inventory
        // contents are reloaded before this screen reads them.
        if(StaticValues.checkReady() == false)
        {
            StaticValues.loadInventory(this);
            StaticValues.loadConfig(this);
            StaticValues.loadInventoryContents();
        }

        if(StaticValues.music == true)
        {
            // The shop plays the settings music track. The player is rebuilt on every resume
            // because onPause releases it.
            music_player = MediaPlayer.create(ShopMenu.this, R.raw.settings_music);
            if(music_player != null)
            {
                music_player.setLooping(true);
                music_player.start();
            }
        }
    }

    @Override
    public void onPause()
    {   super.onPause();

        if(StaticValues.music == true)
        {
            if(music_player != null)
            {
                music_player.stop();
                music_player.release();
                music_player = null;
            }
        }
    }

    @Override
	public void onCreate(Bundle savedInstanceState)
	{   super.onCreate(savedInstanceState);

        // Must come before setContentView, since Android only accepts window features requested
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);       
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        setContentView(R.layout.shop);


        // title has to be found before the switch, because each setup method writes the shop name
        // into it.
        title = (MenuText)findViewById(R.id.shop_title);
        credits = (MenuText)findViewById(R.id.credits);
        // The starting balance is shown at once. The buy and sell listeners update it afterwards.
        credits.setText(getString(R.string.credits) + StaticValues.credits);
        shop_list = (ListView)findViewById(R.id.shop_list);
        item_name = (MenuText)findViewById(R.id.item_name);
        shop_image = (ImageView)findViewById(R.id.item_image);
        item_description = (MenuText)findViewById(R.id.item_description);
        item_quantity = (MenuText)findViewById(R.id.item_quantity);

        // The starting intent must carry extras with an int "type". Its value decides which flag
        // and which pair of arrays are set.
        switch(getIntent().getExtras().getInt("type"))
        {
            case 0:
                {
                    setupItemShop();
                    items = true;
                } break;
            case 1:
                {
                    setupGunShop();
                    guns = true;
                }   break;
            case 2:
                {
                    setupBulletShop();
                    bullets = true;
                }   break;
            default:
                {

                }   break;
        }

        // Each row uses the list_item layout, one row per string in shop_items.
        shop_list.setAdapter(new ArrayAdapter(this, R.layout.list_item, shop_items));
        shop_list.setOnItemClickListener(new ListListener());

        // The buttons are bound after the list. Their listeners act on the entry stored when a row
        // was tapped.
        buy_button = (MenuButton)findViewById(R.id.buy_button);
        buy_button.setOnClickListener(new BuyListener());
        sell_button = (MenuButton)findViewById(R.id.sell_button);
        sell_button.setOnClickListener(new SellListener());
	}

    /**
     * Each setup method sets the title and both parallel arrays for one kind of goods. The three
     * differ only in which StaticValues getters they call.
     */
    private void setupItemShop()
    {
        title.setText(getString(R.string.item_shop));
        shop_items = StaticValues.getShopItemNamesWithPrice();
        shop_names = StaticValues.getShopItemNames();
    }

    private void setupGunShop()
    {
        title.setText(getString(R.string.weapon_shop));
        shop_items = StaticValues.getShopWeaponNamesWithPrice();
        shop_names = StaticValues.getShopWeaponNames();
    }

    private void setupBulletShop()
    {
        title.setText(getString(R.string.bullet_shop));
        shop_items = StaticValues.getShopBulletNamesWithPrice();
        shop_names = StaticValues.getShopBulletNames();
    }
}
