/*
 * Receives data from a USB endpoint into the Ch34xDriver ring buffer. The constructor fills the
 * driver's 20 request slots and 32-byte buffers, so it must run before start(). run then queues
 * all 20 transfers and, while the driver reports running, waits for completions, copies each
 * transfer's bytes in at the write position and requeues the request. Here the ring contents, the
 * write position and the available count change only while the driver's buffer semaphore is held.
 */
package usb.ch34x.driver;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;
import android.util.Log;

import java.nio.ByteBuffer;

public class ReadThread extends Thread {
    public final Ch34xDriver driver;
    public UsbEndpoint endpoint;
    public UsbDeviceConnection connection;

    public ReadThread(Ch34xDriver driver, UsbEndpoint endpoint, UsbDeviceConnection connection) {
        this.driver = driver;
        this.endpoint = endpoint;
        this.connection = connection;
        // Replaces slots 0 to 19 of the driver's request and buffer arrays, binding each request
        // to this connection and endpoint.
        for (int i = 0; i < 20; ++i) {
            driver.requests[i] = new UsbRequest();
            driver.requests[i].initialize(this.connection, this.endpoint);
            driver.buffers[i] = ByteBuffer.allocate(32);
        }
        setPriority(MAX_PRIORITY);
    }

    @Override
    public void run() {
        for (int i = 0; i < 20; ++i) {
            driver.requests[i].queue(driver.buffers[i], 32);
        }
        while (Ch34xDriver.isRunning(driver)) {
            // wait until the ring buffer has room for another transfer
            while (Ch34xDriver.getAvailable(driver) > 655105) {
                try {
                    Thread.sleep(5L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (endpoint == null) {
                continue;
            }
            for (int i = 0; i < 20; ++i) {
                // requestWait blocks until any queued request completes, and the result is handled
                // only when it is the request in slot i.
                UsbRequest tmpRequest = connection.requestWait();
                if (tmpRequest == driver.requests[i]) {
                    Ch34xDriver.setScratch (driver, driver.buffers[i].array ());
                    // The buffer's position after completion is taken as the number of bytes
                    // received.
                    Ch34xDriver.setWriteCount (driver, driver.buffers[i].position ());
                    if (Ch34xDriver.getWriteCount (driver) > 0) {
                        try {
                            Ch34xDriver.getBufferSemaphore(driver).acquire();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Ch34xDriver.setAvailable (driver,
                                Ch34xDriver.getAvailable (driver) + Ch34xDriver.getWriteCount (driver));
                        // Each byte goes to the write position, which wraps to 0 after 655359, so
                        // the ring holds 655360 bytes.
                        for (int j = 0; j < Ch34xDriver.getWriteCount (driver); ++j) {
                            Ch34xDriver.getRingBuffer(driver)[Ch34xDriver.getWritePos(driver)] =
                                    Ch34xDriver.getScratch (driver)[j];
                            Ch34xDriver.setWritePos (driver, Ch34xDriver.getWritePos (driver) + 1);
                            Ch34xDriver.setWritePos (driver,
                                    Ch34xDriver.getWritePos(driver) % 655360);
                        }
                        // Recomputes the available count from the positions, replacing the sum set
                        // above: with read position 655000 and write position 300 after wrapping,
                        // it is 655360 - 655000 + 300 = 660.
                        if (Ch34xDriver.getWritePos(driver) >= Ch34xDriver.getReadPos(driver)) {
                            Ch34xDriver.setAvailable (driver,
                                    Ch34xDriver.getWritePos (driver) - Ch34xDriver.getReadPos (driver));
                        } else {
                            Ch34xDriver.setAvailable(driver,
                                    655360 - Ch34xDriver.getReadPos(driver) + Ch34xDriver.getWritePos(driver));
                        }
                        Ch34xDriver.getBufferSemaphore(driver).release();
                    } else if (Ch34xDriver.getWriteCount (driver) < 0) {
                        Log.e("CH34xAndroidDriver",
                                Ch34xDriver.decodeString("")
                                        + Ch34xDriver.getWriteCount(driver));
                    }
                    // Requeues the same 32-byte buffer so this slot keeps receiving.
                    driver.requests[i].queue(driver.buffers[i], 32);
                }
            }
        }
        Log.d("CH34xAndroidDriver",
                Ch34xDriver.decodeString(""));
    }
}
