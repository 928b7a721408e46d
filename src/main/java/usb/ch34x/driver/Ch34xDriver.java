/*
 * Drives a USB serial adapter through the Android USB host API. enumerateDevices matches attached
 * devices against the supported vendor/product ids and registers usbReceiver. openDevice either
 * connects at once or requests permission, whose answer arrives in usbReceiver. connect claims the
 * vendor interface, picks bulk endpoints and starts a ReadThread. Once connected, initialize and
 * setSerialConfig send vendor control transfers, writeBytes sends data in packet-sized bulk
 * chunks, and readBuffered drains a ring buffer whose positions and count other code reaches
 * through the static accessors. close clears running, waits for the thread and releases the
 * device.
 */
package usb.ch34x.driver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

public class Ch34xDriver {
    /**
     * Held by readBuffered so only one caller drains the ring buffer at a time.
     */
    public Object bufferLock;
    /**
     * Timeout in milliseconds that writeBytes passes to each bulk transfer; the constructor sets
     * it to 10000.
     */
    public int bulkTimeout;
    public UsbEndpoint bulkInEndpoint;
    public UsbEndpoint bulkOutEndpoint;
    /**
     * Serializes bulkWrite so the chunks of two concurrent writes never interleave on the out
     * endpoint.
     */
    public Object writeLock;
    public Context context;
    public String intentAction;
    public UsbManager usbManager;
    public UsbInterface usbInterface;
    public UsbDeviceConnection connection;

    public PendingIntent permissionIntent;
    public int supportedIdCount;
    public boolean registered;

    public boolean running;
    public ReadThread readThread;
    /**
     * Timeout in milliseconds for every vendor control transfer; the constructor sets it to 500.
     */
    public int transferTimeout;
    /**
     * Chunk size for bulkWrite, taken from the endpoint max packet size, which findEndpoints only
     * accepts when it is 32.
     */
    public int packetSize;

    /**
     * Id of the connected device, -1 until connect records one; usbReceiver compares reported
     * devices against it to decide whether to close.
     */
    public int deviceId;

    /**
     * Supported ids as formatted strings, compared for equality with the string enumerateDevices
     * builds from each device's vendor and product id; supportedIdCount mirrors its size.
     */
    public ArrayList<String> supportedIds;
    /**
     * Filled by enumerateDevices and indexed by openDevice.
     */
    public ArrayList<UsbDevice> matchedDevices;
    public UsbDevice device;

    public UsbRequest[] requests;
    public ByteBuffer[] buffers;

    /**
     * One permit; readBuffered holds it while touching ring buffer state, and getBufferSemaphore
     * hands the same semaphore to other code.
     */
    public Semaphore bufferSemaphore;

    // 读写循环缓冲区
    public byte[] ringBuffer;
    public byte[] scratch;
    /**
     * writePos is where the next incoming byte goes, readPos is the next byte readBuffered
     * returns, and available counts the bytes between them; readBuffered wraps readPos at 655360.
     */
    public int writePos;
    public int readPos;
    public int available;

    public int writeCount;

