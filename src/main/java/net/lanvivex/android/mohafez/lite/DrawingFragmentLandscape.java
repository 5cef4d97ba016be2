/*
 * Drives a two-page landscape drawing screen with a left and a right canvas that share one pen
 * picker for pen type, color and thickness. onCreateView binds the views and reads the starting
 * pen type, color and thickness from the activity's intent extras. It applies them to both
 * canvases and marks them in the picker; onActivityCreated then loads each page's stored strokes
 * on background tasks. Picker clicks only change fields and highlights until Done applies them to
 * the canvases. Save, delete-all, cancel and undo act on both canvases, with database work done
 * through DrawingActivityLandscape on AsyncTasks.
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

public class DrawingFragmentLandscape extends Fragment {
    /**
     * Static, so each new onCreateView replaces them with the canvases of its own layout; the rest
     * of the class reaches both canvases only through these.
     */
    public static CanvasView leftCanvasView;
    public static CanvasView rightCanvasView;

    private ImageButton drawingOptionsBtn;
    protected Button doneChosingPen;
    protected Button cancelChosingPen;
    protected ImageView eraserBtn;
    protected ImageView penBtn;
    protected ImageView pencilBtn;
    protected ImageView tickColor1;
    protected ImageView tickColor2;
    protected ImageView tickColor3;
    protected ImageView tickColor4;
    protected ImageView tickColor5;
    private ImageView circle15;
    private ImageView circle20;
    private ImageView circle25;
    private ImageView circle30;
    private ImageView circle35;
    /**
     * One of "markerType", "pencilType" or "eraserType" as read from the intent; any other value
     * makes onCreateView apply no pen to the canvases.
     */
    private String selectedPenType;
    private RelativeLayout penOptionsLayout;
    public static final float PENCIL_WIDTH = 10f;
    public static final float MARKER_WIDTH = 20f;
    /**
     * tickImages, availableColors and availableThicknesses are parallel to the five color buttons
     * and five circles: index i of each refers to the same choice, which is what lets
     * handleSelectedColor and handleThicknessSelection turn a 1-based button number into a value.
     */
    protected ArrayList<ImageView> tickImages;
    protected ArrayList<Integer> availableColors;
    protected ArrayList<Float> availableThicknesses;
    public static final int PENCIL_OPACITY = 255;
    public static final int MARKER_OPACITY = 50;
    /**
     * setPenTypeChosen writes these four flags together, so the callers here leave at most one
     * true; all false means nothing is picked and Done only shows a toast.
     */
    protected boolean pencilChosen = false;
    protected boolean penChosen = false;
    protected boolean eraserChosen = false;
    private boolean deleteAllChosen = false;
    /**
     * Color marked in the picker; it reaches the canvases only when Done is pressed with a marker
     * or pencil chosen.
     */
    protected Integer colorChosen;
    protected Button color1;
    protected Button color2;
    protected Button color3;
    protected Button color4;
    protected Button color5;
    private ArrayList<ImageView> borderedCircles;
    private ImageView borderedCircle15;
    private ImageView borderedCircle20;
    private ImageView borderedCircle25;
    private ImageView borderedCircle30;
    private ImageView borderedCircle35;
    /**
     * Thickness applied on Done; onCreateView starts it from the intent and
     * handleThicknessSelection replaces it with an entry of availableThicknesses.
     */
    private Float selectedThickness;
    /**
     * These shadow views show which tool is selected; clicking one unselects that tool through
     * OnClick.
     */
    protected ImageView selectedEraser;
    protected ImageView selectedPen;
    protected ImageView selectedPencil;
    private ImageView selectedDeleteAll;
    private ImageView deleteAllBtn;

    public static final String DELETE_ALL = "deleteAllType";

    private LinearLayout saveChangesMenu;
    private LinearLayout deleteAllMenu;
    private LinearLayout cancelDrawingMode;
    private LinearLayout undoBtn;
    /**
     * The color from the intent; colorChosen begins equal to it.
     */
    private int selectedColor;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drawing_lanscape, container, false);

        leftCanvasView = (CanvasView) view.findViewById(R.id.drawing_canvas_left);
        rightCanvasView = (CanvasView) view.findViewById(R.id.drawing_canvas_right);

        drawingOptionsBtn = (ImageButton) view.findViewById(R.id.show_drawing_options);
        doneChosingPen = (Button) view.findViewById(R.id.done_chosing_pen_btn);
        cancelChosingPen = (Button) view.findViewById(R.id.cancel_chosing_pen_btn);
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
        borderedCircle20= (ImageView) view.findViewById(R.id.select_circle_20_btn);
        borderedCircle25 = (ImageView) view.findViewById(R.id.select_circle_30_btn);
        borderedCircle30 = (ImageView) view.findViewById(R.id.select_circle_40_btn);
        borderedCircle35 = (ImageView) view.findViewById(R.id.select_circle_50_btn);

        deleteAllMenu = (LinearLayout) view.findViewById(R.id.delete_all_menu);
        saveChangesMenu = (LinearLayout) view.findViewById(R.id.save_changes_menu);
        cancelDrawingMode = (LinearLayout) view.findViewById(R.id.cancel_drawing_mode_menu);
        undoBtn = (LinearLayout) view.findViewById(R.id.undo_drawing_mode_menu);

        // The starting pen comes from the intent that opened the activity, under the keys
        // colorSelected, penType and thicknessSelected.
        selectedColor = getActivity().getIntent().getExtras().getInt("colorSelected");
        selectedPenType = getActivity().getIntent().getExtras().getString("penType");
        selectedThickness =  getActivity().getIntent().getExtras().getFloat("thicknessSelected");

        // Must run before the branches below: it fills tickImages, availableColors and
        // availableThicknesses and attaches the picker listener, which setColor, setPenTypeChosen
        // and the thickness loop all read.
        addTickImagesToArray();
        addBorderedCirclesToArray();


        Log.d("paint", "color: " + selectedColor + selectedPenType);


        // Marker and pencil differ only in the opacity passed to setPaintData: 50, the value of
        // MARKER_OPACITY, for the marker and 255, the value of PENCIL_OPACITY, for the pencil.
        if(selectedPenType.equals("markerType"))
        {
            setPenTypeAndColor("markerType", selectedColor);
            leftCanvasView.setPaintData(selectedColor, 50, selectedThickness);
            rightCanvasView.setPaintData(selectedColor, 50, selectedThickness);
            drawingOptionsBtn.setBackgroundResource(0);
            drawingOptionsBtn.setBackgroundResource(R.drawable.markernew2);
        }
        else if(selectedPenType.equals("pencilType"))
        {
            setPenTypeAndColor("pencilType", selectedColor);
            leftCanvasView.setPaintData(selectedColor, 255, selectedThickness);
            rightCanvasView.setPaintData(selectedColor, 255, selectedThickness);
            drawingOptionsBtn.setBackgroundResource(0);
            drawingOptionsBtn.setBackgroundResource(R.drawable.pencilnew2);
        }
        else if(selectedPenType.equals("eraserType"))
        {
            drawingOptionsBtn.setBackgroundResource(0);
            drawingOptionsBtn.setBackgroundResource(R.drawable.erasernew2);
            // The eraser gets color 0 and uses startEraser instead of setPaintData; the color
            // buttons are then grayed because no color applies.
            setPenTypeAndColor("eraserType", 0);
            leftCanvasView.startEraser(selectedThickness);
            rightCanvasView.startEraser(selectedThickness);
            changeButtonsBackgroundToGrayScale();
        }

        setDrawingOptionsBtnClickListener();

        // Marks the starting color's tick and the selected tool in the picker. It sets colorChosen
        // before calling setPenTypeChosen, so restoring the default colors there has a color to
        // tick.
        setChosenTypeAndColor(selectedPenType, selectedColor);

        setMenuBtnsClickListener();

        // Finds which thickness circle matches the intent's thickness. A match is either the same
        // Float object or values whose relative difference is under 1e-6: 20.0 against 20.0 gives
        // 0 / 20 = 0, so handleThicknessSelection gets the 1-based index i + 1 and borders that
        // circle. With no match no circle is bordered and selectedThickness keeps the intent
        // value.
        for(int i = 0; i <availableThicknesses.size() ; i++)
        {
            if((selectedThickness == availableThicknesses.get(i)) || ((Math.abs(selectedThickness.floatValue() - availableThicknesses.get(i).floatValue()) / Math.max(Math.abs(selectedThickness.floatValue()), Math.abs(availableThicknesses.get(i).floatValue()))) < 1e-6))
            {
                handleThicknessSelection(i + 1);
            }
        }
        return view;
    }

    /**
     * Order must match availableThicknesses, since handleThicknessSelection uses the same index
     * for both lists.
     */
    private void addBorderedCirclesToArray() {

        borderedCircles = new ArrayList<ImageView>();
        borderedCircles.add(borderedCircle15);
        borderedCircles.add(borderedCircle20);
        borderedCircles.add(borderedCircle25);
        borderedCircles.add(borderedCircle30);
        borderedCircles.add(borderedCircle35);
    }

    public void setMenuBtnsClickListener() {

        // Saving runs off the UI thread, and the task itself ends drawing mode when it finishes.
        saveChangesMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new saveDrawingsToDbTaskWhileDrawing().execute(new String[]{""});
            }
        });

        // Deletes the stored strokes of both pages in the background, then clears both canvases
        // and resets the picker to the marker.
        deleteAllMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new deleteDrawingsFromDbTask().execute(new String[]{""});
            }
        });

        cancelDrawingMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DrawingActivityLandscape)getActivity()).cancelDrawingMode();
            }
        });

        // Undoes one stroke on only one page: the canvas whose most recent updating-path timestamp
        // is later. If the left list is empty the right canvas is undone, and if only the right is
        // empty the left is. For example, a left last value of 1000 and a right last value of 1200
        // take the fourth branch and undo the right. When both last timestamps are equal no branch
        // matches and nothing is undone.
        undoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Long> leftCanvasTimeStamps = leftCanvasView.getUpdatingPathsTime();
                ArrayList<Long> rightCanvasTimeStamps = rightCanvasView.getUpdatingPathsTime();
                Log.d("drawing", "left timestamp size: " + leftCanvasTimeStamps.size()  + "right timestamp size: " + rightCanvasTimeStamps.size());

                if(leftCanvasTimeStamps == null || leftCanvasTimeStamps.size() == 0)
                {
                    Log.d("drawing", "1");
                    rightCanvasView.undoDrawing();
                    rightCanvasView.invalidate();

                }
                else if(rightCanvasTimeStamps == null || rightCanvasTimeStamps.size() == 0)
                {
                    Log.d("drawing", "2");

                    leftCanvasView.undoDrawing();
                    leftCanvasView.invalidate();
                }
                else if(leftCanvasTimeStamps != null && rightCanvasTimeStamps != null && leftCanvasTimeStamps.size() != 0 && rightCanvasTimeStamps.size() != 0 &&
                        leftCanvasTimeStamps.get(leftCanvasTimeStamps.size() -1) > rightCanvasTimeStamps.get(rightCanvasTimeStamps.size() - 1))
                {
                    Log.d("drawing", "3");

                    leftCanvasView.undoDrawing();
                    leftCanvasView.invalidate();
                }
                else if(leftCanvasTimeStamps != null && rightCanvasTimeStamps != null && leftCanvasTimeStamps.size() != 0 && rightCanvasTimeStamps.size() != 0 &&
                        leftCanvasTimeStamps.get(leftCanvasTimeStamps.size() -1) < rightCanvasTimeStamps.get(rightCanvasTimeStamps.size() - 1))
                {
                    Log.d("drawing", "4");

                    rightCanvasView.undoDrawing();
                    rightCanvasView.invalidate();
                }

                Log.d("drawing", "after drawing invalidate");
            }
        });
    }


    /**
     * Used while eraser or delete-all is selected: clears every tick and swaps the five color
     * buttons to gray drawables, which pairs with handleSelectedColor ignoring color clicks in
     * those modes.
     */
    private void changeButtonsBackgroundToGrayScale()
    {


        removeAllTickImages();
        Drawable rounded_gray_scale = getResources().getDrawable(R.drawable.rounded_gray_scale);
        Drawable rounded_grey_scale_2 = getResources().getDrawable(R.drawable.rounded_grey_scale_2);
        Drawable rounded_grey_scale_3 = getResources().getDrawable(R.drawable.rounded_grey_scale_3);
        Drawable rounded_grey_scale_4 = getResources().getDrawable(R.drawable.rounded_grey_scale_4);
        Drawable rounded_grey_scale_5 = getResources().getDrawable(R.drawable.rounded_grey_scale_5);

        // View.setBackground exists only from API 16 (Jelly Bean); older devices take
        // setBackgroundDrawable instead.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            color1.setBackgroundDrawable(rounded_gray_scale);
            color2.setBackgroundDrawable(rounded_grey_scale_2);
            color3.setBackgroundDrawable(rounded_grey_scale_3);
            color4.setBackgroundDrawable(rounded_grey_scale_4);
            color5.setBackgroundDrawable(rounded_grey_scale_5);
        }
        else
        {
            color1.setBackground(rounded_gray_scale);
            color2.setBackground(rounded_grey_scale_2);
            color3.setBackground(rounded_grey_scale_3);
            color4.setBackground(rounded_grey_scale_4);
            color5.setBackground(rounded_grey_scale_5);
        }
    }

    /**
     * Reverses the gray-scale change: shows the tick for colorChosen first, then puts back each
     * color button's own drawable.
     */
    private void changeButtonsBackgroundToDefault()
    {
        setColor(colorChosen);
        Drawable rounded_shape_dark_green = getResources().getDrawable(R.drawable.rounded_shape_dark_green);
        Drawable rounded_light_green = getResources().getDrawable(R.drawable.rounded_light_green);
        Drawable rounded_purple = getResources().getDrawable(R.drawable.rounded_purple);
        Drawable rounded_cyan = getResources().getDrawable(R.drawable.rounded_cyan);
        Drawable rounded_orange = getResources().getDrawable(R.drawable.rounded_orange);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            color1.setBackgroundDrawable(rounded_shape_dark_green);
            color2.setBackgroundDrawable(rounded_light_green);
            color3.setBackgroundDrawable(rounded_purple);
            color4.setBackgroundDrawable(rounded_cyan);
            color5.setBackgroundDrawable(rounded_orange);
        }
        else
        {
            color1.setBackground(rounded_shape_dark_green);
            color2.setBackground(rounded_light_green);
            color3.setBackground(rounded_purple);
            color4.setBackground(rounded_cyan);
            color5.setBackground(rounded_orange);
        }
    }

    /**
     * Shows the tick of the first availableColors entry equal to color, without hiding the other
     * ticks. The int parameter makes == compare values after unboxing. A color with no match
     * leaves the index at 0, so the first tick is shown.
     */
    private void setColor(int color) {

        int indexOfSelectedColor = 0;

        for (int i = 0; i < availableColors.size(); i++) {
            if (color == availableColors.get(i)) {
                indexOfSelectedColor = i;
                break;
            }
        }

        tickImages.get(indexOfSelectedColor).setVisibility(View.VISIBLE);
    }

    /**
     * Starts the picker from the intent's pen type and color: ticks the color, sets colorChosen to
     * it and selects the tool named by selectedPenType. An unknown type selects no tool.
     */
    private void setChosenTypeAndColor(String penType, int color)
    {
        setColor(color);
        colorChosen = selectedColor;

        if(selectedPenType.equals("markerType"))
        {
            setPenTypeChosen(true, false, false, false);
        }
        else if(selectedPenType.equals("pencilType"))
        {
            setPenTypeChosen(false, true, false, false);

        }
        else if(selectedPenType.equals("eraserType"))
        {
            setPenTypeChosen(false, false, true, false);
        }

    }

    /**
     * Pushes type, color and the current selectedThickness to both canvases, so selectedThickness
     * must already hold the wanted value when this is called.
     */
    private void setPenTypeAndColor(String penType, int color)
    {
        leftCanvasView.setPenType(penType);
        leftCanvasView.setPenColor(color);
        leftCanvasView.setPenThickness(selectedThickness);

        rightCanvasView.setPenType(penType);
        rightCanvasView.setPenColor(color);
        rightCanvasView.setPenThickness(selectedThickness);
    }

    /**
     * Besides filling tickImages, loads the color and thickness lists from PenColors and attaches
     * one shared OnClick to every picker control.
     */
    private void addTickImagesToArray()
    {
        tickImages = new ArrayList<ImageView>();
        tickImages.add(tickColor1);
        tickImages.add(tickColor2);
        tickImages.add(tickColor3);
        tickImages.add(tickColor4);
        tickImages.add(tickColor5);

        availableColors = PenColors.getAvailablePenColors(getActivity());
        availableThicknesses = PenColors.getAvailableThicknesses();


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

    /**
     * thicknessNumber is 1-based: 3 borders borderedCircles index 2, takes availableThicknesses
     * index 2 and hides every other circle. A number outside 1..size hides all circles and leaves
     * selectedThickness unchanged.
     */
    private void handleThicknessSelection(int thicknessNumber) {

        for (int i = 0; i < borderedCircles.size(); i++) {
            if(i == (thicknessNumber-1))
            {
                borderedCircles.get(i).setVisibility(View.VISIBLE);
                selectedThickness = availableThicknesses.get(i);
            }
            else
                borderedCircles.get(i).setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Only hides the picker; choices made in it stay in the fields and are not applied.
     */
    protected void removePenTypePickerDialog() {
        if (penOptionsLayout != null) {
            penOptionsLayout.setVisibility(View.GONE);
        }
    }

    public void setDrawingOptionsBtnClickListener()
    {
        drawingOptionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                penOptionsLayout.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * colornumber is 1-based like the buttons: 2 shows tick index 1, hides the rest and sets
     * colorChosen to availableColors index 1. The click is ignored while eraser or delete-all is
     * selected, matching the grayed buttons.
     */
    private void handleSelectedColor(int colornumber) {
        if(!eraserChosen && !deleteAllChosen)
        {
            for (int i = 0; i < tickImages.size(); i++) {
                if (i != (colornumber-1))
                    tickImages.get(i).setVisibility(View.INVISIBLE);
                else {
                    tickImages.get(i).setVisibility(View.VISIBLE);
                    colorChosen = availableColors.get(i);
                }

            }
        }
    }

    private void removeAllTickImages()
    {
        for (int i=0; i < tickImages.size(); i++)
        {
            tickImages.get(i).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Arguments 1 to 3 and 7 set the plain marker, pencil, eraser and delete-all buttons.
     * Arguments 4, 5, 6 and 8 set the marker, pencil, eraser and delete-all shadows that mark the
     * current selection.
     */
    private void setPenTypeVisibility(int penTypeVisibility, int penTypeVisibility2, int penTypeVisibility3, int penTypeVisibility4, int penTypeVisibility5, int penTypeVisibility6, int penTypeVisibility7, int penTypeVisibility8)
    {
        penBtn.setVisibility(penTypeVisibility);
        pencilBtn.setVisibility(penTypeVisibility2);
        eraserBtn.setVisibility(penTypeVisibility3);
        deleteAllBtn.setVisibility(penTypeVisibility7);

        selectedEraser.setVisibility(penTypeVisibility6);
        selectedPen.setVisibility(penTypeVisibility4);
        selectedPencil.setVisibility(penTypeVisibility5);
        selectedDeleteAll.setVisibility(penTypeVisibility8);
    }

    /**
     * Records the choice and redraws the picker. The else-if order checks eraser first, then
     * marker, pencil and delete-all. Eraser and delete-all gray the colors and clear the ticks;
     * marker, pencil and no choice restore the colors and the colorChosen tick. Every case keeps
     * the four plain buttons visible and shows at most the one matching shadow.
     */
    private void setPenTypeChosen(boolean pen, boolean pencil, boolean eraser, boolean deleteAll)
    {
        eraserChosen = eraser;
        penChosen = pen;
        pencilChosen = pencil;
        deleteAllChosen = deleteAll;

        if(!eraser && !pen && !pencil && !deleteAll) // unselect all
        {
            changeButtonsBackgroundToDefault();
            setPenTypeVisibility(View.VISIBLE,View.VISIBLE,View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
        }
        else if(eraser)
        {
            changeButtonsBackgroundToGrayScale();
            setPenTypeVisibility(View.VISIBLE,View.VISIBLE,View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE);

        }
        else if(pen)
        {
            changeButtonsBackgroundToDefault();
            setPenTypeVisibility(View.VISIBLE,View.VISIBLE,View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE);

        }
        else if(pencil)
        {
            changeButtonsBackgroundToDefault();
            setPenTypeVisibility(View.VISIBLE,View.VISIBLE,View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE);

        }
        else if(deleteAll)
        {
            changeButtonsBackgroundToGrayScale();
            setPenTypeVisibility(View.VISIBLE,View.VISIBLE,View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.VISIBLE);

        }
    }

    private void handleSelectEraser()
    {
        setPenTypeChosen(false, false, true, false);

    }

    /**
     * Each unselect handler clears all four flags, not only those of its own tool.
     */
    private void handleUnSelectEraser()
    {
        setPenTypeChosen(false, false, false, false);
    }

    private void handleSelectMarker()
    {
        setPenTypeChosen(true, false, false, false);

    }

    private void handleUnselectMarker()
    {
        setPenTypeChosen(false, false, false, false);
    }

    private void handleSelectPencil()
    {
        setPenTypeChosen(false, true, false, false);

    }

    private void handleUnSelectPencil()
    {
        setPenTypeChosen(false, false, false, false);
    }

    private void handleSelectDeleteAll()
    {
        setPenTypeChosen(false, false, false, true);
    }

    private void handleUnSelectDeleteAll()
    {
        setPenTypeChosen(false, false, false, false);
    }

    /**
     * Applies the picker's choices to both canvases. A marker or pencil needs colorChosen set, and
     * the marker is checked first. The eraser ignores color and passes 0. Delete-all starts the
     * delete task, whose completion closes the picker; with nothing chosen only a toast appears
     * and the picker stays open.
     */
    private void handleDoneChosingPen()
    {
        if(colorChosen != null && (pencilChosen || penChosen)) {

            if(penChosen)
            {
                setPenTypeAndColor("markerType", colorChosen);
                leftCanvasView.setPaintData(colorChosen, 50, selectedThickness);
                rightCanvasView.setPaintData(colorChosen, 50, selectedThickness);
                drawingOptionsBtn.setBackgroundResource(0);
                drawingOptionsBtn.setBackgroundResource(R.drawable.markernew2);
            }
            else if(pencilChosen)
            {

                setPenTypeAndColor("pencilType", colorChosen);
                leftCanvasView.setPaintData(colorChosen, 255, selectedThickness);
                rightCanvasView.setPaintData(colorChosen, 255, selectedThickness);
                drawingOptionsBtn.setBackgroundResource(0);
                drawingOptionsBtn.setBackgroundResource(R.drawable.pencilnew2);
            }
            // Closes the picker only after both canvases have the new paint.
            removePenTypePickerDialog();

        }
        else if(eraserChosen )
        {
            setPenTypeAndColor("eraserType", 0);
            leftCanvasView.startEraser(selectedThickness);
            rightCanvasView.startEraser(selectedThickness);
            drawingOptionsBtn.setBackgroundResource(0);
            drawingOptionsBtn.setBackgroundResource(R.drawable.erasernew2);
            removePenTypePickerDialog();

        }
        else if(deleteAllChosen)
        {
            new deleteDrawingsFromDbTask().execute(new String[]{""});
        }
        else
            Toast.makeText(getActivity(), R.string.no_pen_type_selected, Toast.LENGTH_SHORT).show();
    }




    /**
     * One listener for every picker control, dispatched by view id. The bordered circles also get
     * this listener, but their ids have no case, so clicks on them do nothing.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch(v.getId())
            {
                // Clicking a tool's shadow unselects it, and clicking the plain button selects it.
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

                // Circles map to 1-based positions in availableThicknesses by their order, not by
                // the number in their ids.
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
                    removePenTypePickerDialog();
                    break;

                case R.id.done_chosing_pen_btn:
                    handleDoneChosingPen();
                    break;

            }
        }
    }

    /**
     * Runs on the background thread of deleteDrawingsFromDbTask. It passes each canvas's stored
     * strokes to the activity, with true for the left page and false for the right, and skips a
     * page whose list is null.
     */
    public void deleteSavedDrawings() {

        ArrayList<DrawingPath> drawingPathsLeft = leftCanvasView.getOldDrawingPaths();
        if(drawingPathsLeft != null)
        {
            ((DrawingActivityLandscape)getActivity()).deleteDrawings(drawingPathsLeft, true);
        }

        ArrayList<DrawingPath> drawingPathsRight = rightCanvasView.getOldDrawingPaths();
        if(drawingPathsRight != null)
        {
            ((DrawingActivityLandscape)getActivity()).deleteDrawings(drawingPathsRight, false);
        }

    }


    /**
     * Starts one load per page once the activity exists, because the tasks reach the database
     * through getActivity(); the "test" argument is never read.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) {
           new getDrawingsFromDb(true).execute("test");
            new getDrawingsFromDb(false).execute("test");
        }
    }

    /**
     * Loads one page's stored strokes off the UI thread and hands them to that page's canvas.
     */
    private class getDrawingsFromDb extends AsyncTask<String, Void, List<DrawingPath>> {
        private boolean isLeftPage;

        public getDrawingsFromDb(boolean isLeftPage)
        {
            this.isLeftPage = isLeftPage;
        }

        @Override
        protected List<DrawingPath> doInBackground(String... queries) {

            // Reads through the activity's db field and getDrawings for this side.
            List<DrawingPath> drawingsInPage = ((DrawingActivityLandscape)getActivity()).getDrawings(((DrawingActivityLandscape)getActivity()).db, isLeftPage);
            return drawingsInPage;
        }

        @Override
        protected void onPostExecute(List<DrawingPath> result) {

            // A null result leaves the canvas as it was; otherwise the list is cast to ArrayList,
            // so getDrawings must return one.
            if (result != null) {
                if(isLeftPage)
                {
                    leftCanvasView.setOldDrawings((ArrayList<DrawingPath>) result);
                    leftCanvasView.postInvalidate();
                }
                else
                {
                    rightCanvasView.setOldDrawings((ArrayList<DrawingPath>) result);
                    rightCanvasView.postInvalidate();
                }

            }
        }
    }

    /**
     * Empty canvases are skipped. Once this finishes, the toast and cancelDrawingMode follow, even
     * when nothing was saved, while the fragment is still attached.
     */
    private class saveDrawingsToDbTaskWhileDrawing extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... query) {

            // Each canvas is held while it is saved, so a stroke finished on the UI thread is not
            // moved unsaved.
            synchronized (leftCanvasView) {
                // saveDrawingToDB takes no arguments, so it works from the canvas and side set by
                // the two calls just before it; these three calls must stay together and in this
                // order.
                if(leftCanvasView.getDrawingPaths() != null && leftCanvasView.getDrawingPaths().size() > 0 && getActivity() != null) {

                    ((DrawingActivityLandscape) getActivity()).setCanvasViewToBeSaved(leftCanvasView);
                    ((DrawingActivityLandscape) getActivity()).setCanvasToBeSavedIsLeft(true);
                    ((DrawingActivityLandscape) getActivity()).saveDrawingToDB();
                    leftCanvasView.moveNewPathsToOldPaths();
                }
            }

            // Same steps for the right page with false as the side flag. They run after the left
            // page finishes, so the activity never holds both canvases to be saved at once.
            synchronized (rightCanvasView) {
                if(rightCanvasView.getDrawingPaths() != null && rightCanvasView.getDrawingPaths().size() > 0 && getActivity() != null) {


                    ((DrawingActivityLandscape) getActivity()).setCanvasViewToBeSaved(rightCanvasView);
                    ((DrawingActivityLandscape) getActivity()).setCanvasToBeSavedIsLeft(false);
                    ((DrawingActivityLandscape) getActivity()).saveDrawingToDB();
                    rightCanvasView.moveNewPathsToOldPaths();

                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void results) {

            // A screen already left (the fragment detached) shows nothing.
            if (getActivity() == null)
                return;
            // After the toast, drawing mode is ended through the activity.
            Toast.makeText(getActivity(), getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
            ((DrawingActivityLandscape)getActivity()).cancelDrawingMode();
        }
    }

    /**
     * Deletes the stored strokes in the background. Then, on the UI thread, it clears both
     * canvases' stored and unsaved paths, closes the picker and leaves the marker selected.
     */
    private class deleteDrawingsFromDbTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... query) {
            deleteSavedDrawings();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            leftCanvasView.deleteOldDrawings();
            leftCanvasView.deleteUnSavedPaths();
            leftCanvasView.postInvalidate();

            rightCanvasView.deleteOldDrawings();
            rightCanvasView.deleteUnSavedPaths();
            rightCanvasView.postInvalidate();

            removePenTypePickerDialog();
            // Selecting the marker here only changes the picker; the canvases keep the paint they
            // had.
            setPenTypeChosen(true, false, false, false);
        }
    }
}
