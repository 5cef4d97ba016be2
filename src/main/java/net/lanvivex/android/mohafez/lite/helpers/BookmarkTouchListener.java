/*
 * Drives dragging a bookmark image over a content page and reports the drag to the hosting
 * activity. A press prepares the drag through DragController and computes a cancel zone. Each move
 * repositions the view and asks the activity to move or clear the highlighted verse or page. A
 * release within a small distance of the press counts as a click; otherwise the image animates
 * back and, outside the cancel zone, the drag ends at the release point. bookmarkActivityType
 * selects which activity class the context is cast to ("Quraan", "Mutoon" or "Hadith"), and the
 * context must also be an Activity, since unconsumed events go to its onTouchEvent.
 */
package net.lanvivex.android.mohafez.lite.helpers;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import net.lanvivex.android.mohafez.lite.HadithContentActivity;
import net.lanvivex.android.mohafez.lite.MutoonContentActivity;
import net.lanvivex.android.mohafez.lite.QuranActivityBase;
import net.lanvivex.android.mohafez.lite.R;

public class BookmarkTouchListener implements View.OnTouchListener {

	private final String TAG = "BookmarkTouchListener";
	
	private Context context;
	private DragController dragController;
	private boolean isTabletLandscape;
	private int screenWidth;
	private int imageViewWidth;
	private int imageViewHeight;
	private TranslateAnimation anim;
	private int cancelAreaLeftBorder;
	private int cancelAreaRightBorder;
	private int cancelAreaBottomBorder;
	/**
	 * Article and verse ids last returned by the activity during a Quraan or Mutoon drag. They are
	 * passed back on each move so the previous selection can be cleared, and reset to 0 on
	 * release.
	 */
	private int previousSelectedArticleId;
	private int previousSelectedVerseId;
	private String bookmarkActivityType;
	
	/**
	 * A release less than 7 px from the press on both axes counts as a click.
	 */
	final private int BOOKMARK_CLICK_DISTANCE = 7;
	private final int BOOKMARK_CANCEL_WIDTH = 20;

	/**
	 * Pixel height summed from the two bookmark dimensions; it serves as the lower edge of the
	 * cancel zone.
	 */
	private float bookmarkImageAppearingHeight;
	
	private float actionDownX = 0;
	private float actionDownY = 0;
	private float actionMoveX;
	private float actionMoveY;
	
	/**
	 * Screen position of the view at press and at release; their difference sets the offset of the
	 * return animation.
	 */
	private int[] initialLocOnScreen;
	private int[] finalLocOnScreen;
	
	private Logger logger;
	
	public BookmarkTouchListener(Context context, 
			DragController dragController, 
			boolean isTabletLandscape, 
			int screenWidth, 
			int imageViewWidth,
			int imageViewHeight,
			String bookmarkActivityType) {

		
		this.context = context;
		this.dragController= dragController;
		this.isTabletLandscape = isTabletLandscape;
		this.screenWidth = screenWidth;
		this.imageViewWidth = imageViewWidth;
		this.imageViewHeight = imageViewHeight;
		this.previousSelectedArticleId = 0;
		this.previousSelectedVerseId = 0;
		this.bookmarkActivityType = bookmarkActivityType;
		this.bookmarkImageAppearingHeight = context.getResources().getDimensionPixelSize(R.dimen.bookmark_height) + context.getResources().getDimensionPixelSize(R.dimen.bookmark_im_hidden_height);
		this.initialLocOnScreen = new int[2];
		this.finalLocOnScreen = new int[2];
		
		this.logger = Logger.getInstance();
		
	}
	
