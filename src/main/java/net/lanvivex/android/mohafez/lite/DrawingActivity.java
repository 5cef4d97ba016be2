/*
 * Hosts the drawing screen for one page, identified by type, book, page, sura and rewaya ids read
 * from intent extras. It reaches the canvas through a static field on DrawingActivityFragment to
 * save the pen settings on exit and to collect paths for storage. Saving writes each path first
 * and then its points under the new path id, on a background task, and the activity then returns
 * RESULT_OK.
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
import net.lanvivex.android.mohafez.lite.shapes.PenColors;

public class DrawingActivity extends FragmentActivity{

	public static final String REWAYA_ID = "rewayaId";

	public static final String SURA_ID = "suraId";
	public static final String TYPE = "type";
	public static final String BOOK_ID = "bookId";
	public static final String PAGE_ID = "pageId";
	private int pageId;
	private int rewayaId;
	private int suraId;
	private String type; 
	private int bookId;

	public static final String TAG = "DrawingActivity";

	public DataBaseAccess db;

	public List<DrawingPath> olddrawingPaths;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drawing);

		db = ((MohafezApplication) getApplication()).getDataBaseAccess();

		// getExtras must be non-null here; a missing int extra reads as 0.
		type = getIntent().getExtras().getString(TYPE);
		bookId = getIntent().getExtras().getInt(BOOK_ID);
		pageId = getIntent().getExtras().getInt(PAGE_ID);
		suraId = getIntent().getExtras().getInt(SURA_ID);
		rewayaId = getIntent().getExtras().getInt(REWAYA_ID);
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "size of paths: "+DrawingActivityFragment.canvasView.getPaths().size());
		Log.d(TAG, "size of brushes: "+DrawingActivityFragment.canvasView.getPaths().size());
		// Pen thickness, type and colour are saved through PenColors before leaving; the drawings
		// are not saved on this path.
		PenColors.savePenType(getBaseContext(), 
				DrawingActivityFragment.canvasView.getPenThickness(), DrawingActivityFragment.canvasView.getPenType(),
				DrawingActivityFragment.canvasView.getPenColor());
		back();
	}

	public void cancelDrawingMode(){
		PenColors.savePenType(getBaseContext(), 
				DrawingActivityFragment.canvasView.getPenThickness(), DrawingActivityFragment.canvasView.getPenType(),
				DrawingActivityFragment.canvasView.getPenColor());
		back();
	}

	
	/**
	 * Always sets RESULT_OK with an empty intent, whether or not anything was saved.
	 */
	private void back(){

		Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);     
        finish();
	}
	
	/**
	 * The dialog cannot be cancelled, so the user must choose. Yes saves on a background task and
	 * leaves when it finishes; No closes the dialog and leaves without saving.
	 */
	private void showAlertDialog(){
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder
		.setMessage(getResources().getString(R.string.save_changes))
		.setCancelable(false)
		.setPositiveButton(getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int id) {
						new saveDrawingsToDbTask().execute("start");
					}
				})
				.setNegativeButton(getResources().getString(R.string.no),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
						back();
					}
				});
		alertDialogBuilder.create();
		alertDialogBuilder.show();
	}

	/**
	 * Each path gets the current page identifiers before it is inserted. The returned row id,
	 * narrowed to int, is written into each of its points, and only then are the points
	 * bulk-inserted, because they need that id.
	 */
	public void saveDrawingToDB(){
		ArrayList<DrawingPath> drawingPaths = DrawingActivityFragment.canvasView.getDrawingPaths();

		for (int i=0; i<drawingPaths.size(); i++){

			drawingPaths.get(i).setBook_id(bookId);
			drawingPaths.get(i).setPageId(pageId);
			drawingPaths.get(i).setType(type);
			drawingPaths.get(i).setSuraId(suraId);
			drawingPaths.get(i).setQuranRewayaId(rewayaId);
			long pathId = db.insertDrawingPath(drawingPaths.get(i));

			ArrayList<LinePoint> linePoints = drawingPaths.get(i).getLinePoints();
			for (int k=0; k<linePoints.size(); k++){
				linePoints.get(k).setPathId((int) pathId);
			}
			db.bulkInsertLinePoint(linePoints);
		}
	}

	/**
	 * Returns null when db is null. The query passes the literal "Quraan" and 0 as its last
	 * argument rather than the type and bookId fields, and it keeps the result in olddrawingPaths.
	 */
	public List<DrawingPath> getDrawings(DataBaseAccess db){
		List<DrawingPath> drawingPathList = null;
		if(db != null){
			drawingPathList=db.getDrawingPathList(pageId, "Quraan", rewayaId, 0);
			olddrawingPaths=drawingPathList;
		}
		return drawingPathList;
	}

	/**
	 * The given paths' points are deleted first, and then every drawing for this page, type,
	 * rewaya and book.
	 */
	public void deleteDrawings( ArrayList<DrawingPath> savedDrawingsPaths){
		db.deleteAllLinePointsForPage(savedDrawingsPaths);
		db.deleteAllDrawingsForPage(pageId, type, rewayaId, bookId);
	}


	/**
	 * doInBackground does the database writes off the main thread; onPostExecute then leaves the
	 * activity on the main thread.
	 */
	private class saveDrawingsToDbTask extends AsyncTask<String, Void, Void>{

		@Override
		protected Void doInBackground(String... params) {
			saveDrawingToDB();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			back();
		}
	}

}
