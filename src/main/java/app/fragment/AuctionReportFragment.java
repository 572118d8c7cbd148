/*
 * Shows a vertical, divider-separated list of auction report rows and opens the auction
 * transaction detail screen when a row is tapped. The layout is inflated in createContentView. The
 * list is wired up in onViewCreated, where the adapter gets its click listener and twenty default
 * AuctionItem rows before it is attached to the RecyclerView.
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

import app.adapter.AuctionListAdapter;
import app.home.BaseFragment;
import app.model.AuctionItem;

import id.te.bisabayar.activity.tokoonline.DetailTransaksiLelangActivity;
import id.te.duniapulsaku.R;

import java.util.ArrayList;

public class AuctionReportFragment extends BaseFragment {
    private AuctionListAdapter auctionAdapter;

    /**
     * Matches the adapter's three-argument click listener of item, position and view, but uses
     * none of them, so every row starts the same detail activity with the same invoice extra.
     */
    private void openAuctionDetail(Object object, int i, View view) {
        startActivity(new Intent(context, DetailTransaksiLelangActivity.class).putExtra("invoice", "190626-0000AN8-4186"));
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_laporan_lelang, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView rv = view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        auctionAdapter = new AuctionListAdapter(context);
        // The method reference works only because openAuctionDetail has the listener's exact
        // signature of Object, int and View.
        auctionAdapter.setOnItemClickListener(this::openAuctionDetail);
        // Placeholder rows
        ArrayList<AuctionItem> list = new ArrayList<>();
        // The loop adds twenty rows, indices 0 through 19, and each AuctionItem holds only what
        // its no-argument constructor sets.
        for (int i=0; i<20; i++) {
            list.add(new AuctionItem());
        }
        auctionAdapter.addItems(list);
        // Rows are added first and the adapter is attached last, so the list has its full content
        // when it is first laid out.
        rv.setAdapter(auctionAdapter);
    }
}
