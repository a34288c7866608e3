/*
 * Handles the HTTP answer to one request made through RequestHelper. A 200 response whose JSON has
 * Status 1 goes to the helper's callback onSuccess, and Status 0 goes to onError with the Msg
 * code. Any other status, bad JSON, a non-200 code or a transport failure shows a prompt toast.
 * The activity's progress indicator is hidden in every case.
 */
package com.zaldaria.crm.util;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaldaria.crm.R;

import org.json.JSONException;
import org.json.JSONObject;

class JsonResponseHandler extends AsyncHttpResponseHandler {

    /**
     * Supplies the callback that results go to and the activity whose progress indicator is
     * hidden.
     */
    final RequestHelper helper;
    /** The code of the request this handler answers. */
    final int requestCode;

    JsonResponseHandler(RequestHelper helper, int requestCode) {
        super();
        this.helper = helper;
        this.requestCode = requestCode;
    }

    @Override
    public void onSuccess( int statusCode, String json ) {
        System.out.println( "Result==========>\n" + statusCode + "\n" + json );

        if( 200 == statusCode ) {
            try {
                JSONObject response = new JSONObject( json );
                // optInt gives 0 when Status is missing or not numeric, so such a response takes
                // the error branch, with Msg also defaulting to 0.
                int status = response.optInt( "Status" );

                if( 1 == status ) {
                    helper.listener.onSuccess( requestCode, response );
                } else if( 0 == status ) {
                    int msg = response.optInt( "Msg" );
                    helper.listener.onError( requestCode, msg );
                } else {
                    PromptUtil.showIconToast( PromptUtil.iconPrompt, R.string.request_error_prompt );
                    helper.activity.hideProgress();
                }
            } catch (JSONException e) {
                System.out.println( e );
                PromptUtil.showIconToast( PromptUtil.iconPrompt, R.string.system_error_prompt );
                helper.activity.hideProgress();
            } finally {
                // This runs for every 200 response after the callback or toast, so the progress is
                // hidden even after success; the error branches have already hidden it once.
                helper.activity.hideProgress();
            }
        } else {
            PromptUtil.showIconToast( PromptUtil.iconPrompt, R.string.request_error_prompt );
            helper.activity.hideProgress();
        }
    }

    @Override
    public void onFailure( Throwable error, String content ) {
        System.out.println( "Server-Error==========>\n" + content );
        PromptUtil.showIconToast( PromptUtil.iconPrompt, R.string.server_error_try_again );
        helper.activity.hideProgress();
    }
}
