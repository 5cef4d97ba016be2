package net.lanvivex.android.mohafez.lite.datatypes;

import android.database.Cursor;

/*
 * Class LinePoint wraps a DrawingPoint with
 * additional info (id, path id) required to get  
 * line point from DB 
 */
public class LinePoint {
	/**
	 * The point holds the coordinates. id and pathId link it to its stored row and its path.
	 */
	private DrawingPoint point;
	private int id;
	private int pathId;
	
	/*
	 * Default constructor 
	 */
	public LinePoint(){
	}

	/*
	 * construct a line point from a Cursor object
	 * @param curLinePoint Cursor
	 */
	public LinePoint(Cursor curLinePoint) {
		// The cursor must be on a row with "_ID", "pointX", "pointY" and "pathId" columns.
		super();
		this.id = curLinePoint.getInt(curLinePoint.getColumnIndex("_ID"));
		this.point = new DrawingPoint(
				curLinePoint.getFloat(curLinePoint.getColumnIndex("pointX")), 
				curLinePoint.getFloat(curLinePoint.getColumnIndex("pointY")));
		this.pathId = curLinePoint.getInt(curLinePoint.getColumnIndex("pathId"));
	}

	public LinePoint(DrawingPoint point, int id, int pathId) {
		super();
		this.point = point;
		this.id = id;
		this.pathId = pathId;
	}
	
	/**
	 * This builds a point not yet stored, so id and pathId stay 0.
	 */
	public LinePoint(float x, float y) {
		this.point = new DrawingPoint(x, y);
	}

	public DrawingPoint getPoint() {
		return point;
	}

	public void setPoint(DrawingPoint point) {
		this.point = point;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPathId() {
		return pathId;
	}

	public void setPathId(int pathId) {
		this.pathId = pathId;
	}
}
