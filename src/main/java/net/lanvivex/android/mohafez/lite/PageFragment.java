/*
 * Abstract base for a page of verses that runs the per-page media bar. It handles reader playback
 * for the selected verses, recording the user and replaying the take, grading it right or wrong,
 * sharing, notes, and a pen picker that launches a drawing screen. Every control's click goes
 * through one OnClick listener into handler methods that flip playingReader, playUser, recording
 * and showRightWrong. handleCanChangeSelect turns those flags into whether selection and page
 * swiping are allowed. Reader audio goes through the host's OnActivityInteraction, while user
 * takes use a private MediaRecorder and MediaPlayer. A Handler posts delayed runnables that hide
 * the animated bar and clear an idle selection; subclasses supply drawing, selection and
 * highlighting and must call onViewCreatedInint before onActivityCreated runs.
 */
package net.lanvivex.android.mohafez.lite;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.Interpretation;
import net.lanvivex.android.mohafez.lite.datatypes.InterpretationSource;
import net.lanvivex.android.mohafez.lite.datatypes.NonRetainState;
import net.lanvivex.android.mohafez.lite.datatypes.Note;
import net.lanvivex.android.mohafez.lite.datatypes.QuranRecordedFile;
import net.lanvivex.android.mohafez.lite.datatypes.VerseLocation;
import net.lanvivex.android.mohafez.lite.helpers.GoogleCastHelper;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.Logger;
import net.lanvivex.android.mohafez.lite.helpers.MohafezMediaPlayer;
import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;
import net.lanvivex.android.mohafez.lite.helpers.Track;
import net.lanvivex.android.mohafez.lite.shapes.InterpretationLayout;
import net.lanvivex.android.mohafez.lite.shapes.PenColors;

/**
 * The host activity must implement OnActivityInteraction, which onAttach casts to; subclasses
 * supply the page view and the selection model through the abstract methods.
 */
public abstract class PageFragment extends Fragment {
		
	/**
	 * Contract the host activity fulfils: the shared playback queue, cast receiver messages, swipe
	 * and orientation locking, and interpretation state. The fragment never plays reader audio
	 * itself; it calls these methods, passing its pageId where needed.
	 */
	public interface OnActivityInteraction{
		void playPage(int pageId);
		void stopPlayPage(int pageId);
		boolean isPlayingTrack();
		boolean isPlayingBack();
		void sendMessageToReceiver(String msg);
		void addTrack(String title, String url, boolean isFromRemote, String identify);
		void addTrack(Track track);
		void pauseReader();
		boolean isMediaPlayerResumed();
		boolean playTracks(boolean playFlag);
		void registerAudioListener(MohafezMediaPlayer.OnMohafezAudioListener audiolistener, int pageId);
		void unregisterAudioLisetner(int pageId);
		void stopReader();
		void endAudio();
		int getRewayaId();
		void seekPlayerTo(int newPosition);
		int getMediaPlayerCurrentPosition();
		void clearTracks();
		void setSwipeable(boolean allowSwipe);
		void setFragmentPlaying(boolean isPlaying);
		boolean getFragmentPlaying();
		void blockUiFromOrinetation();
		void releaseUiToOrientation();
		String getMediaPlayerPageId();
		boolean isMohafezMediaPlayerPaused();
		void startContinuousPlayBack(int startingPageId, int endingPageId);
		void stopContinuousPlayBack();
		int getPreviouslySelectedIndexTab();
		void showDownloadErrorAlertDialog();
		void showNoInternetAlertDialog();
		void onActionBarBtnClick(int viewId);
		boolean hideChoicesList();
		int getInterpretationMode();
		void changeInterpretationButtonImage(boolean isOn);
		void viewInterpretationAlertDialog();
		void showNoSpaceNotification();
		InterpretationSource getInterpretationSource();
		void refreshCachedFragments();
		void notifyNewRecordedFile(QuranRecordedFile recording);
		void setReadyTrack(String trackUrl, boolean isRemote);
		String getCurrentlyPlayingBackIdentifier();
		String getCurrentlyPlayingIdentifier();
		void setInterpretationMode(int interpretationMode);
		NonRetainState getLastNonRetainState(int rewayaId, int quarterId);		
	}

