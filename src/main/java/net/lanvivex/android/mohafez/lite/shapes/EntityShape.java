/*
 * Draws one encoded page entity, text or an image region, and answers hit tests on it. Entities
 * are laid out right to left: xPosition is the right edge, width reaches leftward, and draw takes
 * its position from the incoming LastState and passes on its own left edge as the next x. The
 * RectF rect serves as hit area and as the box for highlight, bookmark and selection fills, and
 * the setters keep it in step with position; repositioning and height changes apply only to FONT
 * media. A factory picks the subclass from the entity type.
 */
package net.lanvivex.android.mohafez.lite.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;

import java.lang.ref.WeakReference;

import net.lanvivex.android.mohafez.lite.R;
import net.lanvivex.android.mohafez.lite.datatypes.QuranEncoded;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.PaintsFontsHolder;

public class EntityShape extends Shape {

    protected String text;
    protected RectF rect = null;
    protected Rect destRect;
    protected QuranEncoded encoded;
    protected float actualWidth;
    protected float actualHeight;
    protected boolean selected;
    protected boolean highlighted;
    protected PaintsFontsHolder painsHolder;
    protected float thirdHeight;
    protected float quarter;
    protected boolean bookmarkHighlighted;
    protected int bookmarkColor;
    protected int bookmarkHighlightingAlpha;
    /**
     * Picks the paint from painsHolder with the entity type; starts at 2 and changes only through
     * setHighlightState, not the constructor argument.
     */
    protected int highlightState = 2;
    /**
     * Index of one character to back with a fill in draw; -1 means none.
     */
    private int highlightWordIndex;
    private int entityColor;
    private int playingReaderColor;

    public int getPageId() {
        return encoded.getPageId();
    }

    protected boolean firstInLine;
    protected boolean lastInLine;

    protected WeakReference<Context> contextRef;

    /**
     * Right edge: lineRight when first in line, else xPosition capped at lineRight. Left edge: 0
     * when last in line, else xPosition - width floored at 0. With xPosition 300, width 80,
     * lineRight 400, a middle entity spans 220..300 and a first one 220..400.
     */
    public void setFirstInLine(boolean firstInLine, float lineRight) {
        this.firstInLine = firstInLine;

        if (rect != null && mediaType == MediaType.FONT) {
            rect.right = firstInLine?lineRight:xPosition>lineRight?lineRight:xPosition;
            rect.left = lastInLine?0:(xPosition - width < 0 ? 0 : xPosition - width);
        }
    }

    /**
     * Same rect update as setFirstInLine, so either call order gives the same box once both flags
     * are set.
     */
    public void setLastInLine(boolean lastInLine, float lineRight) {
        this.lastInLine = lastInLine;
        if (rect != null && mediaType == MediaType.FONT) {
            rect.right = firstInLine?lineRight:xPosition>lineRight?lineRight:xPosition;
            rect.left = lastInLine?0:(xPosition - width < 0 ? 0 : xPosition - width);
        }
    }

    /**
     * Below API 14 the reversed text is used. A null location leaves size and position at zero and
     * rect null for draw to build later. updateActualWidthAndHeight needs text and painsHolder, so
     * it runs after both are set.
     */
    public EntityShape(QuranEncoded encoded, boolean highlight, Paint highlightPainp, int highlightState, PaintsFontsHolder paints, Context ctx, MediaType mediaType) {

        this.mediaType = mediaType;
        if (Build.VERSION.SDK_INT < 14) {
            text = encoded.getReversedText();
        } else {
            text = encoded.getText();
        }
        this.encoded = encoded;
        this.selected = highlight;
        Rect rec = this.encoded.getLocation();
        if (rec == null) {
            xPosition = 0;
            yPosition = 0;
            height = 0;
            width = 0;
        } else {
            xPosition = rec.right;
            yPosition = rec.top;
            height = rec.height();
            width = rec.width();
            rect = new RectF(rec);
        }

        this.selectedBackgroundPaint = highlightPainp;
        this.painsHolder = paints;
        updateActualWidthAndHeight();
        this.bookmarkHighlighted = false;
        this.bookmarkHighlightPaint = new Paint();
        this.bookmarkHighlightPaint.setStyle(Paint.Style.FILL);

        bookmarkColor = ctx.getResources().getColor(R.color.dark_brown_color);
        bookmarkHighlightingAlpha = 130;

        highlightWordIndex = -1;
        playingReaderColor = paints.getPlayingColor();
        wordBackgrndHighlightingPaint = new Paint();
        wordBackgrndHighlightingPaint.setStyle(Paint.Style.FILL);
        wordBackgrndHighlightingPaint.setColor(ctx.getResources().getColor(R.color.word_highlighting_color));

        contextRef = new WeakReference<Context>(ctx);
    }

