/*
 * Manages USB connections to printers in five numbered slots, each slot's device, connection,
 * interface, endpoints, executors, thread and reading flag sharing one index across parallel
 * arrays; the public write, connect and disconnect methods drive slot 0. connectDevice starts a
 * DeviceThread that finds the target among attached devices and either opens it or requests
 * permission, after which the receiver registered in the constructor opens the slot saved in
 * deviceIndex. openDevice picks bulk endpoints from interface 0, claims it and starts a read loop
 * that posts received bytes as hex to the Handler. Writes are queued per slot and split into
 * 2048-byte transfers, and status is reported to the Handler through numeric what codes.
 */
package printer.usb.util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UsbPrinter {
    private static final String ACTION_USB_PERMISSION = "com.android.USB_PERMISSION";

    private UsbManager usbManager;
    private Context context;
    private Handler handler;

    /**
     * Every array below is indexed by the same slot number, 0 to 4, so entries at one index all
     * describe one device.
     */
    private UsbDevice[] devices=new UsbDevice[5];

    private UsbDeviceConnection[] connections= new UsbDeviceConnection[5];
    private UsbInterface[] interfaces =new UsbInterface[5];
    private UsbEndpoint[] outEndpoints=new UsbEndpoint[5];
    private UsbEndpoint[] inEndpoints=new UsbEndpoint[5];
    private UsbDeviceConnection[] openConnections=new UsbDeviceConnection[5];
    private DeviceThread[] deviceThreads=new DeviceThread[5];
    private ExecutorService[] writeExecutors= new ExecutorService[5];
    private ExecutorService[] readExecutors=new ExecutorService[5];
    /**
     * A slot's read loop runs while its flag is true; after the flag is cleared the loop ends
     * within one 500 ms read timeout.
     */
    private boolean[] readingFlags= new boolean[]{false,false,false,false,false};
    private PendingIntent permissionIntent;
    private UsbDevice device;
    private UsbReceiver usbReceiver;

    private static UUID SPP_UUID =
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Slot that the permission broadcast will open; DeviceThread sets it just before requesting
     * permission, so only the latest request's slot is kept.
     */
    private int deviceIndex=0;
    private ExecutorService executor= Executors.newFixedThreadPool(5);

    /**
     * The receiver is registered here, so attach, detach and permission broadcasts are handled
     * from construction on.
     */
    public UsbPrinter(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
        usbReceiver= new UsbReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_USB_PERMISSION);
        this.context.registerReceiver(usbReceiver,filter);
    }

    class UsbReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            // A grant opens the slot remembered in deviceIndex; a refusal only shows a toast and
            // leaves the slot unopened.
            if (ACTION_USB_PERMISSION.equals(action)) {
                boolean permission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                if (permission){
                    openDevice(deviceIndex);
                } else {
                    PrintUtil.showToast(UsbPrinter.this.context,"Usb Manager Fail");
                }
            }else if (action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)){
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                device=usbDevice;
            }  else if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)){
                UsbDevice targetDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // A detached device is closed only if it occupies a slot that still has a
                // connection.
                int index= findDeviceIndex(targetDevice);
                if (index!=-1&&connections[index] != null){
                    closeDevice(index);
                }
            }
        }
    }

    /**
     * Checks all five slots and returns the last one holding an equal device, or -1; the argument
     * must be non-null because equals is called on it.
     */
    public int findDeviceIndex(UsbDevice device){
        int index=-1;
        for (int i = 0; i < devices.length; i++) {
            if (device.equals(devices[i])){
                index=i;
            }
        }
        return index;
    }

    /**
     * Puts the text into a Bundle under PrintUtil.readTag and posts it with the given what code;
     * the sent Message is returned.
     */
    private Message sendMessage(int what, String msg){
        Message message= new Message();
        message.what=what;
        Bundle bundle= new Bundle();
        bundle.putString(PrintUtil.readTag,msg);
        message.setData(bundle);
        handler.sendMessage(message);
        return message;
    }
    /**
     * Tears down slot 0 the same way closeDevice(0) does, but the finally block sends 100022 even
     * when no connection was open or a step threw.
     */
    public void disconnect(){
        readingFlags[0]=false;
        try {
            if (connections[0]!=null){
                connections[0].close();
                connections[0]=null;
            }
            if (writeExecutors[0]!=null){
                // shutdownNow drops queued writes and interrupts a running one, while the read
                // executor only needs shutdown because its loop stops once the flag is false.
                writeExecutors[0].shutdownNow();
                writeExecutors[0]=null;
            }
            if (readExecutors[0]!=null){
                readExecutors[0].shutdown();
                readExecutors[0]=null;
            }
            stopDeviceThread(0);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            handler.sendEmptyMessage(100022);
        }
    }

    private void stopDeviceThread(int slotIndex ){
        // The slot is cleared only while the thread is alive, after waiting for it to end.
        // Otherwise the old reference stays.
        if (deviceThreads[slotIndex]!=null&&deviceThreads[slotIndex].isAlive()){
            deviceThreads[slotIndex].interrupt();
            try {
                deviceThreads[slotIndex].join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            deviceThreads[slotIndex] =null;
        }
    }

    /**
     * Requires devices[index] to be set and usbManager to be assigned, which happens when a
     * DeviceThread is constructed. If the interface has several bulk endpoints in one direction,
     * the last one found is kept.
     */
    private void openDevice(int index) {
        try {
            interfaces[index] = devices[index].getInterface(0);
            // Vendor and product ids are joined with no separator, so vendor 1 and product 2 give
            // "VID:1PID:2".
            sendMessage(100026,"VID:"+ devices[index].getVendorId()+"PID:"+ devices[index].getProductId());
            if (interfaces[index] !=null){
                for (int i = 0; i < interfaces[index].getEndpointCount(); i++) {
                    UsbEndpoint endpoint = interfaces[index].getEndpoint(i);
                    if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                            outEndpoints[index] = endpoint;
                        } else if (UsbConstants.USB_DIR_IN==endpoint.getDirection()) {
                            inEndpoints[index] = endpoint;
                        }
                    }
                }
            }
            if (interfaces[index]!=null){
                if (usbManager.hasPermission(devices[index])) {
                    connections[index] = usbManager.openDevice(devices[index]);
                } else {
                    // The grant arrives later as an ACTION_USB_PERMISSION broadcast handled by
                    // UsbReceiver; until then the connection stays null and the method returns
                    // below.
                    permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
                    usbManager.requestPermission(devices[index], permissionIntent);
                    if (usbManager.hasPermission(devices[index])) {
                        connections[index] = usbManager.openDevice(devices[index]);
                    }
                }
                if (connections[index] == null) {
                    System.out.println("不能连接到设备");
                    return;
                }
                if (usbManager.hasPermission(devices[index])) {
                    // Passing true asks Android to detach any kernel driver holding the interface
                    // before claiming it.
                    if (connections[index].claimInterface(interfaces[index], true)) {
                        // Writes use openConnections, which is set only after a successful claim,
                        // while the read loop uses connections.
                        openConnections[index]=connections[index];
                        if (openConnections[index]!=null){
                            System.out.println("open设备成功！");
                        }
                        handler.sendEmptyMessage(100021);
                        if (writeExecutors[index] == null) {
                            writeExecutors[index]= Executors.newSingleThreadExecutor();
                        }
                        if (readExecutors[index] == null) {
                            readExecutors[index]= Executors.newSingleThreadExecutor();
                        }
                        // The flag is set before the loop is submitted so that the loop does not
                        // exit on its first check.
                        readingFlags[index]=true;
                        // The read loop runs on readExecutors; writes are queued on writeExecutors.
                        Runnable runnable =new Runnable() {
                            @Override
                            public void run() {
                                byte[] buffer = new byte[1024];
                                while (readingFlags[index]) {
                                    try {
                                        // A timeout or failed transfer returns a negative length
                                        // and nothing is posted. An exception, for example after
                                        // closeDevice has nulled the connection, clears the flag
                                        // and ends the loop.
                                        int length = connections[index].bulkTransfer(inEndpoints[index], buffer, 1024, 500);
                                        if (length>0) {
                                            sendMessage(100025, PrintUtil.toHex(buffer, length));
                                        }
                                    } catch (Exception e) {
                                        readingFlags[index] =false;
                                        e.printStackTrace();
                                    }
                                }
                            }
                        };
                        readExecutors[index] .execute(runnable);
                    } else {
                        // When the claim fails, 100023 is posted and the connection is closed.
                        System.out.println ("无法打开连接通道。");
                        handler.sendEmptyMessage(100023);
                        connections[index] .close();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            handler.sendEmptyMessage(100023);
        }
    }
    /**
     * The constructor fetches UsbManager on the caller's thread; run then matches the target
     * against the attached devices and stores the instance found in its slot.
     */
    class DeviceThread extends Thread {
        private  UsbDevice targetDevice=null;
        private int slot=0;
       public DeviceThread( UsbDevice targetDevice,int slot) {
            usbManager= (UsbManager) context.getSystemService(Context.USB_SERVICE);
            this.targetDevice=targetDevice;
            this.slot=slot;
        }

        @Override
        public void run() {
            super.run();
            if (usbManager==null){
                usbManager = (UsbManager) context.getSystemService (Context.USB_SERVICE);
            }
            // The slot is cleared first, so a failed lookup leaves it null rather than holding an
            // earlier device.
            devices[slot]=null;
            Map<String, UsbDevice> map=usbManager.getDeviceList();
            Iterator<UsbDevice> iterator=map.values().iterator();
            while (iterator.hasNext()){
                UsbDevice usbDevice=iterator.next();
                if (usbDevice!=null){
                    if ((usbDevice.equals(targetDevice))){
                        devices[slot]=usbDevice;
                        break;
                    }
                }
            }
            // 100023 is sent when no attached device equals the target.
            if (devices[slot]==null){
                sendMessage(100023,"get null device");
               return;
            }
            // Without permission the slot is recorded for the receiver to open later; with
            // permission the device is opened directly on this thread.
            if (!usbManager.hasPermission(devices[slot])){
                permissionIntent = PendingIntent.getBroadcast(context,0,new Intent(ACTION_USB_PERMISSION),0);
                usbManager.requestPermission(devices[slot],permissionIntent);
                deviceIndex=slot;
            }
            else {
                openDevice(slot);
            }
        }
    }
    /**
     * Always writes to slot 0.
     */
    public void writeData(byte[]data){
        writeAsync(data,0);
    }
    public void connectDevice(UsbDevice targetDevice){
        if (targetDevice==null){
            return;
        }
        // Null targets are ignored. An existing slot-0 thread is stopped and replaced, and the
        // slot's connection closed, so only the latest target is connected.
        if (deviceThreads[0] ==null){
            deviceThreads[0] =new DeviceThread(targetDevice,0);
            deviceThreads[0].start();
        }else {
            // stopDeviceThread blocks until the previous lookup thread finishes, then the slot's
            // connection and executors are torn down before the new thread starts.
            stopDeviceThread(0);
            closeDevice(0);
            deviceThreads[0] =new DeviceThread(targetDevice,0);
            deviceThreads[0].start();
        }
    }
    /**
     * A timeout of 0 makes the transfer wait with no time limit. The transferred length is not
     * checked, and exceptions are only printed.
     */
    private void writeChunk(byte[] chunk,int index) {
        try {
            openConnections[index].bulkTransfer(outEndpoints[index], chunk, chunk.length, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Message 100022 is sent only when the slot actually had a connection to close.
     */
    public void closeDevice(int index){
        readingFlags[index] =false;
        try {
            if (connections[index] !=null){
                connections[index] .close();
                connections[index] =null;
                handler.sendEmptyMessage(100022);
            }
            if (writeExecutors[index] !=null){
                writeExecutors[index] .shutdownNow();
                writeExecutors[index] =null;
            }
            if (readExecutors[index] !=null){
                readExecutors[index] .shutdown();
                readExecutors[index] =null;
            }
            stopDeviceThread(index);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Each chunk is followed by a 5 ms pause; for 5000 bytes that means transfers of 2048, 2048
     * and 904 bytes. An interrupt during a pause is printed and the remaining chunks are still
     * sent.
     */
    private void writeInChunks(byte[] data,int index) {
       Object[] chunks=splitIntoChunks(data, 2048);
        for (Object object : chunks) {
           byte[] chunk= (byte[]) object;
            writeChunk(chunk,index);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * The chunk count is the ceiling of length over chunkSize, so 4096 bytes give 2 chunks and
     * 4097 give 3, the last holding 1 byte; an empty array gives no chunks. chunkSize must be
     * positive.
     */
    private static Object[] splitIntoChunks(byte[] data, int chunkSize) {
        int numChunks =  data.length%chunkSize==0 ?data.length/chunkSize:data.length/chunkSize+1;
        List<List<Byte>> chunkList = new ArrayList<>();

        for (int i = 0; i < numChunks; i++) {
            int startIndex = i * chunkSize;
            int endIndex = startIndex + chunkSize;

            List<Byte> chunk = new ArrayList<>();
            for (int j = startIndex; j < endIndex && j < data.length; j++) {
                chunk.add(data[j]);
            }
            chunkList.add(chunk);
        }
        Object[] chunks = new Object[chunkList.size()];
        for (int i = 0; i < chunkList.size(); i++) {
            List<Byte> chunk = chunkList.get(i);
            byte[] bytes = new byte[chunk.size()];
            for (int j = 0; j < chunk.size(); j++) {
                bytes[j] = chunk.get(j);
            }
            chunks[i] = bytes;
        }
        return chunks;
    }
    /**
     * Returns without any message when data is null or the slot has no connection. Data longer
     * than 2048 bytes is chunked, while exactly 2048 bytes goes out as a single transfer;
     * exceptions that escape the write post 100024.
     */
    public void writeAsync(byte[] data, int index) {
        if (data==null||connections[index] ==null){
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if(data.length>2048){
                        writeInChunks(data,index);
                    }else {
                        writeChunk(data,index);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    handler.sendEmptyMessage(100024);
                }
            }
        };
        // Writes run on the single-thread writeExecutors, so they keep their order. If that
        // executor is null or shut down, the data is dropped without any message.
        if (writeExecutors[index] !=null) {
            if (!writeExecutors[index] .isShutdown()) {
                writeExecutors[index] .execute(runnable);
            }
        }
    }
}
