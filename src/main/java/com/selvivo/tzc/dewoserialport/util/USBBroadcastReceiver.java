/*
 * Listens for USB attach and detach broadcasts and passes on only those for one fixed vendor and
 * product ID, calling the Receiver callback with ATTACHED (0) or DETACHED (1). The Context
 * constructor registers the receiver at once, and close unregisters it through the same context.
 */
package com.selvivo.tzc.dewoserialport.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public final class USBBroadcastReceiver extends BroadcastReceiver {

    private final String TAG = USBBroadcastReceiver.class.getName();
    private final int pid = 0x0b8a;
    private final int vid = 0x0204;
    public final int DETACHED = 1;
    public final int ATTACHED = 0;

    public USBBroadcastReceiver(){

    }
    /**
     * Registers for both detach and attach actions as soon as it is built; close must later be
     * called on this instance.
     */
    public USBBroadcastReceiver(Context mcont){
        context = mcont;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        context.registerReceiver(this, intentFilter);
    }
    private Receiver iReceiver;
    private Context context;
    public interface  Receiver {
        void UpViewData(UsbDevice usbDevice, int state); //DETACHED-1 ATTACHED-0
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // setiReceiver must be called before a matching event arrives.
        UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

        // Events for any other device return without calling the callback.
        if (pid == usbDevice.getProductId() && vid == usbDevice.getVendorId()) {
            if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                iReceiver.UpViewData(usbDevice, DETACHED);
            } else if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
            iReceiver.UpViewData(usbDevice, ATTACHED);
        }
        } else {
            return;
        }

    }
    public void setiReceiver(Receiver iReceiver){
        this.iReceiver = iReceiver;
    }
    /**
     * Unregisters through the context given to the constructor, then clears that reference.
     */
    public void close(){
        context.unregisterReceiver(this);
        context = null;
    }

}
