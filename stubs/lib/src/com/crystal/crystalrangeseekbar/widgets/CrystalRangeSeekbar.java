// Small stand-in for the CrystalRangeSeekbar library (CrystalRangeSeekbar), written for this app.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

/**
 * A bar with two thumbs picking a range between min_value and max_value (app: attributes, 0 and
 * 100 by default). Dragging moves the nearer thumb; a thumb never passes the other one. The
 * listener is told the selected range when it is set and on every change.
 */
public class CrystalRangeSeekbar extends View {

    private static final String APP_NAMESPACE = "http://schemas.android.com/apk/res-auto";

    private final float minValue;
    private final float maxValue;
    private float selectedMin;
    private float selectedMax;
    private final float thumbRadius;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean draggingMin;
    private OnRangeSeekbarChangeListener onRangeSeekbarChangeListener;

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        minValue = attrs == null ? 0 : attrs.getAttributeFloatValue(APP_NAMESPACE, "min_value", 0);
        maxValue = attrs == null ? 100 : attrs.getAttributeFloatValue(APP_NAMESPACE, "max_value", 100);
        selectedMin = minValue;
        selectedMax = maxValue;
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
        barPaint.setColor(Color.LTGRAY);
        rangePaint.setColor(Color.DKGRAY);
    }

    /**
     * Only this listener exists here. The library also has setOnRangeSeekbarFinalValueListener,
     * whose listener gets the range once a drag ends.
     */
    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        this.onRangeSeekbarChangeListener = listener;
        if (listener != null) {
            listener.valueChanged(selectedMin, selectedMax);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (thumbRadius * 2) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    private float left() {
        return getPaddingLeft() + thumbRadius;
    }

    private float right() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float toX(float value) {
        return maxValue == minValue ? left() : left() + (value - minValue) / (maxValue - minValue) * (right() - left());
    }

    private float toValue(float x) {
        float fraction = right() <= left() ? 0 : (x - left()) / (right() - left());
        return minValue + Math.max(0, Math.min(1, fraction)) * (maxValue - minValue);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        barPaint.setStrokeWidth(thumbRadius / 2);
        rangePaint.setStrokeWidth(thumbRadius / 2);
        canvas.drawLine(left(), centerY, right(), centerY, barPaint);
        canvas.drawLine(toX(selectedMin), centerY, toX(selectedMax), centerY, rangePaint);
        canvas.drawCircle(toX(selectedMin), centerY, thumbRadius, rangePaint);
        canvas.drawCircle(toX(selectedMax), centerY, thumbRadius, rangePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float value = toValue(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggingMin = Math.abs(value - selectedMin) < Math.abs(value - selectedMax)
                        || (selectedMin == selectedMax && value < selectedMin);
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the thumb jumps to the touched point
            case MotionEvent.ACTION_MOVE:
                if (draggingMin) {
                    selectedMin = Math.min(value, selectedMax);
                } else {
                    selectedMax = Math.max(value, selectedMin);
                }
                invalidate();
                if (onRangeSeekbarChangeListener != null) {
                    onRangeSeekbarChangeListener.valueChanged(selectedMin, selectedMax);
                }
                return true;
            // Lifting the finger changes nothing here. The library reports the final range to its
            // final-value listener at this point.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return true;
        }
        return super.onTouchEvent(event);
    }
}
