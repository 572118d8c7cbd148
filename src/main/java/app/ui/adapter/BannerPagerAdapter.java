/*
 * Feeds a ViewPager one ImageView page per entry of the items list. Each page is stretched to fill
 * its area (FIT_XY) and filled by Glide from the entry's image URL, with a broken-image drawable
 * if loading fails. The page view itself is returned as the page's key, so isViewFromObject
 * compares by identity and destroyItem removes that same view from the container.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import app.model.BannerItem;
import id.te.duniapulsaku.R;

import java.util.ArrayList;

import net.alexandroid.utils.indicators.IndicatorsView;

/**
 * The promo banners of the home screen, one image page each. A page carries its BannerItem as tag
 * and hands clicks to the listener.
 */
public class BannerPagerAdapter extends PagerAdapter {

    private final Context context;
    private final ArrayList items;
    private final IndicatorsView indicator;
    private View.OnClickListener clickListener;

    public BannerPagerAdapter(Context context, ArrayList items, IndicatorsView indicator) {
        this.context = context;
        this.items = items;
        this.indicator = indicator;
    }

    /**
     * Pages take the listener when they are created, so set it before the adapter is attached.
     * Pages made earlier keep the previous listener.
     */
    public void setOnItemClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Every entry must be a BannerItem; anything else fails this cast.
        BannerItem item = (BannerItem) items.get(position);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setTag(item);
        imageView.setOnClickListener(clickListener);
        Glide.with(context).load(item.getImageUrl()).apply(new RequestOptions().error(R.drawable.broken_image)).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
