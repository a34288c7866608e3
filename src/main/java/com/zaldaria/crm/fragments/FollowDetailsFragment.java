/*
 * Loads one follow-up record from the server into a detail screen, from which the user can dial
 * the contact or open the linked client or business. onActivityCreated restores followId, looks up
 * the views and sends the one detail request. onSuccess parses the reply into the follow field,
 * which the click handlers read and which stays null until a reply with a result arrives. The
 * paused and dropped flags work together: a reply arriving while paused is discarded and recorded,
 * and onResume then sends the request again.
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
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldaria.crm.R;
import com.zaldaria.crm.activities.BusinessDetailsActivity;
import com.zaldaria.crm.activities.ClientDetailsActivity;
import com.zaldaria.crm.activities.base.BaseActivity;
import com.zaldaria.crm.model.ClientFollow;
import com.zaldaria.crm.prefs.AccountPrefs;
import com.zaldaria.crm.prefs.ConfigPrefs;
import com.zaldaria.crm.util.PromptUtil;
import com.zaldaria.crm.util.RequestCallback;
import com.zaldaria.crm.util.RequestHelper;
import com.zaldaria.crm.widgets.CircleImageView;

import org.json.JSONObject;

/**
 * Shows one follow-up record together with its client and business panels. setFollowId must be
 * called before onActivityCreated().
 */
