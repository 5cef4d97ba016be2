/*
 * Holds one text line built from entity shapes, measures the joined text to place the line, and
 * passes height and vertical position changes on to each entity. addEntity appends text and
 * recomputes the measured width and x position; the setter methods resize or move the line and its
 * children. draw walks the entities in order, feeding each one the LastState returned by the one
 * before. contains and getContainsIdentifier hit-test the line box and then the individual
 * entities.
 */
package net.lanvivex.android.mohafez.lite.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import net.lanvivex.android.mohafez.lite.helpers.PaintsFontsHolder;

public class ExtendedLineShape extends Shape {
	
	/**
	 * Entities in insertion order; size is kept alongside and bounds every loop over this list.
	 */
	private List<EntityShape> entities;
	private int size;
	private float actualWidth;
	private float startingXposition;
	private PaintsFontsHolder paintsHolder;
	private String text;
	/**
	 * Type of the most recently added entity, with 5 folded into 1; it picks the paint used for
	 * measuring.
	 */
	private int type;

	
	public ExtendedLineShape(float xPosition, float width, float height, PaintsFontsHolder paintsHolder){
		init(xPosition, width, height, paintsHolder);
	}
	
	private void init(float xPosition, float width, float height, PaintsFontsHolder paintsHolder){
		this.startingXposition = xPosition;
		this.xPosition = xPosition;
		this.width = width;
		this.height = height;
		entities = new ArrayList<EntityShape>();
		size = 0;
		text = "";
		actualWidth = 0;
		this.paintsHolder = paintsHolder;
	}

	public float getYPosition(){
		return yPosition;
	}
	
	public void movYPosition(float yDiff){
		changeYPosition(yPosition + yDiff);
	}
	
	public float getHeight(){
		return height;
	}
	
	public String getText(){
		return text;
	}
	
	public int getType(){
		return type;
	}
	
	public void addEntity(EntityShape entity){
		type = entity.getType();
		// type 5 is measured like type 1
		if(type == 5) type = 1;
		// paint kind 2 is used to measure the text width
		Paint paint = paintsHolder.getPaint(type, 2);
		entities.add(entity);
		size ++;
		text += entity.getText();
		// The whole joined text is measured again, not just the new piece, so the width always
		// matches the full line.
		actualWidth = paint.measureText(text);
		// Centres the text in the line width: with start 500, width 400 and text 300 wide,
		// xPosition = 500 - 50 = 450.
		xPosition = startingXposition - (width - actualWidth)/2f;
		entity.setHeight(height);
	}
	
	/**
	 * Height is applied first, then y position, then width, so children already carry the new
	 * height when they are moved.
	 */
	public void setCanvasStartXAndLineYStepAndYPosition(float canvasStartX, float lineYStep, float width,
			float yPosition) {
		changeHeightAndYPosition(lineYStep);
		changeYPosition(yPosition);
		changeWidthAndXposition(canvasStartX, width);
	}
	
	/**
	 * Measures again with the current type's paint and only shifts xPosition when the width
	 * actually changed.
	 */
	public void updateWidthMeasure(){
		Paint paint = paintsHolder.getPaint(type, 2);
		float tempActualWidth = paint.measureText(text);
		if(tempActualWidth != actualWidth){
			actualWidth = tempActualWidth;
			// update my x position
			xPosition = startingXposition - (width - actualWidth)/2f;
		}
	}
	
	private void changeWidthAndXposition(float canvasStartX, float width) {
		if (this.width != width){
			this.startingXposition = width;
			this.width = width;
			// update my x position
			xPosition = startingXposition - (width - actualWidth)/2f;
			updateWidthMeasure();
		}
	}


	/**
	 * Changes the line height and passes it on to the children
	 */
	private void changeHeightAndYPosition(float lineYStep) {
		if(height != lineYStep){
			this.height = lineYStep;
			// update my children
			for(int i=0;i<size;i++){
				entities.get(i).setHeight(lineYStep);
			}
		}
	}
	
	public void changeYPosition(float newYPosition){
		// Children are moved only on a real change, so repeating the same y does nothing.
		if(yPosition != newYPosition){
			yPosition = newYPosition;
			// update my children
			for(int i=0;i<size;i++){
				entities.get(i).changeYPosition(newYPosition);
			}
		}
	}
	
	@Override
	public void draw(Canvas c) {
		// Each entity returns the state the next one starts from, so entity order decides layout.
		LastState lastState = new LastState(xPosition, yPosition, width);
		for(int i=0;i<size;i++){
			EntityShape entity = entities.get(i);
			lastState = entity.draw(c, lastState);
		}
	}
	
	@Override
	public boolean contains(float x, float y){
		// xPosition is the right edge: with xPosition 450 and width 300 the hit box spans 150 to
		// 450.
		Rect rect = new Rect(
				(int) (xPosition - actualWidth), 
				(int) yPosition, 
				(int) (xPosition), 
				(int) (yPosition + height));
		return rect.contains((int)x, (int)y);
	}
	
	/**
	 * Returns the identifier of the first entity hit, or null when no entity contains the point.
	 */
	public String getContainsIdentifier(float x, float y){
		for(int i=0;i<size;i++){
			EntityShape entity = entities.get(i);
			if(entity.contains(x, y)){
				return entity.getIdentifier();
			}
		}
		return null;
	}

}
