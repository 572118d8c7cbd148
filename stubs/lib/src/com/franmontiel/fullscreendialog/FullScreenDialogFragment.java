// Small stand-in for the franmontiel FullScreenDialog library (FullScreenDialogFragment), written for this app.
package com.franmontiel.fullscreendialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/**
 * A dialog with a title bar (close button, title, confirm button) above a content Fragment that
 * implements FullScreenDialogContent. Confirm asks the content first; if it does not handle the
 * click the dialog confirms with no result. Close and back ask the content the same way, then
 * discard.
 */
public class FullScreenDialogFragment extends DialogFragment implements FullScreenDialogController {

    private static final String KEY_TITLE = "FullScreenDialogFragment.title";
    private static final String KEY_CONFIRM = "FullScreenDialogFragment.confirm";
    private static final String KEY_FULL_SCREEN = "FullScreenDialogFragment.fullScreen";
    private static final String KEY_CONTENT_CLASS = "FullScreenDialogFragment.contentClass";
    private static final String KEY_CONTENT_ARGS = "FullScreenDialogFragment.contentArgs";
    private static final String CONTENT_TAG = "FullScreenDialogFragment.content";

    private OnConfirmListener onConfirmListener;
    private Button confirmButton;

    public interface OnConfirmListener {
        void onConfirm(Bundle result);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String confirmButton;
        private boolean fullScreen = true;
        private Class<? extends Fragment> contentClass;
        private Bundle contentArguments;
        private OnConfirmListener onConfirmListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setConfirmButton(String text) {
            this.confirmButton = text;
            return this;
        }

        public Builder setContent(Class<? extends Fragment> contentClass, Bundle contentArguments) {
            this.contentClass = contentClass;
            this.contentArguments = contentArguments;
            return this;
        }

        public Builder setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        public Builder setOnConfirmListener(OnConfirmListener listener) {
            this.onConfirmListener = listener;
            return this;
        }

        public FullScreenDialogFragment build() {
            if (contentClass == null || !FullScreenDialogContent.class.isAssignableFrom(contentClass)) {
                throw new IllegalStateException("The content must be a Fragment implementing FullScreenDialogContent");
            }
            Bundle args = new Bundle();
            args.putString(KEY_TITLE, title);
            args.putString(KEY_CONFIRM, confirmButton);
            args.putBoolean(KEY_FULL_SCREEN, fullScreen);
            args.putString(KEY_CONTENT_CLASS, contentClass.getName());
            args.putBundle(KEY_CONTENT_ARGS, contentArguments);
            FullScreenDialogFragment dialog = new FullScreenDialogFragment();
            dialog.setArguments(args);
            dialog.onConfirmListener = onConfirmListener;
            return dialog;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), getTheme()) {
            @Override
            public void onBackPressed() {
                onDiscardClicked();
            }
        };
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            int height = requireArguments().getBoolean(KEY_FULL_SCREEN) ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        Bundle args = requireArguments();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(android.view.Gravity.CENTER_VERTICAL);
        ImageButton closeButton = new ImageButton(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setBackground(null);
        closeButton.setOnClickListener(v -> onDiscardClicked());
        bar.addView(closeButton);
        TextView titleView = new TextView(context);
        titleView.setText(args.getString(KEY_TITLE));
        titleView.setTextSize(20);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        confirmButton = new Button(context);
        confirmButton.setText(args.getString(KEY_CONFIRM));
        confirmButton.setVisibility(args.getString(KEY_CONFIRM) == null ? View.GONE : View.VISIBLE);
        confirmButton.setOnClickListener(v -> onConfirmClicked());
        bar.addView(confirmButton);
        root.addView(bar);

        FrameLayout contentContainer = new FrameLayout(context);
        contentContainer.setId(View.generateViewId());
        root.addView(contentContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        if (getChildFragmentManager().findFragmentByTag(CONTENT_TAG) == null) {
            Fragment content = getChildFragmentManager().getFragmentFactory()
                    .instantiate(context.getClassLoader(), args.getString(KEY_CONTENT_CLASS));
            content.setArguments(args.getBundle(KEY_CONTENT_ARGS));
            getChildFragmentManager().beginTransaction().add(contentContainer.getId(), content, CONTENT_TAG).commitNow();
        }
        getContent().onDialogCreated(this);
        return root;
    }

    private FullScreenDialogContent getContent() {
        return (FullScreenDialogContent) getChildFragmentManager().findFragmentByTag(CONTENT_TAG);
    }

    private void onConfirmClicked() {
        if (!getContent().onConfirmClick(this)) {
            confirm(null);
        }
    }

    private void onDiscardClicked() {
        if (!getContent().onDiscardClick(this)) {
            discard();
        }
    }

    @Override
    public void setConfirmButtonEnabled(boolean enabled) {
        if (confirmButton != null) {
            confirmButton.setEnabled(enabled);
        }
    }

    @Override
    public void confirm(Bundle result) {
        if (onConfirmListener != null) {
            onConfirmListener.onConfirm(result);
        }
        dismiss();
    }

    @Override
    public void discard() {
        dismiss();
    }
}
