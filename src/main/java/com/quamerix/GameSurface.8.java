package com.quamerix;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameSurface extends SurfaceView implements SurfaceHolder.Callback {

	private long pickup_time_stamp = 0;
	private long till_infestation = 0;

	private Bitmap overlay;
	private Matrix matrix = new Matrix();
	private Typeface font;

	private Character player = new Character("PLAYER");

	private boolean pickup = false;
	private String cash = "", health = "", hunger = "", item = "", weapon = "", pickup_text = "", minutes = "";

	private float ground_width = 0, ground_height = 0, wall_width = 0, wall_height = 0, head_height = 0, torso_height = 0, legs_height = 0;
	private float barricade_status_bar_width = 0, barricade_status_bar_height = 0, status_bar_height = 0, status_bar_x = 0,
			status_bar_y = 0, status_bar_width = 0, directional_x = 0, directional_y = 0, directional_radius = 0, analogue_x = 0,
			analogue_y = 0, analogue_radius = 0, buttons_x = 0, buttons_y = 0, buttons_height = 0, buttons_width = 0;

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

	private float barricade_bar_x1 = 0, barricade_bar_x2 = 0, barricade_bar2_x1 = 0, barricade_bar2_x2 = 0;
	private float barricade_bar_y1 = 0, barricade_bar_y2 = 0, character_torso_offset = 0, character_head_offset = 0;
	private float wall_y = 0;
	private float infestation_x_offset = 0, infestation_y_offset = 0;
	private float weapon_label_x_offset = 0, weapon_label_y_offset = 0;
	private float current_weapon_x_offset = 0, current_weapon_y_offset = 0;
	private float item_label_x_offset = 0, item_label_y_offset = 0;
	private float current_item_x_offset = 0, current_item_y_offset = 0;
	private float cash_label_x_offset = 0, cash_label_y_offset = 0;
	private float current_cash_x_offset = 0, current_cash_y_offset = 0;
	private float pickup_x_offset = 0, pickup_y_offset = 0;
	private float talk_x_offset = 0, talk_y_offset = 0;
	private float use_x_offset = 0, use_y_offset = 0;
	private float fire_x_offset = 0, fire_y_offset = 0;

	private class ResourcesRunnable implements Runnable {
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

		private void assignOffsetValues() {
			barricade_bar_x1 = (wall_width / 2) - (barricade_status_bar_width / 2);
			barricade_bar_x2 = (wall_width / 2) + (barricade_status_bar_width / 2);
			barricade_bar_y1 = (wall_height / 2) - (barricade_status_bar_height / 2);
			barricade_bar_y2 = (wall_height / 2) + (barricade_status_bar_height / 2);
			barricade_bar2_x1 = (ground_width / 2) + barricade_bar_x1;
			barricade_bar2_x2 = (ground_width / 2) + barricade_bar_x2;
			character_torso_offset = legs_height + (0.75f * torso_height);
			character_head_offset = character_torso_offset + (0.8f * head_height);
			wall_y = wall_height - (ground_height / 2);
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
			talk_x_offset = buttons_x + (buttons_width * 3 / 4);
			talk_y_offset = buttons_y - (buttons_height / 2);
			use_x_offset = buttons_x + (buttons_width / 4);
			use_y_offset = buttons_y + (buttons_height / 2);
			fire_x_offset = buttons_x + (buttons_width * 3 / 4);
			fire_y_offset = buttons_y + (buttons_height / 2);
		}
	}

	private class RenderThread extends Thread {

		private void drawHud(Canvas canvas) {

			canvas.drawBitmap(overlay, matrix, paint);
			canvas.drawRect(status_bar_x, status_bar_y - (status_bar_height * (StaticValues.health / 100.0F)), status_bar_x + status_bar_width,
					status_bar_y, health_paint);
			canvas.drawRect(status_bar_x * 2.5f, status_bar_y - (status_bar_height * (StaticValues.hunger / 100.0F)), status_bar_x * 2.5f
					+ status_bar_width, status_bar_y, hunger_paint);
			if (till_infestation > 0)
				canvas.drawText(till_infestation + " " + minutes, infestation_x_offset, infestation_y_offset, warning_paint);
			else if (till_infestation == 0)
				canvas.drawText("DANGER", infestation_x_offset, infestation_y_offset, warning_paint);
			else if (till_infestation == -1)
				canvas.drawText("SAFE", infestation_x_offset, infestation_y_offset, warning_paint);
			canvas.drawText(weapon, weapon_label_x_offset, weapon_label_y_offset, label_paint);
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
			if (StaticValues.current_item > 0) {
				canvas.drawText(StaticValues.items.get(StaticValues.current_item).getNameWithoutUnderscores() + " "
						+ StaticValues.items.get(StaticValues.current_item).getQuantity(), current_item_x_offset, current_item_y_offset,
						selection_paint);
			} else
				canvas.drawText(StaticValues.items.get(StaticValues.current_item).getNameWithoutUnderscores(), current_item_x_offset,
						current_item_y_offset, selection_paint);
			canvas.drawText(cash, cash_label_x_offset, cash_label_y_offset, label_paint);
			canvas.drawText("$" + StaticValues.credits, current_cash_x_offset, current_cash_y_offset, selection_paint);
			if (pickup) {
				canvas.drawText(pickup_text, pickup_x_offset, pickup_y_offset, pickup_paint);
				if (System.currentTimeMillis() >= (pickup_time_stamp + 1000))
					pickup = false;
			}

		}

		private void drawControls(Canvas canvas) {

			canvas.drawCircle(directional_x, directional_y, directional_radius, directional_paint);
			canvas.drawCircle(analogue_x, analogue_y, analogue_radius, nub_paint);
			canvas.drawCircle(analogue_x, analogue_y, analogue_radius, line_paint);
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
}
