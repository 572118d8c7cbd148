/*
 * A ViewPager subclass with no added behaviour; both constructors only pass through, the
 * two-argument one being the one layout inflation calls.
 */
package id.te.bisabayar.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The home screen's banner pager (fragment_home: pager_banner).
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
