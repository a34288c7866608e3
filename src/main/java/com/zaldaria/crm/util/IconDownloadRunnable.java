/*
 * Copies the bytes at srcPath, in 4 KB chunks, into cacheDir plus cache/UserIcon_<accountId>.jpg.
 */
package com.zaldaria.crm.util;

import com.zaldaria.crm.application.ZaldaRiaApplication;
import com.zaldaria.crm.prefs.AccountPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Fetches the account photo at srcPath into the cache directory and records the local copy with
 * AccountPrefs.setIconPath. Runs off the UI thread and touches no views.
 */
public class IconDownloadRunnable implements Runnable {

    private final String srcPath;
    private final String accountId;

    public IconDownloadRunnable( String srcPath, String accountId ) {
        this.srcPath = srcPath;
        this.accountId = accountId;
    }

    @Override
    public void run() {
        try {
            File dir = new File( ZaldaRiaApplication.cacheDir + "cache/" );
            dir.mkdirs();
            // There is one file per account id, so a new download overwrites the earlier photo of
            // the same account.
            File file = new File( dir, "UserIcon_" + accountId + ".jpg" );
            InputStream in = new URL( srcPath ).openStream();
            OutputStream out = new FileOutputStream( file );
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read( buffer )) != -1) {
                out.write( buffer, 0, count );
            }
            out.close();
            in.close();
            // Reached only after both streams close without error, so a failed download leaves the
            // stored path as it was.
            AccountPrefs.setIconPath( file.getPath() );
        } catch (Exception e) {
            // A failure at any step, from the URL through the network to the disk, is only
            // printed. Nothing reports it to the caller.
            System.out.println( e );
        }
    }
}
