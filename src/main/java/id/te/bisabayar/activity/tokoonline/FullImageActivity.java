/*
 * Shows one image full screen in a zoomable view, taking its source from the "url_image" extra or,
 * when that is empty, from "uri", and loading it with Glide.
 */
package id.te.bisabayar.activity.tokoonline;

import android.os.Bundle;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.jsibbold.zoomage.ZoomageView;

import app.share.DialogUtil;

import id.te.bisabayar.activity.BaseActivity;
import id.te.duniapulsaku.R;

public class FullImageActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        ZoomageView imageView = findViewById(R.id.zoomImage);
        String uri = getIntent().getStringExtra("url_image");

        // Falls back to "uri"; only a null value stops with a toast and an empty screen, while an
        // empty string is still handed to Glide.
        if (TextUtils.isEmpty(uri)) {
            uri = getIntent().getStringExtra("uri");

            if (uri == null) {
                DialogUtil.showToast(this, "Path is empty");
                return;
            }
        }

        Glide.with(this)
                .load(uri)
                .error(R.drawable.broken_image)
                .into(imageView);
    }
}