    /**
     * Type 0 gives a VerseHeaderShape, type 5 a VerseNumberShape, any other type a plain
     * EntityShape.
     */
    public static EntityShape getSuitableEntityShape(QuranEncoded encoded, boolean highlight, Paint highlightPainp, int highlightState, PaintsFontsHolder paints, Context c, MediaType mediaType) {

        EntityShape shape;
        switch (encoded.getType()) {
            case 0:
                shape = new VerseHeaderShape(encoded, paints, c, mediaType);
                break;
            case 5:
                shape = new VerseNumberShape(encoded, highlight, highlightPainp, highlightState, paints, c);
                break;
            default:
                shape = new EntityShape(encoded, highlight, highlightPainp, highlightState, paints, c, mediaType);
        }
        return shape;

    }

    public float getActualWidth() {
        return actualWidth;
    }

    public float getActualHeight() {
        return actualHeight;
    }

    public float getWidth() {
        return width;
    }

    /**
     * For FONT the actual sizes are the tight ink bounds, while width is the measureText advance
     * that layout and lastState use; otherwise both come from the location.
     */
    public void updateActualWidthAndHeight() {
        currentPaint = painsHolder.getPaint(encoded.getType(), highlightState);
        if (mediaType == MediaType.FONT) {
            Rect temp = new Rect();
            currentPaint.getTextBounds(text, 0, text.length(), temp);
            actualHeight = temp.height();
            actualWidth = temp.width();

            width = currentPaint.measureText(text);
        } else {
            actualHeight = height;
            actualWidth = width;
        }
    }

    public void setHighlightState(int state) {
        highlightState = state;
    }

    public int getHighlightState() {
        return highlightState;
    }

    public String getIdentifier() {
        return Helper.getUniqueIdentifier(encoded.getSuraId(), encoded.getVerseId());
    }

    public int getType() {
        return encoded.getType();
    }

    public String getText() {
        return text;
    }

    /**
     * thirdHeight, the baseline offset in draw, and quarter are set only here and only when the
     * height changes: height 40 gives 30 and 10.
     */
    public void setHeight(float newHeight) {
        if (mediaType == MediaType.FONT && height != newHeight) {
            height = newHeight;
            thirdHeight = (float) 3 * height / 4;
            quarter = height / 4;
            if (rect != null) {
                rect.bottom = yPosition + newHeight;
            }
            if (destRect != null) {
                destRect.bottom = (int) (yPosition + newHeight);
            }
        }
    }

    public void setSelected(boolean s) {
        selected = s;
    }

    public int getLine() {
        return encoded.getLineId();
    }

