/*
 * Hosts the drawing canvas and a pen-picker panel where the user chooses a tool (marker, pencil,
 * eraser or delete-all), one of five colors and one of five thicknesses. onCreateView binds every
 * view, reads the starting color, pen type and thickness from the activity's intent extras, and
 * configures the canvas and picker from them. Picker clicks only stage choices in fields such as
 * colorChosen, selectedThickness and the chosen-tool flags; handleDoneChosingPen pushes them to
 * the canvas. Three AsyncTasks load saved drawings once the activity exists, save new strokes and
 * then leave drawing mode, or delete all drawings. The tasks and listeners share the static
 * canvasView.
 */
package net.lanvivex.android.mohafez.lite;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.lanvivex.android.mohafez.lite.datatypes.DrawingPath;
import net.lanvivex.android.mohafez.lite.shapes.CanvasView;
import net.lanvivex.android.mohafez.lite.shapes.PenColors;

public class DrawingActivityFragment extends Fragment {

    public final static String DELETE_ALL = "deleteAllType";
    /**
     * Tool flags for the picker, always written together by setPenTypeChosen; every shown caller
     * sets at most one of them true, and all false means no tool is highlighted.
     */
    protected boolean pencilChosen  = false;
    protected boolean penChosen     = false;
    protected boolean eraserChosen  = false;
    private boolean deleteAllChosen = false;


    /**
     * Alpha values passed to setPaintData: the marker draws at 50 of 255, so it is mostly
     * see-through, while the pencil is fully opaque.
     */
    public static final int PENCIL_OPACITY  = 255;
    public static final int MARKER_OPACITY  = 50;
    public static final float PENCIL_WIDTH  = 10f;
    public static final float MARKER_WIDTH  = 20f;


    /**
     * Returns the last thickness picked from the circles, which can differ from what the canvas
     * uses until the done button is pressed.
     */
    public Float getSelectedThickness() {
        return selectedThickness;
    }

    /**
     * Static, so it holds the canvas of whichever instance ran onCreateView last; the save task
     * locks on this object while it moves paths.
     */
    public static CanvasView            canvasView;
    private ImageButton                 drawingOptionsBtn;
    private RelativeLayout              penOptionsLayout;

    protected Button doneChosingPen;

    /**
     * Buttons 1 to 5 map to availableColors indices 0 to 4 through handleSelectedColor, so the
     * list order must follow the layout order.
     */
    protected Button color1,  color2, color3, color4, color5;
    protected ImageView tickColor1, tickColor2, tickColor3,
                        tickColor4, tickColor5;

    protected Button cancelChosingPen;

    private ImageView deleteAllBtn;

    /**
     * Boxed and null until setChosenTypeAndColor runs; changeButtonsBackgroundToDefault unboxes
     * it, and handleDoneChosingPen checks it for null.
     */
    protected Integer colorChosen;

    protected ArrayList<Integer> availableColors;
    /**
     * Same order as borderedCircles, so position i of one list describes position i of the other.
     */
    protected ArrayList<Float> availableThicknesses;
    protected ArrayList<ImageView> tickImages;

    private LinearLayout deleteAllMenu;
    private LinearLayout saveChangesMenu;
    private LinearLayout cancelDrawingMode;
    private LinearLayout undoBtn;


    protected ImageView eraserBtn;
    protected ImageView pencilBtn;
    protected ImageView penBtn;

    /**
     * Highlighted versions of the tool icons, shown over the chosen tool; a click on one unselects
     * that tool.
     */
    protected ImageView selectedEraser;
    protected ImageView selectedPencil;
    protected ImageView selectedPen;
    private ImageView selectedDeleteAll;

    private int selectedColor;
    private String selectedPenType;
    /**
     * Starts from the intent extra and is replaced whenever a thickness circle is clicked.
     */
    private Float selectedThickness;

