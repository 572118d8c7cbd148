/*
 * Shows the bank transfer method passed as "metode_pembayaran": its name as the title and one logo
 * per entry of its "account" JSON array, loaded with Glide into a flowing icon grid. The
 * "gunakan_metode" button returns the same method with RESULT_OK, which the payment method screen
 * forwards to its own caller.
 */
package id.te.bisabayar.activity.tokoonline;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nex3z.flowlayout.FlowLayout;

import app.model.PaymentMethod;
import app.share.DialogUtil;

import id.te.bisabayar.activity.BaseActivity;
import id.te.duniapulsaku.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PilihTransferBankActivity extends BaseActivity {
 
	private PaymentMethod method;
	
	
	@Override
	protected void onCreate(Bundle state){
		super.onCreate(state);
		setContentView(R.layout.activity_pilih_transfer_bank);
		// Required extra, because the title reads its name right away.
		method = (PaymentMethod) getIntent().getSerializableExtra("metode_pembayaran");
		setTitle(method.getName());
		
		ViewGroup iconTabel = (FlowLayout) findViewById(R.id.list_icon_bank);
		try {
			// The listener is set before parsing, so the method can still be confirmed when its
			// details fail to parse.
			findViewById(R.id.gunakan_metode)
				.setOnClickListener((v) -> {
					setResult(RESULT_OK, new Intent().putExtra("metode_pembayaran", method));
					finish();
				});
			
			// The details string is the full JSON entry the payment list stored for this method.
			JSONObject transfer = new JSONObject(method.getDetails());
			JSONArray accounts = transfer.getJSONArray("account");
			for(int j = 0;j < accounts.length();j++){
				JSONObject json = accounts.getJSONObject(j);
				ImageView img = (ImageView) getLayoutInflater().inflate(R.layout.icon_48, iconTabel, false);
				iconTabel.addView(img);
				Glide.with(this)
					.load(json.getString("logo"))
					.error(R.drawable.broken_image)
					.into(img);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			DialogUtil.showToast(this, "Gagal menampilkan daftar bank: "+e.getMessage());
		}
	}
	
	
	
}