public class FollowDetailsFragment extends Fragment implements View.OnClickListener,
        RequestCallback {

    private View clientPanel;
    private CircleImageView clientPhoto;
    private TextView clientName;
    private View callButton;
    private TextView clientLinkMan;
    private TextView clientPhone;

    private View businessPanel;
    private TextView businessName;

    private TextView followName;
    private TextView followDate;
    private TextView followMoney;
    private TextView followContent;
    private TextView followType;
    private TextView followNextDate;
    private TextView followCreateDate;

    private RequestHelper requester;
    private boolean paused = false;
    /**
     * True when the last reply came while paused and was dropped, so onResume asks for it again.
     */
    private boolean dropped = false;
    private BaseActivity activity;

    private String followId;
    /**
     * Holds the parsed reply; onClick takes the contact number and the client and sales ids from
     * it.
     */
    private ClientFollow follow;

    public FollowDetailsFragment() {

    }

    /**
     * Shows the activity's progress indicator and requests the record by followId with code 0. The
     * callbacks never check the code, since this is the only request.
     */
    private void loadDetail() {
        activity.showProgress();
        final String url = ConfigPrefs.getServerPath() + "index.php?c=qiye&a=clientfollow_detail";
        final RequestParams params = new RequestParams();
        params.put("qiye_id", ConfigPrefs.getEnterpriseId());
        params.put("screat", ConfigPrefs.getSecret());
        params.put("usersId", AccountPrefs.getAccountId());
        params.put("clientsFollowId", followId);
        requester.request(0, url, params);
    }

    private View findView(int resId) {
        return getView().findViewById(resId);
    }

    /**
     * Whitespace-only text, e.g. "  ", becomes the R.string.empty text; anything else is returned
     * untrimmed, so " Ann " stays " Ann ".
     */
    private String textOrEmpty(String text) {
        return "".equals(text.trim()) ? getString(R.string.empty) : text;
    }

    /**
     * Needs getView(), so it runs from onActivityCreated after onCreateView. The three click
     * targets are wired here but do nothing until follow is set.
     */
    private void initViews() {
        clientPanel = findView(R.id.client_panel);
        clientPhoto = (CircleImageView) findView(R.id.client_details_photo);
        clientName = (TextView) findView(R.id.client_details_name);
        callButton = findView(R.id.call_find_link_man);
        clientLinkMan = (TextView) findView(R.id.client_details_link_man);
        clientPhone = (TextView) findView(R.id.client_details_link_phone);

        businessPanel = findView(R.id.business_panel);
        businessName = (TextView) findView(R.id.business_details_name);

        followName = (TextView) findView(R.id.follow_details_name);
        followDate = (TextView) findView(R.id.follow_details_date);
        followMoney = (TextView) findView(R.id.follow_details_money);
        followContent = (TextView) findView(R.id.follow_details_content);
        followType = (TextView) findView(R.id.follow_details_type);
        followNextDate = (TextView) findView(R.id.follow_details_next_date);
        followCreateDate = (TextView) findView(R.id.follow_details_create_date);

        clientPanel.setOnClickListener(this);
        callButton.setOnClickListener(this);
        businessPanel.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_follow_details, container, false);
    }

    @Override
    public void onError(int requestCode, int statusCode) {
        // Recorded before the paused check: a reply while paused sets dropped so onResume asks
        // again, and a reply while resumed clears it.
        dropped = paused;
        if (paused) return;
        PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.request_error_prompt);
    }

    @Override
    public void onSuccess(int requestCode, JSONObject json) {
        // Same bookkeeping as onError, so a successful reply that is dropped is also requested
        // again.
        dropped = paused;
        if (paused) return;
        // A reply without a "result" object gets the same prompt as an error and leaves follow
        // unchanged.
        JSONObject jobj = json.optJSONObject("result");
        if (null == jobj) {
            PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.request_error_prompt);
        } else {
            // readExtra is applied to the same object after the constructor, before any field is
            // shown.
            follow = new ClientFollow(jobj);
            follow.readExtra(jobj);

            // The photo goes through the shared ImageLoader instance; the text fields below go
            // through textOrEmpty, so blank values show the empty text.
            ImageLoader.getInstance().displayImage(follow.clientPhoto, clientPhoto);
            clientName.setText(textOrEmpty(follow.clientName));
            clientLinkMan.setText(textOrEmpty(follow.linkmanName));
            clientPhone.setText(textOrEmpty(follow.linkmanHandset));

            businessName.setText(textOrEmpty(follow.salesName));

            followName.setText(textOrEmpty(follow.followTitle));
            followDate.setText(textOrEmpty(follow.followTime));
            followContent.setText(textOrEmpty(follow.content));
            followType.setText(textOrEmpty(follow.followType));
            followNextDate.setText(textOrEmpty(follow.nextFollowDate));
            followCreateDate.setText(textOrEmpty(follow.followDate));

            // An empty amount shows "0"; any other value, whitespace included, is shown as
            // received.
            if ("".equals(follow.money)) {
                followMoney.setText("0");
            } else {
                followMoney.setText(follow.money);
            }

            // A salesId of "0" or "" means no linked business, so its panel is hidden; e.g. "0"
            // hides it, while "12" leaves it visible.
            if ("0".equals(follow.salesId) || "".equals(follow.salesId)) {
                businessPanel.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to an activity that is not a BaseActivity throws ClassCastException here.
        this.activity = (BaseActivity)activity;
        this.requester = new RequestHelper(this.activity);
        this.requester.setListener(this);
    }

    public void setFollowId(String followId) {
        this.followId = followId;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "followId" so onActivityCreated can read it back after a recreate.
        outState.putString("followId", followId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fragment restored after a recreate is built without its id, which it saved.
        if (savedInstanceState != null) {
            followId = savedInstanceState.getString("followId");
        }
        if (null == followId) {
            throw new NullPointerException(this + " : FollowId is null");
        } else {
            initViews();
            // The request goes out only after the views exist, because onSuccess writes into them.
            loadDetail();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // A reload happens only when a reply was dropped while paused; otherwise the data already
        // on screen stays.
        if (dropped) {
            loadDetail();
        }
    }

    /**
     * Replies are dropped from here until the next resume, so none reaches a closed screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call_find_link_man:
                if (null != follow) {
                    // A missing or empty number shows a prompt instead of opening the dialer.
                    if (null == follow.linkmanHandset || "".equals(follow.linkmanHandset)) {
                        PromptUtil
                                .showIconToast(PromptUtil.iconPrompt, R.string.call_client_tel_error);
                    } else {
                        try {
                            // ACTION_DIAL opens the dialer with the number filled in and does not
                            // place the call; any exception from starting it shows the call_error
                            // prompt.
                            Intent intent = new Intent(Intent.ACTION_DIAL,
                                    Uri.parse("tel:" + follow.linkmanHandset));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.call_error);
                        }
                    }
                }
                break;
            case R.id.client_panel:
                // Ignored until the detail has loaded, as the call button is.
                if (null == follow) break;
                Intent clientIntent = new Intent(activity, ClientDetailsActivity.class);
                // The client screen gets both the id and the name from the loaded record.
                clientIntent.putExtra("Extra_Client_Id", follow.clientId);
                clientIntent.putExtra("Extra_Client_Name", follow.clientName);
                activity.startActivity(clientIntent);
                break;
            case R.id.business_panel:
                if (null == follow) break;
                Intent businessIntent = new Intent(activity, BusinessDetailsActivity.class);
                businessIntent.putExtra("Extra_Sales_Id", follow.salesId);
                activity.startActivity(businessIntent);
                break;
            default:
                break;
        }

    }
}
