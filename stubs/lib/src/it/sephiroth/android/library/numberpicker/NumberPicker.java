// Small stand-in for the sephiroth NumberPicker library (NumberPicker), written for this app.
package it.sephiroth.android.library.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A value between picker_min and picker_max (app: attributes; 0 and 100 by default), starting at
 * progress, with minus and plus buttons.
 */
public class NumberPicker extends LinearLayout {

    private static final String APP_NAMESPACE = "http://schemas.android.com/apk/res-auto";

    private final int minValue;
    private final int maxValue;
    private int progress;
    private final TextView valueView;

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        minValue = attrs == null ? 0 : attrs.getAttributeIntValue(APP_NAMESPACE, "picker_min", 0);
        maxValue = attrs == null ? 100 : attrs.getAttributeIntValue(APP_NAMESPACE, "picker_max", 100);
        progress = Math.max(minValue, Math.min(maxValue, attrs == null ? minValue : attrs.getAttributeIntValue(APP_NAMESPACE, "progress", minValue)));
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Button minus = new Button(context);
        minus.setText("-");
        minus.setOnClickListener(v -> step(-1));
        // The value shows in a plain TextView and changes only through the two buttons, whereas
        // the library's picker shows it in an editable text field the user can type into.
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER);
        Button plus = new Button(context);
        plus.setText("+");
        plus.setOnClickListener(v -> step(1));
        addView(minus);
        addView(valueView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(plus);
        valueView.setText(String.valueOf(progress));
    }

    private void step(int delta) {
        progress = Math.max(minValue, Math.min(maxValue, progress + delta));
        valueView.setText(String.valueOf(progress));
    }

    public int getProgress() {
        return progress;
    }
}