	/**
	 * Single listener for every control wired in addActionBarListners. Each click first hides the
	 * note editor and viewer. Most actions also dismiss both picker overlays, while tool, color
	 * and thickness taps leave the pen picker open because they act inside it.
	 */
	class OnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			editNote.setVisibility(View.GONE);
			viewNote.setVisibility(View.GONE);
			switch(v.getId()){
			case R.id.edit_bttn:
				removePenTypePickerDialog();
				removePickNoteOrDrawingDialog();
				handleEditNoteFromViewLayout();
				break;
			case R.id.edit_bttn_right:
				removePenTypePickerDialog();
				removePickNoteOrDrawingDialog();
				handleEditNoteFromViewLayout();
				break;
			case R.id.delete_bttn_right:
				removePenTypePickerDialog();
				removePickNoteOrDrawingDialog();
				handleDeleteNote();
				break;
			case R.id.delete_bttn:
				removePenTypePickerDialog();
				removePickNoteOrDrawingDialog();
				handleDeleteNote();
				break;
			case R.id.done_bttn:
				removePenTypePickerDialog();
				removePickNoteOrDrawingDialog();
				handleDoneEditingNote();
				break;
			case R.id.done_bttn_right:
				removePenTypePickerDialog();
				removePickNoteOrDrawingDialog();
				handleDoneEditingNote();
				break;
			case R.id.share_btn:
				removePenTypePickerDialog();
				removePickNoteOrDrawingDialog();
				handleShareVerses();
				break;
			case R.id.note_btn:
				removePenTypePickerDialog();
				removePickNoteOrDrawingDialog();
				handleNoteVerses();
				break;
			case R.id.download_btn:
				removePenTypePickerDialog();
				removePickNoteOrDrawingDialog();
				onActivityInteraction.onActionBarBtnClick(v.getId());
				break;
			case R.id.play_reader_btn:
				removePenTypePickerDialog();
				removePickNoteOrDrawingDialog();
				handelPlayReader(true);
				break;
			case R.id.play_user_btn:
				removePenTypePickerDialog();
				removePickNoteOrDrawingDialog();
				handelPlayUser();
				break;
			case R.id.right_btn:
				removePenTypePickerDialog();
				removePickNoteOrDrawingDialog();
				handleRight();
				break;
			case R.id.wrong_btn:
				removePenTypePickerDialog();
				removePickNoteOrDrawingDialog();
				handleWrong();
				break;
			case R.id.record_btn:
				removePenTypePickerDialog();
				removePickNoteOrDrawingDialog();
				handleRecord(true);
				break;
			case R.id.interpretation_play_reader:
				removePenTypePickerDialog();
				removePickNoteOrDrawingDialog();
				// Remembers which interpretation popup's play button was tapped so
				// handlePlayInterpretationReader can swap its icon; later stops reuse this same
				// button.
				interpretationPlayerBttn = (ImageButton) v;
				handlePlayInterpretationReader(true);
				break;
			case R.id.note_tv:
				removePenTypePickerDialog();
				removePickNoteOrDrawingDialog();
				handleEditNoteFromViewLayout();
				break;
			case R.id.note_tv_right:
				removePenTypePickerDialog();
				removePickNoteOrDrawingDialog();
				handleEditNoteFromViewLayout();
				break;
				
			// Only the pen picker is dismissed here, since this tap opens the note-or-drawing
			// chooser.
			case R.id.note_or_drawing_btn:
				removePenTypePickerDialog();
				handleNoteOrDrawingBtn();
				break;
			case R.id.pick_drawing_btn:
				// The dimensions are only logged; the decision below uses isTablet and isLandscape
				// cached in onViewCreatedInint.
				int[] orientation = Helper.getScreenDimensions(context);
				Log.d(TAG, "is tablet: "+isTablet+"is landscape: " + isLandscape + "w: "+ orientation[0] +" h: "+ orientation[1]);
				// Drawing is refused on a phone in landscape and on a tablet in portrait, so it is
				// offered only for phone portrait and tablet landscape. Those are the two cases
				// handleDoneChosingPen maps to DrawingActivity and DrawingActivityLandscape.
				if(!isTablet && isLandscape || isTablet && !isLandscape){
					Toast.makeText(getActivity(), getString(R.string.drawing_not_supported), Toast.LENGTH_SHORT).show();
				}
				else{				
				removePenTypePickerDialog();
				// Picking drawing confirms at once: handleDoneChosingBtn opens the pen picker
				// without a separate done tap.
				handlePickDrawingBtn();
				handleDoneChosingBtn();
				}
				break;
			case R.id.pick_note_btn:
				removePenTypePickerDialog();
				// Picking a note also confirms at once. With a selection the note editor opens;
				// without one a toast says nothing is selected.
				handlePickNoteBtn();
				handleDoneChosingBtn();
				break;
			case R.id.cancel_chosing_btn:
				removePenTypePickerDialog();
				removePickNoteOrDrawingDialog();
				break;
			case R.id.done_chosing_pen_btn:
				removePickNoteOrDrawingDialog();
				handleDoneChosingPen();
				break;
			case R.id.cancel_chosing_pen_btn:
				removePenTypePickerDialog();
				handleCancelChosingPen();
				break;
			// Thickness buttons map to 1-based positions 1..5 in borderedCircles and
			// availableThicknesses; the list order decides the thickness, not the number in the
			// id.
			case R.id.circle_15_btn:
				handleThicknessSelection(1);
				break;
			case R.id.circle_20_btn:
				handleThicknessSelection(2);
				break;
			case R.id.circle_30_btn:
				handleThicknessSelection(3);
				break;
			case R.id.circle_40_btn:
				handleThicknessSelection(4);
				break;
			case R.id.circle_50_btn:
				handleThicknessSelection(5);
				break;
			// Colors map to 1-based positions in tickImages and availableColors;
			// handleSelectedColor ignores them while the eraser or delete-all is chosen.
			case R.id.color1:
				handleSelectedColor(1);
				break;
			case R.id.color2:
				handleSelectedColor(2);
				break;
			case R.id.color3:
				handleSelectedColor(3);
				break;
			case R.id.color4:
				handleSelectedColor(4);
				break;
			case R.id.color5:
				handleSelectedColor(5);
				break;
			// Each tool has a plain view and a shadow (selected) view. Tapping the plain one
			// selects that tool; tapping the shadow unselects it and returns the palette to its
			// default look.
			case R.id.select_delete_all:
				handleSelectDeleteAll();
				break;
			case R.id.select_delete_all_shadow:
				handleUnSelectDeleteAll();
				break;
			case R.id.select_eraser:
				handleSelectEraser();
				break;
			case R.id.select_eraser_shadow:
				handleUnSelectEraser();
				break;
			case R.id.select_marker:
				handleSelectMarker();
				break;
			case R.id.select_marker_shadow:
				handleUnselectMarker();
				break;
			case R.id.select_pencil:
				handleSelectPencil();
				break;
			case R.id.select_pencil_shadow:
				handleUnSelectPencil();
				break;
			// The three interpretation popups share one handler that fades out whichever one was
			// tapped.
			case R.id.interpretation_dialog:
			case R.id.interpretation_dialog_left:
			case R.id.interpretation_dialog_right:
				removePenTypePickerDialog();
				removePickNoteOrDrawingDialog();
				handleInterpretationDialogClick(v);
				break;
			}
		}		
	}

	/**
	 * Hides the view passed to setView when it runs, so setView must be called before the runnable
	 * is posted.
	 */
	class InterpretationAnimTimeThread implements Runnable{
		View animView;
		@Override
		public void run(){
			animView.setVisibility(View.GONE);
		}
		
		public void setView(View v){
			animView = v;
		}
		
	}
	
	/**
	 * Runs ACTION_BARS_VISIBLE_TIME after timerRunnable was last posted. The animated bar is
	 * always hidden. The selection is cleared, locally and on the cast receiver, only when no
	 * grading layout is open, nothing is playing and the chooser is closed, so an ongoing task
	 * keeps its verses selected.
	 */
	class HandelOnTimePassAnimatedBar implements Runnable{
		@Override
		public void run(){
			hideAnimatedMediaBar();
			if(!isWrongRightLayoutVisible && !isPlayingUser() && !isPlayingReader() 
					&& isAnySelected() && !isPickNoteOrDrawingVisible){
				clearSelection();
				onActivityInteraction.sendMessageToReceiver(GoogleCastHelper.createMsgClearSelection());
			}
		}
	}

	/**
	 * Shows the animated bar through startAnimation, which also arms the hide timer.
	 */
	class HandleOnSelectionTimePass implements Runnable{
		@Override
		public void run(){
			startAnimation();
		}
	}

	/**
	 * Ends the temporary bookmark highlight on the page.
	 */
	class HandleOnBookmarkHighlightTimePass implements Runnable{
		@Override
		public void run(){
			unhighlightBookmarksInPage();
		}
	}

	/**
	 * Passes the list's parent layout and the tapped position to handlePlayBackChoiceAction, which
	 * does nothing in this class.
	 */
	class OnPlayBackListItemClick implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> adapter, View item, int which, long id){
			View choicesLayout = (View) adapter.getParent();
			handlePlayBackChoiceAction(choicesLayout, which);
		}
 	}

	/**
	 * Request code that onActivityResult matches to know the share chooser has returned.
	 */
	private final int SHARE_INTENT_REQUEST = 1;
	/**
	 * Weak reference, so activity.get() returns null once the activity has been collected; the
	 * fragment holds no strong link to it through this field.
	 */
	protected WeakReference<FragmentActivity> activity;
	protected OnActivityInteraction onActivityInteraction;
	/**
	 * Milliseconds the animated bar stays up after the hide timer is re-armed: 5000 ms is 5 s.
	 */
	protected final int ACTION_BARS_VISIBLE_TIME = 5000;
	protected final int USER_SELECTION_WAITING_TIME = 2000;
	protected final int BOOKMARK_HIGHLIGHT_TIME = 1000;
	/**
	 * Main-thread handler created in onActivityCreated. The delayed UI runnables are posted to it,
	 * and onPause removes the pending hide.
	 */
	protected Handler timeHandler;
	protected HandelOnTimePassAnimatedBar timerRunnable;	
	protected HandleOnSelectionTimePass selectionTimerRunnable;	
	protected Note note;
	protected Context context;
	protected ImageView pencilBtn;
	protected ImageView penBtn;
	protected ImageView eraserBtn;
	protected ImageView deleteAllBtn;
	/**
	 * Created lazily in startRecording, then reset, released and nulled after each stop or
	 * failure, so every take gets a new recorder.
	 */
	private MediaRecorder recorder = null; 
	/**
	 * Reused between replays: stopUser only resets it, and clearUserPlayer releases it.
	 */
	private MediaPlayer recordedPlayer = null;
	/**
	 * Path of the latest take, fetched again from Helper.getRecordingPath each time recording
	 * starts. It is replayed while recordedSomething is true.
	 */
	private String recordSaveFilePath = "";	
	private View downlaodButton;
	/**
	 * True only while no reader, user playback, recording or grading is active;
	 * handleCanChangeSelect recomputes it and pushes it to the host as swipeability.
	 */
	private boolean canChangeSelect;
	protected boolean shouldShowBookmarks;
	private View wrongButton;
	private View rightButton;
	/**
	 * Stays -1 until setPageId is called.
	 */
	protected int pageId = -1;	
	/**
	 * When false, startAnimationIfNot never shows the animated bar.
	 */
	private boolean showBottomActionBar = true;
	protected View animatedMediaBar;
	private View fixedMediaBar;
	private View fixedFooter;
	protected LinearLayout editNote;
	protected LinearLayout rightEditNote;
	protected LinearLayout viewNote;
	private View shareButton;
	protected View noteButton;	
	protected View deleteButton;
	protected View editButton;
	protected EditText noteText;
	protected TextView noteTitle;
	protected TextView noteTextView;
	protected boolean isMediaBarVisible = false;
	/**
	 * Mirrors the right/wrong grading layout; while it is true the hide timer keeps the selection.
	 */
	private boolean isWrongRightLayoutVisible = false;
	private View rightWrongLayout;
	public static final String TAG = "PageFragment";
	private View header;
	protected int screenWidth;
	private boolean isTablet;
	protected int[] quarterTitles = {R.string.quarter_3, 0, R.string.quarter_1, R.string.quarter_2};
	/**
	 * Choice made in the note-or-drawing chooser. At most one is true, and
	 * removePickNoteOrDrawingDialog resets both.
	 */
	protected boolean notePicked = false;
	protected boolean drawingPicked = false;
	private boolean isLandscape;
	private boolean isHadithFragment;
	private boolean isHadithPage;
	protected ImageButton interpretationButton;
	protected ImageButton interpretationButton_on;
	protected boolean interpretationVisible;
	protected ImageButton playReaderButton;
	private ImageButton playUserButton;
	private ImageButton recordButton;
	private ImageButton interpretationPlayerBttn;
	/**
	 * Activity flags: while any of these or showRightWrong is true, the conflicting buttons are
	 * disabled and selection changes are refused.
	 */
	protected boolean playingReader; 	
	protected boolean playUser;    
	protected boolean recording;   
	protected boolean recordedSomething;
	private boolean interpretationPlaying; 
	/**
	 * Kept in step by the setters; initValues clears the live flags but leaves these with their
	 * last values.
	 */
	protected boolean oldRecordedSOmething;
	protected boolean oldShowRightWrong;
	private boolean showRightWrong;
	public static final String ERASER_TYPE = "eraserType";
	public static final String PEN_TYPE = "penType";
	public static final String PENCIL_TYPE = "pencilType";
	public static final String MARKER_TYPE = "markerType";
	/**
	 * A pending request to fade in the popup whose topic id equals showInterpretationId;
	 * viewAnimatedInterpretation consumes it.
	 */
	protected boolean showInterpretation;
	protected int showInterpretationId;
	protected HandleOnBookmarkHighlightTimePass bookmarkTimerRunnable;
	protected ImageButton noteOrDrawingBtn;
	protected Button cancelChosingBtn;
	protected RelativeLayout pickNoteOrDrawingLayout;
	protected Button color1;
	protected Button color2;
	protected Button color3;
	protected Button color4;
	protected Button color5;
	protected ImageView tickColor1;
	protected ImageView tickColor2;
	protected ImageView tickColor3;
	protected ImageView tickColor4;
	protected ImageView tickColor5;
	protected ImageView marker;
	protected ImageView markerSelected;
	protected ImageView noteImage;
	protected ImageView noteSelected;
	protected View doneButton;
	protected RelativeLayout pickDrawingBtn;
	protected RelativeLayout pickNoteBtn;
	protected Button doneChosingPen;
	protected Button cancelChosingPen;
	/**
	 * Index i is the tick over color button i+1; the same index selects the color in
	 * availableColors.
	 */
	protected ArrayList<ImageView> tickImages;
	/**
	 * At most one tool is chosen at a time, because setPenTypeChosen writes all four together.
	 */
	protected boolean pencilChosen = false;
	protected boolean penChosen = false;
	protected boolean eraserChosen = false;
	protected boolean deleteAllChosen = false;
	protected RelativeLayout pickPenTypeLayout;
	private ImageView circle15;
	private ImageView circle20;
	private ImageView circle25;
	private ImageView circle30;
	private ImageView circle35;
	private ImageView borderedCircle15;
	private ImageView borderedCircle20;
	private ImageView borderedCircle25;
	private ImageView borderedCircle30;
	private ImageView borderedCircle35;
	/**
	 * Index i is the outline shown for thickness position i+1; the same index selects the value in
	 * availableThicknesses.
	 */
	private ArrayList<ImageView> borderedCircles;
	protected boolean isEditNoteVisible;
	protected boolean isViewNoteVisible;
	protected boolean isPenTypePickerVisible;
	protected boolean isPickNoteOrDrawingVisible;
	protected ImageView selectedPencil;
	protected ImageView selectedPen;
	protected ImageView selectedEraser;
	protected ImageView selectedDeleteAll;
	/**
	 * Null until a color is tapped and again after the pen picker is removed, so null means no
	 * color is picked.
	 */
	protected Integer colorChosen;
	private Float selectedThickness;
	public static final String COLOR_SELECTED = "colorSelected";
	public static final String THICKNESS_SELECTED = "thicknessSelected";
	private View v;
	protected int pageBorderColor;
	protected int pageBorderStrokeWidth;
	protected ArrayList<Integer> availableColors;
	protected ArrayList<Float> availableThicknesses;
	protected Handler chromeCastHandler;
	
	
	 @Override
     public void onResume(){
         super.onResume();
     }
	 
	 /**
	  * Resets the activity flags, creates the handler and runnables, binds the host, and sizes the
	  * note editors to about half the screen height. It reads editNote and context, so
	  * onViewCreatedInint must already have run.
	  */
	 public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		playingReader = false;
		playUser = false;
		recording = false;
		recordedSomething = false;
		oldRecordedSOmething = false;
		showRightWrong = false;
		oldShowRightWrong = false;
		// Uses the onActivityInteraction bound in onAttach; with every flag just cleared, this
		// pushes swipeable = true to the host.
		handleCanChangeSelect();
		recordSaveFilePath = Helper.getRecordingPath(getActivity());
		timeHandler = new Handler();
		timerRunnable = new HandelOnTimePassAnimatedBar();
		selectionTimerRunnable = new HandleOnSelectionTimePass();
		activity = new WeakReference<FragmentActivity>(getActivity());
		onActivityInteraction=(OnActivityInteraction)activity.get();
		ViewGroup.LayoutParams params = editNote.getLayoutParams();
		int sbtrctedHeight;
		sbtrctedHeight = context.getResources().getDimensionPixelSize(R.dimen.edit_note_subtracted_height);
   	 	// A phone in landscape subtracts a fixed 50 px, and everything else subtracts the
   	 	// edit_note_subtracted_height dimension; the rest is halved. With heightPixels 1080 on a
   	 	// phone in landscape: (1080 - 50) / 2 = 515 px.
   	 	if(!Helper.isInPortrait(context) && !Helper.isTablet(context)){
   	 		params.height = (activity.get().getResources().getDisplayMetrics().heightPixels - 50)/2;
   	 	}else{
   	 		params.height = (activity.get().getResources().getDisplayMetrics().heightPixels - sbtrctedHeight)/2;
   	 	}
		editNote.setLayoutParams(params);
		// The right-hand editor exists only in some layouts and follows the same sizing rule.
		if(rightEditNote!=null){  
			ViewGroup.LayoutParams params2 = rightEditNote.getLayoutParams();
			sbtrctedHeight = context.getResources().getDimensionPixelSize(R.dimen.edit_note_subtracted_height);
	   	 	if(!Helper.isInPortrait(context) && !Helper.isTablet(context)){
	   	 		params2.height = (activity.get().getResources().getDisplayMetrics().heightPixels - 50)/2;
	   	 	}else{
	   	 		params2.height = (activity.get().getResources().getDisplayMetrics().heightPixels - sbtrctedHeight)/2;
	   	 	}
			rightEditNote.setLayoutParams(params2);
		}
		bookmarkTimerRunnable = new HandleOnBookmarkHighlightTimePass();
		pageBorderColor = getResources().getColor(R.color.dark_brown_color);
		pageBorderStrokeWidth = getResources().getDimensionPixelSize(R.dimen.page_border_width);
	 }
	 
	public void setSomethingRecorded(boolean somethingRecorded){
		recordedSomething = somethingRecorded;
		oldRecordedSOmething = somethingRecorded;
	 }
	
	public boolean getShowRightWrong(){
	     return showRightWrong;
	 }

	public boolean getSOmethignRecorded(){
	     return recordedSomething;
	 }
	 
	public boolean getCanCHnageSelection(){
		return canChangeSelect;
	}
	
	public void setCanCHnageSelected(boolean change){
		canChangeSelect = change;
	}
	
	/**
	 * Marks the fragment as a hadith fragment, and show also decides whether onViewCreatedInint
	 * looks up the fixed bar. It therefore has to be called before that method to have any effect
	 * on the fixed bar.
	 */
	protected void setShowBottomActionBar(boolean show){
		showBottomActionBar = show; 
		isHadithFragment = true;
		isHadithPage = show;
	}

	/**
	 * Caches the device kind and orientation, looks up every control in v and wires the shared
	 * click listener. addActionBarListners null-checks only the share, download, chooser and
	 * pen-picker groups, so the remaining controls must exist in every layout that uses this
	 * class.
	 */
	protected void onViewCreatedInint(View v, String headerRightText, String headerLeftText){
	
		this.v = v;
		// Application context, used for toasts, resources, preferences and the keyboard service.
		context = getActivity().getApplicationContext();
		if(Helper.isTablet(context)){
			isTablet = true;
		}
		else{
			isTablet = false;
		}
		if(!Helper.isInPortrait(context)){
			isLandscape = true;
		}
		else{
			isLandscape = false;
		}
		header = v.findViewById(R.id.header_layout);
		// Regular pages and hadith pages get the fixed bar. A hadith fragment that is not a page
		// leaves fixedMediaBar null, so show and hide calls on it do nothing.
		if(!isHadithFragment || isHadithPage){
			fixedMediaBar = v.findViewById(R.id.fixed_media_bar_layout);
			if(fixedMediaBar != null){
				fixedMediaBar.setVisibility(View.VISIBLE);
			}
		}
		else{
			fixedMediaBar = null;	
		}
		fixedFooter = v.findViewById(R.id.page_footer_layout);
		animatedMediaBar = v.findViewById(R.id.animated_media_bar_layout);
		if(animatedMediaBar!= null){
			// An alpha of 200 out of 255 leaves the bar about 78% opaque.
			animatedMediaBar.getBackground().setAlpha(200); // values from 0-255
		}
		playReaderButton = (ImageButton) v.findViewById(R.id.play_reader_btn);
		playUserButton = (ImageButton) v.findViewById(R.id.play_user_btn);
		recordButton = (ImageButton) v.findViewById(R.id.record_btn);
		wrongButton = v.findViewById(R.id.wrong_btn);
		rightButton = v.findViewById(R.id.right_btn);
		downlaodButton = v.findViewById(R.id.download_btn);
		rightWrongLayout = v.findViewById(R.id.right_wrong_layout);
		shareButton = v.findViewById(R.id.share_btn);
		noteButton = v.findViewById(R.id.note_btn);
		doneButton = v.findViewById(R.id.done_bttn);
		deleteButton = v.findViewById(R.id.delete_bttn);
		editButton = v.findViewById(R.id.edit_bttn);
		noteText = (EditText) v.findViewById(R.id.note_text);
		editNote = (LinearLayout) v.findViewById(R.id.edit_note);
		pickNoteOrDrawingLayout = (RelativeLayout) v.findViewById(R.id.pick_note_or_drawing_rel_layout);
		pickPenTypeLayout = (RelativeLayout) v.findViewById(R.id.pick_pen_type_rel_layout);
		rightEditNote = (LinearLayout) v.findViewById(R.id.edit_note_right);
		viewNote = (LinearLayout) v.findViewById(R.id.view_note);
		noteTitle = (TextView) v.findViewById(R.id.note_title_tv);
		noteTextView = (TextView) v.findViewById(R.id.note_tv);
		noteOrDrawingBtn = (ImageButton) v.findViewById(R.id.note_or_drawing_btn);
		pickDrawingBtn = (RelativeLayout) v.findViewById(R.id.pick_drawing_btn);
		pickNoteBtn = (RelativeLayout) v.findViewById(R.id.pick_note_btn);
		cancelChosingBtn = (Button) v.findViewById(R.id.cancel_chosing_btn);
		doneChosingPen = (Button) v.findViewById(R.id.done_chosing_pen_btn);
		cancelChosingPen = (Button) v.findViewById(R.id.cancel_chosing_pen_btn);
		eraserBtn = (ImageView) v.findViewById(R.id.select_eraser);
		penBtn = (ImageView) v.findViewById(R.id.select_marker);
		pencilBtn = (ImageView) v.findViewById(R.id.select_pencil);
		deleteAllBtn = (ImageView) v.findViewById(R.id.select_delete_all);
		selectedEraser = (ImageView) v.findViewById(R.id.select_eraser_shadow);
		selectedPen = (ImageView) v.findViewById(R.id.select_marker_shadow);
		selectedPencil = (ImageView) v.findViewById(R.id.select_pencil_shadow);
		selectedDeleteAll = (ImageView) v.findViewById(R.id.select_delete_all_shadow);
		color1 = (Button) v.findViewById(R.id.color1);
		color2 = (Button) v.findViewById(R.id.color2);
		color3 = (Button) v.findViewById(R.id.color3);
		color4 = (Button) v.findViewById(R.id.color4);
		color5 = (Button) v.findViewById(R.id.color5);
		tickColor1 = (ImageView) v.findViewById(R.id.tick1);
		tickColor2 = (ImageView) v.findViewById(R.id.tick2);
		tickColor3 = (ImageView) v.findViewById(R.id.tick3);
		tickColor4 = (ImageView) v.findViewById(R.id.tick4);
		tickColor5 = (ImageView) v.findViewById(R.id.tick5);
		marker = (ImageView) v.findViewById(R.id.marker);
		markerSelected = (ImageView) v.findViewById(R.id.marker_selected);
		noteImage = (ImageView) v.findViewById(R.id.note);
		noteSelected = (ImageView) v.findViewById(R.id.note_selected);
		circle15 = (ImageView) v.findViewById(R.id.circle_15_btn);
		circle20 = (ImageView) v.findViewById(R.id.circle_20_btn);
		// The last three circle fields bind to the 30, 40 and 50 ids; the position in the lists,
		// not the field name, decides the thickness.
		circle25 = (ImageView) v.findViewById(R.id.circle_30_btn);
		circle30 = (ImageView) v.findViewById(R.id.circle_40_btn);
		circle35 = (ImageView) v.findViewById(R.id.circle_50_btn);
		borderedCircle15 = (ImageView) v.findViewById(R.id.select_circle_15_btn);
		borderedCircle20 = (ImageView) v.findViewById(R.id.select_circle_20_btn);
		borderedCircle25 = (ImageView) v.findViewById(R.id.select_circle_30_btn);
		borderedCircle30 = (ImageView) v.findViewById(R.id.select_circle_40_btn);
		borderedCircle35 = (ImageView) v.findViewById(R.id.select_circle_50_btn);
		// Must run before any pen-picker tap, because it also loads availableColors and
		// availableThicknesses, which the selection handlers index.
		addTickImagesToArray();
		addBorderedCirclesToArray();
		addActionBarListners(v);		
	}
	     
	/**
	 * Shows only the outline at the 1-based position thicknessNumber and stores the matching
	 * thickness. For 3, index 2 becomes visible and selectedThickness =
	 * availableThicknesses.get(2). A number outside 1..5 hides every outline and leaves
	 * selectedThickness unchanged. availableThicknesses needs at least as many entries as
	 * borderedCircles.
	 */
	private void handleThicknessSelection(int thicknessNumber){
		// each thickness has a corresponding bordered circle at the same index
		for(int i=0; i<borderedCircles.size();i++){
			if(i == thicknessNumber - 1){
				borderedCircles.get(i).setVisibility(View.VISIBLE);
				selectedThickness = availableThicknesses.get(i);
			}
			else{
				borderedCircles.get(i).setVisibility(View.INVISIBLE);
			}
		}
	}
	     
	/**
	 * The order must match availableThicknesses, since both lists are read with the same index.
	 */
	private void addBorderedCirclesToArray() {
		borderedCircles = new ArrayList<ImageView>();
		borderedCircles.add(borderedCircle15);
		borderedCircles.add(borderedCircle20);
		borderedCircles.add(borderedCircle25);
		borderedCircles.add(borderedCircle30);
		borderedCircles.add(borderedCircle35);
	}
	
		/**
		 * Builds the tick list in color-button order and loads the palette and thickness lists
		 * from PenColors, so tickImages, availableColors and button color(i+1) agree at every
		 * index i.
		 */
		private void addTickImagesToArray() {
		tickImages = new ArrayList<ImageView>();
		tickImages.add(tickColor1);
		tickImages.add(tickColor2);
		tickImages.add(tickColor3);
		tickImages.add(tickColor4);
		tickImages.add(tickColor5);
		availableColors = PenColors.getAvailablePenColors(getActivity());
		availableThicknesses = PenColors.getAvailableThicknesses();
	}
	     
	/**
	 * The "on" overlay shows whenever the host reports any interpretation mode other than 0.
	 */
	protected void setInterpretationButtonImage() {
		if(onActivityInteraction.getInterpretationMode()!=0){
			interpretationButton_on.setVisibility(View.VISIBLE);
		}
		else{
			interpretationButton_on.setVisibility(View.GONE);
		}
	}
	     	     
	/**
	 * One OnClick instance serves every control. The chooser group is wired only when
	 * noteOrDrawingBtn exists, and the pen-picker group only when pickPenTypeLayout exists.
	 */
	protected void addActionBarListners(View root){
		OnClick onCLick = new OnClick();
		playReaderButton.setOnClickListener(onCLick);
		playUserButton.setOnClickListener(onCLick);
		recordButton.setOnClickListener(onCLick);
		wrongButton.setOnClickListener(onCLick);
		rightButton.setOnClickListener(onCLick);
		noteButton.setOnClickListener(onCLick);
		doneButton.setOnClickListener(onCLick);
		deleteButton.setOnClickListener(onCLick);
		editButton.setOnClickListener(onCLick);
		noteTextView.setOnClickListener(onCLick);
		if(shareButton != null){
			shareButton.setOnClickListener(onCLick);
		}
		if(downlaodButton != null){
			downlaodButton.setOnClickListener(onCLick);
		}
		if(noteOrDrawingBtn != null){
			noteOrDrawingBtn.setOnClickListener(onCLick);
			cancelChosingBtn.setOnClickListener(onCLick);
			pickNoteBtn.setOnClickListener(onCLick);
			pickDrawingBtn.setOnClickListener(onCLick);
		}
		if(pickPenTypeLayout != null){
			doneChosingPen.setOnClickListener(onCLick);
			cancelChosingPen.setOnClickListener(onCLick);
			pencilBtn.setOnClickListener(onCLick);
			penBtn.setOnClickListener(onCLick);
			eraserBtn.setOnClickListener(onCLick);			
			selectedPencil.setOnClickListener(onCLick);
			selectedPen.setOnClickListener(onCLick);
			selectedEraser.setOnClickListener(onCLick);
			deleteAllBtn.setOnClickListener(onCLick);
			selectedDeleteAll.setOnClickListener(onCLick);
			color1.setOnClickListener(onCLick);
			color2.setOnClickListener(onCLick);
			color3.setOnClickListener(onCLick);
			color4.setOnClickListener(onCLick);
			color5.setOnClickListener(onCLick);
			circle15.setOnClickListener(onCLick);
			circle20.setOnClickListener(onCLick);
			circle25.setOnClickListener(onCLick);
			circle30.setOnClickListener(onCLick);
			circle35.setOnClickListener(onCLick);
			borderedCircle15.setOnClickListener(onCLick);
			borderedCircle20.setOnClickListener(onCLick);
			borderedCircle25.setOnClickListener(onCLick);
			borderedCircle30.setOnClickListener(onCLick);
			borderedCircle35.setOnClickListener(onCLick);
		}
	}
	
	/**
	 * Skipped while the host runs continuous playback, so that audio can go on after this fragment
	 * stops. Otherwise it unhighlights the playing verses, stops reader, user and interpretation
	 * audio, and resets flags and buttons through initValues.
	 */
	@Override
	public void onStop(){
		if(!onActivityInteraction.isPlayingBack()){
			String identify = onActivityInteraction.getCurrentlyPlayingIdentifier();
			unhighlightSelected(identify);
			clearReader();
			if(playingReader)
				handelPlayReader(false);
			if(playUser)
				handelPlayUser();
			if(interpretationPlaying)
				handlePlayInterpretationReader(false);
			
			clearReader();
			initValues();
		}
		super.onStop();
	}
	
	@Override
	public void onAttach(android.app.Activity activity){
		super.onAttach(activity);
		try {
			onActivityInteraction = (OnActivityInteraction) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnActivityAudioInteraction");
		}
		
	}


	/**
	 * Does nothing in this class; subclasses may override it, as with hideHeaderProgress.
	 */
	protected void showHeaderProgress() {
		
		
	}
	
	protected void hideHeaderProgress() {
		
		
	}

	/**
	 * Shows the animated bar and cancels any pending hide, so the bar stays until something
	 * re-arms the timer.
	 */
	protected void keepActionBarVisible(){
		startAnimationIfNot();
		timeHandler.removeCallbacks(timerRunnable);
		}
		
	/**
	 * A running recording is finished with handleRecord(false), which keeps the take but does not
	 * start replaying it.
	 */
	public void onPause(){
		timeHandler.removeCallbacks(timerRunnable);
		if(recording)
			handleRecord(false);
		super.onPause();
	}
    
	/**
	 * Re-arms the 5 s hide timer, except while recording: then the bar is shown with no hide
	 * pending and stays up for the whole take.
	 */
	public void startAnimation(){
		if (!recording){
			timeHandler.removeCallbacks(timerRunnable);
			timeHandler.postDelayed(timerRunnable, ACTION_BARS_VISIBLE_TIME);
		}
		startAnimationIfNot();
    }
	
	/**
	 * Asks for confirmation. On yes it deletes the current note by id from the database and
	 * removes its icon; no only closes the dialog. note must already be the note shown in the
	 * viewer.
	 */
	public void handleDeleteNote(){
		viewNote.setVisibility(View.GONE);
		Resources res = getResources();
		String title = res.getString(R.string.delete_confirm_title);
		String msg = res.getString(R.string.delete_confirm_msg);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity.get());
		dialogBuilder.setTitle(title);
		dialogBuilder.setMessage(msg);
		dialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DataBaseAccess db = ((MohafezApplication)activity.get().getApplication()).getDataBaseAccess();
				db.deleteNote(note.getId());
				removeNoteIconFromUI(note);
			}
		});
		dialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
	}
	
	/**
	 * Page-specific behaviour supplied by subclasses: rendering and highlighting, the selection
	 * model, notes and drawings, and the stored recording for the current selection.
	 */
	abstract protected void playReader();
	protected abstract void unhighlightPageBorder();
	protected abstract void unhighlightBookmarksInPage();
	abstract protected void deleteAllDrawings();
	
	protected abstract void editNoteForSelection();
	protected abstract void showNoteOrDrawingDialog();
	protected abstract void showPickPenType();
	abstract protected void clearSelection();
	abstract protected void setRight();
	abstract protected void setWrong();
	abstract protected boolean isAnySelected();
	public abstract void onDownloadError(String title);
	public abstract void onFinishDownload(String title);
	public abstract void onFinishRemove(String title);
	public abstract void handleEditNoteFromViewLayout();
	public abstract int getSuraOrHierarchyId();
	public abstract void removeNoteIconFromUI(Note note);
	protected abstract int[] getVerseIdentifierAtPos(float s, float y);
	protected abstract void highlightPageWithBorder(int rewayaId);
	protected abstract void highlightOnDrag (int firstVisibleItem, int lastVisibleItem, float alpha, int rewayaId);
	protected abstract void unhighlightOnDrag(int firstVisibleItem,
			int visibleItemCount, float alpha);
	protected abstract void unhighlightSelected(String identify);
	public abstract ShareInformation createSelectedPageBitmap();
	protected abstract void unHighlightOnDragEnd(int start, int end);
	protected abstract void highlightUnhightlightOnDrag(int fromIndex,
			int toIndex, int oldFromIndex, int oldToINdex, float alpha, int rewayaId);
	protected abstract void startRecordingHighlightState();
	protected abstract void endRecordingHighlightState();
	protected abstract void startDrawingActivity(Intent intent);
	public abstract void addNoteIconToUI();
	public abstract boolean isRecordingAvailableForSelection();
	public abstract String getRecordingPathForSelection();
	public abstract void saveRecordingForSelection();
	protected abstract void clearTracks();
	
	protected boolean isPlayingReader(){
		return playingReader;
	}
	
	protected boolean isPlayingUser(){
		return playUser;
	}
	
	protected void setPageId(int pageId){
		this.pageId = pageId;
	}
	
	protected int getPageId(){
		return pageId;
	}
	/**
	 * When the saved casting state is on, the host reader is stopped. If this fragment was
	 * playing, the receiver is told all tracks finished and the queue is cleared. The audio
	 * listener for pageId is unregistered in every case.
	 */
	protected void clearReader(){
		if(PreferenceManager.restoreCastingState(context))
			onActivityInteraction.stopReader();
		if(playingReader){
			onActivityInteraction.sendMessageToReceiver(GoogleCastHelper.createMessageAllTracksFinished());
			clearTracks();
		}
		onActivityInteraction.unregisterAudioLisetner(pageId);
	}
	
	/**
	 * Drops the recorder so the next take builds a new one.
	 */
	protected void clearRecorder(){
		if(recorder != null){
			recorder.release();
			recorder = null;
		}
	}
	
	/**
	 * Releases the replay player; the next playUser creates a fresh one.
	 */
	protected void clearUserPlayer(){
		if(recordedPlayer != null){
			recordedPlayer.release();
			recordedPlayer = null;
		}
	}	

	/**
	 * Locks orientation, then plays either the fresh take at recordSaveFilePath (when
	 * recordedSomething) or the stored recording for the selection. The player is created once,
	 * with a completion listener that calls handelPlayUser; by then playUser is true, so that call
	 * takes the stop branch. If the selection has no recording path, nothing starts.
	 */
	protected void playUser(){
		onActivityInteraction.blockUiFromOrinetation();
		if(recordedPlayer == null){
			recordedPlayer = new MediaPlayer();
			recordedPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {				
				@Override
				public void onCompletion(MediaPlayer mp) {
					handelPlayUser();
				}
			});
		}
		try {
			String filePath;
			if(recordedSomething)
				filePath = recordSaveFilePath;
			else
				filePath = getRecordingPathForSelection();
			if(filePath!=null){
				FileInputStream fis = new FileInputStream(filePath);
				try {
					// The player takes the descriptor during this call, so the stream can be
					// closed right after it returns.
					recordedPlayer.setDataSource(fis.getFD());
				} finally {
					fis.close();
				}
				// prepare is synchronous, so start can follow directly.
				recordedPlayer.prepare();
				recordedPlayer.start();	  			
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Return the buttons to the idle state once the caller has marked playback as started.
			timeHandler.post(new Runnable() {
				@Override
				public void run() {
					if(playUser)
						handelPlayUser();
				}
			});
		}
	}
	
	/**
	 * Unlocks orientation and resets the player to idle, so playUser can give it a new data
	 * source.
	 */
	protected void stopUser(){
		onActivityInteraction.releaseUiToOrientation();
		if(recordedPlayer != null){
			if(recordedPlayer.isPlaying())
				recordedPlayer.stop();
			recordedPlayer.reset();
		}
	}

	/**
	 * Sets up a fresh take: microphone source, 3GPP container, output to a newly fetched recording
	 * path, and AMR-WB at 20000 bit/s and 16000 Hz. MediaRecorder needs the source and format
	 * before the output file and encoder, and all of them before prepare. On success it turns on
	 * the recording highlight, locks orientation and returns true. On any failure the recorder is
	 * reset, released and nulled and false makes handleRecord show a toast.
	 */
	private boolean startRecording(){
        if(recorder == null)
        	recorder = new MediaRecorder();
        recordSaveFilePath = Helper.getRecordingPath(getActivity());
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setOutputFile(recordSaveFilePath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
        recorder.setAudioEncodingBitRate(20000);
        recorder.setAudioSamplingRate(16000);
        try {
			recorder.prepare();
			recorder.start();
			startRecordingHighlightState();
			onActivityInteraction.blockUiFromOrinetation();
			return true;
						
		} catch (IOException e) {
			e.printStackTrace();
			recorder.reset();
			recorder.release();
			recorder = null;
		}
        catch (Exception e) {
			e.printStackTrace();
			recorder.reset();
			recorder.release();
			recorder = null;			
		}
        return false;
    }
	
	/**
	 * Unlocks orientation and ends the recording highlight every time, but stops the recorder only
	 * while recording is still true. stop() throws a RuntimeException when no valid audio was
	 * captured, for example right after start; that is logged, and the recorder is still reset and
	 * released.
	 */
	private void stopRecording(){
		onActivityInteraction.releaseUiToOrientation();
		endRecordingHighlightState();
       if(recorder != null && recording){
    	   try {
    		   recorder.stop();
    	   } catch (RuntimeException e) {
    		   e.printStackTrace();
    	   }
           recorder.reset();
           recorder.release();
           recorder = null;
       }
    }
	
	/**
	 * Unhighlights the verses of the current track, then stops the host reader.
	 */
	protected void stopReader(){
		String identify = onActivityInteraction.getCurrentlyPlayingIdentifier();
		unhighlightSelected(identify);
		onActivityInteraction.stopReader();
	}
	
	/**
	 * Like stopReader but pauses instead of stopping; the identifier is fetched before the host
	 * call.
	 */
	protected void pauseReader(){
		String identify = onActivityInteraction.getCurrentlyPlayingIdentifier();
		onActivityInteraction.pauseReader();
		unhighlightSelected(identify);
	}
	
	protected void setRecordedSomething(boolean recorded){
		recordedSomething = recorded;
		oldRecordedSOmething = recorded;
	}
	
	protected void setShowRightWrong(boolean showRightWrong){
		this.showRightWrong = showRightWrong;
		oldShowRightWrong = showRightWrong;
	}

	/**
	 * Clears the live activity flags and stops recording, user playback and the reader only if the
	 * host's media player holds this page. That page is the first entry from
	 * Helper.getPagesFromIdentify. When the tablet_landscap string is "1", pageId is doubled
	 * first, so pageId 5 matches a player page of 10. Button icons are reset only while the view
	 * exists.
	 */
	protected void initValues(){
		playingReader = false;
		playUser = false;
		recording = false;
		recordedSomething = false;
		showRightWrong = false;
		int[] pages = Helper.getPagesFromIdentify(onActivityInteraction.getMediaPlayerPageId());
		int pageIdInMediaPlayer = pages[0];
		if(getString(R.string.tablet_landscap).equals("1")){
			int pId = pageId*2;
			if(pId == pageIdInMediaPlayer){
				stopRecording();
				stopUser();
				stopReader();
			}
		}
		else{
			if(pageId == pageIdInMediaPlayer){
				stopRecording();
				stopUser();
				stopReader();
			}
		}
		if(getView() != null){
		playReaderButton.setImageResource(R.drawable.play_reader_button_selector);
		playUserButton.setImageResource(R.drawable.play_user_button_selector);
		recordButton.setImageResource(R.drawable.record_selector);
		}
		// With every flag now false, selection and swiping are unlocked.
		handleCanChangeSelect();
	}
	
	/**
	 * Toggles reader playback. If the host is in continuous playback or this page is playing, it
	 * stops, or with pause true pauses and re-arms the hide timer, and re-enables the user and
	 * record buttons. Otherwise it starts only when verses are selected: the icon becomes stop,
	 * the other two buttons are disabled, selection locks, the bar hides and playReader starts
	 * audio. With nothing selected a toast explains.
	 */
	public void handelPlayReader(boolean pause){
		Logger.getInstance();
		if(onActivityInteraction.isPlayingBack() || playingReader){
			playingReader = false;
			playReaderButton.setImageResource(R.drawable.play_reader_button_selector);
			playUserButton.setEnabled(true);
			recordButton.setEnabled(true);
			handleCanChangeSelect();
			if(pause){
				timeHandler.removeCallbacks(timerRunnable);
				timeHandler.postDelayed(timerRunnable, ACTION_BARS_VISIBLE_TIME);
				pauseReader();
			}			
			else{
				stopReader();						
			}
		}
		else{
			boolean anyIsPlaying = onActivityInteraction.getFragmentPlaying();
			if(isAnySelected()){
				if(!anyIsPlaying || !onActivityInteraction.isPlayingBack()){
					playReaderButton.setImageResource(R.drawable.stop_reader_button_selector);
					playingReader = true;
					playUserButton.setEnabled(false);
					recordButton.setEnabled(false);
					handleCanChangeSelect();
					hideAnimatedMediaBar();
					playReader();
				}
			}
			else{
				if(context != null)
					Toast.makeText(context, R.string.nothing_selected_for_user_play, Toast.LENGTH_SHORT).show();
			}				
		}
	}

	/**
	 * Sets playingReader directly and enables or disables all three buttons together, the play
	 * button included. handelPlayReader, by contrast, keeps play enabled so it can act as stop.
	 */
	protected void changeFragmentPlayerState(boolean shouldPlayPage){
		playingReader = shouldPlayPage;
		if(shouldPlayPage){
			playReaderButton.setEnabled(false);
			playUserButton.setEnabled(false);
			recordButton.setEnabled(false);
			handleCanChangeSelect();
			hideAnimatedMediaBar();
		}
		else{
			playReaderButton.setEnabled(true);
			playUserButton.setEnabled(true);
			recordButton.setEnabled(true);
			handleCanChangeSelect();
		}
	}
	
	/**
	 * Does nothing unless this page is playing; otherwise it resets the icon, unlocks selection
	 * and stops the host reader.
	 */
	public void stopPlayingReader(){
		if(playingReader){
			playReaderButton.setImageResource(R.drawable.play_reader_button_selector);
			playingReader = !playingReader;
			playUserButton.setEnabled(true);
			recordButton.setEnabled(true);
			handleCanChangeSelect();
			stopReader();
		}
	}

	/**
	 * Toggles replay of the user's take. Stopping restores the buttons and re-enables grading; if
	 * a fresh take exists, the right/wrong layout opens to grade it, otherwise the hide timer is
	 * re-armed. Starting prefers the fresh take file, then a stored recording for the selection.
	 * With neither, the toast says nothing is selected or nothing is recorded.
	 */
	protected void handelPlayUser(){
		if(playUser){
			playUserButton.setImageResource(R.drawable.play_user_button_selector);
			stopUser();
			enableRightWrong();
			playReaderButton.setEnabled(true);
			recordButton.setEnabled(true);
			playUser = !playUser;
			if(recordedSomething){
				showRightWrongLayout();	
			}
			else{
				timeHandler.removeCallbacks(timerRunnable);
				timeHandler.postDelayed(timerRunnable, ACTION_BARS_VISIBLE_TIME);
			}
			startAnimationIfNot();
			handleCanChangeSelect();
		}
		else{
			File f = new File(recordSaveFilePath);
			// The fresh take is used only when it is flagged and its file also exists on disk.
			if(recordedSomething && f.exists()){
				hideAnimatedMediaBar();
				playUserButton.setImageResource(R.drawable.stop_user_button_selector);
				disableRightWrong();
				playUser();
				playReaderButton.setEnabled(false);
				recordButton.setEnabled(false);
				playUser = !playUser;
				handleCanChangeSelect();
			}
			else if(isRecordingAvailableForSelection()){
				hideAnimatedMediaBar();
				playUserButton.setImageResource(R.drawable.stop_user_button_selector);
				disableRightWrong();
				playUser();
				playReaderButton.setEnabled(false);
				recordButton.setEnabled(false);
				playUser = !playUser;
				handleCanChangeSelect();
			}
			else if(!isAnySelected()){
				if(context != null)
					Toast.makeText(context, R.string.nothing_selected_for_user_play, Toast.LENGTH_SHORT).show();
			}
			else{
				if(context != null)
					Toast.makeText(context, R.string.nothing_recorded_txt, Toast.LENGTH_SHORT).show();				
			}
		}
	}

	/**
	 * Toggles recording. Stopping marks the take as recorded and re-enables both play buttons;
	 * with handlePlayUser true it replays the take at once, which then leads to grading. Starting
	 * needs a selection and the RECORD_AUDIO permission. Without the permission it only requests
	 * it and returns, so the user must tap again once it is granted.
	 */
	private void handleRecord(boolean handlePlayUser){
		
		
		if(recording){
			recordButton.setImageResource(R.drawable.record_selector);
			startAnimationIfNot();
			// stopRecording must run while recording is still true, because it stops the recorder
			// only in that state.
			stopRecording();
			recordedSomething = true;
			oldRecordedSOmething = true;
			playReaderButton.setEnabled(true);
			playUserButton.setEnabled(true);
			recording = !recording;
			handleCanChangeSelect();
			if(handlePlayUser)
				handelPlayUser();
		}else{
			if(isAnySelected()){
				int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
				if(permissionCheck != PackageManager.PERMISSION_GRANTED){
					ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.RECORD_AUDIO},
							Activity.REQUEST_CODE_PERMISSION_RECORD);
				}
				else{
					boolean started = startRecording();
					if (started){
						recordButton.setImageResource(R.drawable.stop_record_selector);
						// The bar stays up for the whole take, with no hide pending.
						keepActionBarVisible();
						playReaderButton.setEnabled(false);
						playUserButton.setEnabled(false);
						recording = !recording;
						handleCanChangeSelect();
					}
					else{
						if(context != null)
							Toast.makeText(context,R.string.cannot_record_now, Toast.LENGTH_SHORT).show();
					}
				}
			}
			else{
				if(context != null)
					Toast.makeText(context,R.string.no_selection_text, Toast.LENGTH_SHORT).show();			
			}
		}
	}
	
	/**
	 * Fades the popup out, marks interpretation hidden and sets the popup's topic id to -1.
	 */
	private void handleInterpretationDialogClick(View v) {
		startInterpretationViewAnimation(v, false);
		interpretationVisible = false;
		((InterpretationLayout)v).setTopicId(-1);
	}
	
	/**
	 * Fading in enables the view. Fading out disables it, stops interpretation audio if it is
	 * playing, and clears the cast receiver's selection when the host player is paused while
	 * casting. Finally it makes the view INVISIBLE.
	 */
	protected void startInterpretationViewAnimation(View v, boolean fadein){
		Animation fadeinAnimation;
		if(fadein){
			v.setEnabled(true);
			fadeinAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fade_in);
			v.startAnimation(fadeinAnimation);
		}
		else{
			v.setEnabled(false);
			fadeinAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fade_out);
			v.startAnimation(fadeinAnimation);
			if(interpretationPlaying)
				handlePlayInterpretationReader(false);
			if(onActivityInteraction.isMohafezMediaPlayerPaused() && PreferenceManager.restoreCastingState(context))
				onActivityInteraction.sendMessageToReceiver(GoogleCastHelper.createMsgClearSelection());
			v.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Selection and page swiping are allowed only when no reader, user playback, recording or
	 * grading is active; the result is pushed to the host on every call.
	 */
	protected void handleCanChangeSelect(){
		if(!playingReader && !playUser && !recording && !showRightWrong){
			canChangeSelect = true;
		}
		else{
			canChangeSelect = false;
		}
		onActivityInteraction.setSwipeable(canChangeSelect);
	}
	
	protected boolean canChangeSelected(){
		return canChangeSelect;
	}
	
	/**
	 * Closes the grading layout, lets the subclass mark the selection right, and re-arms the hide
	 * timer so an idle selection clears after 5 s.
	 */
	private void handleRight(){
		hideRightWrongLayout();
		setRight();
		timeHandler.removeCallbacks(timerRunnable);
		timeHandler.postDelayed(timerRunnable, ACTION_BARS_VISIBLE_TIME);
	}
	
	private void handleWrong(){
		hideRightWrongLayout();
		setWrong();
		timeHandler.removeCallbacks(timerRunnable);
		timeHandler.postDelayed(timerRunnable, ACTION_BARS_VISIBLE_TIME);
	}
	
	
	/**
	 * Replaces the record button with the right and wrong buttons and keeps the bar up, with no
	 * hide pending, until a grade is given. showRightWrong blocks selection changes the next time
	 * handleCanChangeSelect runs.
	 */
	protected void showRightWrongLayout(){
		recordButton.setVisibility(View.GONE);
		recordButton.setClickable(false);
		recordButton.setEnabled(false);
		showRightWrong = true;
		oldShowRightWrong = true;
		rightWrongLayout.setVisibility(View.VISIBLE);
		isWrongRightLayoutVisible = true;
		rightButton.setClickable(true);
		wrongButton.setClickable(true);
		keepActionBarVisible();
	}
	
	/**
	 * Grading buttons are disabled while the take is replaying and re-enabled when the replay
	 * stops.
	 */
	protected void enableRightWrong(){
		rightButton.setEnabled(true);
		wrongButton.setEnabled(true);

	}
	
	private void disableRightWrong(){
		rightButton.setEnabled(false);
		wrongButton.setEnabled(false);
	}
	
	/**
	 * Reverses showRightWrongLayout and recomputes whether selection and swiping are allowed.
	 */
	private void hideRightWrongLayout(){
		rightWrongLayout.setVisibility(View.GONE);
		isWrongRightLayoutVisible = false;
		rightButton.setClickable(false);
		wrongButton.setClickable(false);
		recordButton.setVisibility(View.VISIBLE);
		recordButton.setClickable(true);
		recordButton.setEnabled(true);
		showRightWrong = false;
		oldShowRightWrong = false;
		handleCanChangeSelect();
	}

	/**
	 * Enables or disables the action buttons together; checkInterpretationHighlightMode uses it to
	 * lock them while an interpretation mode is on.
	 */
	protected void changeEnabledButtons(boolean enabled) {
		recordButton.setEnabled(enabled);
		playReaderButton.setEnabled(enabled);
		playUserButton.setEnabled(enabled);
		shareButton.setEnabled(enabled);
		noteButton.setEnabled(enabled);
		if(noteOrDrawingBtn != null)
			noteOrDrawingBtn.setEnabled(enabled);
	}
	
	/**
	 * Empty in this class; OnPlayBackListItemClick forwards list taps here.
	 */
	protected void handlePlayBackChoiceAction(View choicesLayout, int which){
		
	}
	
	/**
	 * Returns false because this class shows no choices list.
	 */
	public boolean showPlayBackChoices(ArrayAdapter<String> choicesAdapter){
		return false;
	}
	
	public boolean hideChoicesList(){
		return false;
	}

	protected void highlightInterpretationTopics(int interpretationMode){
		
	}
	protected void unHighlightInterpretationTopics(){
		
	}
	
	/**
	 * With a selection, asks the subclass for an image and caption of it and opens the share
	 * chooser; a null result ends the action silently.
	 */
	private void handleShareVerses(){
		if(isAnySelected()){
			ShareInformation shareInfo = createSelectedPageBitmap();
			if(shareInfo!=null){
    	        sendShareIntent(shareInfo);
			}
		}
		else{
			Toast.makeText(getActivity(), R.string.nothing_selected, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Any mode other than MODE_NO_INTERPRETATION highlights the topics and locks the action
	 * buttons; no interpretation unhighlights them and unlocks the buttons.
	 */
	protected void checkInterpretationHighlightMode() {
		if(onActivityInteraction.getInterpretationMode() != Interpretation.MODE_NO_INTERPRETATION){
			highlightInterpretationTopics(onActivityInteraction.getInterpretationMode());
			changeEnabledButtons(false);
		}
		else{
			unHighlightInterpretationTopics();
			changeEnabledButtons(true);
		}
	}
	
	/**
	 * Shows the animated bar only if the bottom bar is allowed, the bar exists and is not already
	 * visible, and the host is not in continuous playback. Phones in portrait slide it up from the
	 * bottom, any landscape slides it in from the left, and tablets in portrait show it without
	 * animation. isMediaBarVisible becomes true even when none of these conditions hold.
	 */
	private void startAnimationIfNot(){
		if(showBottomActionBar && animatedMediaBar!=null && animatedMediaBar.getVisibility()!=View.VISIBLE && !onActivityInteraction.isPlayingBack()){
			if (getActivity()!=null){
				if(!isTablet && !isLandscape){
					Animation fadeinAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_to_top);
					animatedMediaBar.startAnimation(fadeinAnimation);
				}else if (isLandscape){
					Animation fadeinAnimation = AnimationUtils.loadAnimation(context, R.anim.left_to_right);
					animatedMediaBar.startAnimation(fadeinAnimation);
				}
			}
			animatedMediaBar.setVisibility(View.VISIBLE);
		}
		isMediaBarVisible = true;
	}
	
	public void hideAnimatedMediaBar(){
		if(animatedMediaBar != null){
			animatedMediaBar.setVisibility(View.GONE);
		}
		isMediaBarVisible = false;
	}
	
	/**
	 * INVISIBLE keeps the fixed bar's space in the layout, unlike the GONE used for the animated
	 * bar.
	 */
	public void hideFixedMediaBar(){
		if(fixedMediaBar != null)
			fixedMediaBar.setVisibility(View.INVISIBLE);
	}
	
	public void showFixedMediaBar(){
		if(fixedMediaBar != null)
			fixedMediaBar.setVisibility(View.VISIBLE);
	}
	
	public void showMediaBar(){
		if(fixedMediaBar != null)
			fixedMediaBar.setVisibility(View.VISIBLE);
	}
	
	public void showDownloadErrorAlertDialog() {
		onActivityInteraction.showDownloadErrorAlertDialog();		
	}

	public void showNoInternetAlertDialog() {
		onActivityInteraction.showNoInternetAlertDialog();		
	}
	
	/**
	 * Fades in v only when a show request is pending and v's topic id matches it, then consumes
	 * the request. Alpha is reset to 1 first, only on API 11 and later, where View.setAlpha
	 * exists.
	 */
	@SuppressLint("NewApi")
	protected void viewAnimatedInterpretation(View v){
		if(showInterpretation && ((InterpretationLayout)v).getTopicId() == showInterpretationId){
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				v.setAlpha(1);
			startInterpretationViewAnimation(v, true);
			showInterpretation = false;
			showInterpretationId = 0;
		}
	}

	protected OnActivityInteraction getOnActivityInteraction(){
		return onActivityInteraction;
	}
	
	/**
	 * Closes the chooser and resets both choices and their icons to unselected; does nothing in
	 * layouts without the chooser.
	 */
	protected void removePickNoteOrDrawingDialog(){
		if(pickNoteOrDrawingLayout != null){
			isPickNoteOrDrawingVisible = false;
			notePicked = false;
			drawingPicked = false;
			noteImage.setVisibility(View.VISIBLE);
			marker.setVisibility(View.VISIBLE);
			noteSelected.setVisibility(View.INVISIBLE);
			markerSelected.setVisibility(View.INVISIBLE);
			pickNoteOrDrawingLayout.setVisibility(View.GONE);			
		}			
	}
	
	/**
	 * Closes the pen picker and returns it to its initial state: no tool chosen, no tick shown and
	 * colorChosen null.
	 */
	protected void removePenTypePickerDialog(){
		if(pickPenTypeLayout!=null){
			isPenTypePickerVisible = false;
			// In setPenTypeVisibility order: plain pen, pencil and eraser visible, their selected
			// versions hidden, plain delete-all visible and selected delete-all hidden.
			setPenTypeVisibility(View.VISIBLE,View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE,View.VISIBLE, View.INVISIBLE);
			for(int i=0; i<tickImages.size();i++){
				tickImages.get(i).setVisibility(View.INVISIBLE);
			}
			pickPenTypeLayout.setVisibility(View.GONE);
			// false until new selection
			penChosen = false;
			pencilChosen = false;
			eraserChosen = false;
			deleteAllChosen = false;
			colorChosen = null;// forces the selection of a color
		}
	}
	
	private void handleSelectDeleteAll(){
		setPenTypeChosen(false, false, false, true);
	}
	
	private void handleUnSelectDeleteAll(){
		setPenTypeChosen(false, false, false, false);
	}
	
	/**
	 * Ticks the color at the 1-based colornumber and stores it in colorChosen. For 2, tick index 1
	 * shows and colorChosen = availableColors.get(1). It is ignored while the eraser or delete-all
	 * is chosen, because the palette is grayed then.
	 */
	public void handleSelectedColor(int colornumber){
		Log.d(TAG, "eraser: "+eraserChosen+", delete all: "+deleteAllChosen + "tickimages size: "+tickImages.size()+", color number: "+colornumber);
		if(!eraserChosen && !deleteAllChosen){
			for(int i=0; i<tickImages.size(); i++){
				if(i == colornumber-1){
					tickImages.get(i).setVisibility(View.VISIBLE);
					colorChosen = availableColors.get(i);
				}
				else{
					tickImages.get(i).setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	/**
	 * Arguments come in the order plain pen, pencil, eraser, then selected pen, pencil, eraser,
	 * then plain and selected delete-all. The "pen" views are the marker views.
	 */
	private void setPenTypeVisibility(int penVisibility, int pencilVisibility, int eraserVisibility,
			int selectedPenVisibility, int selectedPencilVisibility, int selectedEraserVisibility,
			int deleteAllVisibility, int selectedDeleteAllVisibility){
		penBtn.setVisibility(penVisibility);
		pencilBtn.setVisibility(pencilVisibility);
		eraserBtn.setVisibility(eraserVisibility);
		deleteAllBtn.setVisibility(deleteAllVisibility);
		selectedEraser.setVisibility(selectedEraserVisibility);
		selectedPen.setVisibility(selectedPenVisibility);
		selectedPencil.setVisibility(selectedPencilVisibility);
		selectedDeleteAll.setVisibility(selectedDeleteAllVisibility);
	}
	
	/**
	 * Shows the tick of the palette entry equal to color, and ticks index 0 when none matches.
	 * Other ticks keep their current visibility.
	 */
	private void setColor(int color){
		
		int indexOfSelectedColor = 0;
		for(int i=0; i<availableColors.size(); i++){
			if(color == availableColors.get(i)){
				indexOfSelectedColor = i;
				break;
			}
		}
		// we depend on the fact that for each color there is a corresponding tick shape
		tickImages.get(indexOfSelectedColor).setVisibility(View.VISIBLE);
	}
	
	private void removeAllTickImages(){
		for(int i=0; i<tickImages.size(); i++){
			tickImages.get(i).setVisibility(View.INVISIBLE);			
		}
	}
	
	/**
	 * Clears all ticks and swaps the five color buttons to gray versions, used for the eraser and
	 * delete-all, where color does not apply. Before Jelly Bean only setBackgroundDrawable exists;
	 * setBackground arrived in API 16.
	 */
	private void changeButtonsBackgroundToGrayScale() {
		
		removeAllTickImages();
		
		Drawable greenGrayScalePlain = getResources().getDrawable(R.drawable.rounded_gray_scale);
		Drawable lightGreenGrayScalePlain = getResources().getDrawable(R.drawable.rounded_grey_scale_2);
		Drawable purpleGrayScalePlain = getResources().getDrawable(R.drawable.rounded_grey_scale_3);
		Drawable cyanGrayScalePlain = getResources().getDrawable(R.drawable.rounded_grey_scale_4);
		Drawable orangeGrayScalePlain = getResources().getDrawable(R.drawable.rounded_grey_scale_5);
		// handle backward compatibility
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
			color1.setBackgroundDrawable(greenGrayScalePlain);
			color2.setBackgroundDrawable(lightGreenGrayScalePlain);
			color3.setBackgroundDrawable(purpleGrayScalePlain);	
			color4.setBackgroundDrawable(cyanGrayScalePlain);
			color5.setBackgroundDrawable(orangeGrayScalePlain);
		}
		else{
			color1.setBackground(greenGrayScalePlain);
			color2.setBackground(lightGreenGrayScalePlain);
			color3.setBackground(purpleGrayScalePlain);	
			color4.setBackground(cyanGrayScalePlain);
			color5.setBackground(orangeGrayScalePlain);
		}	
	}

	/**
	 * Re-ticks colorChosen, which is unboxed and so must hold a value here. It then reselects the
	 * saved thickness and restores the five colored backgrounds.
	 */
	public void changeButtonsBackgroundToDefault() {
		
		setColor(colorChosen);
		
		// handle the thickness when a new pen is picked
		selectedThickness = PenColors.getSavedThickness(getActivity());
		// A saved thickness matches an entry when the relative difference |a-b| / max(|a|,|b|) is
		// below 1e-6. For 3.0 against a value 1e-7 away, that ratio is about 3.3e-8, so it counts
		// as a match. The index plus one is the 1-based position that handleThicknessSelection
		// expects.
		for(int i=0; i<availableThicknesses.size(); i++){
			if(selectedThickness == availableThicknesses.get(i)
					|| Math.abs(selectedThickness-availableThicknesses.get(i))/Math.max(Math.abs(selectedThickness), Math.abs(availableThicknesses.get(i))) < 1e-6  ){
				handleThicknessSelection(i+1);
			}
		}
		
		// first detect the color and then change background to default
				
		Drawable greenPlain = getResources().getDrawable(R.drawable.rounded_shape_dark_green);
		Drawable lightGreenPlain = getResources().getDrawable(R.drawable.rounded_light_green);
		Drawable purplePlain = getResources().getDrawable(R.drawable.rounded_purple);	
		Drawable cyanPlain = getResources().getDrawable(R.drawable.rounded_cyan);
		Drawable orangePlain = getResources().getDrawable(R.drawable.rounded_orange);
		// handle backward compatibility
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
			color1.setBackgroundDrawable(greenPlain);
			color2.setBackgroundDrawable(lightGreenPlain);
			color3.setBackgroundDrawable(purplePlain);	
			color4.setBackgroundDrawable(cyanPlain);
			color5.setBackgroundDrawable(orangePlain);
		}
		else{
			color1.setBackground(greenPlain);
			color2.setBackground(lightGreenPlain);
			color3.setBackground(purplePlain);	
			color4.setBackground(cyanPlain);
			color5.setBackground(orangePlain);
		}	
	}
	
	/**
	 * Writes all four tool flags, then applies one look. No tool restores the colors and shows
	 * only plain icons. Eraser or delete-all grays the palette and shows that tool as selected.
	 * Pen or pencil restores the colors and shows that tool as selected. The checks run in that
	 * order, so if several flags were true, the first match decides.
	 */
	protected void setPenTypeChosen(boolean pen, boolean pencil, boolean eraser, boolean deleteAll){
		eraserChosen = eraser;
		penChosen = pen;
		pencilChosen = pencil;
		deleteAllChosen = deleteAll;
		Log.d("paint", "boolean; "+ deleteAll);
		if(!eraser && !pen && !pencil && !deleteAll){
			changeButtonsBackgroundToDefault();
			setPenTypeVisibility(View.VISIBLE,View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE,View.VISIBLE, View.INVISIBLE);
		}
		else if(eraser){
			changeButtonsBackgroundToGrayScale();
			setPenTypeVisibility(View.VISIBLE,View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.VISIBLE,View.INVISIBLE);
		}
		else if(pen){
			changeButtonsBackgroundToDefault();
			setPenTypeVisibility(View.VISIBLE,View.VISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE,View.VISIBLE, View.INVISIBLE);
		}
		else if(pencil){
			changeButtonsBackgroundToDefault();
			setPenTypeVisibility(View.VISIBLE,View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE,View.VISIBLE, View.INVISIBLE);
		}
		else if(deleteAll){
			changeButtonsBackgroundToGrayScale();
			setPenTypeVisibility(View.VISIBLE,View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE,View.VISIBLE, View.VISIBLE);
		}
	}
	
	/**
	 * Changes the stroke of the shape layer inside the bookmark_page_border drawable fetched from
	 * resources.
	 */
	protected void setPageBorderStroke(int strokeWidth, int strokeColor) {
		LayerDrawable wrapper = ((LayerDrawable) getResources().getDrawable(R.drawable.bookmark_page_border));
		GradientDrawable shape = (GradientDrawable) wrapper.findDrawableByLayerId(R.id.page_border_shape);
		shape.setStroke(strokeWidth, strokeColor);
	}
	
	private void handleCancelChosingPen() {
		
	}
	
	private void handleSelectEraser() {
		setPenTypeChosen(false, false, true, false);
	}
	
	private void handleUnSelectEraser() {
		setPenTypeChosen(false,  false, false, false);
	}
	
	private void handleSelectMarker() {
		setPenTypeChosen(true, false, false, false);
	}
	
	private void handleUnselectMarker() {
		setPenTypeChosen(false, false, false, false);		
	}
	
	private void handleSelectPencil() {
		setPenTypeChosen(false, true, false, false);		
		
	}
	
	private void handleUnSelectPencil() {
		setPenTypeChosen(false, false, false, false);
	}

    /**
     * Confirms the pen picker. Pen or pencil needs a color; the eraser does not. Tablets in
     * landscape open DrawingActivityLandscape and hide the fixed bar, and every other device opens
     * DrawingActivity; the intent carries color, thickness and tool type. Before launch, the
     * picker resets, the bar hides and the selection clears locally and on the receiver.
     * Delete-all just calls deleteAllDrawings, and no choice shows a toast.
     */
    public void handleDoneChosingPen(){
    	
   	if(colorChosen!=null && (pencilChosen || penChosen)){
			Log.d(TAG, "chosen color: "+ colorChosen+pencilChosen+penChosen);
			Intent startDrawingIntent;
			if(isTablet && isLandscape){
				Log.d(TAG, "DrawingActivityLandscape");
				hideFixedMediaBar();
				startDrawingIntent = new Intent(getActivity(), DrawingActivityLandscape.class);
			}
			else{				
				startDrawingIntent = new Intent(getActivity(), DrawingActivity.class);
			}
			// The extras are filled before removePenTypePickerDialog, which nulls colorChosen.
			startDrawingIntent.putExtra(COLOR_SELECTED, colorChosen);
			startDrawingIntent.putExtra(THICKNESS_SELECTED, selectedThickness);
			if(pencilChosen){
				startDrawingIntent.putExtra(PEN_TYPE, PENCIL_TYPE);
			}
			else if(penChosen){	
				startDrawingIntent.putExtra(PEN_TYPE, MARKER_TYPE);			
			}
		    removePenTypePickerDialog();
		    hideAnimatedMediaBar();
		    clearSelection();
		    onActivityInteraction.sendMessageToReceiver(GoogleCastHelper.createMsgClearSelection());
			startDrawingActivity(startDrawingIntent);
   	}
   	else if(eraserChosen){
			Log.d(TAG, "eraser chosen: "+eraserChosen);
			Intent startDrawingIntent;
			if(isTablet && isLandscape){
				Log.d(TAG, "DrawingActivityLandscape");
				hideFixedMediaBar();
				startDrawingIntent = new Intent(getActivity(), DrawingActivityLandscape.class);
			}
			else{				
				startDrawingIntent = new Intent(getActivity(), DrawingActivity.class);
			}
			startDrawingIntent.putExtra(PEN_TYPE, ERASER_TYPE);
			startDrawingIntent.putExtra(COLOR_SELECTED, colorChosen);
			startDrawingIntent.putExtra(THICKNESS_SELECTED, selectedThickness);
		    removePenTypePickerDialog();
		    hideAnimatedMediaBar();
		    clearSelection();
		    onActivityInteraction.sendMessageToReceiver(GoogleCastHelper.createMsgClearSelection());
			startDrawingActivity(startDrawingIntent);
   	}
		else if (deleteAllChosen){
			removePenTypePickerDialog();
			deleteAllDrawings();
		}
		else{
			Toast.makeText(getActivity(), R.string.no_pen_type_selected, Toast.LENGTH_SHORT).show();
		}
    }
    
    private void handleNoteVerses(){
    	if(isAnySelected()){
    		editNoteForSelection();
    	}
    	else{
    		Toast.makeText(getActivity(), R.string.nothing_selected, Toast.LENGTH_SHORT).show();
    	}
    }
    
    private void handleNoteOrDrawingBtn(){
    	showNoteOrDrawingDialog();
    }
    
    /**
     * Toggles interpretation audio and swaps the icon on interpretationPlayerBttn, which OnClick
     * sets before the first start; playback goes through playReader like the reader button.
     * Stopping pauses when pause is true and stops otherwise.
     */
    public void handlePlayInterpretationReader(boolean pause){    	
    	if(!interpretationPlaying){
    		interpretationPlaying = true;
		    interpretationPlayerBttn.setImageResource(R.drawable.stop_reader_button_selector);
    		playReader();
    	}
    	else{
    		interpretationPlaying = false;
			interpretationPlayerBttn.setImageResource(R.drawable.play_reader_button_selector);
			if(pause){
				pauseReader();
			}
			else{
				stopReader();						
			}    		
    	}
    }

    /**
     * Hides the keyboard, copies the edited text into note and saves it. Blank text saves nothing.
     * Id -1 inserts a new row, stores the returned id and adds the note icon, and any other id
     * updates the text. The editor closes in every case.
     */
    public void handleDoneEditingNote(){
    	hideSoftKeyboard(noteText);
    	note.setText(noteText.getText().toString());
    	DataBaseAccess db = ((MohafezApplication)activity.get().getApplication()).getDataBaseAccess();
    	if(!note.getText().equals("")){
    		if(note.getId() == -1){
    			long id = db.insertNewNote(note);
    			note.setId(id);
    			addNoteIconToUI();
    		} else{
    			db.modifyNoteText(note);    			
    		}
    	}
    	editNote.setVisibility(View.GONE);
    	isEditNoteVisible = false;
    }
    
    /**
     * Acts on the chooser's current pick; with neither note nor drawing picked, nothing happens.
     */
    public void handleDoneChosingBtn(){
    	if(notePicked){
    		if(isAnySelected()){
	    		removePickNoteOrDrawingDialog();
	    		handleNoteVerses();	
    		}
    		else{
    			Toast.makeText(getActivity(), getString(R.string.nothing_selected), Toast.LENGTH_SHORT).show();
    		}
    	}
    	else if(drawingPicked){
    		removePickNoteOrDrawingDialog();
    		showPickPenType();
    	}
    }
    
    /**
     * Marks drawing as picked and swaps the icons so only the drawing option shows as selected.
     */
    public void handlePickDrawingBtn(){
		drawingPicked = true;
		notePicked = false;
		marker.setVisibility(View.INVISIBLE);
		markerSelected.setVisibility(View.VISIBLE);
		noteImage.setVisibility(View.VISIBLE);
		noteSelected.setVisibility(View.INVISIBLE);
    }
    
    public void handlePickNoteBtn(){
    	notePicked = true;
    	drawingPicked = false;
		marker.setVisibility(View.VISIBLE);
		markerSelected.setVisibility(View.INVISIBLE);
		noteImage.setVisibility(View.INVISIBLE);
		noteSelected.setVisibility(View.VISIBLE);
    }
    
    /**
     * Passes the caption and image URI to ShareChooserActivity and waits for its result under
     * SHARE_INTENT_REQUEST.
     */
    public void sendShareIntent(final ShareInformation shareInfo){
    	Intent intent = new Intent(activity.get(), ShareChooserActivity.class);
        intent.putExtra(Intent.EXTRA_TEXT, shareInfo.getCaption());
        intent.putExtra(Intent.EXTRA_STREAM, shareInfo.getImageUri());
        startActivityForResult(intent, SHARE_INTENT_REQUEST);
    }
    
    /**
     * When the share chooser returns, the 5 s hide timer restarts if the selection is still there,
     * so the bar and selection clear later.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
    	switch (requestCode){
    	case SHARE_INTENT_REQUEST:
    		if(isAnySelected()){
        		timeHandler.removeCallbacks(timerRunnable);
        		timeHandler.postDelayed(timerRunnable, ACTION_BARS_VISIBLE_TIME);
    		}
    		break;
    	}
    	
    }

    protected void handleInterpretationChoiceAction(InterpretationSource source){
    	
    }

    /**
     * Returns the top y for a view of viewHeight placed beside a verse on a surface of
     * SurafceHeight, preferring the side with more room. Surface 1000, verse 300..400, view 200:
     * below has 600, so dy = 400. Verse 600..700: above has 600, so dy = 400. Verse 100..950:
     * above wins but cannot fit, so dy = 0 and the view overlaps the verse. Verse 50..900: dy =
     * 1000 - 200 = 800.
     */
    protected int locateViewToVerse(int viewHeight, int SurafceHeight, VerseLocation verseLocation){
    	int dyRelative = 0;
    	int dy=0;
	    int spaceAbove = verseLocation.getTopY();
	    int spaceBelow = SurafceHeight - verseLocation.getBottomY();
	    // if there is more space above
	    if(spaceAbove>=spaceBelow){
		    if(spaceAbove>=viewHeight){
		    	// all view fits above
		    	dyRelative = -viewHeight;
		    }
		    else{
		    	// some view must fit above
		    	dyRelative = -spaceAbove;
		    }
		    dy = verseLocation.getTopY()+dyRelative;
	    }
	    else{
		    // if there is more space bellow
		    if(spaceBelow>=viewHeight){
		    	// all view fits bellow
		    	dyRelative = 0;
		    	dy = verseLocation.getBottomY()+dyRelative;
		    }
		    else{
		    	// view is aligned to the bottom of the surface
		    	dyRelative = -viewHeight;
		    	dy = SurafceHeight+dyRelative;
		    }
	    }	
    	return dy;
    }

    public void setShouldShowBookmarks(boolean shouldShowBookmarks){
    	this.shouldShowBookmarks = shouldShowBookmarks;
    }

	public void handleInterpretation(int interpretationMode, InterpretationSource source){}
	
	public void registerDataLoadedHandler(Handler handler){
		this.chromeCastHandler = handler;
	}

	public int getpageId(){
		return pageId;
	}

	protected void notifyLoaded(){
		
	}

	/**
	 * Before Honeycomb flags 0 are passed; later HIDE_NOT_ALWAYS is used, which leaves a keyboard
	 * the user opened explicitly.
	 */
	protected void hideSoftKeyboard(EditText editText){
		InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
		manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
		else{
		manager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Empty in this class; subclasses may override it.
	 */
	protected void clearSearchSelection(){
		
	}
}
