/*
 * A freehand drawing view: touch events build one Path per stroke, and a stroke that moved is kept
 * as a DrawingPath with pen color, thickness, type and a timestamp. Kept strokes live in four
 * index-aligned lists (paths, brushes, drawingPaths, updatingPathsTime) that grow, shrink and
 * reset together, while saved strokes are rebuilt from DrawingPath data into oldPaths and
 * oldBrushes. The caller picks the brush with setPaintData or startEraser before a stroke begins.
 */
package net.lanvivex.android.mohafez.lite.shapes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import net.lanvivex.android.mohafez.lite.datatypes.DrawingPath;
import net.lanvivex.android.mohafez.lite.datatypes.DrawingPoint;
import net.lanvivex.android.mohafez.lite.datatypes.LinePoint;

public class CanvasView extends View {

    private Canvas    mCanvas;
    /**
     * Stroke in progress, drawn last by onDraw with mPaint; undoDrawing sets it to null.
     */
    private Path      mPath;
    /**
     * Brush for the next stroke. upTouch stores this same object in brushes, so strokes made
     * without a new setPaintData or startEraser call share one Paint.
     */
    private Paint     mPaint;
    /**
     * paths.get(i) is drawn with brushes.get(i); drawingPaths and updatingPathsTime hold that
     * stroke's data and its finish time in seconds at the same index.
     */
    private ArrayList<Path> paths;
    private ArrayList<Paint> brushes;
    private ArrayList<DrawingPath> drawingPaths;
    private DrawingPath drawingPath;
    private ArrayList<Long> updatingPathsTime;
    /**
     * Saved strokes; onDraw pairs each entry with oldBrushes.get(i).
     */
    private ArrayList<Path> oldPaths;
    private ArrayList<Paint> oldBrushes;
    private ArrayList<DrawingPath> oldDrawingPaths;
    private float penThickness;
    private String penType;
    private int penColor;
    Context context;

    private Bitmap mBitmap;

    public int width;
    public int height;


    public void setOldPaths(ArrayList<Path> oldPaths) {
        this.oldPaths = oldPaths;
    }

    public void setOldBrushes(ArrayList<Paint> oldBrushes) {
        this.oldBrushes = oldBrushes;
    }

    /**
     * Drops the newest kept stroke from all four lists and the stroke in progress; nothing is
     * redrawn until the view is invalidated. The check is on drawingPaths, so once
     * moveNewPathsToOldPaths empties it, strokes still in paths are not undone here.
     */
    public synchronized void undoDrawing() {
        Log.d("drawing", "paths size: " + paths.size());
        if((drawingPaths != null) && (drawingPaths.size() > 0) ) {
            mPath = null;
            paths.remove(paths.size() - 1);
            brushes.remove(brushes.size() - 1);
            drawingPaths.remove(drawingPaths.size() - 1);
            updatingPathsTime.remove(updatingPathsTime.size() - 1);
        }
    }

    public void deleteOldDrawings () {
        oldDrawingPaths = null;
        oldPaths = null;
        oldBrushes = null;
    }

    /**
     * New empty lists replace the old ones, so lists taken earlier through the getters keep their
     * contents.
     */
    public void deleteUnSavedPaths () {
        paths = new ArrayList<Path>();
        brushes = new ArrayList<Paint>();
        drawingPaths = new ArrayList<DrawingPath>();
        updatingPathsTime = new ArrayList<Long>();
        mPath = null;
    }

