/*
 * Builds pressed and unpressed background drawables for circular and square buttons from one base
 * color. The constructor stores the color, then fills both state lists, so every public drawable
 * field is set once construction returns. In each list, the pressed state uses the color passed
 * through Colors.darken, and every other state uses the base color.
 */
package com.lanvino.voiced.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.util.StateSet;

import com.lanvino.voiced.Colors;

@SuppressLint("ResourceAsColor")
public class Buttons {

	private int color = 0;

	private ShapeDrawable btn_bg_square_pressed;
	private ShapeDrawable btn_bg_square_unpressed;

	public StateListDrawable btn_bg_circle;
	public ShapeDrawable btn_bg_circle_pressed;
	public ShapeDrawable btn_bg_circle_unpressed;
	
	public StateListDrawable btn_bg_square;


	public Buttons(Context context, int color) {
		this.color = color;
		this.setupCircleButton();
		this.setupSquareButton();

	}

	private void setupCircleButton() {
		OvalShape circleBtn = new OvalShape();
		
		// Both circle drawables share one OvalShape instance and differ only in paint color.
		btn_bg_circle_pressed = new ShapeDrawable(circleBtn);
		btn_bg_circle_pressed.getPaint().setColor(Colors.darken(this.color));

		btn_bg_circle_unpressed = new ShapeDrawable(circleBtn);
		btn_bg_circle_unpressed.getPaint().setColor(this.color);
		
		
	    btn_bg_circle = new StateListDrawable();
	    btn_bg_circle.addState(new int[]{android.R.attr.state_pressed}, btn_bg_circle_pressed);
	    // StateListDrawable uses the first entry whose states match. The wildcard must come after
	    // the pressed entry, or it would match first and the pressed color would never show.
	    btn_bg_circle.addState(StateSet.WILD_CARD, btn_bg_circle_unpressed);		
	}

	private void setupSquareButton() {
		RectShape rectBtn = new RectShape();
		
		btn_bg_square_pressed = new ShapeDrawable(rectBtn);
		btn_bg_square_pressed.getPaint().setColor(Colors.darken(this.color));

		btn_bg_square_unpressed = new ShapeDrawable(rectBtn);
		btn_bg_square_unpressed.getPaint().setColor(this.color);
		
		
	    // Same structure as the circle list, built on a shared RectShape.
	    btn_bg_square = new StateListDrawable();
	    btn_bg_square.addState(new int[]{android.R.attr.state_pressed}, btn_bg_square_pressed);
	    btn_bg_square.addState(StateSet.WILD_CARD, btn_bg_square_unpressed);		
	}	
}
