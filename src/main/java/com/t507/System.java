/*
 * Device control built on privileged shell commands run through RootCmd, broadcasts to companion
 * apps, and shared static state. init starts one background HandlerThread. If
 * set3568MediaMount(true) was called before the first init, init also schedules
 * mCheckUDiskRunnable, which polls the USB-disk mount path every second and reports changes
 * through MediaMountReceiver to the listener set by setMediaMountListener. The flag is read only
 * while the thread is first created, so setting it later does not start polling.
 */
package com.t507;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.t507.model.InstallApk;
import com.t507.utils.RootCmd;
import com.zennetra.wbintelligenthardwaresdk.api.SensorScale;

import hardware.control.EthernetConfig;
import hardware.control.ScreenRotation;
import hardware.control.usb.UsbDiskDetector;

/**
 * 设备管理
 */
public class System {
    
    /**
     * When true, mount events come from polling instead of broadcasts.
     */
    public static boolean is3568MediaMount;
    public static HandlerThread mHandlerThread;
    public static Handler mBackgroundHandler;
    /**
     * Last polled mount state and path, written only by mCheckUDiskRunnable on the background
     * thread.
     */
    private static boolean mUDiskMount;
    private static String mUDiskMountPath;
    public static final int ROATION_SCREEN_0 = 0;
    public static final int ROATION_SCREEN_90 = 1;
    public static final int ROATION_SCREEN_180 = 2;
    public static final int ROATION_SCREEN_270 = 3;
    public static final String PCB_908 = "";
    public static final String PCB_929 = "";
    public static final String PCB_941 = "";

    public static final String TTY_TTL1 = "";
    public static final String TTY_TTL2 = "";
    public static final String TTY_232 = "";
    public static final String TTY_485 = "";
    public static final String TTY_3568_TTL1 = "";
    public static final String TTY_3568_TTL2 = "";
    public static final String TTY_3568_232 = "";
    public static final String TTY_3568_485 = "";

    /**
     * Read by MediaMountReceiver when it dispatches mount events. Only one listener is held, so a
     * later set replaces the earlier one.
     */
    public static MediaMountListener mediaMountListener;
    public static String DATA_PATH = "/sys/kernel/debug/sunxi_pinctrl/data";
    public static String FUNC_PATH = "/sys/kernel/debug/sunxi_pinctrl/function";
    
    /**
     * 初始化
     */
    public static void init() {

        if (android.os.Build.MODEL.equals("")) {
            RootCmd.execRootCmd("echo PA12 1 > " + System.FUNC_PATH);
        }
    
        // The thread, handler and polling are created only on the first call; later calls only
        // repeat the pin command above.
        if (null == System.mHandlerThread) {
            System.mHandlerThread = new HandlerThread("mHandlerThread");
            System.mHandlerThread.start();
            System.mBackgroundHandler = new Handler(mHandlerThread.getLooper());

            if (System.is3568MediaMount) {
                // Removing any pending copy first keeps the runnable from being queued twice.
                System.mBackgroundHandler.removeCallbacks(System.mCheckUDiskRunnable);
                // The first check runs 2 seconds after start, and the runnable then reschedules
                // itself.
                System.mBackgroundHandler.postDelayed(System.mCheckUDiskRunnable, 2000);
            }
        }
    }
    
