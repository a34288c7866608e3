/*
 * Splash screen: it plays an alpha animation on its main panel, and SplashAnimationListener picks
 * and opens the next screen when the animation ends.
 */
package com.zaldaria.crm.activities;

import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.zaldaria.crm.R;
import com.zaldaria.crm.activities.base.BaseActivity;

public class SplashActivity extends BaseActivity {
	private RelativeLayout splashPanel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_splash);
		splashPanel = (RelativeLayout) this.findViewById(R.id.splash_panel);
		Animation alphaInput = AnimationUtils.loadAnimation(this, R.anim.alpha_input);
		// The listener is set before the animation starts, so its end callback cannot be missed.
		alphaInput.setAnimationListener(new SplashAnimationListener(this));
		splashPanel.startAnimation(alphaInput);

	}
}