    public DrawingActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_drawing, container, false);

        canvasView = (CanvasView) view.findViewById(R.id.drawing_canvas);
        drawingOptionsBtn = (ImageButton) view.findViewById(R.id.show_drawing_options);


        doneChosingPen = (Button) view.findViewById(R.id.done_chosing_pen_btn);
        cancelChosingPen = (Button) view.findViewById(R.id.cancel_chosing_pen_btn);
        cancelDrawingMode = (LinearLayout) view.findViewById(R.id.cancel_drawing_mode_menu);

        eraserBtn = (ImageView) view.findViewById(R.id.select_eraser);
        penBtn = (ImageView) view.findViewById(R.id.select_marker);
        pencilBtn = (ImageView) view.findViewById(R.id.select_pencil);
        deleteAllBtn = (ImageView) view.findViewById(R.id.select_delete_all);

        selectedEraser = (ImageView) view.findViewById(R.id.select_eraser_shadow);
        selectedPen = (ImageView) view.findViewById(R.id.select_marker_shadow);
        selectedPencil = (ImageView) view.findViewById(R.id.select_pencil_shadow);
        selectedDeleteAll = (ImageView) view.findViewById(R.id.select_delete_all_shadow);

        penOptionsLayout = (RelativeLayout) view.findViewById(R.id.pick_pen_type_rel_layout);

        color1 = (Button) view.findViewById(R.id.color1);
        color2 = (Button) view.findViewById(R.id.color2);
        color3 = (Button) view.findViewById(R.id.color3);
        color4 = (Button) view.findViewById(R.id.color4);
        color5 = (Button) view.findViewById(R.id.color5);

        tickColor1 = (ImageView) view.findViewById(R.id.tick1);
        tickColor2 = (ImageView) view.findViewById(R.id.tick2);
        tickColor3 = (ImageView) view.findViewById(R.id.tick3);
        tickColor4 = (ImageView) view.findViewById(R.id.tick4);
        tickColor5 = (ImageView) view.findViewById(R.id.tick5);

        circle15 = (ImageView) view.findViewById(R.id.circle_15_btn);
        circle20 = (ImageView) view.findViewById(R.id.circle_20_btn);
        circle25 = (ImageView) view.findViewById(R.id.circle_30_btn);
        circle30 = (ImageView) view.findViewById(R.id.circle_40_btn);
        circle35 = (ImageView) view.findViewById(R.id.circle_50_btn);

        borderedCircle15 = (ImageView) view.findViewById(R.id.select_circle_15_btn);
        borderedCircle20 = (ImageView) view.findViewById(R.id.select_circle_20_btn);
        borderedCircle25 = (ImageView) view.findViewById(R.id.select_circle_30_btn);
        borderedCircle30 = (ImageView) view.findViewById(R.id.select_circle_40_btn);
        borderedCircle35 = (ImageView) view.findViewById(R.id.select_circle_50_btn);

        deleteAllMenu = (LinearLayout) view.findViewById(R.id.delete_all_menu);
        saveChangesMenu = (LinearLayout) view.findViewById(R.id.save_changes_menu);
        undoBtn = (LinearLayout) view.findViewById(R.id.undo_drawing_mode_menu);


        // The starting intent must carry all three extras, and penType must be non-null because it
        // is compared with equals below; a missing float extra reads as 0.
        selectedColor = getActivity().getIntent().getExtras().getInt("colorSelected");
        selectedPenType = getActivity().getIntent().getExtras().getString("penType");
        selectedThickness = getActivity().getIntent().getExtras().getFloat("thicknessSelected");

        // Also loads the color and thickness lists and registers the picker listeners, so it must
        // follow all the findViewById calls and precede setChosenTypeAndColor and the thickness
        // loop, which read those lists.
        addTickImagesToArray();
        addBorderedCirclesToArray();

        Log.d("paint", "color: " + selectedColor + selectedPenType);

        // Each known type sets the canvas type, color and thickness, then its paint or eraser
        // mode, and swaps the options button icon; any other type string leaves the canvas
        // unconfigured.
        if(selectedPenType.equals("markerType")) {
            setPenTypeAndColor("markerType", selectedColor);
            canvasView.setPaintData(selectedColor, MARKER_OPACITY, selectedThickness);
            drawingOptionsBtn.setBackgroundResource(0);
            drawingOptionsBtn.setBackgroundResource(R.drawable.markernew2);

        } else if (selectedPenType.equals("pencilType")) {
            setPenTypeAndColor("pencilType", selectedColor);
            canvasView.setPaintData(selectedColor, PENCIL_OPACITY, selectedThickness);
            drawingOptionsBtn.setBackgroundResource(0);
            drawingOptionsBtn.setBackgroundResource(R.drawable.pencilnew2);

        } else if (selectedPenType.equals("eraserType")) {
            // The eraser gets color 0, and its color buttons are grayed because colors do not
            // apply to it.
            setPenTypeAndColor("eraserType", 0);
            canvasView.startEraser(selectedThickness);
            changeButtonsBackgroundToGrayScale();
            drawingOptionsBtn.setBackgroundResource(0);
            drawingOptionsBtn.setBackgroundResource(R.drawable.erasernew2);
        }
        setDrawingOptionsBtnClickListener();
        // Marks the starting color and tool in the picker, which is otherwise still hidden.
        setChosenTypeAndColor(selectedPenType, selectedColor);
        setMenuBtnsClickListener();

        // mark the thickness circle matching the selected thickness (relative float comparison)
        for(int i = 0; i < availableThicknesses.size(); i++) {
            // The Float operands make == compare object identity, so matches normally come through
            // the ratio. For example, 15.0 against 15.000001 gives 0.000001 / 15.000001, about
            // 6.7e-8, which is below the limit. If no entry matches, no circle is bordered.
            if ((selectedThickness == availableThicknesses.get(i)) ||
                    (Math.abs(selectedThickness - availableThicknesses.get(i)) / Math.max(Math.abs(
                            selectedThickness),Math.abs(availableThicknesses.get(i))) < 0.000001)){
                // The circle handler counts from 1, so list index 0 is circle 1.
                handleThicknessSelection(i + 1);
            }
        }
        return view;
    }

    /**
     * Wires the four menu entries: save, delete all, leave drawing mode and undo.
     */
    public void setMenuBtnsClickListener(){
        saveChangesMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new saveDrawingsToDbTaskWhileDrawing().execute("");
            }
        });

        deleteAllMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes everything straight from the menu, without passing through the picker's
                // delete-all tool.
                new deleteDrawingsFromDbTask().execute("");
            }
        });

        cancelDrawingMode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DrawingActivity) getActivity()).cancelDrawingMode();
            }
        });

        undoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the latest stroke, then requests a redraw so the removal shows.
                canvasView.undoDrawing();
                canvasView.invalidate();
                Log.d("drawing", "after drawing invalidate");
            }
        });
    }

    /**
     * The String parameter is not read; callers pass an empty string.
     */
    private class saveDrawingsToDbTaskWhileDrawing extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {

            // Saves only when there are unsaved paths and the fragment is attached. Paths are
            // moved to the old list only after saveDrawingToDB returns.
            // The canvas is held meanwhile, so a stroke finished on the UI thread is not moved
            // unsaved.
            synchronized (canvasView) {
                if(canvasView.getDrawingPaths() != null && canvasView.getDrawingPaths().size() > 0
                        && getActivity() != null) {
                    ((DrawingActivity) getActivity()).saveDrawingToDB();
                    // Runs only after saveDrawingToDB returns, so if the save throws, the paths
                    // stay in the new list.
                    canvasView.moveNewPathsToOldPaths();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs whether or not anything was saved, so an empty canvas still shows the saved
            // message and leaves drawing mode. getResources needs the fragment to still be
            // attached, so a screen already left shows nothing.
            if (getActivity() == null)
                return;
            Toast.makeText(getActivity(), getResources().getString(R.string.saved),
                    Toast.LENGTH_SHORT).show();
            ((DrawingActivity) getActivity()).cancelDrawingMode();

        }
    }

    /**
     * Loads the saved drawings off the UI thread and hands them to the canvas as its old drawings.
     */
    private class getDrawingsFromDb extends AsyncTask<String, Void, List<DrawingPath>> {

        @Override
        protected List<DrawingPath> doInBackground(String... params) {

            // Calls getActivity on the background thread, so it relies on the fragment still being
            // attached when the task runs.
            return ((DrawingActivity) getActivity()).getDrawings(((DrawingActivity) getActivity()).db);
        }

        @Override
        protected void onPostExecute(List<DrawingPath> result) {
            // A null result leaves the canvas's old drawings untouched.
            if(result != null) {
                // The cast requires getDrawings to return an ArrayList instance.
                canvasView.setOldDrawings((ArrayList<DrawingPath>) result);
                canvasView.postInvalidate();
            }
        }
    }

    /**
     * Deletes the database rows of the saved paths in the background, then clears both path lists
     * on the UI thread.
     */
    private class deleteDrawingsFromDbTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            deleteSavedDrawings();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            canvasView.deleteOldDrawings();
            canvasView.deleteUnSavedPaths();
            canvasView.postInvalidate();
            removePenTypePickerDialog();
            // Resets the picker to the marker, so the delete-all flag is not left set after the
            // deletion; the canvas paint itself is not changed.
            setPenTypeChosen(true, false, false, false);
        }
    }

    /**
     * Used for the eraser and delete-all tools: it hides every tick and grays all five color
     * buttons, and handleSelectedColor ignores color clicks in those modes.
     */
    private void changeButtonsBackgroundToGrayScale(){
        removeAllTickImages();
        Drawable grayRectangle1 = getResources().getDrawable(R.drawable.rounded_gray_scale);
        Drawable grayRectangle2 = getResources().getDrawable(R.drawable.rounded_grey_scale_2);
        Drawable grayRectangle3 = getResources().getDrawable(R.drawable.rounded_grey_scale_3);
        Drawable grayRectangle4 = getResources().getDrawable(R.drawable.rounded_grey_scale_4);
        Drawable grayRectangle5 = getResources().getDrawable(R.drawable.rounded_grey_scale_5);


        // setBackground exists only from API 16 on, so older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            color1.setBackgroundDrawable(grayRectangle1);
            color2.setBackgroundDrawable(grayRectangle2);
            color3.setBackgroundDrawable(grayRectangle3);
            color4.setBackgroundDrawable(grayRectangle4);
            color5.setBackgroundDrawable(grayRectangle5);

        } else {
            color1.setBackground(grayRectangle1);
            color2.setBackground(grayRectangle2);
            color3.setBackground(grayRectangle3);
            color4.setBackground(grayRectangle4);
            color5.setBackground(grayRectangle5);
        }
    }

    /**
     * Shows the tick of colorChosen before the colors come back, so colorChosen must be non-null
     * here or unboxing it throws.
     */
    private void changeButtonsBackgroundToDefault() {
        setColor(colorChosen);
        Drawable rectangle1 = getResources().getDrawable(R.drawable.rounded_shape_dark_green);
        Drawable rectangle2 = getResources().getDrawable(R.drawable.rounded_light_green);
        Drawable rectangle3 = getResources().getDrawable(R.drawable.rounded_purple);
        Drawable rectangle4 = getResources().getDrawable(R.drawable.rounded_cyan);
        Drawable rectangle5 = getResources().getDrawable(R.drawable.rounded_orange);


        if (Build.VERSION.SDK_INT < 16) {
            color1.setBackgroundDrawable(rectangle1);
            color2.setBackgroundDrawable(rectangle2);
            color3.setBackgroundDrawable(rectangle3);
            color4.setBackgroundDrawable(rectangle4);
            color5.setBackgroundDrawable(rectangle5);

        } else {
            color1.setBackground(rectangle1);
            color2.setBackground(rectangle2);
            color3.setBackground(rectangle3);
            color4.setBackground(rectangle4);
            color5.setBackground(rectangle5);
        }
    }

    /**
     * Linear search by value, since the int parameter unboxes each list entry. A color not in the
     * list keeps index 0, so the first tick is shown; other ticks keep their visibility.
     */
    private void setColor(int colorChosen) {
        int currentColor = 0;
        for(int i = 0; i < availableColors.size(); i++){
            if(colorChosen == availableColors.get(i)){
                currentColor = i;
                break;
            }
        }
        tickImages.get(currentColor).setVisibility(View.VISIBLE);
    }

    /**
     * colorChosen is assigned before setPenTypeChosen because the marker and pencil branches
     * restore colors through setColor(colorChosen).
     */
    private void setChosenTypeAndColor(String selectedPenType, int selectedColor) {
        setColor(selectedColor);
        colorChosen = selectedColor;
        if(selectedPenType.equals("markerType")){
            setPenTypeChosen(true, false, false, false);

        } else if (selectedPenType.equals("pencilType")) {
            setPenTypeChosen(false, true, false, false);

        } else if (selectedPenType.equals("eraserType")) {
            setPenTypeChosen(false, false, true, false);

        }

    }

    /**
     * Sends the type, the color and the current selectedThickness to the canvas; callers then
     * apply opacity through setPaintData, or call startEraser.
     */
    private void setPenTypeAndColor(String penType, int penColor) {
        Log.d("thickness", "set: " + selectedThickness);

        canvasView.setPenType(penType);
        canvasView.setPenColor(penColor);
        canvasView.setPenThickness(selectedThickness);
    }

    //circles
    private ImageView circle15;
    private ImageView circle20;
    private ImageView circle25;
    private ImageView circle30;
    private ImageView circle35;


    //bordered circles
    private ImageView borderedCircle15;
    private ImageView borderedCircle20;
    private ImageView borderedCircle25;
    private ImageView borderedCircle30;
    private ImageView borderedCircle35;
    /**
     * List order, not field names, decides which thickness each bordered circle stands for:
     * position i pairs with availableThicknesses index i.
     */
    private ArrayList<ImageView> borderedCircles;


    private void addBorderedCirclesToArray() {
        borderedCircles = new ArrayList<ImageView>();
        borderedCircles.add(borderedCircle15);
        borderedCircles.add(borderedCircle20);
        borderedCircles.add(borderedCircle25);
        borderedCircles.add(borderedCircle30);
        borderedCircles.add(borderedCircle35);
    }

    /**
     * Besides filling tickImages, it loads the available colors and thicknesses and registers one
     * shared OnClick on every picker view.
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
        // A single listener serves all picker views and tells them apart by view id.
        OnClick onCLick = new OnClick();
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

        color1.setOnClickListener(onCLick);
        color2.setOnClickListener(onCLick);
        color3.setOnClickListener(onCLick);
        color4.setOnClickListener(onCLick);
        color5.setOnClickListener(onCLick);
    }

    /**
     * The null check lets the delete task call this even if the panel view was never found.
     */
    protected void removePenTypePickerDialog() {
        if(penOptionsLayout != null){
            penOptionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only opens the panel; cancel, done and a finished deletion close it.
     */
    public void setDrawingOptionsBtnClickListener() {
        drawingOptionsBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                penOptionsLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Maps each view id to its handler: shadow ids unselect a tool, plain ids select it, and
     * colors and circles pass 1-based positions. Unknown ids are ignored.
     */
    class OnClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.select_pencil_shadow:
                    handleUnSelectPencil();
                    break;
                case R.id.select_pencil:
                    handleSelectPencil();
                    break;
                case R.id.select_marker_shadow:
                    handleUnselectMarker();
                    break;
                case R.id.select_marker:
                    handleSelectMarker();
                    break;
                case R.id.select_eraser_shadow:
                    handleUnSelectEraser();
                    break;
                case R.id.select_eraser:
                    handleSelectEraser();
                    break;
                case R.id.select_delete_all_shadow:
                    handleUnSelectDeleteAll();
                    break;
                case R.id.select_delete_all:
                    handleSelectDeleteAll();
                    break;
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
                case R.id.cancel_chosing_pen_btn:
                    // Only hides the panel; the staged color, thickness and tool stay in the
                    // fields and are used by the next done.
                    removePenTypePickerDialog();
                    break;
                case R.id.done_chosing_pen_btn:
                    handleDoneChosingPen();
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * i is 1-based. For i = 3, tick index 2 becomes visible and colorChosen becomes
     * availableColors.get(2), while the others are hidden. Clicks are ignored while the eraser or
     * delete-all is chosen.
     */
    private void handleSelectedColor(int i) {
        if(!eraserChosen && !deleteAllChosen) {
            for (int j = 0; j < (tickImages.size()); j++) {
                if (j == (i - 1)) {
                    tickImages.get(j).setVisibility(View.VISIBLE);
                    colorChosen = availableColors.get(j);
                } else {
                    tickImages.get(j).setVisibility((View.INVISIBLE));
                }
            }
        }
    }

    /**
     * For circleNumber 2, index 1 is bordered and its thickness staged; the canvas receives it
     * only when done is pressed.
     */
    private void handleThicknessSelection(int circleNumber){
        for(int i = 0; i < borderedCircles.size(); i++){
            if(i == (circleNumber-1)){
                borderedCircles.get(i).setVisibility(View.VISIBLE);
                selectedThickness = availableThicknesses.get(i);
            } else {
                borderedCircles.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    private void removeAllTickImages(){
        for(int i = 0; i < tickImages.size(); i++){
            tickImages.get(i).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Order is: plain marker, pencil and eraser, then their highlighted versions, then plain and
     * highlighted delete-all.
     */
    private void setPenTypeVisibility(int marker, int pencil, int eraser,
                                      int selectedMarker, int selectedPencil, int selectedEraser, int deleteAll, int selectedDeleteAll){
        penBtn.setVisibility(marker);
        pencilBtn.setVisibility(pencil);
        eraserBtn.setVisibility(eraser);
        deleteAllBtn.setVisibility(deleteAll);
        this.selectedEraser.setVisibility(selectedEraser);
        this.selectedPen.setVisibility(selectedMarker);
        this.selectedPencil.setVisibility(selectedPencil);
        this.selectedDeleteAll.setVisibility(selectedDeleteAll);
    }
    private void setThicknessVisibility(int circle15, int circle20, int circle25, int circle30, int circle35
        , int borderedCircle15, int borderedCircle20, int borderedCircle25, int borderedCircle30, int borderedCircle35) {
        this.circle15.setVisibility(circle15);
        this.circle20.setVisibility(circle20);
        this.circle25.setVisibility(circle25);
        this.circle30.setVisibility(circle30);
        this.circle35.setVisibility(circle35);

        this.borderedCircle15.setVisibility(borderedCircle15);
        this.borderedCircle20.setVisibility(borderedCircle20);
        this.borderedCircle25.setVisibility(borderedCircle25);
        this.borderedCircle30.setVisibility(borderedCircle30);
        this.borderedCircle35.setVisibility(borderedCircle35);
    }

    /**
     * Stores the flags, then sets colors and icons. The plain tool icons and the delete-all icon
     * stay visible in every branch, and only the chosen tool's highlight shows. If several flags
     * were true, the else-if order would favor the eraser, then the marker, then the pencil.
     */
    private void setPenTypeChosen(boolean markerChosen, boolean pencilChosen, boolean eraserChosen, boolean deleteAllChosen){
        this.eraserChosen = eraserChosen;
        this.penChosen = markerChosen;
        this.pencilChosen = pencilChosen;
        this.deleteAllChosen = deleteAllChosen;

        // No tool chosen: colors return and every highlight is hidden.
        if(!eraserChosen && !markerChosen && !pencilChosen && !deleteAllChosen){
            changeButtonsBackgroundToDefault();
            setPenTypeVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE,
                    View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE);

        } else if(eraserChosen) {
            changeButtonsBackgroundToGrayScale();
            setPenTypeVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE,
                    View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE);

        } else if(markerChosen) {
            changeButtonsBackgroundToDefault();
            setPenTypeVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE,
                    View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE);

        } else if(pencilChosen) {
            changeButtonsBackgroundToDefault();
            setPenTypeVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE,
                    View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
        } else if(deleteAllChosen) {
            changeButtonsBackgroundToGrayScale();
            setPenTypeVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE,
                    View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.VISIBLE);

        }
    }

    private void handleSelectEraser() {
        setPenTypeChosen(false, false, true, false);
    }

    /**
     * Each unselect handler clears all four flags, not just its own tool.
     */
    private void handleUnSelectEraser() {
        setPenTypeChosen(false, false, false, false);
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



    private void handleSelectDeleteAll() {
        setPenTypeChosen(false, false, false, true);
    }

    private void handleUnSelectDeleteAll() {
        setPenTypeChosen(false, false, false, false);
    }

    /**
     * Marker and pencil need a staged color. If both flags were set, the marker would win. The
     * eraser applies without a color. Delete-all starts the delete task, which closes the panel
     * when it finishes. Otherwise a toast appears and the panel stays open.
     */
    private void handleDoneChosingPen() {
        if (colorChosen != null && (pencilChosen || penChosen)) {
            Log.d("handleDoneChosingPen", "thickness: " + selectedThickness);
            if (penChosen) {
                setPenTypeAndColor("markerType", colorChosen);
                canvasView.setPaintData(colorChosen, MARKER_OPACITY, selectedThickness);
                drawingOptionsBtn.setBackgroundResource(0);
                drawingOptionsBtn.setBackgroundResource(R.drawable.markernew2);
            } else if (pencilChosen) {
                setPenTypeAndColor("pencilType", colorChosen);
                canvasView.setPaintData(colorChosen, PENCIL_OPACITY, selectedThickness);
                drawingOptionsBtn.setBackgroundResource(0);
                drawingOptionsBtn.setBackgroundResource(R.drawable.pencilnew2);
            }
            removePenTypePickerDialog();

        } else if (eraserChosen) {
            // The eraser takes color 0 and the staged thickness as its width.
            setPenTypeAndColor("eraserType", 0);
            canvasView.startEraser(selectedThickness);
            drawingOptionsBtn.setBackgroundResource(0);
            drawingOptionsBtn.setBackgroundResource(R.drawable.erasernew2);
            removePenTypePickerDialog();

        } else if (deleteAllChosen) {
            new deleteDrawingsFromDbTask().execute("");
        } else {
            Toast.makeText(getActivity(), R.string.no_pen_type_selected, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Deletes only the canvas's old, already saved paths; unsaved strokes are cleared by the
     * delete task's UI step. It runs on the delete task's background thread.
     */
    public void deleteSavedDrawings() {
        ArrayList<DrawingPath> oldDrawings = canvasView.getOldDrawingPaths();
        if(oldDrawings != null) {
            ((DrawingActivity) getActivity()).deleteDrawings( oldDrawings);
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads drawings only when an activity is present; the "test" argument is not read by the
        // task.
        if(getActivity() != null){
            new getDrawingsFromDb().execute("test");
        }
    }
}
