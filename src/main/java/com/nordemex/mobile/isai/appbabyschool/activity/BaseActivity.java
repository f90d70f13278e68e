package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.fragment.HomePageFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.SchoolMsgFragment;
import com.nordemex.mobile.isai.appbabyschool.utils.PreferenceHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.User;
import com.nordemex.mobile.isai.tommybear.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Base of the app's screens: the header (title and right button), the progress dialog and the
 * current user.
 */
public class BaseActivity extends FragmentActivity {
    /** Set by the fragments while they live, so that a push can refresh them. */
    public static WeakReference<HomePageFragment> homePageFragment;
    public static WeakReference<SchoolMsgFragment> schoolMsgFragment;

    /** The one progress dialog shown, whichever screen opened it. */
    private static WeakReference<Dialog> progressDialog;

    protected TextView mHeaderTitle;
    protected Button mHeaderRightBtn;

    /**
     * Binds the header of the content view; call after setContentView.
     */
    public void initView() {
        mHeaderTitle = (TextView) findViewById(R.id.header_title_tv);
        mHeaderRightBtn = (Button) findViewById(R.id.header_right_btn);
    }

    public void setHeaderTitle(String title) {
        if (mHeaderTitle != null) {
            mHeaderTitle.setText(title);
        }
    }

    public void showHeaderRightBtn() {
        if (mHeaderRightBtn != null) {
            mHeaderRightBtn.setVisibility(View.VISIBLE);
        }
    }

    public void hiddenHeaderRightBtn() {
        if (mHeaderRightBtn != null) {
            mHeaderRightBtn.setVisibility(View.INVISIBLE);
        }
    }

    public void showProgressDialog(int messageResId) {
        Dialog shown = progressDialog == null ? null : progressDialog.get();
        if (shown instanceof ProgressDialog && shown.isShowing() && shown.getOwnerActivity() == this) {
            ((ProgressDialog) shown).setMessage(getString(messageResId));
            return;
        }
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setOwnerActivity(this);
        dialog.setMessage(getString(messageResId));
        dialog.setCancelable(false);
        dialog.show();
        progressDialog = new WeakReference<Dialog>(dialog);
    }

    public static void dismissDialog() {
        Dialog dialog = progressDialog == null ? null : progressDialog.get();
        progressDialog = null;
        Activity owner = dialog == null ? null : dialog.getOwnerActivity();
        // a dialog whose screen is gone went with it
        if (dialog != null && dialog.isShowing() && owner != null && !owner.isDestroyed()) {
            dialog.dismiss();
        }
    }

    public void showAlertDialog(AlertDialog.Builder builder) {
        if (!isFinishing()) {
            builder.show();
        }
    }

    /**
     * The user of the selected school, else the first user of the session; null without one.
     */
    public User getLoginUser() {
        User user = PreferenceHelper.getSelectedSchoolUser(this);
        if (user == null) {
            List<User> users = PreferenceHelper.getUserSession(this);
            if (users != null && users.size() > 0) {
                user = users.get(0);
            }
        }
        return user;
    }
}