    /**
     * 获取设备序列号
     */
    public static String getDeviceSN() {
        
        try {
            // Build.getSerial throws SecurityException when the phone-state permission is not
            // granted. Any failure here yields null, so callers must handle null.
            return Build.getSerial();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    public static final String ACTION_INSTALL_APK = "com.zenleto.apkinstall.ACTION_INSTALL_APK";
    public static final String INSTALL_APK_PATH = "INSTALL_APK_PATH";
    public static final String INSTALL_APK_PACKAGE_NAME = "INSTALL_APK_PACKAGE_NAME";
    public static final String INSTALL_APK_CLASS_NAME = "INSTALL_APK_CLASS_NAME";
    
    /**
     * 静默安装apk函数
     */
    public static void installApk(String apkPath, String packageName, String className) {
        
        final String TAG = System.class.getSimpleName();
        Log.i(TAG, "installApk " + apkPath + ", " + packageName + ", " + className);
        // A null, empty or whitespace-only path sends nothing.
        if (StringUtils.isTrimEmpty(apkPath)) {
            Log.i(TAG, "installApk apkPath empty");
            return;
        }
        Intent intent = new Intent(ACTION_INSTALL_APK);
        InstallApk info = new InstallApk();
        info.apkPath = apkPath;
        info.packName = packageName;
        info.className = className;
        // The whole InstallApk object travels as JSON under the INSTALL_APK_PATH key, so the
        // receiving side has to parse it rather than read a bare path.
        intent.putExtra(INSTALL_APK_PATH, GsonUtils.toJson(info));
        Utils.getApp().sendBroadcast(intent);
    }
    
    public static void set3568MediaMount(boolean is3568MediaMount) {
        System.is3568MediaMount = is3568MediaMount;
    }
    
    public static void setMediaMountListener(Context context, MediaMountListener mediaMountListener) {
        System.mediaMountListener = mediaMountListener;
    }

    /**
     * 设置ip地址
     *
     * @param netMask 子网掩码位数  255.255.255.0 = 24  255.255.0.0 = 16
     */
    public static void setEthIp(Context context, int type, boolean dchp, String ethIp, int netMask, String gateWay, String dns1, String dns2) {

        // Type 0 applies the full DHCP or static configuration, type 1 changes only the address
        // and prefix length, and any other type does nothing.
        if (type == 0) {
            EthernetConfig.setIp(context, TTY_TTL1, dchp, ethIp, netMask, gateWay, dns1, dns2);
        } else if (type == 1) {
            EthernetConfig.setPrefix(ethIp, netMask);
        }

    }

    //截屏 path格式：/sdcard/pic0.png
    public static void screenCap(String path) {
        // String.valueOf turns a null path into the literal text null, so the command always gets
        // an argument.
        String cmd = "screencap -p " + shellQuote(String.valueOf(path));
        RootCmd.execRootCmd(cmd);
    }

    private static String shellQuote(String arg) {
        // Wraps the argument in single quotes and replaces each embedded quote with '\'' (close
        // the quote, add an escaped quote, reopen). For example, a'b becomes 'a'\''b', which the
        // shell reads as one word with no expansion.
        return "'" + arg.replace("'", "'\\''") + "'";
    }
    
    /**
     * 设置屏幕方向
     */
    public static void rotationScreen(int roation) {
        ScreenRotation.setRotation(roation);
    }
    
    /**
     * 获取屏幕方向
     */
    public static int getRotationScreen() {
        String rotation = RootCmd.execRootCmd("getprop persist.sys.zennetra_screen_roation");
        // The property text must match exactly; any other value, including an unset property, maps
        // to ROATION_SCREEN_0.
        if ("90".equals(rotation)) {
            return ROATION_SCREEN_90;
        } else if ("180".equals(rotation)) {
            return ROATION_SCREEN_180;
        } else if ("270".equals(rotation)) {
            return ROATION_SCREEN_270;
        } else {
            return ROATION_SCREEN_0;
        }
    }
    
    public static boolean isWifiOpenFail() {
        String rs = RootCmd.execRootCmd("dmesg");
        // Detects a Wi-Fi start failure by searching the whole kernel log for the driver message
        // about the unreadable efuse map file.
        return rs.contains("rtw_read_efuse_from_file /system/etc/wifi/wifi_efuse_8189fs.map is not readable");
    }
    
    public static void setBeepEnable(boolean isEnable) {
        
        // Drives pin PA12 high or low through the pinctrl data file; for example, enabling writes
        // "echo PA12 1" to DATA_PATH.
        RootCmd.execRootCmd(String.format("echo PA12 %d > %s", isEnable ? 1 : 0, DATA_PATH));
        
    }
    
    public static void sync() {
        RootCmd.execRootCmd("sync");
    }
    
    public static void reboot() {
        RootCmd.execRootCmd("reboot");
    }
    
    public static void screenOn(boolean on) {
        PowerManager pm = (PowerManager) Utils.getApp().getSystemService(Context.POWER_SERVICE);
        // Key event 26 toggles power, so it is sent only when the current interactive state
        // differs from the requested one; otherwise a repeated call would switch the screen back.
        if (on == pm.isInteractive()) {
            return;
        }

        RootCmd.execRootCmd("input keyevent 26");
    }
    
    public static void startTethering(boolean enable) {
        
        // Tethering is switched by broadcast, and the requested state travels in the "enable"
        // extra.
        Intent intent = new Intent("com.t507.System.ACTION_WIFI_AP_OPEN");
        intent.putExtra("enable", enable);
        Utils.getApp().sendBroadcast(intent);
    }
    
    public static void setTetheringSetting(String ssid, String password) {
        
        Intent intent = new Intent("com.t507.System.ACTION_WIFI_AP_SETTING");
        intent.putExtra("ssid", ssid);
        intent.putExtra("password", password);
        Utils.getApp().sendBroadcast(intent);
    }
    
    /**
     * An edge-triggered poller: it reports a mount only when the stored flag changes from false to
     * true, and a removal only on the reverse change, so a steady state produces no callbacks.
     */
    private static Runnable mCheckUDiskRunnable = new Runnable() {
        @Override
        public void run() {
            
            String mountPath = UsbDiskDetector.getMountPath(Utils.getApp());
            if (!TextUtils.isEmpty(mountPath)) {
                if (!mUDiskMount) {
                    MediaMountReceiver.onMounted(mountPath);
                }
                mUDiskMount = true;
                mUDiskMountPath = mountPath;
            } else {
                if (mUDiskMount) {
                    // The removal reports the last path seen while the disk was mounted, because
                    // the current lookup returned nothing.
                    MediaMountReceiver.onRemove(mUDiskMountPath);
                }
                mUDiskMount = false;
            }
            
            // Reschedules itself every second on the background thread for as long as that
            // thread's looper runs.
            mBackgroundHandler.postDelayed(mCheckUDiskRunnable, 1000);
        }
    };
    
    public interface MediaMountListener {
        
        void onMounted(String usbPath);
        
        void onRemove(String usbPath);
    }
    
    public static void setLogOpen(boolean open){
        // Sets a static flag on SensorScale; nothing is stored in this class.
        SensorScale.isLog = open;
    }

    public static void setOtgOpen(boolean open){
        if (open) {
            RootCmd.execRootCmd("cat /sys/devices/platform/soc/usbc0/usb_device");
        } else {
            RootCmd.execRootCmd("cat /sys/devices/platform/soc/usbc0/usb_host");
        }
    }

    public static boolean isOtgOpen(){
        String rs = RootCmd.execRootCmd("");
        return rs.equals("usb_device");
    }

    public static boolean getHasNavigationBar(){
        String rs = RootCmd.execRootCmd("getprop persist.zennetra.has_navigation_bar");
        // Only an exact "1" counts as present; the setter below writes 1 or 0 to the same
        // persistent property.
        return rs.equals("1");
    }

    public static void setHasNavigationBar(boolean on){
        if (on) {
            RootCmd.execRootCmd("setprop persist.zennetra.has_navigation_bar 1");
        } else {
            RootCmd.execRootCmd("setprop persist.zennetra.has_navigation_bar 0");
        }
    }
}
