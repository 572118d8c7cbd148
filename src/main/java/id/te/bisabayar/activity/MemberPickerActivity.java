/*
 * Base for screens that act on a member. The user picks one by scanning a QR code, choosing from
 * DownlineActivity, or typing an id and pressing search, and every path ends in the subclass's
 * onMemberSelected. Picks from the two launched screens come back through one result launcher and
 * are written into the member field; typed ids are taken from the field itself. The chosen id is
 * kept as the field's tag, which getMemberTag reads, so later edits to the text do not change the
 * selection until it is saved again. Subclasses add their own content through createExtraView and
 * the app-bar helpers.
 */
package id.te.bisabayar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import id.te.duniapulsaku.R;

public abstract class MemberPickerActivity extends BaseActivity implements View.OnClickListener {
    private View scanCodeButton;
    private View searchMemberButton;
    private View downlineButton;
    private EditText memberInput;
    private AppBarLayout appBarLayout;
    private TextView memberLabel;
    private LinearLayout memberFormLayout;
    private ActivityResultLauncher pickMemberLauncher;

    /**
     * Ignores cancelled results and results without data. The id becomes both the text and the
     * tag, and the cursor moves to the end. A missing saldo extra reads as 0.
     */
    private void onMemberPicked(ActivityResult activityResult) {
        Intent data = activityResult.getData();
        if (activityResult.getResultCode() == RESULT_OK && null != data) {
            String memberId = data.getStringExtra("id_member");
            String memberName = data.getStringExtra("nama_member");
            double saldo = data.getDoubleExtra("saldo_member", 0);
            memberInput.setText(memberId);
            memberInput.setTag(memberId);
            memberInput.setSelection(memberInput.getText().length());
            onMemberSelected(true, memberId, memberName, saldo);
        }
    }

    protected boolean isMemberInputEmpty() {
        return TextUtils.isEmpty(memberInput.getText());
    }

    /**
     * pickedFromList is true for QR and downline picks. It is false for a typed id, in which case
     * the name is empty and saldo is 0.
     */
    protected abstract void onMemberSelected(boolean pickedFromList, String memberId, String memberName, double saldo);

    protected void removeMemberForm() {
        appBarLayout.removeView(memberFormLayout);
    }

    /**
     * The tag is set only here and in onMemberPicked, so getMemberTag needs one of them to have
     * run first.
     */
    protected void saveMemberTag() {
        memberInput.setTag(memberInput.getText().toString());
    }

    protected void setMemberLabel(String memberLabel) {
        this.memberLabel.setText(memberLabel);
    }

    protected void addMemberTextWatcher(TextWatcher watcher) {
        memberInput.addTextChangedListener(watcher);
    }

    protected void showSearchMember() {
        searchMemberButton.setVisibility(View.VISIBLE);
    }

    protected void clearMemberInput() {
        memberInput.setText("");
    }

    @Override
    public void onClick(View view) {
        if(view == scanCodeButton) {
            pickMemberLauncher.launch(new Intent(MemberPickerActivity.this, PindaiKodeQrActivity.class));
        } else if(view == downlineButton) {
           Intent pickDownlineIntent = new Intent(MemberPickerActivity.this,DownlineActivity.class);
           // QR and downline picks report through the same launcher, so both screens must return
           // the id_member, nama_member and saldo_member extras that onMemberPicked reads.
           pickDownlineIntent.putExtra("pick-downline",true);
            pickMemberLauncher.launch(pickDownlineIntent);
        } else if(view == searchMemberButton) {
            // Copies the typed text into the tag before it is read back, and hides the keyboard
            // before handing over.
            saveMemberTag();
            View focusedView = getCurrentFocus();
            if (focusedView == null)
                focusedView = new View(this);
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethodManager != null)
                inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            onMemberSelected(false, getMemberTag(), "", 0);
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_administrasi);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        pickMemberLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), activityResult -> onMemberPicked(activityResult));

        scanCodeButton = findViewById(R.id.scan_code);
        downlineButton = findViewById(R.id.pick_member);
        searchMemberButton = findViewById(R.id.cari_member);
        memberInput = findViewById(R.id.member);
        appBarLayout = findViewById(R.id.appbar);
        memberLabel = findViewById(R.id.label_member);
        memberFormLayout = findViewById(R.id.form_member);
        scanCodeButton.setOnClickListener(this);
        downlineButton.setOnClickListener(this);
        searchMemberButton.setOnClickListener(this);

        LinearLayout linearLayout = findViewById(R.id.parent_layout);
        // A null return adds nothing.
        View view = createExtraView(linearLayout);
        if (view != null)
            linearLayout.addView(view);
    }

    protected abstract View createExtraView(LinearLayout parentLayout);

    protected void collapseAppBar() {
        appBarLayout.setExpanded(false);
    }

    protected void addViewToAppBar(View view) {
        appBarLayout.addView(view);
    }

    protected LinearLayout getMemberFormLayout() {
        return memberFormLayout;
    }

    protected String getMemberTag() { return memberInput.getTag().toString(); }
}
