package id.te.bisabayar.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number input that shows its value with Indonesian grouping ("15.000,5") while the user types and
 * hands it back as a BigDecimal.
 */
public class NumericEditText extends AppCompatEditText {
    private final DecimalFormat format = new DecimalFormat("#,##0.##", new DecimalFormatSymbols(new Locale("in", "ID")));
    private boolean formatting = false;

    public NumericEditText(Context context) {
        this(context, null);
    }

    public NumericEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Regroups the digits after each edit; the guard stops the rewrite from re-entering.
                if (formatting) return;
                formatting = true;
                String text = format.format(getDecimal());
                if (!text.equals(s.toString())) {
                    setText(text);
                    setSelection(text.length());
                }
                formatting = false;
            }
        });
    }

    /** The shown value; empty or unreadable text is 0. */
    public BigDecimal getDecimal() {
        String digits = getText() == null ? "" : getText().toString().replace(".", "").replace(",", ".").trim();
        try {
            return digits.isEmpty() ? BigDecimal.ZERO : new BigDecimal(digits);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /** Shows a plain number such as "15000.0" grouped, e.g. "15.000". */
    public void setDecimal(String value) {
        setText(format.format(new BigDecimal(value)));
    }
}