	@Override
	public boolean onTouch(final View v, MotionEvent motionEvent) {

		
		switch(motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:

				// A fresh drag is prepared only when no return animation is running, so a press
				// during the slide-back does not restart DragController. The press position is
				// still recorded.
				if(anim == null || (anim != null && anim.hasEnded())) {
					dragController.prepareDrag(v, null);
					// In tablet landscape the cancel zone is a band centred on the screen, the
					// image width plus 10 px on each side; e.g. screenWidth 1280 and
					// imageViewWidth 100 give 580 to 700. Otherwise it is the right edge from
					// screenWidth - imageViewWidth - 10 onwards, and the right border is not
					// consulted.
					if(isTabletLandscape) {
						this.cancelAreaLeftBorder = (this.screenWidth / 2) - (this.imageViewWidth / 2) - 10;
						this.cancelAreaRightBorder = (this.screenWidth / 2) + (this.imageViewWidth / 2) + 10; 
						this.cancelAreaBottomBorder = (int)bookmarkImageAppearingHeight;
					}
					else {
						this.cancelAreaLeftBorder = this.screenWidth - this.imageViewWidth - 10;
						this.cancelAreaRightBorder = 0; 
						this.cancelAreaBottomBorder = (int)bookmarkImageAppearingHeight;
					}
				}
				
				// Raw coordinates are relative to the screen, so they stay comparable while the
				// view itself moves; the int cast drops the fraction.
				actionDownX = (int) motionEvent.getRawX();
	            actionDownY = (int) motionEvent.getRawY();
	            
	            v.getLocationOnScreen(initialLocOnScreen);
               
	            if(bookmarkActivityType.equals("Quraan")) {
					((QuranActivityBase)context).clearSelectionHideMediaBar();
				}
				else if(bookmarkActivityType.equals("Mutoon")) {
	            	((MutoonContentActivity)context).clearSelectionHideMediaBar();
	            }
	            break;
	            
            case MotionEvent.ACTION_UP:
            	
            	// Every release clears the drag selection first, whatever happens next. For Quraan
            	// and Mutoon the stored ids are reset, so the next drag starts with nothing to
            	// unselect.
            	if(bookmarkActivityType.equals("Quraan")) {
					((QuranActivityBase)context).unSelectAtDragEnd(this.previousSelectedArticleId,this.previousSelectedVerseId);
					this.previousSelectedArticleId = 0;
	            	this.previousSelectedVerseId = 0;
				}
				else if(bookmarkActivityType.equals("Mutoon")) {
					((MutoonContentActivity)context).unSelectAtDragEnd(this.previousSelectedArticleId,this.previousSelectedVerseId);
					this.previousSelectedArticleId = 0;
	            	this.previousSelectedVerseId = 0;
	            }
	            else if(bookmarkActivityType.equals("Hadith")) {
					((HadithContentActivity)context).unSelectAtDragEnd();
	            }
            	
            	float actionUpX = motionEvent.getRawX();
				float actionUpY = motionEvent.getRawY();
				// Example: a press at (100, 200) and a release at (106, 195) is a click; a release
				// at x 107 is not, since the bounds are strict.
				if ((actionUpX > actionDownX - BOOKMARK_CLICK_DISTANCE) && 
						(actionUpX < actionDownX + BOOKMARK_CLICK_DISTANCE) &&
						(actionUpY > actionDownY - BOOKMARK_CLICK_DISTANCE) && 
						(actionUpY < actionDownY + BOOKMARK_CLICK_DISTANCE)) {
                	
					// A click during the return animation is consumed without reaching the
					// activity. Otherwise the view snaps back to its start position and the event
					// falls through to the activity.
					if(anim != null && !anim.hasEnded()) {
						return true;
					}
					else {
						RelativeLayout.LayoutParams layoutParams = dragController.moveToInitialPos(v);
                		v.setLayoutParams(layoutParams);
                		break;
					}
				}
				else {
					
					v.getLocationOnScreen(finalLocOnScreen);
					float dispX;
					if(finalLocOnScreen[0] > initialLocOnScreen[0]) {
						dispX = initialLocOnScreen[0] - finalLocOnScreen[0];
					}
					else {
						dispX = initialLocOnScreen[0] - finalLocOnScreen[0];
					}
					
					// The offsets take the view from where it was dropped back to where the press
					// began; e.g. start x 50 and end x 300 give dispX -250.
					float dispY = initialLocOnScreen[1] - finalLocOnScreen[1];
					
					// The view slides back over one second. onAnimationEnd then resets its layout
					// params to the start position through DragController, so the real position
					// matches what the animation showed.
					anim = new TranslateAnimation(0,dispX,0,dispY); 
				    anim.setDuration(1000); 
				    anim.setFillEnabled(true); 
				    final View imageView = v;
				    anim.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {

						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							
							RelativeLayout.LayoutParams layoutParams = dragController.moveToInitialPos(imageView);
		                	imageView.setLayoutParams(layoutParams);
							
						}
					}); 
					v.startAnimation(anim); 
				    
					// A release inside the cancel zone (the same test as in ACTION_MOVE) drops the
					// bookmark without calling endDrag. A release anywhere else passes the raw
					// release point to endDrag.
					if ((actionUpY < cancelAreaBottomBorder) && 
							((isTabletLandscape && (actionUpX > cancelAreaLeftBorder) && (actionUpX < cancelAreaRightBorder)) || 
							(!isTabletLandscape	&& (actionUpX > cancelAreaLeftBorder)))) {
						
					}
	            	else {

						//handle drag end
	            		dragController.endDrag(motionEvent.getRawX(),motionEvent.getRawY());
	            	}
					
				}
				
