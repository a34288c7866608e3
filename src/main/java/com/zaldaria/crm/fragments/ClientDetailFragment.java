/*
 * Shows one client's details. onAttach binds a RequestHelper to this fragment, and
 * onActivityCreated restores or checks the client id, binds the views and sends one detail
 * request. The reply comes back through onSuccess or onError. The paused and dropped flags work
 * together: a reply that arrives between onPause and onResume is not shown, but it sets dropped,
 * so onResume asks again. Clicks either dial one of two numbers or open a confirm dialog, whose OK
 * listener calls exportContacts to run ExportContactsTask on a new thread. setClientId must be
 * called before the host activity is created.
 */
package com.zaldaria.crm.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldaria.crm.R;
import com.zaldaria.crm.activities.base.BaseActivity;
import com.zaldaria.crm.data.ClientAreaItem;
import com.zaldaria.crm.data.ClientCallingItem;
import com.zaldaria.crm.data.ClientTypeItem;
import com.zaldaria.crm.data.DatabaseDao;
import com.zaldaria.crm.model.ClientDetail;
import com.zaldaria.crm.prefs.AccountPrefs;
import com.zaldaria.crm.prefs.ConfigPrefs;
import com.zaldaria.crm.util.PromptUtil;
import com.zaldaria.crm.util.RequestCallback;
import com.zaldaria.crm.util.RequestHelper;
import com.zaldaria.crm.widgets.CircleImageView;
import com.zaldaria.crm.widgets.dialog.ConfirmDialog;

import org.json.JSONObject;

/**
 * 客户详情碎片
 */
public class ClientDetailFragment extends Fragment implements View.OnClickListener,RequestCallback{


    /**
     * Created in onAttach; loadClientDetail needs it, so no request can be sent before attach.
     */
    private RequestHelper requestHelper;
    /**
     * Host activity, cast in onAttach. It is package-visible so that ExportContactsTask and
     * ExportResultRunnable can post to the UI thread and hide the progress through it.
     */
    BaseActivity activity;
    /**
     * True from onPause until onResume. Replies that arrive in this window are not written to the
     * views.
     */
    private boolean        paused = false;
    /**
     * True when the last reply came while paused and was dropped, so onResume asks for it again.
     */
    private boolean        dropped = false;
    /**
     * Sent as clientsId. onActivityCreated requires it to be non-null, and onSaveInstanceState
     * keeps it across a recreate.
     */
    private String clientId;

    private CircleImageView photoView;
    private TextView nameText;
    private TextView callingText;
    private TextView telText;
    private ImageButton          callButton;
    private ImageButton exportButton;
    private View findLinkManView;
    private TextView linkManText;
    private TextView linkPhoneText;
    private TextView typeText;
    private TextView followText;
    private TextView originText;
    private TextView areaText;
    private TextView addressText;
    private TextView emailText;
    private TextView qqText;
    private TextView descText;
    /**
     * Built on the first export click and reused after that. Its message is formatted once, from
     * the link man known at that moment.
     */
    ConfirmDialog exportDialog;
    /**
     * Null until a reply carries a result object. Each click case checks it, and
     * ExportContactsClickListener reads its fields.
     */
    ClientDetail client;


