/*
 * Runs on the UI thread after an export. It shows the result toast when messageRes is non-zero and
 * hides the progress that exportContacts showed.
 */
package com.zaldaria.crm.fragments;

import com.zaldaria.crm.util.PromptUtil;

/**
 * 显示导出结果
 * */
class ExportResultRunnable implements Runnable {
    private final int messageRes;

    final ExportContactsTask task;

    ExportResultRunnable(ExportContactsTask task, int messageRes) {
        this.task = task;
        this.messageRes = messageRes;
    }

    @Override
    public void run() {
        if(messageRes != 0) {
            PromptUtil.showToast(messageRes);
        }
        task.detailFragment.activity.hideProgress();
    }
}
