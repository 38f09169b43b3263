package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.base.BaseDialogFragment;

import app.core.skin.theme.Theme;
import app.music.dialog.action.ActionArgs;
import app.music.dialog.action.SetAction;

import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * The confirm dialog behind the song and playlist actions: {@link SetAction#create} picks the
 * action for the code (1 delete, 2 remove from list, 3 delete set, 4 clear, 5 leave scan), the
 * action fills in title, message, button and check box, and runs on OK or cancel.
 */
public class DialogFactory extends BaseDialogFragment implements View.OnClickListener {

    private static final String KEY_ACTION = "action";

    private SetAction action;
    private Activity hostActivity;

    private CharSequence title;
    private CharSequence message;
    private int positiveTextRes;
    private boolean checkBoxVisible;

    private TextView titleView;
    private TextView messageView;
    private TextView positiveButton;
    private View checkBoxLayout;
    private ImageView checkBox;

    /**
     * A confirm dialog for the action with this code acting on {@code args}.
     */
    public static DialogFactory createActionDialog(int actionId, ActionArgs args) {
        DialogFactory dialog = new DialogFactory();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ACTION, actionId);
        dialog.setArguments(bundle);
        dialog.action = SetAction.create(actionId, args);
        return dialog;
    }

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        hostActivity = (Activity) context;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_action, container, false);
        titleView = view.findViewById(R.id.dialog_title);
        messageView = view.findViewById(R.id.dialog_message);
        positiveButton = view.findViewById(R.id.dialog_button_ok);
        checkBoxLayout = view.findViewById(R.id.dialog_checkbox_layout);
        checkBox = view.findViewById(R.id.dialog_checkbox);
        positiveButton.setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        checkBoxLayout.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The action's arguments aren't saved: a dialog recreated by the system has nothing to
        // act on and closes.
        if (action == null) {
            dismissAllowingStateLoss();
            return;
        }
        action.buildDialog(this);
        updateViews();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_checkbox_layout) {
            checkBox.setSelected(!checkBox.isSelected());
        } else if (id == R.id.dialog_button_ok) {
            // The action closes the dialog itself when it is done with it.
            action.onDialogConfirm(this);
        } else if (id == R.id.dialog_button_cancel) {
            action.onDialogCancel(this);
            dismiss();
        }
    }

    /**
     * The activity the dialog is shown over.
     */
    public Activity getHostActivity() {
        return hostActivity != null ? hostActivity : getActivity();
    }

    public void setTitleRes(int resId) {
        title = getHostActivity().getString(resId);
        updateViews();
    }

    public void setTitleText(CharSequence text) {
        title = text;
        updateViews();
    }

    public void setMessageRes(int resId) {
        message = getHostActivity().getString(resId);
        updateViews();
    }

    public void setMessageText(CharSequence text) {
        message = text;
        updateViews();
    }

    /**
     * The text of the OK button.
     */
    public void setPositiveButton(int textRes) {
        positiveTextRes = textRes;
        updateViews();
    }

    /**
     * Shows the "also delete the files" check box (unchecked at first).
     */
    public void setCheckBoxVisible(boolean visible) {
        checkBoxVisible = visible;
        updateViews();
    }

    /**
     * The check box; it is checked while selected.
     */
    public View getCheckBox() {
        return checkBox;
    }

    private void updateViews() {
        if (titleView == null) {
            return;
        }
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        if (positiveTextRes != 0) {
            positiveButton.setText(positiveTextRes);
        }
        checkBoxLayout.setVisibility(checkBoxVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("dialogTitle".equals(tag)) {
            ((TextView) view).setTextColor(theme.getTextColor());
            return true;
        } else if ("dialogMessage".equals(tag)) {
            ((TextView) view).setTextColor(theme.getSecondaryTextColor());
            return true;
        } else if ("dialogSelectBox".equals(tag)) {
            int normal = ColorUtils.setAlphaComponent(theme.getTextColor(), 128);
            ImageViewCompat.setImageTintList((ImageView) view,
                    com.lb.library.ColorUtils.createColorStateList(normal, theme.getThemeColor()));
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }
}
