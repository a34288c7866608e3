/*
 * Follows AsyncTask order. onPreExecute shows a non-cancelable horizontal progress dialog on the
 * UI thread. doInBackground builds a ProgressRequestEntity with the file part first and then each
 * text field in UTF-8, stores its length and posts it. onPostExecute dismisses the dialog and
 * passes the body on. The entity's UploadProgressListener holds this task and reports through
 * publishProgress. setResultCallback has to be called before the task ends, because onPostExecute
 * calls the callback.
 */
package com.zaldaria.crm.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Posts a file and text fields as one multipart request, showing the upload percentage, and
 * hands the response body to the {@link ResultCallback}.
 */
public class ImageUploadTask extends AsyncTask<Void, Integer, String> {

    private final Context context;
    private final String url;
    private final String filePath;
    private final List<BasicNameValuePair> params;
    private final String fileField;
    private ResultCallback callback;
    private ProgressDialog progressDialog;
    /**
     * Size of the whole request body, which UploadProgressListener divides by.
     */
    long totalSize;

    public ImageUploadTask( Context context, String url, String filePath, List<BasicNameValuePair> params, String fileField ) {
        this.context = context;
        this.url = url;
        this.filePath = filePath;
        this.params = params;
        this.fileField = fileField;
    }

    public void setResultCallback( ResultCallback callback ) {
        this.callback = callback;
    }

    /**
     * Lets UploadProgressListener reach the protected final AsyncTask.publishProgress.
     */
    void publishProgress( int percent ) {
        super.publishProgress( percent );
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog( context );
        progressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
        progressDialog.setMessage( "正在上传头像..." );
        progressDialog.setMax( 100 );
        progressDialog.setCancelable( false );
        progressDialog.show();
    }

    @Override
    protected String doInBackground( Void... unused ) {
        try {
            ProgressRequestEntity entity = new ProgressRequestEntity( new UploadProgressListener( this ) );
            // The file part always goes under fileField with type image/jpeg, whatever the file
            // holds.
            entity.addPart( fileField, new FileBody( new File( filePath ), "image/jpeg" ) );
            for (BasicNameValuePair param : params) {
                entity.addPart( param.getName(), new StringBody( param.getValue(), Charset.forName( "UTF-8" ) ) );
            }
            // Measured after every part is added and before execute, so the size covers the whole
            // body before any bytes are sent.
            totalSize = entity.getContentLength();
            HttpPost post = new HttpPost( url );
            post.setEntity( entity );
            HttpResponse response = new DefaultHttpClient().execute( post );
            return EntityUtils.toString( response.getEntity(), "UTF-8" );
        } catch (Exception e) {
            System.out.println( e );
            // An empty body is not JSON, so the caller reports the upload as failed.
            return "";
        }
    }

    @Override
    protected void onProgressUpdate( Integer... values ) {
        // values[0] is a percentage, matching the dialog's maximum of 100.
        progressDialog.setProgress( values[0] );
    }

    @Override
    protected void onPostExecute( String result ) {
        progressDialog.dismiss();
        callback.onResult( result );
    }
}
