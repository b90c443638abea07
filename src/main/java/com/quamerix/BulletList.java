/*
 * Shows the selected bullet type's name, image and description above a list of all bullet types,
 * and lets a tap make another type current. The choice lives in StaticValues.current_bullets,
 * which both onCreate and the click listener read and write, so it outlasts this screen.
 */
package com.quamerix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

public class BulletList extends Activity {

	 private ListView bullet_list = null;
	 private MenuText current_bullet = null;
	 private MenuText current_description = null;
	 private ImageView bullet_image = null;
	 private String bullet_names[] = null;
	 private String modified_bullet_names[] = null;
	 private Bullet bullet = null;
	 
	 @Override
	 public void onCreate(Bundle savedInstanceState)
	 {
		 super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		 setContentView(R.layout.bullet);
		 
		 bullet = StaticValues.getBullets(StaticValues.current_bullets);
		 // A nonzero selection whose quantity has fallen to zero or below is reset to index 0
		 // before anything is shown; index 0 itself is kept whatever its quantity.
		 if(StaticValues.current_bullets != 0 && bullet.getQuantity() <= 0)
		 {
			 StaticValues.current_bullets = 0;
			 bullet = StaticValues.getBullets(StaticValues.current_bullets);
		 }
		 
		 bullet_names = StaticValues.getBulletNames();
		 modified_bullet_names = StaticValues.getBulletNamesWithoutUnderscores();
		 
		 current_bullet = (MenuText)findViewById(R.id.current_bullet);
		 // Only indexes above 0 get the count suffix, so a name "Slug_Round" with quantity 12
		 // shows as "Slug Round X12".
		 if(StaticValues.current_bullets > 0)
		 {
			 current_bullet.setText(bullet.getNameWithoutUnderscores() + " X" + bullet.getQuantity());
		 }
		 else
		 {
			 current_bullet.setText(bullet.getNameWithoutUnderscores());
		 }
		 
		 bullet_image = (ImageView)findViewById(R.id.current_bullet_image);
		 bullet_image.setImageBitmap(StaticValues.bullet_images.get(StaticValues.current_bullets));
		 
		 current_description = (MenuText)findViewById(R.id.current_bullet_description);
		 current_description.setText(bullet.getDescription());
		 
		 bullet_list = (ListView)findViewById(R.id.bullet_list);
		 // The list shows names without underscores, but the listener reads bullet_names at the
		 // same position, so both arrays must keep the same order.
		 bullet_list.setAdapter(new ArrayAdapter(this, R.layout.list_item, modified_bullet_names));
		 bullet_list.setOnItemClickListener(new BulletListener());
	 }
	 
	 private class BulletListener implements AdapterView.OnItemClickListener
	 {
		 public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		 {
			 int index = StaticValues.getBulletIndex(bullet_names[position]);
			 // A tap selects the type without the quantity check done in onCreate.
			 StaticValues.current_bullets = index;
			 bullet = StaticValues.getBullets(StaticValues.current_bullets);
			 if(index > 0)
			 {
				 current_bullet.setText(bullet.getNameWithoutUnderscores() + " X" + bullet.getQuantity());
			 }
			 else
			 {
				 current_bullet.setText(bullet.getNameWithoutUnderscores());
			 }
			 current_description.setText(bullet.getDescription());
			 bullet_image.setImageBitmap(StaticValues.bullet_images.get(StaticValues.current_bullets));
		 }
	 }

}
