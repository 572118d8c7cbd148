// Small stand-in for the com.lid.lib LabelView library (LabelImageView), written for this app.
package com.lid.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import ui.callout.BubbleCallout;

/**
 * An ImageView that draws a corner label over its image, with the label_* attributes, through
 * the app's BubbleCallout.
 */
public class LabelImageView extends AppCompatImageView {

    private final BubbleCallout labelHelper;

    public LabelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelHelper = new BubbleCallout(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        labelHelper.draw(canvas, getMeasuredWidth(), getMeasuredHeight());
    }
}
