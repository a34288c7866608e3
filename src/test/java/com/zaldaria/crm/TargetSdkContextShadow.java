package com.zaldaria.crm;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android refuses an implicit service intent only from target SDK 21 (ContextImpl checks the
 * app's targetSdkVersion); Robolectric's shadow refuses it always. The app targets 19 and starts
 * LocationService by its action, so this shadow restores the platform's rule.
 */
@Implements(className = "android.app.ContextImpl")
public class TargetSdkContextShadow extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
		// Below LOLLIPOP (21) the check is skipped, so a target-19 app can start a service by
		// action. From 21 up, Robolectric's refusal applies.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
