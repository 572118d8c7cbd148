package ui.callout;

import id.te.duniapulsaku.R;

/**
 * The attributes BubbleCallout reads: the LabelView declare-styleable (res/values/library_standins.xml).
 */
final class CalloutStyleable {
    static final int[] ATTRS = R.styleable.LabelView;
    static final int ARROW_WIDTH = R.styleable.LabelView_label_distance;
    static final int ARROW_HEIGHT = R.styleable.LabelView_label_height;
    static final int STROKE_WIDTH = R.styleable.LabelView_label_strokeWidth;
    static final int TEXT = R.styleable.LabelView_label_text;
    static final int BACKGROUND_COLOR = R.styleable.LabelView_label_backgroundColor;
    static final int BORDER_COLOR = R.styleable.LabelView_label_strokeColor;
    static final int TEXT_SIZE = R.styleable.LabelView_label_textSize;
    static final int TEXT_STYLE = R.styleable.LabelView_label_textStyle;
    static final int TEXT_COLOR = R.styleable.LabelView_label_textColor;
    static final int VISIBLE = R.styleable.LabelView_label_visual;
    static final int ARROW_DIRECTION = R.styleable.LabelView_label_orientation;

    private CalloutStyleable() {
    }
}
