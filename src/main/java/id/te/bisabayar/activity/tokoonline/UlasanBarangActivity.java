/*
 * Lists reviews in a vertical RecyclerView with a divider between rows. onCreate fills the list
 * once with twenty ReviewItem objects built by the no-argument constructor and hands them to
 * ReviewAdapter.addItems.
 */
package id.te.bisabayar.activity.tokoonline;

import android.os.Bundle;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import id.te.bisabayar.activity.BaseActivity;
import id.te.duniapulsaku.R;

import java.util.ArrayList;

import app.adapter.ReviewAdapter;

import app.model.ReviewItem;

public class UlasanBarangActivity extends BaseActivity {

    private ReviewAdapter adapter;

    @Override
    protected void onCreate(
            final Bundle
                    savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Ulasan Barang");
        setContentView(R.layout.activity_ulasan_barang);
        adapter = new ReviewAdapter(this);

        final RecyclerView rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rv.setAdapter(adapter);

        // The count is fixed at twenty; nothing is read from the network or the database.
        ArrayList<ReviewItem> data = new ArrayList<>();
        for (int i = 0; i < 20; ++i) {
            data.add(new ReviewItem());
        }

        adapter.addItems(data);
    }
}
