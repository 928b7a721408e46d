/*
 * Forwards USB-disk mount and unmount broadcasts to the listener stored in System, posting each
 * call to the UI thread. onMounted and onRemove are also called by the polling runnable in System,
 * which takes over when its is3568MediaMount flag is set. While that flag is set, this receiver
 * returns early, so each disk change is reported only once.
 */
package com.t507;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.blankj.utilcode.util.ThreadUtils;

/**
 * 广播接收Udisk状态
 */
public class MediaMountReceiver extends BroadcastReceiver {
    
    private static final String TAG = MediaMountReceiver.class.getSimpleName();
    
    @Override
    public void onReceive(Context context, Intent intent) {
        
        if (System.is3568MediaMount || Build.MODEL.equals("")) {
            return;
        }
        
        String action = intent.getAction();
        String usbPath = "";
        // The path comes from the intent's data URI; without one, the listener receives an empty
        // path.
        if (null != intent.getData()) {
            usbPath = intent.getData().getPath();
        }
        Log.d(TAG, "get broadcast, action:" + action + ", path:" + usbPath);
        if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            onMounted(usbPath);
        } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
            onRemove(usbPath);
        }
    }
    
    public static void onMounted(final String usbPath) {
        
        // If no listener is registered, the event is dropped rather than queued.
        if (null != System.mediaMountListener) {
            ThreadUtils.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    System.mediaMountListener.onMounted(usbPath);
                }
            });
        }
        
    }
    
    public static void onRemove(final String usbPath) {
        
        if (null != System.mediaMountListener) {
            ThreadUtils.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    System.mediaMountListener.onRemove(usbPath);
                }
            });
        }
    }
}
