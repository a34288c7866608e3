package com.zaldaria.crm.activities;

import android.view.View;
import android.widget.PopupWindow;

class CutLogoDismissListener implements PopupWindow.OnDismissListener {
    final CutLogoActivity activity;

    CutLogoDismissListener(CutLogoActivity activity) {
        this.activity = activity;
    }

    /**
     * Recycles the clipped bitmap once and nulls it so a later dismiss cannot recycle it twice.
     */
    public void onDismiss() {
        activity.pictureContainer.setVisibility(View.GONE);
        if (activity.clippedBitmap != null && !activity.clippedBitmap.isRecycled()) {
            activity.clippedBitmap.recycle();
            activity.clippedBitmap = null;
        }
    }
}
