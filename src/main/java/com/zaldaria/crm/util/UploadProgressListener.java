/*
 * Turns a byte count into a whole percentage of the task's totalSize and publishes it through the
 * task: 512 of 2048 gives 25.
 */
package com.zaldaria.crm.util;

class UploadProgressListener implements ProgressListener {
    
    final ImageUploadTask task;

    UploadProgressListener( ImageUploadTask task ) {
        super();
        this.task = task;
    }

    @Override
    public void onProgress( long progress ) {
        // percentage of the total upload size
        task.publishProgress((int) ((progress / (float) task.totalSize) * 100));
    }

}
