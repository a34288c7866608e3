/*
 * Shows short custom toasts built from the view_toast layout with the application context. Every
 * toast is placed 192 pixels below the top of the screen. The icon variants put an HTML img tag
 * before the text. Html.fromHtml passes that tag's src name to the shared IconImageGetter, which
 * finds the drawable through getIconResId, a reflective lookup of a DrawableIds field by that
 * name.
 */
package com.zaldaria.crm.util;

import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldaria.crm.DrawableIds;
import com.zaldaria.crm.R;
import com.zaldaria.crm.application.ZaldaRiaApplication;

public class PromptUtil {

    /**
     * These values are used as DrawableIds field names, so each must match a field there or the
     * icon lookup gives 0.
     */
    public static String iconPrompt = "icon_prompt";
    public static String iconRemind = "icon_remind";

    /**
     * A single getter serves every icon toast; it keeps no state of its own.
     */
    private static Html.ImageGetter imageGetter = new IconImageGetter();

    public static void showToast( int resid ) {
        View view = LayoutInflater.from( ZaldaRiaApplication.getInstance().getApplicationContext() ).inflate(
                R.layout.view_toast, null );
        ((TextView) view.findViewById( R.id.toast_prompt_tv )).setText( resid );

        Toast toast = new Toast( ZaldaRiaApplication.getInstance().getApplicationContext() );
        // Toast offsets are in pixels, so 16 * 12 places the toast 192 pixels down whatever the
        // screen density.
        toast.setGravity( Gravity.TOP, 0, 16 * 12 );
        toast.setDuration( Toast.LENGTH_SHORT );
        toast.setView( view );
        toast.show();
    }

    /**
     * Same as the resource-id overload but shows the given text as is, with no HTML parsing.
     */
    public static void showToast( String text ) {
        View view = LayoutInflater.from( ZaldaRiaApplication.getInstance().getApplicationContext() ).inflate(
                R.layout.view_toast, null );
        ((TextView) view.findViewById( R.id.toast_prompt_tv )).setText( text );

        Toast toast = new Toast( ZaldaRiaApplication.getInstance().getApplicationContext() );
        toast.setGravity( Gravity.TOP, 0, 16 * 12 );
        toast.setDuration( Toast.LENGTH_SHORT );
        toast.setView( view );
        toast.show();
    }

    public static void showIconToast( String srcName, int messageId ) {
        StringBuilder builder = new StringBuilder();
        // The message is appended as HTML source, so any tags or entities in the string resource
        // are rendered rather than shown literally.
        builder.append( "  <img src='" ).append( srcName ).append( "'>" ).append( " " ).append(
                ZaldaRiaApplication.getInstance().getApplicationContext().getString( messageId ) );

        Spanned spanned = Html.fromHtml( builder.toString(), imageGetter, null );

        View view = LayoutInflater.from( ZaldaRiaApplication.getInstance().getApplicationContext() ).inflate(
                R.layout.view_toast, null );
        ((TextView) view.findViewById( R.id.toast_prompt_tv )).setText( spanned );

        Toast toast = new Toast( ZaldaRiaApplication.getInstance().getApplicationContext() );
        toast.setGravity( Gravity.TOP, 0, 16 * 12 );
        toast.setDuration( Toast.LENGTH_SHORT );
        toast.setView( view );
        toast.show();
    }

    public static void showIconMessageToast( String srcName, String message ) {
        StringBuilder builder = new StringBuilder();
        // Takes the message as literal text instead of a string resource and separates it from the
        // icon with two spaces; it is still parsed as HTML.
        builder.append( "  <img src='" ).append( srcName ).append( "'>" ).append( "  " ).append( message );

        Spanned spanned = Html.fromHtml( builder.toString(), imageGetter, null );

        View view = LayoutInflater.from( ZaldaRiaApplication.getInstance().getApplicationContext() ).inflate(
                R.layout.view_toast, null );
        ((TextView) view.findViewById( R.id.toast_prompt_tv )).setText( spanned );

        Toast toast = new Toast( ZaldaRiaApplication.getInstance().getApplicationContext() );
        toast.setGravity( Gravity.TOP, 0, 16 * 12 );
        toast.setDuration( Toast.LENGTH_SHORT );
        toast.setView( view );
        toast.show();
    }

    /**
     * Simply forwards to showIconToast, so both names show the same toast.
     */
    public static void showIconMessageToast( String srcName, int messageId ) {
        showIconToast( srcName, messageId );
    }

    // looks up a drawable resource id by its field name; 0 if not found
    static int getIconResId( String icon ) {
        int resId = 0;
        try {
            // get(null) reads a static field value, which is turned into text and parsed back to
            // an int. A null or unknown name, a non-static field or a non-numeric value all end in
            // the empty catch, leaving 0.
            resId = Integer.parseInt( DrawableIds.class.getField( icon ).get( null ).toString() );
        } catch (Exception e) {
        }
        return resId;
    }
}
