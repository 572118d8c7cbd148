/*
 * Draws a diagonal ribbon label across one corner of a host view. The host calls draw with its
 * current size and passes itself to each setter, so a changed value triggers invalidate and a
 * redraw. Styling comes from LabelView attributes read once in the constructor, with dp defaults
 * converted to pixels. Each draw rebuilds a band path and a text path for the chosen corner, fills
 * and outlines the band, then writes the text along its centre line.
 */
package ui.callout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import id.te.duniapulsaku.R;

public class BubbleCallout
{

    private Paint fillPaint;
    private Path fillPath;
    private Paint strokePaint;
    private Paint textPaint;
    private Path textPath;
    /**
     * 0 means no override: draw keeps the background colour's own alpha.
     */
    private int alpha;
    private int backgroundColor;
    /**
     * Distance in px from the corner to the band's inner edge, measured along each side.
     */
    private int arrowWidth;
    /**
     * Thickness in px of the band, measured along each side.
     */
    private int arrowHeight;
    /**
     * Corner: 1 top left, 2 top right, 3 bottom left, 4 bottom right; any other value makes
     * buildPaths do nothing.
     */
    private int arrowDirection;
    private int strokeWidth;
    private int borderColor;
    private String text = null;
    private int textColor;
    private int textSize;
    private int textStyle;
    private Rect textBounds;
    private boolean visible;
    private Context context;

    public BubbleCallout(Context context, AttributeSet attrs, int defStyleAttr)
    {

        this.context = context;

        TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.LabelView, defStyleAttr, 0);

        this.arrowWidth = attrsArray.getDimensionPixelSize(R.styleable.LabelView_label_distance, dpToPx(40));
        this.arrowHeight = attrsArray.getDimensionPixelSize(R.styleable.LabelView_label_height, dpToPx(20));
        this.strokeWidth = attrsArray.getDimensionPixelSize(R.styleable.LabelView_label_strokeWidth, dpToPx(1));
        this.text = attrsArray.getString(R.styleable.LabelView_label_text);
        this.backgroundColor = attrsArray.getColor(R.styleable.LabelView_label_backgroundColor, 0x9F27CDC0);
        this.borderColor = attrsArray.getColor(R.styleable.LabelView_label_strokeColor, Color.WHITE);
        this.textSize = attrsArray.getDimensionPixelSize(R.styleable.LabelView_label_textSize, dpToPx(14));
        this.textStyle = attrsArray.getInt(R.styleable.LabelView_label_textStyle, Typeface.NORMAL);
        this.textColor = attrsArray.getColor(R.styleable.LabelView_label_textColor, Color.WHITE);
        this.visible = attrsArray.getBoolean(R.styleable.LabelView_label_visual, true);
        // Read without the range check that setArrowDirection applies, so a layout value outside 1
        // to 4 reaches buildPaths, which then leaves the paths untouched.
        this.arrowDirection = attrsArray.getInteger(R.styleable.LabelView_label_orientation, 1);

        // Recycled once all values are read; the TypedArray must not be used after this.
        attrsArray.recycle();

        this.fillPaint = new Paint();
        this.fillPaint.setDither(true);
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setStyle(Paint.Style.FILL);

        this.strokePaint = new Paint();
        this.strokePaint.setDither(true);
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setStyle(Paint.Style.STROKE);

        this.fillPath = new Path();
        this.fillPath.reset();

        this.textPath = new Path();
        this.textPath.reset();

        this.textPaint = new Paint();
        this.textPaint.setDither(true);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setStrokeJoin(Paint.Join.ROUND);
        this.textPaint.setStrokeCap(Paint.Cap.SQUARE);