				// Non-click releases return here without reaching the activity's onTouchEvent.
				return true;

            case MotionEvent.ACTION_MOVE:

	            // The view follows the finger through layout params from DragController, and the
	            // event still goes to the activity after the switch.
	            RelativeLayout.LayoutParams layoutParams = dragController.drag(v, motionEvent.getRawX(), motionEvent.getRawY());
	            v.setLayoutParams(layoutParams);
            	
            	actionMoveX = motionEvent.getRawX();
				actionMoveY = motionEvent.getRawY();
				
				// Over the cancel zone the page highlight is removed. Elsewhere the activity
				// updates the selection under the finger and, for Quraan and Mutoon, returns the
				// new article and verse ids to remember. Hadith passes only the x coordinate.
				if ((actionMoveY < cancelAreaBottomBorder) && 
						((isTabletLandscape && (actionMoveX > cancelAreaLeftBorder) && (actionMoveX < cancelAreaRightBorder)) || 
						(!isTabletLandscape	&& (actionMoveX > cancelAreaLeftBorder)))) {
					
					if(bookmarkActivityType.equals("Quraan")) {
						((QuranActivityBase)context).unhighlightPage();
					}
					else if(bookmarkActivityType.equals("Mutoon")) {
						((MutoonContentActivity)context).unhighlightPage();
					}	
					else if(bookmarkActivityType.equals("Hadith")) {
						((HadithContentActivity)context).unhighlightPage();
					}
				}
            	else {

					if(bookmarkActivityType.equals("Quraan")) {
						int[] ids = ((QuranActivityBase)context).changeVerseSelectionDuringDrag(this.previousSelectedArticleId,this.previousSelectedVerseId, motionEvent.getRawX(), motionEvent.getRawY());
						
						this.previousSelectedArticleId = ids[0];
						this.previousSelectedVerseId = ids[1];
					}
					else if(bookmarkActivityType.equals("Mutoon")) {
						int[] ids = ((MutoonContentActivity)context).changeVerseSelectionDuringDrag(this.previousSelectedArticleId,this.previousSelectedVerseId, motionEvent.getRawX(), motionEvent.getRawY());
						
						this.previousSelectedArticleId = ids[0];
						this.previousSelectedVerseId = ids[1];
					}
					else if(bookmarkActivityType.equals("Hadith")) {
						((HadithContentActivity)context).highlightPageDuringDrag(motionEvent.getRawX());
					}
            	}	
            	
    			break;
    			
            default:
            	
            	// Actions not handled above, such as ACTION_CANCEL, go straight to the activity.
            	return ((Activity)context).onTouchEvent(motionEvent);

		}
		
		return ((Activity)context).onTouchEvent(motionEvent);
		
	}
	

}
