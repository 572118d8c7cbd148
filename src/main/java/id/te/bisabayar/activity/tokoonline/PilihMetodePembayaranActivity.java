/*
 * Builds the payment method list from a JSON array kept in ConfigPrefs, with one row per entry
 * showing a name, a description and icons chosen by the entry's type. A balance row needs a login
 * and then opens MetodeSaldoActivity, and a bank transfer row opens PilihTransferBankActivity.
 * Both are started with request code 1 and carry this screen's own extras plus the chosen
 * PaymentMethod as "metode_pembayaran". A RESULT_OK from either is passed straight back to this
 * screen's caller. isWelcomeSaid makes a welcome toast appear once after a login started from
 * here.
 */
package id.te.bisabayar.activity.tokoonline;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nex3z.flowlayout.FlowLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import app.model.PaymentMethod;
import app.prefs.ConfigPrefs;
import app.share.DialogUtil;

import id.te.bisabayar.activity.AuthActivity;
import id.te.bisabayar.activity.BaseActivity;
import id.te.duniapulsaku.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetTextI18n")
public class PilihMetodePembayaranActivity extends BaseActivity implements
	View.OnClickListener
{
	
	/**
	 * True once the user is known to be logged in; it is set at creation so a user already logged
	 * in gets no welcome toast.
	 */
	private boolean isWelcomeSaid = false;
	
	@Override
	protected void onCreate(Bundle state){
		super.onCreate(state);
		setTitle("Pilih Metode Pembayaran");
		setContentView(R.layout.activity_pilih_metode_pembayaran);
		
		
		isWelcomeSaid = preferences.isLoggedIn();
		
		try {
			String content = ConfigPrefs.getInstance().getPayment();
			// An empty stored string leaves the list empty instead of failing to parse.
			if(content.length() > 0){
				ViewGroup list = (LinearLayout) findViewById(R.id.list_payment);
				JSONArray array = new JSONArray(content);
				for(int i = 0;i < array.length();i++){
					View view = getLayoutInflater().inflate(R.layout.payment, list, false);
					list.addView(view);
					JSONObject json = array.getJSONObject(i);
					
					// The whole entry is kept as details so later screens can read type-specific
					// fields such as "account".
					PaymentMethod method = new PaymentMethod(
						json.getString("name"),
						json.getString("type"),
						json.toString()
					);
					
					View btnPayment = view.findViewById(R.id.payment_method);
					TextView txtKeterangan = view.findViewById(R.id.keterangan_payment);
					TextView txtNama = view.findViewById(R.id.nama_payment);
					ViewGroup iconTable = (FlowLayout) view.findViewById(R.id.list_icon_payment);
					
					
					txtNama.setText(method.getName());
					// Types other than balance and bank transfer get only a name, with no
					// description or icons.
					if(method.isSaldo()){
						method.setIcon(R.drawable.logo_icon_launcher);
						
						txtKeterangan.setText("Bayar lebih mudah menggunakan saldo "+getString(R.string.app_name));
						
						int px = balanceHelper.dpToPx(32);
						
						ImageView img = (ImageView) getLayoutInflater().inflate(R.layout.icon_48, iconTable, false);
						// These layout params replace the inflated size, so the app logo shows at
						// 32dp square.
						img.setLayoutParams(new ViewGroup.LayoutParams(px, px));
						iconTable.addView(img);
						img.setImageResource(R.drawable.logo_icon_launcher);
					}else
					if(method.isBankTransfer()){
						method.setIcon(R.drawable.ic_account_balance_black_24dp);
						
						txtKeterangan.setText("Transaksi dengan kode unik dan verifikasi");
						// This inner try means one bad account list only shows a toast, and the
						// row still gets its tag and click listener.
						try {
							JSONArray accounts = new JSONObject(method.getDetails()).getJSONArray("account");
							for(int j = 0;j < accounts.length();j++){
								json = accounts.getJSONObject(j);
								ImageView img = (ImageView) getLayoutInflater().inflate(R.layout.icon_48, iconTable, false);
								iconTable.addView(img);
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
					
					btnPayment.setTag(method);
					btnPayment.setOnClickListener(this);
				}
			}
		} catch (JSONException e) {
			// A parse error ends the loop: rows already added remain, and later entries are not
			// shown.
			e.printStackTrace();
			DialogUtil.showToast(this, "Gagal menampilkan daftar metode pembayaran: "+e.getMessage());
		}
		
		
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Both sub screens use request code 1. A cancel leaves this screen open so another method
		// can be picked.
		if(resultCode == RESULT_OK && requestCode == 1){
			setResult(resultCode, data);
			finish();
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// After a login from AuthActivity, this screen resumes with isLoggedIn now true, so the
		// toast shows once and the flag stops any repeat.
		if(!isWelcomeSaid && preferences.isLoggedIn()){
			isWelcomeSaid = preferences.isLoggedIn();
			DialogUtil.showToast(this, "Selamat datang "+preferences.getName());
		}
	}
	
	@Override
	public void onClick(View view){
		
		PaymentMethod method = (PaymentMethod) view.getTag();
		// Copies every extra of the launching intent, so data passed to this screen reaches the
		// next one along with the chosen method.
		Intent intent = new Intent().putExtras(getIntent()).putExtra("metode_pembayaran", method);
		
		if(method.isSaldo()){
			if(!preferences.isLoggedIn()){
				new MaterialDialog.Builder(this)
					.title("Akun Login Dibutuhkan")
					.content("Anda harus login "+getString(R.string.app_name)+" untuk menggunakan metode ini")
					.negativeText("Batal")
					.positiveText("Login")
					.onPositive((dlg, btn) -> openLogin(dlg, btn))
					.show();
				// The user stays on this screen after the dialog and must tap the balance row
				// again once logged in.
				return;
			}
			startActivityForResult(new Intent(this, MetodeSaldoActivity.class)
				.putExtras(intent), 1);
			return;
		}
		
		if(method.isBankTransfer()){
			startActivityForResult(new Intent(this, PilihTransferBankActivity.class)
				.putExtras(intent), 1);
			return;
		}
		
		
	}

	// callback section
	private void openLogin(MaterialDialog dlg, DialogAction action){
		// Not started for result, so the login outcome is seen only through preferences in
		// onResume.
		startActivity(new Intent(context, AuthActivity.class)
			.putExtra("finish_only_when_success", true));
	}
	
}