    public void setHighlighted(boolean highlight) {
        highlighted = highlight;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    protected void checkAndChangeXPosition(float newX, float lineRight) {
        if (mediaType == MediaType.FONT && xPosition != newX) {
            xPosition = newX;
            if (rect != null) {
                rect.right = firstInLine?lineRight:xPosition>lineRight?lineRight:xPosition;
                rect.left = lastInLine?0:(xPosition - width < 0 ? 0 : xPosition - width);
            }
        }
    }

    /**
     * rect and destRect move to the new top and keep their height.
     */
    public void changeYPosition(float newYPosition) {
        if (mediaType == MediaType.FONT && yPosition != newYPosition) {
            yPosition = newYPosition;
            if (rect != null) {
                rect.top = yPosition;
                rect.bottom = rect.top + height;
            }
            if (destRect != null) {
                destRect.top = (int) yPosition;
                destRect.bottom = (int) (destRect.top + height);
            }
        }
    }

    /**
     * Paint and position are refreshed from the highlight state and lastState, whose width is used
     * as the line's right edge. Layers go highlight, underline, bookmark, selection, character
     * fill, then text.
     */
    @Override
    public LastState draw(Canvas c, LastState lastState) {
        currentPaint = painsHolder.getPaint(encoded.getType(), highlightState);

        entityColor = currentPaint.getColor();

        checkAndChangeXPosition(lastState.x, lastState.width);
        changeYPosition(lastState.y);
        // Built lazily for entities without a location, with the same edge rule as setFirstInLine.
        if (rect == null) {

            width = currentPaint.measureText(text);

            float rectRight = firstInLine?lastState.width:xPosition>lastState.width? lastState.width:xPosition;
            float rectLeft = lastInLine?0:(xPosition - width < 0 ? 0 : xPosition - width);
            rect = new RectF(rectLeft, yPosition, rectRight, yPosition + height);
        }
        // save and restore keep the translation local to this entity.
        c.save();

        if (mediaType == MediaType.FONT) {
            c.translate(translateX, translateY);
        }


        if (highlighted) {
            // DST_OVER puts the fill behind pixels already drawn, so the page image stays visible.
            if (mediaType == MediaType.IMAGE) {
                highlightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            } else
                highlightPaint.setXfermode(null);

            c.drawRect(rect, highlightPaint);
        }
        if (mediaType == MediaType.IMAGE) {
            // underline thickness scales with screen density
            float lineStrokeSize = 2 * contextRef.get().getResources().getDisplayMetrics().density;
            // State 3 underlines in the playing color, 0 in the saved color; at density 3 the line
            // is 6 px thick and sits 6 px above rect's bottom.
            if (highlightState == 3) {
                Paint p = new Paint();
                p.setStrokeWidth(lineStrokeSize);
                p.setColor(PaintsFontsHolder.playingColor);
                c.drawLine(rect.left, rect.bottom - lineStrokeSize, rect.right,rect.bottom - lineStrokeSize, p);
            } else if (highlightState == 0) {
                Paint p = new Paint();
                p.setStrokeWidth(lineStrokeSize);
                p.setColor(PaintsFontsHolder.savedColor);
                c.drawLine(rect.left, rect.bottom - lineStrokeSize, rect.right,rect.bottom - lineStrokeSize, p);
            }
        }
        if (bookmarkHighlighted) {
            bookmarkHighlightPaint.setColor(bookmarkColor);
            if (mediaType == MediaType.IMAGE) {
                bookmarkHighlightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            } else
                bookmarkHighlightPaint.setXfermode(null);
            c.drawRect(rect, bookmarkHighlightPaint);
        }
        if (selected) {
            // State 1 uses SRC so the fill replaces what is beneath it; images otherwise draw it
            // behind, text over.
            if (highlightState == 1) {
                selectedBackgroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            } else if (mediaType == MediaType.IMAGE)
            {
                selectedBackgroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            } else
                selectedBackgroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

            c.drawRect(rect, selectedBackgroundPaint);
        }

        // background behind the single highlighted character of the entity
        if ((encoded.getType()  != 4 ) && (highlightWordIndex != -1)) {

            // The older branch measures the text after the index, the newer the text before it;
            // that width sets how far left of xPosition the box ends. With xPosition 500, measured
            // width 20 and character width 18, the box spans 462..480.
            if( text.length() > 1) {
                String wordToHighlightStr;
                wordToHighlightStr = String.valueOf(text.charAt(highlightWordIndex));

                String after;
                if (Build.VERSION.SDK_INT < 14) {
                    after = text.substring(highlightWordIndex + 1, text.length());
                } else {
                    after = text.substring(0, highlightWordIndex);
                }
                float wordWidth = currentPaint.measureText(wordToHighlightStr);
                float afterTextWidth = currentPaint.measureText(after);

                float rectRight = xPosition - afterTextWidth;
                float rectLeft = rectRight - wordWidth;
                RectF wordRect = new RectF(rectLeft, yPosition, rectRight, yPosition + height);
                c.drawRect(wordRect, wordBackgrndHighlightingPaint);
            } else if( highlightWordIndex < text.length()){
                String wordToHighlightStr;
                wordToHighlightStr = String.valueOf(text.charAt(highlightWordIndex));
                float wordWidth = currentPaint.measureText(wordToHighlightStr);

                float rectRight = xPosition;
                float rectLeft = rectRight - wordWidth;
                RectF wordRect = new RectF(rectLeft, yPosition, rectRight, yPosition + height);
                c.drawRect(wordRect, wordBackgrndHighlightingPaint);

            }

        }

        // The baseline is thirdHeight below the top. lastState.x becomes the left edge, 500 - 120
        // = 380, as the next entity's right edge; lastState is not canvas state, so restore keeps
        // the change.
        c.drawText(text, xPosition, yPosition + thirdHeight, currentPaint);
            lastState.x = xPosition - width;
        c.restore();
        return lastState;

    }

    /**
     * rect is mapped by scale then translation: left 100, scaleX 2, translateX 10 gives 210.
     * Without rect nothing matches.
     */
    @Override
    public boolean contains(float x, float y) {
        if (rect != null) {
            RectF mappedRect = new RectF(rect.left * scaleX + translateX, rect.top * scaleY + translateY,
                    rect.right * scaleX + translateX, rect.bottom * scaleY + translateY);
            return mappedRect.contains(x, y);
        }
        return false;
    }

    public RectF getRect() {
        return rect;
    }

    /**
     * Same mapping as contains, as a new RectF each call.
     */
    public RectF getTransformedRect() {
        return new RectF(rect.left * scaleX + translateX, rect.top * scaleY + translateY,
                rect.right * scaleX + translateX, rect.bottom * scaleY + translateY);
    }

    public void setBookmarkHighlighted(boolean highlight) {
        bookmarkHighlighted = highlight;
    }

    public void setBookmarkColor(int c) {
        bookmarkColor = c;
    }

    public void setHighlightWordIndex(int i) {
        highlightWordIndex = i;
    }

}
