/*
 * Turns the src name of an HTML img tag into a drawable found through PromptUtil.getIconResId, and
 * gives it bounds at its intrinsic size so it can be drawn inline.
 */
package com.zaldaria.crm.util;

import android.graphics.drawable.Drawable;
import android.text.Html;

import com.zaldaria.crm.application.ZaldaRiaApplication;

class IconImageGetter implements Html.ImageGetter {

    @Override
    public Drawable getDrawable( String icon ) {

        Drawable drawable = ZaldaRiaApplication.getInstance().getApplicationContext().getResources().getDrawable(
                PromptUtil.getIconResId( icon ) );
        drawable.setBounds( 0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() );
        return drawable;
    }

}