    /**
     * Dispatches on the intent action: one branch handles the permission answer for intentAction,
     * one closes the driver when the reported device has the stored id, and the remaining branches
     * only log.
     */
    public final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (decodeString("").equals(action)) {
                Log.e("CH34xAndroidDriver", decodeString(""));
                return;
            }else if (getIntentAction(Ch34xDriver.this).equals(action)){
                Log.e("CH34xAndroidDriver", decodeString(""));
                // Locking on the class serializes connect calls from this branch across all driver
                // instances.
                synchronized (Ch34xDriver.class) {
                    UsbDevice usbDevice = intent.getParcelableExtra(decodeString(""));
                    // The boolean extra decides whether connect runs for the device carried in the
                    // intent.
                    if (!intent.getBooleanExtra(decodeString(""), false)) {
                        Log.d("CH34xAndroidDriver", decodeString(""));
                        return;
                    }else {
                        connect(usbDevice);
                        return;
                    }
                }
            }else if (decodeString("").equals(action)) {
                Log.e("CH34xAndroidDriver", decodeString(""));
                UsbDevice usbDevice = intent.getParcelableExtra(decodeString(""));
                Log.e("CH34xAndroidDriver", usbDevice.getDeviceName());
                Log.d("CH34xAndroidDriver", decodeString("") + Ch34xDriver.this.supportedIdCount);

                for(int i = 0; i < Ch34xDriver.this.supportedIdCount; ++i) {
                    // Closes only when the reported device has the id stored by connect.
                    if (usbDevice.getDeviceId() == Ch34xDriver.this.deviceId) {
                        Log.d("CH34xAndroidDriver", decodeString("") + Ch34xDriver.this.supportedIdCount);
                        Ch34xDriver.this.close();
                    }
                }
                return;
            }else {
                Log.e("CH34xAndroidDriver", decodeString(""));
                return;
            }
        }
    };

    /**
     * Runs a fixed sequence of vendor writes and two vendor reads, each read taking 2 bytes into
     * an 8-byte buffer; it needs the connection set up by connect first.
     */
    public boolean initialize() {
        byte[] buffer = new byte[8];

        vendorWrite(0xa1, 0, 0);

        // A negative read result aborts with false; the results of the vendorWrite calls are not
        // checked.
        if (vendorRead(0x5f, 0, 0, buffer, 2) < 0) {
            return false;
        }

        vendorWrite(0x9a, 0x1312, 0xd982);
        vendorWrite(0x9a, 0x0f2c, 0x0004);
        if (vendorRead(0x95, 0x2518, 0, buffer, 2) < 0) {
            return false;
        }
        vendorWrite(0x9a, 0x2727, 0x00);
        vendorWrite(0xa4, 0xff, 0);

        return true;
    }
    /**
     * Splits data into packetSize chunks, copying each into a fresh array and sending it with a
     * blocking bulk transfer; returns the total bytes sent, 0 for numBytes 0, -1 without an out
     * endpoint and -2 on a failed transfer.
     */
    public int bulkWrite(byte[] data, int numBytes, int timeout) {
        synchronized (writeLock) {

            if (bulkOutEndpoint == null) {
                return -1;
            }
            int offset = 0;

            while (offset < numBytes) {
                // With packetSize 32, 70 bytes go out as chunks of 32, 32 and 6.
                int writeLen = Math.min((numBytes - offset), packetSize);
                int amtWritten;

                byte[] writeBuffer = new byte[writeLen];
                if (offset == 0) {
                    System.arraycopy(data, 0, writeBuffer, 0, writeLen);
                } else {
                    System.arraycopy(data, offset, writeBuffer, 0, writeLen);
                }
                amtWritten = connection.bulkTransfer(bulkOutEndpoint, writeBuffer, writeLen, timeout);

                // A failed transfer returns -2 even after earlier chunks were sent, so the caller
                // cannot tell how much went out.
                if (amtWritten < 0)
                    return -2;

                // Advancing by the amount actually written means a short transfer sends the
                // remainder in the next chunk.
                offset += amtWritten;
            }
            return offset;
        }
    }
    /**
     * Allocates a 655360-byte ring buffer, an 8092-byte scratch array and 20 request and buffer
     * slots, sets the control and bulk timeouts, and adds two supported ids; no USB access happens
     * until enumerateDevices.
     */
    public Ch34xDriver(UsbManager manager, Context context, String intentAction) {
        this.bufferLock = new Object();
        this.writeLock = new Object();
        this.registered = false;
        this.running = false;
        this.supportedIds = new ArrayList<String>();
        this.matchedDevices = new ArrayList<UsbDevice>();
        this.transferTimeout = 500;
        this.deviceId = -1;
        this.requests = new UsbRequest[20];
        this.buffers = new ByteBuffer[20];
        this.bufferSemaphore = new Semaphore(1);
        this.ringBuffer = new byte[655360];
        this.scratch = new byte[8092];
        this.writePos = 0;
        this.readPos = 0;
        this.available = 0;
        this.usbManager = manager;
        this.context = context;
        this.intentAction = intentAction;
        this.bulkTimeout = 10000;
        addSupportedId(decodeString(""));
        addSupportedId(decodeString(""));
    }
    /**
     * Rebuilds matchedDevices from the current device list and returns how many entries were
     * added; an empty list returns 0 before any receiver is registered.
     */
    public int enumerateDevices() {
        matchedDevices.clear();

        this.usbManager = (UsbManager)context.getSystemService(decodeString(""));
        HashMap<String, UsbDevice> devList = usbManager.getDeviceList();
        if(devList.isEmpty()){
            return 0;
        }
        int devCount = 0;
        int i;
        // Iterate through list and check the VID & PID
        for (UsbDevice device : devList.values()) {
            for (i = 0; i < supportedIdCount; i++) {
                StringBuilder tmp = new StringBuilder();
                // Vendor and product id are formatted into one string and compared for exact
                // equality with each supported id.
                tmp.append(String.format(decodeString(""), device.getVendorId(), device.getProductId()));
                if(tmp.toString().equals(this.supportedIds.get(i))) {
                    devCount++;
                    Log.d("CH34xAndroidDriver", decodeString("") + device.getDeviceId());
                    matchedDevices.add(device);
                    IntentFilter usbFilter = new IntentFilter(this.intentAction);
                    usbFilter.addAction(decodeString(""));
                    // The receiver listens for intentAction and one more action; registered lets
                    // close unregister it.
                    context.registerReceiver(this.usbReceiver, usbFilter);
                    this.registered = true;
                }else {
                    Log.d("CH34xAndroidDriver", decodeString(""));
                }
            }
        }
        return devCount;
    }

    /**
     * Connects at once when permission is already held; otherwise it asks for permission, and
     * usbReceiver calls connect when the granted answer arrives.
     */
    public void openDevice(int index) {
        // The PendingIntent is built before the index check, so it exists even when an
        // out-of-range index returns without doing anything.
        this.permissionIntent = PendingIntent.getBroadcast(this.context, 0, new Intent(this.intentAction), 0);
        if (index < 0 || index >= matchedDevices.size()) {
            return;
        }
        UsbDevice dev = matchedDevices.get(index);
        if (usbManager.hasPermission(dev)) {
            connect(dev);
        } else {
            synchronized (usbReceiver) {
                usbManager.requestPermission(dev, permissionIntent);
            }
        }
    }

    public boolean isHostSupported() {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(decodeString(""));
    }

    /**
     * Clears running, waits for the read thread, releases the interface, closes the connection,
     * clears device and unregisters the receiver if it was registered.
     */
    public void close() {
        if (running) {
            running = false;
        }
        try {
            // Any exception from the join is logged and teardown continues.
            readThread.join();
        } catch (Exception e) {
            Log.e("CH34xAndroidDriver", decodeString("") + e.toString());
        }
        if (connection != null) {
            if (usbInterface != null) {
                Log.d("CH34xAndroidDriver", decodeString(""));
                connection.releaseInterface(usbInterface);
                Log.d("CH34xAndroidDriver", decodeString(""));
                usbInterface = null;
            }
            // connection itself is not nulled; isConnected reports false afterwards because device
            // and usbInterface are null.
            connection.close();
        }
        if (this.device != null) {
            device = null;
        }
        if (this.registered) {
            context.unregisterReceiver(usbReceiver);
            registered = false;
        }
    }
    /**
     * True only between a successful connect and a later close or findInterface teardown.
     */
    public boolean isConnected() {
        return (this.device != null && this.usbInterface != null && this.connection != null);
    }

    // 搜寻Bulk端口描述符
    private boolean findEndpoints(UsbInterface difc) {
        if (difc == null) {
            return false;
        }

        for (int i = 0; i < difc.getEndpointCount(); ++i) {
            UsbEndpoint endPoint = difc.getEndpoint(i);

            // Only bulk endpoints with a max packet size of exactly 32 are taken; IN goes to
            // bulkInEndpoint, any other direction to bulkOutEndpoint, and a later match of the
            // same direction overwrites an earlier one.
            if (endPoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endPoint.getMaxPacketSize() == 0x20) {
                if (endPoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    bulkInEndpoint = endPoint;
                } else {
                    bulkOutEndpoint = endPoint;
                }
                packetSize = endPoint.getMaxPacketSize();
            }
        }
        // Returns true for any non-null interface even when no endpoint matched, which is why
        // bulkWrite still checks bulkOutEndpoint for null.
        return true;
    }
    /**
     * Tears down any current connection before searching, so each connect starts from cleared
     * fields; returns null for a null device or when no interface matches.
     */
    private UsbInterface findInterface(UsbDevice usbDevice) {


        if (connection != null) {
            if (this.usbInterface != null) {
                connection.releaseInterface(usbInterface);
                usbInterface = null;
            }
            connection.close();
            device = null;
            usbInterface = null;
        }

        if (usbDevice == null) {
            return null;
        }

        for (int i = 0; 	i < usbDevice.getInterfaceCount(); i++) {
            UsbInterface difc = usbDevice.getInterface(i);

            // Takes the first vendor-specific interface with subclass 1 and protocol 2.
            if (difc.getInterfaceClass() == UsbConstants.USB_CLASS_VENDOR_SPEC && difc.getInterfaceSubclass() == 0x01 && difc.getInterfaceProtocol() == 0x02) {
                return difc;
            }
        }
        return null;
    }

    /**
     * Sends the bitwise complement of value with request 0xa4; for value 0x60 every bit except
     * bits 5 and 6 is set.
     */
    private int writeModemControl(int value) {
        return vendorWrite(0xa4, ~value, 0);
    }

    /**
     * Maps flag 0x04 in set to bit 6 and 0x02 to bit 5, and clear removes them; setSerialConfig
     * passes set 6, which gives 0x60.
     */
    private int setFlowControl(int set, int clear) {
        int val = 0;

        if ((set & 0x04) == 0x04) {
            val |= (1 << 6);
        }

        if ((set & 0x02) == 0x02) {
            val |= (1 << 5);
        }

        if ((clear & 0x04) == 0x04) {
            val &= ~(1 << 6);
        }

        if ((clear & 0x02) == 0x02) {
            val &= ~(1 << 5);
        }

        return writeModemControl(val);
    }

    /**
     * Request type 0x40 is a host-to-device vendor request with no data stage; the result is the
     * controlTransfer return value, negative on failure.
     */
    private int vendorWrite(int request, int value, int index) {
        return this.connection.controlTransfer(0x40, request, value, index, null, 0, this.transferTimeout);
    }

    /**
     * Request type 0xc0 is a device-to-host vendor request; up to length bytes land in buffer, and
     * the result is the count read or negative on failure.
     */
    private int vendorRead(int request, int value, int index, byte[] buffer, int length) {
        return this.connection.controlTransfer(0xc0, request, value, index, buffer, length, this.transferTimeout);
    }
    /**
     * Builds a line control byte from parity, stop bits and data bits, puts it in the high byte of
     * value, and looks up factor and divisor for the baud rate before sending one vendor write;
     * returns whether that write succeeded.
     */
    public boolean setSerialConfig(int baudRate, byte dataBits, byte stopBits, byte parity, byte flowControl) {
        int factor;
        int divisor;
        char lcr;
        int value;

        // Parity codes 1 to 4 give 0x08, 0x18, 0x28 and 0x38; 0 and unknown codes leave these bits
        // clear.
        switch (parity) {
            case 0:
                lcr = 0;
                break;
            case 1:
                lcr = (1 << 3);
                break;
            case 2:
                lcr = (3 << 3);
                break;
            case 3:
                lcr = (5 << 3);
                break;
            case 4:
                lcr = (7 << 3);
                break;
            default:
                lcr = 0;
        }

        if (stopBits == 2) {
            lcr |= (1 << 2);
        }

        // 5 data bits leave the low two bits 0, 6 and 7 give 1 and 2, and any other value falls
        // back to 3.
        switch (dataBits) {
            case 5:
                break;
            case 6:
                lcr |= 1;
                break;
            case 7:
                lcr |= 2;
                break;
            default:
                lcr |= 3;
                break;
        }
        // Bits 7 and 6 are always set; parity 0, one stop bit and 8 data bits give lcr 0xC3 and
        // value 0xC39C.
        lcr |= (1<<7)|(1<<6);
        value = ((lcr) << 8) | 0x9c;
        // Baud rate factor and prescaler; unlisted rates use factor 178 with prescaler 2
        switch (baudRate) {
            case 50:
                factor = 22;
                divisor = 0;
                break;
            case 75:
                factor = 100;
                divisor = 0;
                break;
            case 110:
                factor = 150;
                divisor = 0;
                break;
            case 135:
                factor = 169;
                divisor = 0;
                break;
            case 150:
                factor = 178;
                divisor = 0;
                break;
            case 300:
                factor = 217;
                divisor = 0;
                break;
            case 600:
                factor = 100;
                divisor = 1;
                break;
            case 1200:
                factor = 178;
                divisor = 1;
                break;
            case 1800:
                factor = 204;
                divisor = 1;
                break;
            case 2400:
                factor = 217;
                divisor = 1;
                break;
            case 4800:
                factor = 100;
                divisor = 2;
                break;
            case 19200:
                factor = 217;
                divisor = 2;
                break;
            case 38400:
                factor = 100;
                divisor = 3;
                break;
            case 57600:
                factor = 152;
                divisor = 3;
                break;
            case 115200:
                factor = 204;
                divisor = 3;
                break;
            case 230400:
                factor = 230;
                divisor = 3;
                break;
            case 460800:
                factor = 243;
                divisor = 3;
                break;
            case 500000:
                factor = 244;
                divisor = 3;
                break;
            case 921600:
                factor = 243;
                divisor = 7;
            break;
            case 1000000:
                factor = 250;
                divisor = 3;
            break;
            case 2000000:
                factor = 253;
                divisor = 3;
            break;
            case 3000000:
                factor = 254;
                divisor = 3;
            break;
            default:
                factor = 178;
                divisor = 2;
                break;
        }

        // The index packs divisor and 0x88 into the low byte and factor into the high byte; the
        // default factor 178 with divisor 2 gives 0xB28A.
        int result = vendorWrite(0xa1, value,	 divisor | 0x88 | (factor << 8));
        if (flowControl == 1) {
            setFlowControl(6, 0);
        }

        // Only the configuration write decides the result; the flow control write's result is
        // ignored.
        return (result >= 0);
    }
    // 开启Bulk线程
    private void connect(UsbDevice usbDevice) {

        // Finds the interface, opens and claims it, records device, connection and interface, then
        // picks bulk endpoints and starts reading; on any failure it returns without setting these
        // fields.
        if (usbDevice != null) {
            Log.d("CH34xAndroidDriver", decodeString("")+ usbDevice.getDeviceId());
            UsbInterface usbInterface = findInterface(usbDevice);

            if (usbDevice == null || usbInterface == null) {
                return;
            }

            UsbDeviceConnection usbConnection = this.usbManager.openDevice(usbDevice);

            if (usbConnection != null) {
                // Claiming with force true lets Android detach a kernel driver bound to the
                // interface.
                if (usbConnection.claimInterface(usbInterface, true)) {
                    deviceId = usbDevice.getDeviceId();
                    device = usbDevice;
                    connection = usbConnection;
                    this.usbInterface = usbInterface;

                    // A ReadThread starts only when none is running, and running is set before
                    // start.
                    if (findEndpoints(usbInterface) && !running) {
                        running = true;
                        readThread = new ReadThread(this, bulkInEndpoint, connection);
                        readThread.start();
                    }
                } else {
                    Log.e("CH34xAndroidDriver", decodeString(""));
                    // After a failed claim, the new connection is closed and the fields cleared by
                    // findInterface stay cleared.
                    usbConnection.close();
                }
            }
        }


    }

    /**
     * Keeps supportedIdCount equal to the list size, which the loops in enumerateDevices and
     * usbReceiver use as their bound.
     */
    private void addSupportedId(String id) {
        supportedIds.add(id);
        supportedIdCount = supportedIds.size();
    }

    /**
     * Copies up to count bytes from the ring buffer into buffer from index 0 and returns how many
     * were copied; returns 0 when not running, so buffer must hold at least that many bytes.
     */
    public int readBuffered(byte[] buffer, int count) {
        int bufferedCount;

        synchronized (bufferLock) {
            if (!running) {
                return 0;
            }
            try {
                this.bufferSemaphore.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // A count below 1 or an empty buffer returns 0 after giving the permit back.
            if (count < 1 || available == 0) {
                bufferSemaphore.release();
                return 0;
            } else if (count > available) {
                bufferedCount = available;
            } else {
                bufferedCount = count;
            }
            // available is reduced before copying, while the permit is still held.
            available -= bufferedCount;

            for (int i = 0; i < bufferedCount; ++i) {
                buffer[i] = ringBuffer[readPos++];
                // Wraps at 655360: reading two bytes from readPos 655359 takes index 655359, then
                // index 0, leaving readPos at 1.
                readPos %= 655360;
            }

            bufferSemaphore.release();
            return bufferedCount;
        }
    }

    /**
     * Sends with bulkTimeout per chunk and returns bulkWrite's byte count or its -1 and -2 codes.
     */
    public int writeBytes(byte[] data, int count) {
        return bulkWrite(data, count, bulkTimeout);
    }

    /**
     * The output has the same length as the input; for odd-length input the first character also
     * uses 0x2e.
     */
    public static String decodeString(String text){
        int length = text.length();
        char[] chars = new char[length];
        int i = length - 1;
        // Characters are decoded from the end, alternating two XOR keys
        while (i >= 0) {
            char current = text.charAt(i);
            int previous = i - 1;
            chars[i] = (char) (current ^ 0x2e);
            if (previous < 0) {
                break;
            }
            i -= 2;
            chars[previous] = (char) (text.charAt(previous) ^ 0x26);
        }
        return new String(chars);
    }

    /**
     * Static accessors expose driver fields to code outside the instance; readPos has only a
     * getter, so within this class only readBuffered advances it.
     */
    public static int getSupportedIdCount(Ch34xDriver ch34xDriver){
        return ch34xDriver.supportedIdCount;
    }

    public static boolean isRunning(Ch34xDriver ch34xDriver) {
        return ch34xDriver.running;
    }

    public static String getIntentAction(Ch34xDriver ch34xDriver) {
        return ch34xDriver.intentAction;
    }

    public static int getWritePos(Ch34xDriver ch34xDriver) {
        return ch34xDriver.writePos;
    }

    public static int getReadPos(Ch34xDriver ch34xDriver) {
        return ch34xDriver.readPos;
    }

    public static int getAvailable(Ch34xDriver ch34xDriver) {
        return ch34xDriver.available;
    }

    public static Semaphore getBufferSemaphore(Ch34xDriver ch34xDriver) {
        return ch34xDriver.bufferSemaphore;
    }

    public static int getDeviceId(Ch34xDriver ch34xDriver) {
        return ch34xDriver.deviceId;
    }

    public static byte[] getRingBuffer(Ch34xDriver ch34xDriver) {
        return ch34xDriver.ringBuffer;
    }

    public static byte[] getScratch(Ch34xDriver ch34xDriver) {
        return ch34xDriver.scratch;
    }

    public static int getWriteCount(Ch34xDriver ch34xDriver) {
        return ch34xDriver.writeCount;
    }

    /**
     * The setters write fields directly and do not acquire bufferSemaphore themselves.
     */
    public static void setScratch(Ch34xDriver ch34xDriver, byte[] scratch) {
        ch34xDriver.scratch = scratch;
    }

    public static void setWritePos(Ch34xDriver ch34xDriver, int writePos) {
        ch34xDriver.writePos = writePos;
    }

    public static void setWriteCount(Ch34xDriver ch34xDriver, int writeCount) {
        ch34xDriver.writeCount = writeCount;
    }

    public static void setAvailable(Ch34xDriver ch34xDriver, int available) {
        ch34xDriver.available = available;
    }
}
