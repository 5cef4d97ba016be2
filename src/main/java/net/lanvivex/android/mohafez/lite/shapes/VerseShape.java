package net.lanvivex.android.mohafez.lite.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

/**
 * VerseShape is any shape that is a group of EntityShape, for example
 * a verse in the Quran made of its words.
 * It only understands the meaning of selection, which means that it is processed as a whole
 * with its child entities.
 */
public class VerseShape extends Shape {
	
	/**
	 * Save state selects the paint: SAVED uses savedPaint, SAVING uses savingPaint, and NOT_SAVED
	 * or any other value uses textPaint.
	 */
	public static final int SAVE_STATE_SAVED = 0;
	public static final int SAVE_STATE_SAVING = 1;
	public static final int SAVE_STATE_NOT_SAVED = 2;
	
	private final int OPERATION_SELECT = 0;
	private final int OPERATION_SET_PAINT = 1;
	private final int OPERATION_SET_LINE_Y_STEP = 2;
	private final int OPERATION_SET_CANVAS_START_X = 3;
	private final int OPERATION_SET_CANVAS_START_X_AND_LINE_Y_STEP = 4;
	
	private List<EntityShape> entities;
	private int size;
	private boolean selected;
	/**
	 * While true, draw() applies each entity's line, resetting x and y on line changes. The first
	 * draw clears it, and setCanvasStartXAndLineYStep() sets it again.
	 */
	private boolean firstCalculated = true;
	private int verseId;
	private int suraId;
	private TextPaint textPaint;
	private TextPaint savedPaint;
	private TextPaint savingPaint;
	private int saveState = 2;
	private float lineYStep;
	private float canvasStartX;
	private int currentLine = 1;
	private boolean currentLineSet = false;
	
	public VerseShape(int saveState, float lineYStep, float canvasStartX, int suraId, int verseId,
			TextPaint textPaint, TextPaint savedPaint, TextPaint savingPaint, Paint selectedBackgroundPaint) {
		entities =  new ArrayList<EntityShape>();
		size = 0;
		this.savedPaint = savedPaint;
		this.savingPaint = savingPaint;
		this.textPaint = textPaint;
		this.selectedBackgroundPaint = selectedBackgroundPaint;
		this.saveState = saveState;
		switch(saveState){
			case SAVE_STATE_SAVED:
				currentPaint = savedPaint;
				break;
			case SAVE_STATE_SAVING:
				currentPaint = savingPaint;
				break;
			case SAVE_STATE_NOT_SAVED:
			default:
				currentPaint = textPaint;
				break;
		}
		selected = false;
		this.suraId = suraId;
		this.verseId = verseId;
		this.lineYStep = lineYStep;
		this.canvasStartX = canvasStartX;
	}
	
	public boolean getSelected(){
		return selected;
	}
	
	public String getUniqueIdentify(){
		// For example, sura 2 verse 255 gives "2_255".
		return this.suraId + "_" + this.verseId;
	}
	
	/**
	 * Add words or verseNumber one by one to the verse.
	 * @param part
	 */
	public void addEntity(EntityShape part){
		// size counts entities for draw() and contains(). Entities added to the list any other way
		// are not drawn or hit-tested.
		entities.add(part);
		size++;
	}
	
	public int getVerseId(){
		return verseId;
	}
	
	public int getSuraId(){
		return suraId;
	}

	public void setEntities(List<EntityShape> entities){
		// The list is stored without copying, and every entity takes this verse's current
		// selection state.
		this.entities = entities;
		size = entities.size();
		for(int i = 0; i < size; i++){
			entities.get(i).setSelected(this.selected);
		}
	}

	public void setSaveState(int saveState){
		// Repeating the current state does nothing.
		if(this.saveState != saveState){
			this.saveState = saveState;
			if(entities != null){
				switch(saveState){
					case SAVE_STATE_SAVED:
						currentPaint = savedPaint;
						break;
					case SAVE_STATE_SAVING:
						currentPaint = savingPaint;
						break;
					case SAVE_STATE_NOT_SAVED:
					default:
						currentPaint = textPaint;
						break;
				}
				
				loop(OPERATION_SET_PAINT);
			}
		}
	}

	public void setSelected(boolean selected){
		// Propagates only on a change, so repeating the same value does not reset entities whose
		// selection was changed individually.
		if(this.selected != selected){
			this.selected = selected;
			if(entities != null){
				loop(OPERATION_SELECT);
			}
		}
	}
	
	public void setCanvasStartXAndLineYStep(float canvasStartX, float lineYStep){
		if(this.canvasStartX != canvasStartX && this.lineYStep != lineYStep){
			this.canvasStartX = canvasStartX;
			this.lineYStep = lineYStep;
			this.firstCalculated = true;		
			
			for(int i = 0; i < size; i++){
				entities.get(i).setHeight(lineYStep);
			}
		}
	}

	/**
	 * This method is used to iterate on the entities and apply the defined operation on each one.
	 * Only the selection operation has an effect.
	 * @param operation the operation that is applied to each EntityShape of this verse.
	 */
	private void loop(int operation){
		int size = entities.size();
		for(int i = 0; i < size; i++){
			switch(operation){
				case OPERATION_SELECT:
					entities.get(i).setSelected(selected);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public LastState draw(Canvas canvas, LastState lastState){
		// The start line is chosen only once. A lastState.line of -1 means no previous shape; with
		// no entities, get(0) throws.
		if(!currentLineSet){ // start from the line of the last drawn shape, or from the first entity's line
			currentLine = lastState.line != -1 ? lastState.line : entities.get(0).getLine();
			currentLineSet = true;
		}
		for(int i = 0; i < size; i++){
			final EntityShape entityShape = entities.get(i);
			if(firstCalculated){
				int entityLine = entityShape.getLine();
				// On a line change x resets to the right edge and y to lineYStep * line: a step of
				// 100 on line 3 gives y = 300.
				if(currentLine != entityLine){
					currentLine = entityLine;
					lastState.x = canvasStartX;
					lastState.y = lineYStep * currentLine;
				}
				lastState.line = currentLine;
			}
			lastState = entityShape.draw(canvas, lastState);
		}
		// Later draws skip the line resets and simply chain lastState through the entities.
		this.firstCalculated = false;
		return lastState;
	}

	@Override
	public boolean contains(float x, float y) {
		boolean found = false;
		// Stops at the first entity that contains the point.
		for(int i = 0; i < size && !found; i++){
			EntityShape entityShape = entities.get(i);
			found = entityShape.contains(x, y);
		}
		return found;
	}

}