    /**
     * Must run before onActivityCreated, or that method throws.
     */
    public void setClientId(String id) {
        this.clientId = id;
    }
    /**
     * 加载客户详情
     *
     * */
    private void loadClientDetail() {
        activity.showProgress();
        String path = ConfigPrefs.getServerPath() + "index.php?c=qiye&a=client_detail";
        RequestParams params = new RequestParams();
        params.put("qiye_id", ConfigPrefs.getEnterpriseId());
        params.put("screat", ConfigPrefs.getSecret());
        params.put("usersId", AccountPrefs.getAccountId());
        params.put("clientsId", clientId);
        // Request code 0; neither callback checks it, because this fragment sends only one kind of
        // request.
        requestHelper.request(0, path, params);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_client_details, container, false);
    }

    @Override
    public void onError(int requestCode, int error) {
        // A failed reply while paused also sets dropped, so onResume retries it just like a lost
        // success.
        dropped = paused;
        if(paused == false) {
            PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.request_error_prompt);
        }
    }

    @Override
    public void onSuccess(int requestCode, JSONObject data) {
        dropped = paused;
        if(paused == false) {
            // optJSONObject gives null when "result" is missing or is not an object, and both
            // cases show the error toast.
            JSONObject result = data.optJSONObject("result");
            if (result == null) {
                PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.request_error_prompt);
            } else {
                // The constructor and readExtra both read the same result object to fill the
                // fields shown below.
                client = new ClientDetail(result);
                client.readExtra(result);

                ImageLoader.getInstance().displayImage(client.photo, photoView);
                // Every text goes through valueOrEmpty, so each of these fields must be non-null.
                nameText.setText(valueOrEmpty(client.clientName));
                telText.setText(valueOrEmpty(client.clientPhone));
                linkManText.setText(valueOrEmpty(client.linkMan));
                linkPhoneText.setText(valueOrEmpty(client.mobileTel));
                followText.setText(valueOrEmpty(client.follow));
                originText.setText(valueOrEmpty(client.origin));
                addressText.setText(valueOrEmpty(client.address));
                emailText.setText(valueOrEmpty(client.email));
                qqText.setText(valueOrEmpty(client.qq));
                descText.setText(valueOrEmpty(client.content));

                // type, calling and area hold ids, which are looked up in the local database by
                // the named id column. An id with no matching row shows the empty string resource.
                DatabaseDao dao = new DatabaseDao();
                /***************************** 读类型 */
                ClientTypeItem type = dao.queryClientType("client_type_id", client.type);
                if (type != null) {
                    typeText.setText(type.name);
                } else {
                    typeText.setText(R.string.empty);
                }
                /************************* 读取行业 */
                ClientCallingItem calling = dao.queryClientCalling("client_calling_type_id", client.calling);
                if (calling != null) {
                    callingText.setText(calling.name);
                } else {
                    callingText.setText(R.string.empty);
                }
                /********************** 地址等级 */
                ClientAreaItem clientArea = dao.queryClientArea("client_area_id", client.area);
                if (clientArea != null) {
                    areaText.setText(clientArea.getLabel());
                } else {
                    areaText.setText(R.string.empty);
                }
            }
        }
    }
    /**
     * A blank or whitespace-only value such as "  " becomes R.string.empty. Any other value is
     * returned untrimmed, so " Li " stays " Li ". Calling trim means a null value throws here.
     */
    private String valueOrEmpty(String value) {
        if("".equals(value.trim())) {
            return getString(R.string.empty);
        } else {
            return value;
        }
    }


    /**
     * The cast throws ClassCastException if the host is not a BaseActivity. The listener is set
     * here so that the request sent from onActivityCreated reports back to this fragment.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
        requestHelper = new RequestHelper(this.activity);
        requestHelper.setListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onActivityCreated when the fragment is rebuilt without setClientId.
        outState.putString("clientId", clientId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fragment restored after a recreate is built without its id, which it saved.
        if (savedInstanceState != null) {
            clientId = savedInstanceState.getString("clientId");
        }
        // A null id here means that neither setClientId nor saved state supplied one, so the
        // fragment fails at once instead of sending a request without a client.
        if(clientId == null) {
            throw new NullPointerException(this + " : ClientId is null");
        }
        // The views must be bound before the request, because the reply handlers write straight
        // into them.
        initViews();
        loadClientDetail();
    }
    /**
     * 初始化界面
     * */
    private void initViews() {

        // findView depends on getView, which is set once onCreateView has returned. That is why
        // this runs from onActivityCreated.
        photoView = (CircleImageView) findView(R.id.client_details_photo);
        nameText = (TextView) findView(R.id.client_details_name);
        callingText = (TextView) findView(R.id.client_details_colling);
        telText = (TextView) findView(R.id.client_details_client_tel);
        callButton = (ImageButton) findView(R.id.client_details_call_tel);
        exportButton = (ImageButton) findView(R.id.client_details_export_contacts);
        findLinkManView = findView(R.id.call_find_link_man);
        linkManText = (TextView) findView(R.id.client_details_link_man);
        linkPhoneText = (TextView) findView(R.id.client_details_link_phone);
        typeText = (TextView) findView(R.id.client_details_type);
        followText = (TextView) findView(R.id.client_details_follow);
        originText = (TextView) findView(R.id.client_details_origin);
        areaText = (TextView) findView(R.id.client_details_area);
        addressText = (TextView) findView(R.id.client_details_address);
        emailText = (TextView) findView(R.id.client_details_email);
        qqText = (TextView) findView(R.id.client_details_qq);
        descText = (TextView) findView(R.id.client_details_desc);

        // All three views share onClick, which picks the action by view id.
        callButton.setOnClickListener(this);
        exportButton.setOnClickListener(this);
        findLinkManView.setOnClickListener(this);
    }

    /**
     * Returns null before onCreateView has run, because getView is still null then.
     */
    private View findView(int id) {
        return getView().findViewById(id);
    }

    @Override
    public void onResume(){
        super.onResume();
        // paused is cleared before the retry, so the repeated reply is shown and not dropped
        // again.
        paused = false;
        // Reloads only when the last reply was dropped while paused. A normal resume keeps the
        // views already filled.
        if (dropped) {
            loadClientDetail();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        paused = true;
    }



    @Override
    public void onClick(View view) {
        // Every case does nothing until client has loaded.
        switch (view.getId()) {
            case R.id.client_details_call_tel:
                if (client != null) {
                    // A null or empty number shows a toast. Otherwise ACTION_DIAL opens the dialer
                    // with the number filled in, without placing the call.
                    if (client.clientPhone == null || "".equals(client.clientPhone)) {
                        PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.call_client_tel_error);
                        return;
                    }
                    // Any exception from startActivity, such as a device with no dialer, shows the
                    // call_error toast.
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + client.clientPhone));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.call_error);
                    }
                }
                break;
            case R.id.call_find_link_man:
                if (client != null) {
                    // The link man's mobile number reuses the same error message as the client
                    // phone.
                    if (client.mobileTel == null || "".equals(client.mobileTel)) {
                        PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.call_client_tel_error);
                        return;
                    }
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + client.mobileTel));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.call_error);
                    }
                }
                break;
            case R.id.client_details_export_contacts:
                if (client != null) {
                    if (exportDialog == null) {
                        exportDialog = new ConfirmDialog(activity);
                        exportDialog.setTitle(R.string.export_clients);
                        // The link man name is the only argument for the export prompt's format
                        // string.
                        exportDialog.setMessage(String.format(getString(R.string.export_clients_prompt), client.linkMan));
                        // The listener reads the fragment's client at click time, so it exports
                        // whatever client is loaded then.
                        exportDialog.setOkButton(0, new ExportContactsClickListener(this));
                    }
                    exportDialog.show();
                }
                break;
        }
    }

    /**
     * 导出联系人到Android通讯录
     * */
    public void exportContacts(String name, String phone, String email) {
        // The progress shown here is hidden by ExportResultRunnable once the task posts back. The
        // contact insert runs on a plain thread so that it stays off the UI thread.
        activity.showProgress(R.string.exporting_clients);
        new Thread(new ExportContactsTask(this, name, phone, email)).start();
    }

}
