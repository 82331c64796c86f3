/*
 * Gives JavaScript a React Native module named "ShareInstagram" whose share call sends an image
 * from the app's cache directory to the Instagram app. It first checks that the Instagram package
 * is installed and does nothing if it is not. Otherwise it wraps the cached file in a content URI
 * from the app's FileProvider and starts an ACTION_SEND intent aimed only at that package.
 */
package com.GalmeRex.Mixtapes;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import android.support.v4.content.FileProvider;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.File;

public class InstagramModule extends ReactContextBaseJavaModule {

    public InstagramModule (ReactApplicationContext context) {
        super(context);
    }

    /**
     * PackageManager has no direct installed check, so getPackageInfo is probed and
     * NameNotFoundException is read as "not installed".
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public String getName() {
        return "ShareInstagram";
    }

    @ReactMethod
    public void share(String filename) {

        PackageManager pm = getReactApplicationContext().getPackageManager();
        boolean isInstalled = isPackageInstalled("com.instagram.android", pm);

        // JavaScript gets no callback or error here, so a missing Instagram app looks the same as
        // a successful share.
        if(!isInstalled) {
            return;
        }

        Activity currentActivity = getCurrentActivity();
        File internalFiles =  new File(getReactApplicationContext().getCacheDir(), "");

        File imageFile = new File(internalFiles, filename);

        // The authority must match the provider declared in the manifest, and FileProvider throws
        // IllegalArgumentException if the file lies outside the paths that provider exposes.
        Uri uri = FileProvider.getUriForFile(this.getReactApplicationContext(), "com.GalmeRex.Mixtapes.fileprovider", imageFile);

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.setPackage("com.instagram.android");
        share.setType("image/*");
        // Without this grant the receiving app could not read the content URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        currentActivity.startActivity(share);
    }
}
