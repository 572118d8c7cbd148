/*
 * Shows the courier services passed in the launching intent as "list_ekspedisi", one inflated row
 * per option, and pre-checks the row matching "kurir_terpilih". Tapping a row moves the single
 * check to it and records it in selectedView. The confirm button returns that row's CourierOption
 * as "kurir" with RESULT_OK and closes the screen, or only shows a toast if nothing is selected
 * yet.
 */
package id.te.bisabayar.activity.tokoonline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import app.model.CourierOption;
import app.share.DialogUtil;

import id.te.bisabayar.activity.BaseActivity;
import id.te.duniapulsaku.R;

import java.util.ArrayList;

public class PilihKurirActivity extends BaseActivity implements
	View.OnClickListener
{
	
	private View buttonView;
	/**
	 * Row that is currently checked; its tag holds the CourierOption returned on confirm. It stays
	 * null until a row is tapped or matched at start.
	 */
	private View selectedView;
	
	@Override
	protected void onCreate(Bundle state){
		super.onCreate(state);
		setTitle("Pilih Kurir");
		setContentView(R.layout.activity_pilih_kurir);
		
		buttonView = findViewById(R.id.pilih_kurir);
		
		// "list_ekspedisi" is required, since the loop below calls size() on it.
		ArrayList<CourierOption> kurirList = (ArrayList<CourierOption>) getIntent().getSerializableExtra("list_ekspedisi");
		CourierOption kurir = (CourierOption) getIntent().getSerializableExtra("kurir_terpilih");
		
		LinearLayout listGroup = findViewById(R.id.group_kurir);
		// one row per courier service; the chosen one starts checked
		for(int i = 0;i < kurirList.size();i++){
			CourierOption option = kurirList.get(i);
			View row = getLayoutInflater().inflate(R.layout.item_pilih_kurir, listGroup, false);
			listGroup.addView(row);
			((TextView) row.findViewById(R.id.nama_kurir)).setText(option.getCourierName()+" "+option.getService());
			((TextView) row.findViewById(R.id.ongkos_kirim)).setText("Rp "+balanceHelper.formatNumber(""+option.getCost())
				+" ("+option.getEtd()+" hari kerja)");
			Glide.with(this)
				.load(option.getLogoUrl())
				.error(R.drawable.broken_image)
				.into((ImageView) row.findViewById(R.id.icon_ekspedisi));
			// The tag carries the option so onClick can read it back from the tapped row.
			row.setTag(option);
			row.setOnClickListener(this);
			// A row matches on both code and service, so two services of the same courier stay
			// distinct.
			if(kurir != null && kurir.getCode().equals(option.getCode()) && kurir.getService().equals(option.getService())){
				((RadioButton) row.findViewById(R.id.rb_kurir)).setChecked(true);
				selectedView = row;
			}
		}
		
		buttonView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view){
		// The confirm button and every row share this listener, so the button is told apart first.
		if(view == buttonView){
			if(selectedView == null){
				DialogUtil.showToast(this, "Silakan pilih ekspedisi pengiriman Anda");
				return;
				
			}
			CourierOption courier = (CourierOption) selectedView.getTag();
			setResult(RESULT_OK, new Intent().putExtra("kurir", courier));
			finish();
		}else
		if(selectedView != view){
			if(selectedView != null){
				RadioButton rb = selectedView.findViewById(R.id.rb_kurir);
				rb.setChecked(false);
			}
			RadioButton rb = view.findViewById(R.id.rb_kurir);
			rb.setChecked(true);
			selectedView = view;
		}
	}
	
	
	
}
