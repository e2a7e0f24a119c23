/*
 * setUrl stores a path statically, and install later builds a VIEW intent for that file with the
 * package-archive MIME type, so setUrl must run first. From Android N the URI comes from the app's
 * FileProvider and the installer is granted read permission; older versions get a plain file URI.
 */
package com.cyvitro.hudlite.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Hands a downloaded APK to the system installer. A relative path is taken from the external
 * storage root.
 */
public class AutoInstall {
    private static String mUrl;

    public static void setUrl(String url) {
        mUrl = url;
    }

    public static void install(Context context) {
        File apk = new File(mUrl);
        // E.g. "Download/app.apk" becomes that path under the external storage root.
        if (!apk.isAbsolute()) {
            apk = new File(Environment.getExternalStorageDirectory(), mUrl);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".fileprovider" and must match the provider
            // the app declares.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
