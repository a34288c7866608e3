package com.zaldaria.crm.util;

import com.loopj.android.http.RequestParams;
import com.zaldaria.crm.R;
import com.zaldaria.crm.activities.base.BaseActivity;

public class RequestHelper {

    BaseActivity activity;
    RequestCallback listener;

    public RequestHelper( BaseActivity activity ) {
        super();
        this.activity = activity;
    }

    public void request( int requestCode, String url, RequestParams requestParams ) {
        // The callback must be set before any request, because the response handler calls it
        // without a null check.
        if( listener == null )
            throw new NullPointerException( "You must implements OnFragmentSuccessListener" );
        if( HttpUtils.isNetworkAvailable( activity ) ) {
            // Each request gets its own handler, which keeps this request code, so a second request
            // started before the first answers doesn't relabel it.
            HttpUtils.sendRequest( url, requestParams, new JsonResponseHandler(this, requestCode) );
        } else {
            // With no network nothing is sent and the callback is never called, so the progress
            // indicator is dismissed here.
            activity.hideProgress();
            PromptUtil.showIconToast( PromptUtil.iconPrompt, R.string.network_no_error_prompt );
        }
    }

    public void setListener( RequestCallback listener ) {
        this.listener = listener;
    }
}
