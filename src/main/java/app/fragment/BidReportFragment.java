/*
 * Shows a vertical, divider-separated list of bid report rows and opens the finished-bid detail
 * screen on a tap. createContentView only inflates the layout. onViewCreated sets up the
 * RecyclerView, gives the adapter its click listener and twenty default BidItem rows, then
 * attaches it.
 */
package app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BidAdapter;
import app.home.BaseFragment;
import app.model.BidItem;

import id.te.bisabayar.activity.tokoonline.DetailBidSelesaiActivity;
import id.te.duniapulsaku.R;

import java.util.ArrayList;

public class BidReportFragment extends BaseFragment {
    private BidAdapter bidAdapter;

    /**
     * The clicked item, position and view are all ignored, so every row opens the same detail
     * activity with no extras.
     */
    private void openBidDetail(Object object, int i, View view) {
        startActivity(new Intent(context, DetailBidSelesaiActivity.class));
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_laporan_bid, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView rv = view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        bidAdapter = new BidAdapter(context);
        // The method reference fits the adapter's listener only because openBidDetail takes
        // Object, int and View.
        bidAdapter.setOnItemClickListener(this::openBidDetail);
        // Placeholder rows
        ArrayList<BidItem> list = new ArrayList<>();
        // Twenty default-constructed BidItem rows, indices 0 through 19.
        for (int i=0; i<20; i++) {
            list.add(new BidItem());
        }
        bidAdapter.addItems(list);
        rv.setAdapter(bidAdapter);
    }
}
