/*
 * Describes one pen stroke drawn on a page: the pen kind (one of the eraser, marker and pencil
 * constants), colour, thickness, start and end points, and an optional ordered list of
 * intermediate LinePoints. The stroke is tied to a content type, book, page, sura and rewaya. Only
 * the no-argument constructor allocates linePoints. The Cursor constructor and the ten-argument
 * constructor leave it null, so addToLinePoints throws NullPointerException until setLinePoints
 * supplies a list.
 */
package net.lanvivex.android.mohafez.lite.datatypes;

import android.database.Cursor;

import java.util.ArrayList;

public class DrawingPath {
	public static final String ERASER_TYPE = "eraserType";

	public static final String MARKER_TYPE = "markerType";

	public static final String PENCIL_TYPE = "pencilType";

	public static final int QURAAN_BOOK_ID = 0;

	public static final String QURAAN_TYPE = "Quraan";

	public static final String MUTOON_TYPE = "Mutoon";

	public static final String HADITH_TYPE = "Hadith";

	private int id;

	private String type;

	private int book_id;

	private int pageId;

	private int quranRewayaId;

	private int suraId;

	private DrawingPoint startPoint;

	private DrawingPoint endPoint;

	private String penType;

	private int penColor;
	/**
	 * Only the Cursor constructor and setThickness assign thickness; both field constructors leave
	 * it at 0.
	 */
	private float thickness;

	private ArrayList<LinePoint> linePoints;

	public float getThickness() {
		return thickness;
	}

	public void setThickness(float thickness) {
		this.thickness = thickness;
	}

	/**
	 * Starts with an empty, mutable point list, ready for addToLinePoints while a stroke is being
	 * built.
	 */
	public DrawingPath() {
		linePoints = new ArrayList<LinePoint>();
	}

	/**
	 * Points are kept in insertion order, so they must be added in the order they were drawn.
	 */
	public void addToLinePoints(LinePoint lPoint) {
		linePoints.add(lPoint);
	}

	/**
	 * Reads one stored stroke. Each end point is rebuilt from a pair of float columns.
	 * Intermediate line points are not loaded here, and the stroke's id comes from _ID.
	 */
	public DrawingPath(Cursor cursor) {
		this.id = cursor.getInt(cursor.getColumnIndex("_ID"));
		this.book_id = cursor.getInt(cursor.getColumnIndex("book_id"));
		this.suraId = cursor.getInt(cursor.getColumnIndex("suraId"));
		this.pageId = cursor.getInt(cursor.getColumnIndex("pageId"));
		this.quranRewayaId = cursor.getInt(cursor.getColumnIndex("rewayaId"));
		this.type = cursor.getString(cursor.getColumnIndex("type"));
		this.startPoint = new DrawingPoint(cursor.getFloat(cursor.getColumnIndex("startPointX")),
				cursor.getFloat(cursor.getColumnIndex("startPointY")));

		this.endPoint = new DrawingPoint(cursor.getFloat(cursor.getColumnIndex("endPointX")),
				cursor.getFloat(cursor.getColumnIndex("endPointY")));

		this.penType = cursor.getString(cursor.getColumnIndex("penType"));

		this.penColor = cursor.getInt(cursor.getColumnIndex("penColor"));
		this.thickness = cursor.getFloat(cursor.getColumnIndex("penThickness"));
	}

	/**
	 * The list is kept as the same reference, not copied, so later changes made by the caller show
	 * up in this path.
	 */
	public DrawingPath(int id, String type, int book_id, int pageId, int quranRewayaId, int suraId, DrawingPoint startPoint,
			DrawingPoint endPoint, String penType, int penColor, ArrayList<LinePoint> linePoint) {
		super();
		this.id = id;
		this.type = type;
		this.book_id = book_id;
		this.pageId = pageId;
		this.quranRewayaId = quranRewayaId;
		this.suraId = suraId;
		this.startPoint = startPoint;
		this.endPoint = endPoint;
		this.penType = penType;
		this.penColor = penColor;
		this.linePoints = linePoint;
	}

	/**
	 * linePoints is left null here; call setLinePoints before adding points.
	 */
	public DrawingPath(int id, String type, int book_id, int pageId, int quranRewayaId, int suraId, DrawingPoint startPoint,
			DrawingPoint endPoint, String penType, int penColor) {
		super();
		this.id = id;
		this.type = type;
		this.book_id = book_id;
		this.pageId = pageId;
		this.quranRewayaId = quranRewayaId;
		this.suraId = suraId;
		this.startPoint = startPoint;
		this.endPoint = endPoint;
		this.penType = penType;
		this.penColor = penColor;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getBook_id() {
		return book_id;
	}

	public void setBook_id(int book_id) {
		this.book_id = book_id;
	}

	public int getPageId() {
		return pageId;
	}

	public void setPageId(int pageId) {
		this.pageId = pageId;
	}

	public int getQuranRewayaId() {
		return quranRewayaId;
	}

	public void setQuranRewayaId(int quranRewayaId) {
		this.quranRewayaId = quranRewayaId;
	}

	public int getSuraId() {
		return suraId;
	}

	public void setSuraId(int suraId) {
		this.suraId = suraId;
	}

	public DrawingPoint getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(DrawingPoint startPoint) {
		this.startPoint = startPoint;
	}

	public DrawingPoint getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(DrawingPoint endPoint) {
		this.endPoint = endPoint;
	}

	public String getPenType() {
		return penType;
	}

	public void setPenType(String penType) {
		this.penType = penType;
	}

	public int getPenColor() {
		return penColor;
	}

	public void setPenColor(int penColor) {
		this.penColor = penColor;
	}

	public ArrayList<LinePoint> getLinePoints() {
		return linePoints;
	}

	public void setLinePoints(ArrayList<LinePoint> linePoints) {
		this.linePoints = linePoints;
	}

}