    /**
     * The rebuilt path starts at the start point, curves to the first line point with the start as
     * control, then to each next point with the previous point as control, and ends with a
     * straight line: for points S, A, B, E this is quadTo(S,A), quadTo(A,B), lineTo(E).
     */
    public void setOldDrawings (ArrayList<DrawingPath> drawings) {
        oldDrawingPaths = drawings;

        oldPaths = new ArrayList<Path>();
        oldBrushes = new ArrayList<Paint>();

        for(int i = 0; i< oldDrawingPaths.size(); i++) {
            DrawingPath drawingPath = oldDrawingPaths.get(i);
            Path path = new Path();

            path.moveTo(drawingPath.getStartPoint().getX(),drawingPath.getStartPoint().getY());

            for(int k = 0; k< drawingPath.getLinePoints().size(); k++) {
                LinePoint linePoint = drawingPath.getLinePoints().get(k);
                if(k == 0) {
                    path.quadTo(drawingPath.getStartPoint().getX(),
                            drawingPath.getStartPoint().getY(),
                            linePoint.getPoint().getX(), linePoint.getPoint().getY());
                } else {
                    path.quadTo(drawingPath.getLinePoints().get(k-1).getPoint().getX(),
                            drawingPath.getLinePoints().get(k - 1).getPoint().getY(),
                            linePoint.getPoint().getX(), linePoint.getPoint().getY());
                }
            }
            path.lineTo(drawingPath.getEndPoint().getX(), drawingPath.getEndPoint().getY());
            oldPaths.add(path);

            // Marker strokes get alpha 50, pencil full 255, eraser the clearing paint; other pen
            // types add no brush.
            if(drawingPath.getPenType().equals("markerType")) {
                oldBrushes.add(setOldPaintData(drawingPath.getPenColor(), 50, drawingPath.getThickness()));
            } else
            if(drawingPath.getPenType().equals("pencilType")) {
                oldBrushes.add(setOldPaintData(drawingPath.getPenColor(), 255, drawingPath.getThickness()));
            } else
            if(drawingPath.getPenType().equals("eraserType")) {
                oldBrushes.add(startOldEraser(drawingPath.getThickness()));
            }
        }
    }

    /**
     * Only the stroke data moves; paths and brushes keep their entries, so these strokes stay on
     * screen.
     */
    public void moveNewPathsToOldPaths() {
        if(oldDrawingPaths == null) {
            oldDrawingPaths = new ArrayList<DrawingPath>();
        }
        oldDrawingPaths.addAll(drawingPaths);
        drawingPaths.clear();
        updatingPathsTime.clear();
    }

    /**
     * Same settings as startEraser, returned as a new Paint; the CLEAR mode makes the stroke wipe
     * pixels already drawn.
     */
    protected Paint startOldEraser(float penSize) {
        Paint mPaint;
        mPaint = new Paint();
        mPaint.setAlpha(0);
        mPaint.setColor(0);
        mPaint.setStrokeWidth(penSize);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setMaskFilter(null);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mPaint.setAntiAlias(true);
        return mPaint;
    }

    /**
     * setAlpha comes after setColor because setColor also sets the alpha byte.
     */
    protected Paint setOldPaintData(int penColor, int penAlpha, float penSize) {
        Paint drawingBrush;

        drawingBrush = new Paint();
        drawingBrush.setAntiAlias(true);
        drawingBrush.setColor(penColor);
        drawingBrush.setAlpha(penAlpha);
        drawingBrush.setStyle(Paint.Style.STROKE);
        drawingBrush.setStrokeJoin(Paint.Join.ROUND);
        drawingBrush.setStrokeWidth(penSize);
        drawingBrush.setXfermode(null);
        return drawingBrush;
    }

    public ArrayList<DrawingPath> getDrawingPaths() {
        return drawingPaths;
    }

    public ArrayList<Long> getUpdatingPathsTime () {
        return updatingPathsTime;
    }

    public ArrayList<DrawingPath> getOldDrawingPaths() {
        return oldDrawingPaths;
    }

    public float getPenThickness() {
        return penThickness;
    }

