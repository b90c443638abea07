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

/**
 * Shows the list of items for the player to select or to purchase
 */
public class ItemList extends Activity {

	/**
	 * List view of the items
	 */
	private ListView item_list = null;
	
	/**
	 * MenuText of the current selection
	 */
	private MenuText current_item = null;
	
	/**
	 * Description of the current item
	 */
	private MenuText current_description = null;
	
	/**
	 * Image of the current item
	 */
	private ImageView item_image = null;
	
	/**
	 * Item Names
	 */
	private String[] item_names = null;
	
	/**
	 * Item Names without underscores
	 */
	private String[] modified_item_names = null;
	
	/**
	 * Current item instance
	 */
	private Item item = null;

	/**
	 * OnCreate state change
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.item);
		
		// Index 0 is special. It stays selected even with no quantity, and any other selection
		// with quantity <= 0 falls back to it.
		item = StaticValues.getItem(StaticValues.current_item);
		
		if(StaticValues.current_item != 0 && item.getQuantity() <= 0) {
			StaticValues.current_item = 0;
			item = StaticValues.getItem(StaticValues.current_item);
		}

		// Raw names are kept for index lookup, while the list displays the modified names. Both
		// arrays must list items in the same order.
		item_names = StaticValues.getItemNames();
		modified_item_names = StaticValues.getItemNamesWithoutUnderscores();

		current_item = (MenuText) findViewById(R.id.current_item);

		// Only items with an index above 0 show their quantity, e.g. "Speed Boost X3".
		if(StaticValues.current_item > 0)
		current_item.setText(item.getNameWithoutUnderscores() + " X" + item.getQuantity());
		else {
			current_item.setText(item.getNameWithoutUnderscores());
		}

		item_image = (ImageView) findViewById(R.id.current_item_image);
		// item_images is indexed by the same item index as getItem.
		item_image.setImageBitmap(StaticValues.item_images
				.get(StaticValues.current_item));

		current_description = (MenuText) findViewById(R.id.current_item_description);
		current_description.setText(item.getDescription());

		item_list = (ListView) findViewById(R.id.item_list);
		item_list.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item,
				modified_item_names));
		item_list.setOnItemClickListener(new ItemListener());

	}

	/**
	 * Stores the item click
	 */
	private class ItemListener implements OnItemClickListener {
		
		/**
		 * Selects the clicked item and shows its name, description and image
		 * @param parent
		 * @param view
		 * @param position
		 * @param id
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The list position is mapped to an item index through the raw name rather than used
			// directly.
			int index = StaticValues.getItemIndex(item_names[position]);
			// Clicking does not check quantity. A zero-quantity choice other than 0 is reset the
			// next time onCreate runs.
			StaticValues.current_item = index;
			item = StaticValues.getItem(StaticValues.current_item);
			
			if(index > 0)
			current_item.setText(item.getNameWithoutUnderscores() + " X" + item.getQuantity());
			else {
				current_item.setText(item.getNameWithoutUnderscores());
			}
			
			current_description.setText(item.getDescription());

			item_image.setImageBitmap(StaticValues.item_images
					.get(StaticValues.current_item));

		}
	}

}
