/*
 * Common base for the app's activities. onCreate makes the status bar translucent where supported
 * and builds a RequestHelper with this activity as its listener; onSuccess and onError are empty
 * here. onContentChanged looks up an optional progress view and loading text by id, and the
 * progress methods act only when those were found. setContentView sizes an optional header view to
 * the status bar height on KitKat and later. Subclasses that list fields in taggedFields get those
 * views' tags saved and restored across recreation.
 */
package com.zaldaria.crm.activities.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zaldaria.crm.R;
import com.zaldaria.crm.util.RequestCallback;
import com.zaldaria.crm.util.RequestHelper;
import com.zaldaria.crm.util.ViewUtil;
import com.zaldaria.crm.widgets.popup.ServerSettingsPopup;

import org.json.JSONObject;

/**
 * 继承自 FragmentActivity，主要对系统状态栏进行了操作。
 */
public class BaseActivity extends FragmentActivity implements RequestCallback {
    /**
     * Built in onCreate and null before then, which request checks.
     */
    protected RequestHelper requestHelper;

    /**
     * Found by id in onContentChanged; each stays null when the layout lacks that view.
     */
    private View progressView;
    private View loadingPromptView;
    private ServerSettingsPopup serverSettingsPopup;

    /**
     * Created once on first call; later calls keep the first mask and ignore the argument.
     */
    protected ServerSettingsPopup getServerSettingsPopup(View maskView) {
        if (serverSettingsPopup == null) {
            serverSettingsPopup = new ServerSettingsPopup(this);
            serverSettingsPopup.setMaskView(maskView);
        }
        return serverSettingsPopup;
    }

    /**
     * Empty here, so a subclass that does not override it ignores request errors.
     */
    @Override
    public void onError(int requestCode, int errorCode) {

    }

    /**
     * Skipped while requestHelper is null, i.e. before onCreate has built it.
     */
    protected void request(int requestCode, String url, RequestParams params) {
        if (requestHelper != null) {
            requestHelper.request(requestCode, url, params);
        }
    }

    /**
     * Empty here, so a response is ignored unless a subclass overrides it.
     */
    @Override
    public void onSuccess(int requestCode, JSONObject response) {

    }

    /**
     * Nothing happens without a progress view; the text is set only if the loading prompt view
     * also exists.
     */
    public void showProgress(int messageResId) {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
            if (loadingPromptView != null) {
                ((TextView) loadingPromptView).setText(messageResId);
            }
        }
    }

    public void showProgress(String message) {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
            if (loadingPromptView != null) {
                ((TextView) loadingPromptView).setText(message);
            }
        }
    }

    /**
     * Shows the indicator with whatever text it currently holds; hideProgress resets that text to
     * the default.
     */
    public void showProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also restores the default loading text that a showProgress with a message may have replaced.
     */
    public void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (loadingPromptView != null) {
            ((TextView) loadingPromptView).setText(R.string.loading_prompt);
        }
    }

    /**
     * 设置状态栏透明
     */
    protected void setStatusBarTransparent() {
        // FLAG_TRANSLUCENT_STATUS is only available from API 19 (KitKat), so older versions only
        // log.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //布局延伸到状态栏下方
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            //设置状态栏透明
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            Log.d("CP_Common", "VERSION.SDK_INT =" + Build.VERSION.SDK_INT);
        } else {
            Log.d("CP_Common", "SDK 小于19不设置状态栏透明效果");
        }
    }

    @Override
    public void onContentChanged() {
        // The framework calls this after each setContentView, so these lookups always follow the
        // current layout.
        progressView = findViewById(android.R.id.progress);
        loadingPromptView = findViewById(R.id.loading_prompt_tv);
        super.onContentChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTransparent();
        // The helper is created after super.onCreate, and this activity, as a RequestCallback, is
        // set as its listener.
        requestHelper = new RequestHelper(this);
        requestHelper.setListener(this);
    }

    /**
     * The fields whose tags hold the ids of picked items. A recreate restores their text but not
     * their tags, so the tags are kept here. None by default.
     */
    protected View[] taggedFields() {
        return new View[0];
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Tags are stored as one Object array under "tags", in the order taggedFields returns the
        // fields. Each tag must be serializable; for example, fields tagged 12 and null save {12,
        // null}.
        View[] fields = taggedFields();
        Object[] tags = new Object[fields.length];
        for (int i = 0; i < fields.length; i++) {
            tags[i] = fields[i].getTag();
        }
        outState.putSerializable("tags", tags);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Tags are matched to fields by index, so taggedFields must return the same fields in the
        // same order as when they were saved.
        Object[] tags = (Object[]) savedInstanceState.getSerializable("tags");
        View[] fields = taggedFields();
        for (int i = 0; i < fields.length; i++) {
            fields[i].setTag(tags[i]);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Only from KitKat does the layout extend under the status bar, so only then does the
        // R.id.android_head spacer take the status bar's height. Layouts without that view are
        // left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View title = findViewById(R.id.android_head);
            if (title != null) {
                ViewGroup.LayoutParams layoutParams = title.getLayoutParams();
                layoutParams.height = ViewUtil.getStatusBarHeight(this);
                title.setLayoutParams(layoutParams);
            }
        }
    }
}