    public void setPenThickness(float penThickness) {
        this.penThickness = penThickness;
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



    public ArrayList<Path> getPaths() {
        return paths;
    }

    public ArrayList<Paint> getBrushes() {
        return brushes;
    }

    /**
     * Minimum movement in pixels on either axis before moveTouch adds a point.
     */
    private static final float TOLERANCE = 5;

    public CanvasView(Context c, AttributeSet attrs) {
        super(c, attrs);
        context=c;
        paths = new ArrayList<Path>();
        brushes = new ArrayList<Paint>();
        drawingPaths = new ArrayList<DrawingPath>();
        updatingPathsTime = new ArrayList<Long>();

        // setWillNotDraw(false) lets onDraw run; the hardware layer gives the view its own
        // offscreen buffer for the eraser's CLEAR strokes to act on.
        setWillNotDraw(false);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public void startEraser (float penSize) {
        mPaint = new Paint();
        mPaint.setAlpha(0);
        mPaint.setColor(0);
        mPaint.setStrokeWidth(penSize);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setMaskFilter(null);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mPaint.setAntiAlias(true);
    }

    /**
     * A fresh Paint each call leaves strokes already stored in brushes unchanged.
     */
    public void setPaintData(int penColor, int penAlpha, float penSize) {

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(penColor);
        mPaint.setAlpha(penAlpha);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(penSize);
        mPaint.setXfermode(null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
       Log.d("Paint", "created bitmap: " + mBitmap.toString());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Log.d("paint: ", "size: " + paths.size());
        // Saved strokes first and the stroke in progress last, so newer ink and eraser strokes
        // land on top.
        if(oldPaths != null) {
            for (int i = 0; i < oldPaths.size(); i++) {
                canvas.drawPath(oldPaths.get(i), oldBrushes.get(i));
            }
        }
        if(paths != null) {
            for (int i = 0; i < paths.size(); i++) {
                canvas.drawPath(paths.get(i), brushes.get(i));
            }
        }
        if(mPath != null && mPaint != null) {
            canvas.drawPath(mPath, mPaint);
        }
    }

    private float mX, mY;

    /**
     * mX and mY track the last accepted point for moveTouch and upTouch.
     */
    private void startTouch(float x, float y) {
        Log.d("start touch: ", "points: " + x + ", " + y);
        drawingPath = new DrawingPath();
        drawingPath.setStartPoint(new DrawingPoint(x, y));
        mPath = new Path();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    /**
     * Moves closer than TOLERANCE on both axes are skipped. Otherwise the raw point is recorded
     * and the path curves to the midpoint with the last point as control: from (10,10) to (20,10)
     * dx is 10, so quadTo(10,10,15,10) is added; a move to (13,12) is ignored.
     */
    private void moveTouch(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOLERANCE || dy >= TOLERANCE) {
            Log.d("move touch: ","points: " + x + ", " + y);

            drawingPath.addToLinePoints(new LinePoint(x, y));

            mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
            mX = x;
            mY = y;
        }
    }

    public void clearCanvas() {
        mPath.reset();
        invalidate();
    }

    /**
     * Ends at the last accepted point, not at the lift position, and stamps the current pen color,
     * thickness and type.
     */
    private synchronized void upTouch() {
        Log.d("end touch: ", "points: " + mX + ", " + mY);

        drawingPath.setEndPoint(new DrawingPoint(mX, mY));

        drawingPath.setPenColor(penColor);
        drawingPath.setThickness(penThickness);
        drawingPath.setPenType(penType);

        Log.d("drawing", "line points size: " + drawingPath.getLinePoints().size());

        mPath.lineTo(mX, mY);
        // single taps without movement are not kept
        if(drawingPath.getLinePoints().size() > 0) {

            // All four lists take their entry together to keep indices aligned; the fresh mPath
            // stops the stored Path from being changed further.
            drawingPaths.add(drawingPath);
            updatingPathsTime.add(System.currentTimeMillis()/1000);

            brushes.add(mPaint);
            paths.add(mPath);
            mPath = new Path();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                moveTouch(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                upTouch();
                invalidate();
                break;
        }
        // Returning true keeps MOVE and UP coming after DOWN; other actions are consumed but
        // ignored.
        return true;
    }
}
