/*
 * Holds one rendered line made of EntityShape pieces, tracking their combined width and tallest
 * actual height and centering the line within its starting x. Position, height, scale and
 * translation changes are stored in the inherited Shape fields and pushed down to every entity.
 * draw() chains a LastState through the entities so each starts where the previous one ended.
 * Lines whose media type is IMAGE take height and y from their entity and ignore canvas
 * repositioning.
 */
package net.lanvivex.android.mohafez.lite.shapes;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.PaintsFontsHolder;

public class LineShape extends Shape {
	private float startingXposition;
	private float actualWidth, actualHeight;
	private List<EntityShape> entities;
	private int size;
	private String text;
	private PaintsFontsHolder paintsHolder;
	private int type;
	private int pageId, lineId;
	private boolean firstDraw = true;

	public LineShape(float xPosition, float maxWidth, float height,
			PaintsFontsHolder paintsHolder, float endLineYStep) {
		init(xPosition, maxWidth, maxWidth, paintsHolder, endLineYStep);
	}

	private void init(float xStartLine, float width, float height,
			PaintsFontsHolder paintsHolder, float endLineYStep) {
		startingXposition = xStartLine;
		xPosition = xStartLine;
		yPosition = endLineYStep;
		this.width = width;
		this.height = height;
		entities = new ArrayList<EntityShape>();
		size = 0;
		this.text = "";
		actualWidth = 0;
		this.paintsHolder = paintsHolder;
	}
	
	/**
	 * Getters report scaled screen values: y * scaleY + translateY; getWidth and getHeight are
	 * scaled, while the actual width and height are not.
	 */
	public float getYPosition() {
		return yPosition * scaleY + translateY;
	}	
	
	/**
	 * yDiff is in screen units and is divided back to unscaled units, e.g. scale 2 and diff 10
	 * move y by 5.
	 */
	public void movYPosition(float yDiff) {
		changeYPosition(yPosition + yDiff / scaleY);
	}

	public float getHeight() {
		return this.height * scaleY;
	}

	public String getText() {
		return text;
	}

	public int getType() {
		return this.type;
	}

	public int getPageId() {
		return pageId;
	}

	public int getLineId() {
		return lineId;
	}

	public void addEntity(EntityShape entity) {
		// Type, page and line are overwritten by each added entity, so they reflect the last one;
		// type 5 is stored as 1.
		this.type = entity.getType();
		this.pageId = entity.getPageId();
		this.lineId = entity.getLine();
		if (this.type == 5)
			this.type = 1;
		entities.add(entity);
		size++;
		actualWidth += entity.getActualWidth();
		width += entity.getWidth();
		actualHeight = actualHeight > entity.getActualHeight() ? actualHeight
				: entity.getActualHeight();
		// Centering: with start 1000 and width 600, x = 1000 - 200 = 800, the right end of a
		// 600-wide span centered in 0..1000.
		xPosition = startingXposition - (startingXposition - width) / 2;
		if (mediaType == MediaType.IMAGE) {
			height = entity.height;
			yPosition = entity.yPosition;
		}

		// Every entity takes the line height: for IMAGE lines the height just copied from this
		// entity, otherwise the line's own height.
		entity.setHeight(height);
	}

	public void setCanvasStartXAndLineYStepAndYPosition(float xStartCanvas,
			float lineYStep, float endLineXStep, float yPosition) {
		if (mediaType != MediaType.IMAGE) {
			changeHeightAndYPosition(lineYStep);
			changeYPosition(yPosition);
			changeWidthAndXposition(xStartCanvas, endLineXStep);
		}
	}

	private void changeHeightAndYPosition(float lineYStep) {
		// The equality check skips pushing an unchanged value to every entity.
		if (this.height != lineYStep) {
			this.height = lineYStep;
			for (int i = 0; i < size; i++)
				entities.get(i).setHeight(lineYStep);
		}
	}

	public void changeYPosition(float yPosition) {
		if (this.yPosition != yPosition) {
			this.yPosition = yPosition;
			for (int i = 0; i < size; i++)
				entities.get(i).changeYPosition(yPosition);
		}
	}

	public void updateWidthMeasure() {
		// Recomputes width as the sum of the entity widths after each entity refreshes its own
		// measure, and recenters only if that sum changed.
		actualHeight = 0;
		float realSize = 0;
		for (int i = 0; i < entities.size(); i++) {
			entities.get(i).updateActualWidthAndHeight();
			realSize += entities.get(i).getWidth();
			actualHeight = actualHeight > entities.get(i).getActualHeight() ? actualHeight
					: entities.get(i).getActualHeight();
		}
		if (realSize != this.width) {
			this.width = realSize;
			xPosition = startingXposition - (startingXposition - width) / 2;
		}
	}

	public float getActualWidth() {
		return actualWidth;
	}

	public float getWidth() {
		return width * scaleX;
	}

	public float getActualHeight() {
		return actualHeight;
	}

	private void changeWidthAndXposition(float xStartCanvas, float maxWidth) {
		// Remeasures and recenters only when the canvas start moves.
		if (startingXposition != xStartCanvas) {
			startingXposition = xStartCanvas;
			updateWidthMeasure();
			xPosition = startingXposition - (startingXposition - width) / 2;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		LastState lastState;
		lastState = new LastState(xPosition, yPosition, startingXposition);

		// First/last-in-line flags are set once, on the first draw, and only on pages Helper does
		// not treat as special; entities added afterwards are never flagged.
		if (firstDraw && entities.size() > 0
				&& ! Helper.isSpecialPage(entities.get(0).encoded.getPageId())) {
			entities.get(0).setFirstInLine(true, startingXposition);
			entities.get(entities.size() - 1)
					.setLastInLine(true, startingXposition);
		}
		firstDraw = false;

		for (int i = 0; i < size; i++) {
			EntityShape entity = entities.get(i);
			// Each entity returns the state the next one starts from.
			lastState = entity.draw(canvas, lastState);
		}
	}

	@Override
	public boolean contains(float xPosition, float yPosition) {
		// The first entity containing the point decides; false when none do or the line is empty.
		for (int i = 0; i < size; i++) {
			EntityShape entity = entities.get(i);
			if (entity.contains(xPosition, yPosition))
				return true;
		}
		return false;
	}

	public String getContainsIdentifier(float xPosition, float yPosition) {
		for (int i = 0; i < size; i++) {
			EntityShape entity = entities.get(i);
			if (entity.contains(xPosition, yPosition)) {
				return entity.getIdentifier();
			}
		}
		return null;
	}

	public boolean isContainingSuraHeader(float xPosition, float yPosition) {
		for (int i = 0; i < size; i++) {
			EntityShape entity = entities.get(i);
			if (entity.contains(xPosition, yPosition)) {
				// True only when the first hit entity has type 0.
				return entity.getType() == 0;
			}
		}
		return false;
	}

	@Override
	public void setTranslation(int translateX, int translateY) {
		// Stored for this line's own getters and forwarded to each entity.
		this.translateX = translateX;
		this.translateY = translateY;
		for (EntityShape entity : entities)
			entity.setTranslation(translateX, translateY);
	}

	@Override
	public void setScale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		for (EntityShape entity : entities)
			entity.setScale(scaleX, scaleY);
	}
}
