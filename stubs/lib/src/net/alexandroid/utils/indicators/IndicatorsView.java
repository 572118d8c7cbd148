// Small stand-in for the alexandroid IndicatorsView library (IndicatorsView), written for this app.
package net.alexandroid.utils.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * One dot per page of the ViewPager, the current page's dot filled; tapping a dot turns to its
 * page.
 */
public class IndicatorsView extends View implements ViewPager.OnPageChangeListener {

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;

    public IndicatorsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The dot radius (4 dp) and both colours are fixed here, and attrs is passed only to View.
        // The library's IndicatorsView takes its dot size and look from XML attributes, so such
        // attributes have no effect in this stub.
        radius = 4 * getResources().getDisplayMetrics().density;
        selectedPaint.setColor(Color.DKGRAY);
        unselectedPaint.setColor(Color.LTGRAY);
    }

    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        requestLayout();
        invalidate();
    }

    private int pageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    private float dotX(int index) {
        float spacing = radius * 4;
        float start = (getWidth() - spacing * (pageCount() - 1)) / 2f;
        return start + index * spacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (radius * 4 * Math.max(1, pageCount())) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int current = viewPager == null ? 0 : viewPager.getCurrentItem();
        for (int i = 0; i < pageCount(); i++) {
            canvas.drawCircle(dotX(i), getHeight() / 2f, radius, i == current ? selectedPaint : unselectedPaint);
        }
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        if (event.getActionMasked() == android.view.MotionEvent.ACTION_UP && pageCount() > 0) {
            int nearest = Math.round((event.getX() - dotX(0)) / (radius * 4));
            viewPager.setCurrentItem(Math.max(0, Math.min(pageCount() - 1, nearest)));
        }
        return pageCount() > 0;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
