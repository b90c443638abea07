/*
 * Lets the player pick the current weapon. It shows the current weapon's name, image and
 * description above a list of all weapon names from StaticValues. Tapping a row stores that
 * weapon's index in StaticValues.current_weapon and refreshes the three views. On opening, a
 * non-zero current weapon whose quantity is zero or less is first reset to index 0.
 */
package com.quamerix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

public class WeaponList extends Activity
{
	// Weapon Info
	private ListView weapon_list = null;
	private MenuText current_weapon = null;
	private MenuText current_description = null;

	// ImageView variables
	private ImageView weapon_image = null;

	/**
	 * Raw names, used to turn a tapped row back into a weapon index.
	 */
	private String[] weapon_names = null;
	/**
	 * Names with underscores replaced, shown in the list; the click handler relies on these
	 * sharing positions with weapon_names.
	 */
	private String[] modified_weapon_names = null;

	private Weapon weapon = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.weapon);

		weapon = StaticValues.getWeapon(StaticValues.current_weapon);

		// Index 0 is exempt from the quantity check, so it serves as the fallback; for example,
		// current_weapon 3 with quantity 0 becomes 0 before anything is displayed.
		if (StaticValues.current_weapon != 0 && weapon.getQuantity() <= 0)
		{
			StaticValues.current_weapon = 0;
			weapon = StaticValues.getWeapon(StaticValues.current_weapon);
		}

		weapon_names = StaticValues.getWeaponNames();

		modified_weapon_names = StaticValues.getWeaponNamesWithoutUnderscores();

		current_weapon = (MenuText)findViewById(R.id.current_weapon);
		current_weapon.setText(weapon.getNameWithoutUnderscores());

		weapon_image = (ImageView)findViewById(R.id.current_weapon_image);
		// weapon_images is indexed by the same weapon index that getWeapon takes.
		weapon_image.setImageBitmap(StaticValues.weapon_images.get(StaticValues.current_weapon));

		current_description = (MenuText)findViewById(R.id.current_weapon_description);
		current_description.setText(weapon.getDescription());

		weapon_list = (ListView)findViewById(R.id.weapon_list);
		weapon_list.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item, modified_weapon_names));
		weapon_list.setOnItemClickListener(new WeaponListener());
	}

	private class WeaponListener implements OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// position refers to the displayed list, so the raw name at that position is looked up
			// to get the index shared by getWeapon and weapon_images.
			int index = StaticValues.getWeaponIndex(weapon_names[position]);

			// No quantity check is made here, so any listed weapon can become current.
			StaticValues.current_weapon = index;

			weapon = StaticValues.getWeapon(StaticValues.current_weapon);

			current_weapon.setText(weapon.getNameWithoutUnderscores());
			current_description.setText(weapon.getDescription());

			weapon_image.setImageBitmap(StaticValues.weapon_images.get(StaticValues.current_weapon));
		}
	}
}