        this.textBounds = new Rect();

    }


    /**
     * With arrowWidth 40 and arrowHeight 20, the top-left case gives the band (0,40), (40,0),
     * (60,0), (0,60) and a text line from (0,50) to (50,0), halfway across the band. Right and
     * bottom corners start at width or height minus 60 in that example, so width 200 puts the
     * top-right band between x 140 and 200. pointerHeight / 2 is integer division, so 21 gives 10.
     */
    private void buildPaths(int width, int height)
    {
        int pointerWidth = this.arrowWidth;
        int pointerHeight = this.arrowHeight;

        float rightStartX = width - pointerWidth - pointerHeight;
        float rightEdgeX = width;
        float bottomStartY = height - pointerWidth - pointerHeight;
        float bottomEdgeY = height;

        switch (this.arrowDirection) {
            case 1: { // top left corner
                this.fillPath.reset();
                this.fillPath.moveTo(0, pointerWidth);
                this.fillPath.lineTo(pointerWidth, 0);
                this.fillPath.lineTo(pointerWidth + pointerHeight, 0);
                this.fillPath.lineTo(0, pointerWidth + pointerHeight);
                this.fillPath.close();

                this.textPath.reset();
                this.textPath.moveTo(0, pointerWidth + pointerHeight / 2);
                this.textPath.lineTo(pointerWidth + pointerHeight / 2, 0);
                break;
            }
            case 2: { // top right corner
                this.fillPath.reset();
                this.fillPath.moveTo(rightStartX, 0);
                this.fillPath.lineTo(rightStartX + pointerHeight, 0);
                this.fillPath.lineTo(rightEdgeX, pointerWidth);
                this.fillPath.lineTo(rightEdgeX, pointerWidth + pointerHeight);
                this.fillPath.close();

                this.textPath.reset();
                this.textPath.moveTo(rightStartX + pointerHeight / 2, 0);
                this.textPath.lineTo(rightEdgeX, pointerWidth + pointerHeight / 2);
                break;
            }
            case 3: { // bottom left corner
                this.fillPath.reset();
                this.fillPath.moveTo(0, bottomStartY);
                this.fillPath.lineTo(pointerWidth + pointerHeight, bottomEdgeY);
                this.fillPath.lineTo(pointerWidth, bottomEdgeY);
                this.fillPath.lineTo(0, bottomStartY + pointerHeight);
                this.fillPath.close();

                this.textPath.reset();
                this.textPath.moveTo(0, bottomStartY + pointerHeight / 2);
                this.textPath.lineTo(pointerWidth + pointerHeight / 2, bottomEdgeY);
                break;
            }
            case 4: { // bottom right corner
                this.fillPath.reset();
                this.fillPath.moveTo(rightStartX, bottomEdgeY);
                this.fillPath.lineTo(rightEdgeX, bottomStartY);
                this.fillPath.lineTo(rightEdgeX, bottomStartY + pointerHeight);
                this.fillPath.lineTo(rightStartX + pointerHeight, bottomEdgeY);
                this.fillPath.close();

                this.textPath.reset();
                this.textPath.moveTo(rightStartX + pointerHeight / 2, bottomEdgeY);
                this.textPath.lineTo(rightEdgeX, bottomStartY + pointerHeight / 2);
                break;
            }
            // Returns before close, leaving both paths as the previous draw left them, or empty.
            default: {
                return;
            }
        }
        this.textPath.close();
    }

    /**
     * Rounds to the nearest pixel: density 2.625 turns 14 dp into 36.75 + 0.5, truncated to 37 px.
     */
    private int dpToPx(float dp)
    {
        float d = this.context.getResources().getDisplayMetrics().density;
        return (int) (((dp * d) + 0.5f));
    }

    /**
     * Inverse of dpToPx with the same rounding: 37 px at density 2.625 gives about 14.1 + 0.5,
     * truncated to 14 dp.
     */
    private int pxToDp(float px)
    {
        float d = this.context.getResources().getDisplayMetrics().density;
        return (int) ((px / d) + 0.5f);
    }

    public int getBackgroundColor()
    {
        return this.backgroundColor;
    }

    public int getArrowWidth()
    {
        return pxToDp(this.arrowWidth);
    }

    public int getArrowHeight()
    {
        return pxToDp(this.arrowHeight);
    }

    public int getArrowDirection()
    {
        return this.arrowDirection;
    }

    public String getText()
    {
        return this.text;
    }

    public int getTextColor()
    {
        return this.textColor;
    }

    /**
     * Converts the stored pixel size to dp, whereas setTextSize takes pixels.
     */
    public int getTextSize()
    {
        return pxToDp(this.textSize);
    }

    public int getTextStyle()
    {
        return this.textStyle;
    }

    /**
     * Draws nothing while hidden or without text. The paths are rebuilt from the given size on
     * every call, and the band is filled first and then outlined, so the border sits on top of the
     * fill.
     */
    public void draw(Canvas canvas, int width, int height)
    {

        if (!this.visible || text == null) {
            return;
        }

        // Extent along each axis of the text line, e.g. 40 + 20 / 2 = 50 px; the diagonal itself
        // is that times √2.
        float legLength = arrowWidth + (arrowHeight / 2);

        this.buildPaths(width, height);

        // setColor also resets the paint's alpha to the colour's own, so the override below must
        // follow it.
        this.fillPaint.setColor(this.backgroundColor);
        if (this.alpha != 0) {
            this.fillPaint.setAlpha(this.alpha);
        }

        this.strokePaint.setColor(this.borderColor);
        this.strokePaint.setStrokeWidth(this.strokeWidth);

        canvas.drawPath(this.fillPath, this.fillPaint);
        canvas.drawPath(this.fillPath, this.strokePaint);
        this.textPaint.setTextSize(this.textSize);
        this.textPaint.setColor(this.textColor);
        this.textPaint.setTypeface(Typeface.defaultFromStyle(this.textStyle));

        this.textPaint.getTextBounds(text, 0, text.length(), this.textBounds);

        // center the text along the diagonal path
        float hOffset = (legLength * 1.4142135f) / 2 - this.textBounds.width() / 2;

        // With a 50 px leg the diagonal is about 70.7 px, so text 30 px wide starts 35.35 - 15 =
        // 20.35 px along it; text wider than the diagonal would give a negative offset, so it
        // starts at the line's start.
        if (hOffset < 0) {
            hOffset = 0;
        }

        // A vertical offset of half the text height moves the text off the centre line so the
        // glyphs sit across it rather than wholly to one side.
        canvas.drawTextOnPath(text, this.textPath, hOffset, this.textBounds.height() / 2, this.textPaint);
    }

    /**
     * Like the other setters, it changes the field and invalidates the container only when the
     * value actually differs.
     */
    public void setAlpha(View container, int alpha)
    {
        if (this.alpha != alpha) {
            this.alpha = alpha;
            container.invalidate();
        }
    }

    public void setBackgroundColor(View container, int color)
    {
        if (this.backgroundColor != color) {
            this.backgroundColor = color;
            container.invalidate();
        }
    }

    /**
     * Takes dp and stores pixels; the comparison converts first, so an unchanged dp value causes
     * no redraw.
     */
    public void setArrowWidth(View container, int width)
    {
        if (this.arrowWidth != this.dpToPx(width)) {
            this.arrowWidth = this.dpToPx(width);
            container.invalidate();
        }
    }

    public void setArrowHeight(View container, int height)
    {
        if (this.arrowHeight != this.dpToPx(height)) {
            this.arrowHeight = this.dpToPx(height);
            container.invalidate();
        }
    }

    public void setArrowDirection(View container, int direction)
    {


        // Only 1 to 4 are accepted; any other value leaves the direction unchanged.
        if (this.arrowDirection != direction && direction <= 4 && direction >= 1) {
            this.arrowDirection = direction;
            container.invalidate();
        }

    }

    public void setText(View container, String text)
    {

        // When the current text is null, the new value is always taken and a redraw requested,
        // even if it is also null. Passing null clears the text, so draw then skips.
        if (this.text == null || !this.text.equals(text)) {
            this.text = text;
            container.invalidate();
        }
    }

    public void setTextColor(View container, int color)
    {
        if (this.textColor != color) {
            this.textColor = color;
            container.invalidate();
        }
    }

    /**
     * Stores size as pixels without conversion, unlike the arrow setters, which take dp.
     */
    public void setTextSize(View container, int size)
    {
        if (this.textSize != size) {
            this.textSize = size;
            container.invalidate();
        }
    }

    public void setTextStyle(View container, int style)
    {

        if (this.textStyle == style) {
            return;
        }

        this.textStyle = style;
        container.invalidate();

    }

    public void setVisible(View container, boolean visible)
    {
        if (this.visible != visible) {
            this.visible = visible;
            container.invalidate();
        }
    }
}
