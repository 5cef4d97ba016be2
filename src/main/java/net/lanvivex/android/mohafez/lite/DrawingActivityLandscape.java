/*
 * Hosts the landscape two-page drawing mode: it reads the book, page, sura, rewaya and type ids
 * from the launching intent, then writes, loads or deletes drawing paths for both pages through
 * the application's DataBaseAccess. The left canvas maps to database page pageId*2 and the right
 * canvas to pageId*2-1. Saving goes through the shared fields canvasViewToBeSaved and
 * canvasToBeSavedIsLeft, which must be set before saveDrawingToDB runs. The background save task
 * sets them for the left page, saves, then does the same for the right page. Leaving the activity
 * returns RESULT_OK with an empty intent and finishes.
 */
package net.lanvivex.android.mohafez.lite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.DrawingPath;
import net.lanvivex.android.mohafez.lite.datatypes.LinePoint;
import net.lanvivex.android.mohafez.lite.shapes.CanvasView;
import net.lanvivex.android.mohafez.lite.shapes.PenColors;

public class DrawingActivityLandscape extends FragmentActivity {


    public static final String TAG = "DrawingActivity";
    public static final String TYPE = "type";
    public static final String BOOK_ID = "bookId";
    public static final String PAGE_ID = "pageId";
    public static final String SURA_ID = "suraId";
    public static final String REWAYA_ID = "rewayaId";
    /**
     * These are filled from the intent extras in onCreate; pageId is doubled by the save, load and
     * delete methods to get the two database page numbers.
     */
    private int bookId, pageId, suraId, rewayaId;
    private String type;


    public DataBaseAccess db;
    /**
     * These hold the canvas and side that saveDrawingToDB reads; they are set by the setters or by
     * the save task just before each call.
     */
    CanvasView canvasViewToBeSaved;
    boolean canvasToBeSavedIsLeft;

    /**
     * Holds the last list returned by getDrawings; each call overwrites it, so after loading both
     * pages it holds only the second one's paths.
     */
    public List<DrawingPath> olddrawingPaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_drawing_landscape);

        db = ((MohafezApplication) getApplication()).getDataBaseAccess();

        // getExtras() must be non-null here. Missing int extras read as 0 and a missing type reads
        // as null.
        type = getIntent().getExtras().getString(TYPE);
        bookId = getIntent().getExtras().getInt(BOOK_ID);
        pageId = getIntent().getExtras().getInt(PAGE_ID);
        suraId = getIntent().getExtras().getInt(SURA_ID);
        rewayaId = getIntent().getExtras().getInt(REWAYA_ID);

        Log.d(TAG, type + ", " + bookId + ", " + pageId + ", " + suraId + ", " + rewayaId);
    }

    public void setCanvasToBeSavedIsLeft(boolean canvasToBeSavedIsLeft) {
        this.canvasToBeSavedIsLeft = canvasToBeSavedIsLeft;
    }

    public void setCanvasViewToBeSaved(CanvasView canvasViewToBeSaved) {
        this.canvasViewToBeSaved = canvasViewToBeSaved;
    }


    @Override
    //back key is pressed
    public void onBackPressed() {
        // Pen thickness, type and color are persisted from the left canvas only, read through
        // DrawingFragmentLandscape's static field, so that canvas must exist when back is pressed.
        PenColors.savePenType(getBaseContext(), DrawingFragmentLandscape.leftCanvasView.getPenThickness(),
                DrawingFragmentLandscape.leftCanvasView.getPenType(), DrawingFragmentLandscape.leftCanvasView.getPenColor());
        back();
    }


    public void cancelDrawingMode() {
        PenColors.savePenType(getBaseContext(), DrawingFragmentLandscape.leftCanvasView.getPenThickness(),
                DrawingFragmentLandscape.leftCanvasView.getPenType(), DrawingFragmentLandscape.leftCanvasView.getPenColor());
        back();

    }


    private void back() {

        // The result carries no extras, so the caller only learns that drawing mode ended.
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.save_changes)).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Saving runs off the UI thread, and back() is called only from
                        // onPostExecute, so the activity stays open until both pages are written.
                        new saveDrawingsToDbTaskForBothPages().execute("start");

                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        back();
                    }
                });
        builder.create();
        builder.show();
    }

    private class saveDrawingsToDbTaskForBothPages extends AsyncTask<String, Void, Void> {


        @Override
        protected Void doInBackground(String... params) {


            // The left page is saved first, then the right, reusing the shared fields. Both calls
            // run one after the other on the same background thread.
            canvasViewToBeSaved = DrawingFragmentLandscape.leftCanvasView;
            canvasToBeSavedIsLeft = true;
            saveDrawingToDB();

            canvasViewToBeSaved = DrawingFragmentLandscape.rightCanvasView;
            canvasToBeSavedIsLeft = false;
            saveDrawingToDB();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            back();
        }

    }

    public void saveDrawingToDB() {

        // Every path on the canvas is inserted as a new row; earlier rows for the page are removed
        // only through deleteDrawings.
        ArrayList<DrawingPath> drawingPaths = canvasViewToBeSaved.getDrawingPaths();

        for (int i = 0; i < drawingPaths.size(); i++) {
            drawingPaths.get(i).setBook_id(bookId);

            // Example: with pageId 5 the left canvas is stored as page 10 and the right canvas as
            // page 9.
            if (canvasToBeSavedIsLeft)
                drawingPaths.get(i).setPageId(pageId * 2);
            else
                drawingPaths.get(i).setPageId(pageId * 2 - 1);


            drawingPaths.get(i).setType(type);
            drawingPaths.get(i).setSuraId(suraId);
            drawingPaths.get(i).setQuranRewayaId(rewayaId);


            // The path row must be inserted first, because its returned row id is stamped onto
            // each line point as pathId, narrowed to int, before the bulk insert.
            long pathId = db.insertDrawingPath(drawingPaths.get(i));
            ArrayList<LinePoint> linePoints = drawingPaths.get(i).getLinePoints();
            for (int k = 0; k < linePoints.size(); k++) {
                linePoints.get(k).setPathId((int) pathId);
            }

            db.bulkInsertLinePoint(linePoints);

        }


    }


    public List<DrawingPath> getDrawings(DataBaseAccess db, Boolean isLeft) {

        List<DrawingPath> drawingPaths = null;

        if (db != null) {
            int pageNumber;
            if (isLeft)
                pageNumber = pageId * 2;
            else
                pageNumber = pageId * 2 - 1;

            // The query passes the fixed type string "Quraan" and 0 as its last argument. When db
            // is null, nothing is queried, null is returned and olddrawingPaths keeps its previous
            // value.
            drawingPaths = db.getDrawingPathList(pageNumber, "Quraan", rewayaId, 0);

            // Store a reference to all the drawings.
            olddrawingPaths = drawingPaths;
        }


        return drawingPaths;
    }


    /**
     * Line points of the given paths are removed before the page's path rows, which are matched by
     * page number, type, rewaya and book.
     */
    public void deleteDrawings(ArrayList<DrawingPath> savedDrawingsPaths, Boolean deleteLeftPage) {

        //this is the drawing that you want to remove.
        db.deleteAllLinePointsForPage(savedDrawingsPaths);
        if (deleteLeftPage) {
            db.deleteAllDrawingsForPage(pageId * 2, type, rewayaId, bookId);
        } else {
            db.deleteAllDrawingsForPage(pageId * 2 - 1, type, rewayaId, bookId);
        }


    }

}
