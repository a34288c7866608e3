/*
 * Chooses the screen that follows the splash animation. A saved non-empty secret goes straight to
 * the main screen with a fast-login marker extra; otherwise the login screen opens. The splash
 * then finishes, so Back does not return to it.
 */
package com.zaldaria.crm.activities;

import android.content.Intent;
import android.view.animation.Animation;

import com.zaldaria.crm.prefs.ConfigPrefs;

class SplashAnimationListener implements Animation.AnimationListener
{   
	final SplashActivity activity;

    SplashAnimationListener(SplashActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        String secret = ConfigPrefs.getSecret();
        Intent intent = new Intent();
        // A null secret and an empty secret both take the login branch.
        if (secret != null && !"".equals(secret))
        {
            intent.setClass(activity, MainActivity.class);
            intent.putExtra("SplashActivity", "GO_FAST_LOGIN");
        }
        else
        {
            intent.setClass(activity, LoginActivity.class);
        }
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }
}
