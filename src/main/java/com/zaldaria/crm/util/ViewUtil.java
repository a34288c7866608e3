/*
 * Screen and view helpers: the status bar height read by reflection, dp-to-pixel conversion,
 * hiding the soft keyboard and starting an icon download on its own thread.
 */
package com.zaldaria.crm.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Field;

public class ViewUtil {

    public static int getStatusBarHeight( Context context ) {
        int result = 0;
        try {
            // Reads the platform's internal status_bar_height id by reflection; any failure on the
            // way is printed and 0 is returned.
            Class<?> c = Class.forName( "com.android.internal.R$dimen" );
            Object obj = c.newInstance();
            Field field = c.getField( "status_bar_height" );
            int x = Integer.parseInt( field.get( obj ).toString() );
            result = context.getResources().getDimensionPixelSize( x );
        } catch (Exception e) {
            System.out.println( e );
        }

        return result;
    }

    public static int dpToPx( Context context, float dp ) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 3dp at density
        // 1.5 gives 4.5 + 0.5, so 5.
        return (int) (dp * scale + 0.5f);
    }

    public static void hideSoftKeyboard( Context context, EditText editText ) {
        try {
            InputMethodManager manager = (InputMethodManager) context
                    .getSystemService( Context.INPUT_METHOD_SERVICE );
            // The flag 0 hides the keyboard however it was shown; any exception, such as a missing
            // window token, is only printed.
            manager.hideSoftInputFromWindow( editText.getWindowToken(), 0 );
        } catch (Exception e) {
            System.out.println( e );
        }

    }

    public static void startIconDownload( String srcPath, String accountId ) {
        // A null or empty path starts nothing; accountId is passed on unchecked.
        if( (srcPath != null) && !"".equals( srcPath ) ) {
            // Each call starts a new thread, so the download runs off the calling thread.
            new Thread( new IconDownloadRunnable( srcPath, accountId ) ).start();
        }
    }
}
