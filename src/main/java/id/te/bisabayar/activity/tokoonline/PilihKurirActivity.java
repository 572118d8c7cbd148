package id.te.bisabayar.activity.tokoonline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import model.CourierOption;
import app.share.DialogUtil;

import id.te.bisabayar.activity.BaseActivity;
import id.te.duniapulsaku.R;

import java.util.ArrayList;

/**
 * Lets the user pick one courier and returns it under "kurir" with RESULT_OK.
 */
public class PilihKurirActivity extends BaseActivity implements
	View.OnClickListener
{
	
	private View buttonView;
	/**
	 * Row whose radio button is checked; null until the user taps a row, and confirming is refused
	 * while it is null.
	 */
	private View selectedView;
	
	@Override
	protected void onCreate(Bundle state){
		super.onCreate(state);
		setTitle("Pilih Kurir");
		setContentView(R.layout.activity_pilih_kurir);
		
		buttonView = findViewById(R.id.pilih_kurir);
		
		// The list extra must be present, since its size is read right away.
		ArrayList<CourierOption> kurirList = (ArrayList<CourierOption>) getIntent().getSerializableExtra("list_ekspedisi");
		CourierOption kurir = (CourierOption) getIntent().getSerializableExtra("kurir_terpilih");
		
		LinearLayout listGroup = (LinearLayout) findViewById(R.id.group_kurir);
		// a non-empty courier list ends in an exception here
		if(kurirList.size() > 0){
			android.support.v4.media.session.b_2.a(kurirList.get(0));
			throw null;
		}
		
		buttonView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view){
		if(view == buttonView){
			if(selectedView == null){
				DialogUtil.showToast(this, "Silakan pilih ekspedisi pengiriman Anda");
				return;
				
			}
			// Each row's tag must hold a CourierOption.
			CourierOption courier = (CourierOption) selectedView.getTag();
			setResult(RESULT_OK, new Intent().putExtra("kurir", courier));
			finish();
		}else
		if(selectedView != view){
			if(selectedView != null){
				RadioButton rb = (RadioButton) selectedView.findViewById(R.id.rb_kurir);
				rb.setChecked(false);
			}
			RadioButton rb = (RadioButton) view.findViewById(R.id.rb_kurir);
			rb.setChecked(true);
			selectedView = view;
		}
	}
	
	
	
}
