/*
 * Draws a text string, such as an icon glyph, in one of three asset fonts as a Drawable whose
 * intrinsic size is the measured text. init reads size, style and colour from the theme's
 * textAppearance, picks the font, then sets the text. Each setter that changes measurement
 * rebuilds the StaticLayout and bounds through updateLayout. Colour follows the drawable state
 * through a ColorStateList, and style bits the font lacks are faked with bold and skew.
 */
package app.share;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class HtmlSymbolDrawable extends Drawable {

    /**
     * The theme's textAppearance resource is read first; STYLE_ATTRS is then read from that style,
     * and its order gives the indexes 0 to 3 handled in init.
     */
    private static final int[] APPEARANCE_ATTRS = new int[]{
            android.R.attr.textAppearance,
    };
    private static final int[] STYLE_ATTRS = new int[]{
            android.R.attr.textSize,
            android.R.attr.typeface,
            android.R.attr.textStyle,
            android.R.attr.textColor,
    };

    private Layout.Alignment alignment;
    /**
     * Starts as the text's measured size and is overwritten by onBoundsChange, so the intrinsic
     * size reports whatever bounds were last assigned.
     */
    private Rect bounds;
    private ColorStateList colors;
    /**
     * When non-null, draw writes the text along this path and updateLayout builds no layout.
     */
    private Path path;
    private StaticLayout layout;
    private TextPaint paint;
    private Resources resources;
    private CharSequence text;

    public HtmlSymbolDrawable(Context ctx, String text, boolean isFreeSolid, boolean isFreeBrands) {
        alignment = Layout.Alignment.ALIGN_NORMAL;
        // Set before init because the setters inside init call updateLayout, which measures
        // this.text and needs it to be non-null.
        this.text = "";
        init(ctx, text, isFreeSolid, isFreeBrands);
    }

    private void init(Context ctx, String text, boolean isFreeSolid, boolean isFreeBrands) {
        resources = ctx.getResources();
        bounds = new Rect();
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.density = resources.getDisplayMetrics().density;
        paint.setDither(true);

        // -1 means not set; setTypefaceStyle treats any value up to 0 as plain style.
        int textStyle = -1;
        int typefaceStyle = -1;
        // Fallback of 15 pixels when the appearance does not define textSize.
        int textSizePx = 15;
        ColorStateList textColors = null;

        TypedArray taStyle = ctx.getTheme().obtainStyledAttributes(APPEARANCE_ATTRS);
        // Gives -1 when the theme has no textAppearance, in which case all the defaults above
        // stay.
        int identifier = taStyle.getResourceId(0, -1);
        taStyle.recycle();

        TypedArray taAttrs = null;
        if (identifier != -1) {
            taAttrs = ctx.obtainStyledAttributes(identifier, STYLE_ATTRS);
        }
        if (taAttrs != null) {
            // getIndex yields only the attributes the style actually defines, so absent ones keep
            // their defaults.
            for (int idx = 0; idx < taAttrs.getIndexCount(); idx++) {
                int index = taAttrs.getIndex(idx);
                switch (index) {
                    case 0: {
                        textSizePx = taAttrs.getDimensionPixelSize(index, textSizePx);
                        break;
                    }
                    case 1: {
                        typefaceStyle = taAttrs.getInt(index, typefaceStyle);
                        break;
                    }
                    case 2: {
                        textStyle = taAttrs.getInt(index, textStyle);
                        break;
                    }
                    case 3: {
                        textColors = taAttrs.getColorStateList(index);
                        break;
                    }
                }
            }
            taAttrs.recycle();
        }

        // With no colour in the style, black is used for every state.
        if (textColors == null) {
            textColors = ColorStateList.valueOf(Color.BLACK);
        }
        setColorStateList(textColors);
        setTextSizePx(textSizePx);

        Typeface typeface = null;
        // isFreeSolid wins when both flags are true; with neither, the regular font is used.
        if (isFreeSolid) {
            typeface = FontLoader.solidTypeface(ctx);
        } else {
            if (isFreeBrands) {
                typeface = FontLoader.brandsTypeface(ctx);
            } else {
                typeface = FontLoader.regularTypeface(ctx);
            }
        }

        setTypefaceStyle(typeface, textStyle);
        setText(text);
    }

    /**
     * Measures the text as one line: the layout is exactly ceil(desired width) wide, so it does
     * not wrap, and bounds take its width and height. For example, a desired width of 20.3 px
     * gives a 21 px layout.
     */
    private void updateLayout() {
        if (path == null) {
            double layoutWidth = Math.ceil(Layout.getDesiredWidth(this.text, this.paint));
            this.layout = new StaticLayout(this.text, this.paint, ((int) layoutWidth), this.alignment, 1.0f, 0.0f, false);
            this.bounds.set(0, 0, this.layout.getWidth(), this.layout.getHeight());
        } else {
            this.layout = null;
            this.bounds.setEmpty();
        }
        invalidateSelf();
    }

    private void setTextSizePx(float textSize) {
        if (textSize != this.paint.getTextSize()) {
            this.paint.setTextSize(textSize);
            updateLayout();
        }
    }

    private boolean applyState(int[] state) {
        // -1 is opaque white as an int colour and is used when the list has no entry for the
        // state. Returns true only when the paint colour actually changes, which onStateChange
        // passes on.
        int colorForState = this.colors.getColorForState(state, -1);
        if (this.paint.getColor() != colorForState) {
            this.paint.setColor(colorForState);
            return true;
        }
        return false;
    }

    /**
     * Null becomes the empty string; every call rebuilds the layout and bounds.
     */
    public void setText(CharSequence newText) {
        if (newText == null) {
            newText = "";
        }
        this.text = newText;
        updateLayout();
    }

    /**
     * Moves the canvas to the bounds' top-left so the layout, which draws from 0,0, lands inside
     * the assigned bounds; restoreToCount undoes the move.
     */
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int saveCount = canvas.save();
        canvas.translate(bounds.left, bounds.top);
        if (this.path == null) {
            this.layout.draw(canvas);
        } else {
            canvas.drawTextOnPath(this.text.toString(), this.path, 0.0f, 0.0f, this.paint);
        }
        canvas.restoreToCount(saveCount);
    }

    public void setTextColor(int color) {
        setColorStateList(ColorStateList.valueOf(color));
    }

    public void setColorStateList(ColorStateList csl) {
        this.colors = csl;
        applyState(getState());
    }

    public void setTypeface(Typeface tf) {
        if (this.paint.getTypeface() != tf) {
            this.paint.setTypeface(tf);
            updateLayout();
        }
    }

    /**
     * -1 reports no intrinsic size when bounds are empty, following the Drawable convention;
     * getIntrinsicWidth does the same.
     */
    public int getIntrinsicHeight() {
        return this.bounds.isEmpty() ? -1 : this.bounds.bottom - this.bounds.top;
    }

    public int getIntrinsicWidth() {
        return this.bounds.isEmpty() ? -1 : this.bounds.right - this.bounds.left;
    }

    public int getOpacity() {
        // Glyphs leave the rest of the bounds clear, so the drawable is translucent.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * With style above 0, builds a styled typeface from base, or from the default font when base
     * is null. It then clears the result's own style bits from style, and whatever remains turns
     * on fake bold or a -0.25 skew for italic. For example, BOLD_ITALIC on a font that provides
     * only bold leaves ITALIC, giving skew -0.25 and no fake bold. Otherwise both fakes are reset
     * and base is used as is.
     */
    public void setTypefaceStyle(Typeface base, int style) {
        if (style > 0) {
            Typeface typeface = base == null ? Typeface.defaultFromStyle(style) : Typeface.create(base, style);
            setTypeface(typeface);
            style &= ~(typeface != null ? typeface.getStyle() : 0);
            this.paint.setFakeBoldText((style & Typeface.BOLD) != 0);
            float skewX = 0.0f;
            if ((style & Typeface.ITALIC) != 0) {
                skewX = -0.25f;
            }
            this.paint.setTextSkewX(skewX);
            return;
        }
        this.paint.setFakeBoldText(false);
        this.paint.setTextSkewX(0.0f);
        setTypeface(base);
    }

    /**
     * The drawable is stateful exactly when the colour list is, so state changes matter only for a
     * state-dependent colour.
     */
    public boolean isStateful() {
        return this.colors.isStateful();
    }

    protected void onBoundsChange(Rect bounds) {
        this.bounds.set(bounds);
    }

    protected boolean onStateChange(int[] state) {
        return applyState(state);
    }

    public void setAlpha(int alpha) {
        if (this.paint.getAlpha() != alpha) {
            this.paint.setAlpha(alpha);
        }
    }

    public void setColorFilter(ColorFilter colorFilter) {
        if (this.paint.getColorFilter() != colorFilter) {
            this.paint.setColorFilter(colorFilter);
        }
    }

}
