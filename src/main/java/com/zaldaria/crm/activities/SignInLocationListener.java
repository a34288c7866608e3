/*
 * Turns location fixes into a sign-in. A GPS, network or offline fix sends its coordinates to
 * signIn and stops the activity's current LocationHelper. The three listed error types show a
 * toast, and any other type is ignored.
 */
package com.zaldaria.crm.activities;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.zaldaria.crm.util.PromptUtil;

class SignInLocationListener implements BDLocationListener
{   
	final SignInActivity activity;

    SignInLocationListener(SignInActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceiveLocation(BDLocation location)
    {
        switch (location.getLocType())
        {
            case BDLocation.TypeGpsLocation:
            case BDLocation.TypeNetWorkLocation:
            case BDLocation.TypeOffLineLocation:
                // The doubles become strings by concatenation, longitude before latitude, in the
                // order signIn takes them.
                activity.signIn(location.getLongitude() + "", location.getLatitude() + "");
                activity.locationHelper.stop();
                break;

            // The error cases do not stop the helper from here; only a usable fix, a new tap or
            // the activity's onDestroy stops it.
            case BDLocation.TypeServerError:
                PromptUtil.showToast("服务端网络定位失败");
                break;
            case BDLocation.TypeNetWorkException:
                PromptUtil.showToast("请检查网络是否通畅");
                break;
            case BDLocation.TypeCriteriaException:
                PromptUtil.showToast("无法获取有效定位依据导致定位失败，请检查是否处于飞行模式");
                break;
            default:
                break;
        }
    }
}
