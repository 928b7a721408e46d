/*
 * A Runnable whose run method returns at once and does nothing.
 */
package printer.usb.util;

public class PrintTask implements Runnable {
    @Override
    public void run() {
    }
}
