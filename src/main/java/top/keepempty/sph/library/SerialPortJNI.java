/*
 * Declares native entry points for opening, configuring, reading, writing and closing a serial
 * port, and loads the TopKeepSerialLib library once when the class initializes.
 */
package top.keepempty.sph.library;

//录入串口硬件库
public class SerialPortJNI {
    public static native int openPort(String path, int baudrate, int parity_bit, int data_bit, char stop_bit);
    public static native byte[] readPort(int buf_size);
    public static native void writePort(byte[] write_buf);
    public static native void closePort();
    public static native int setMode(int mode);
    static {
        System.loadLibrary("TopKeepSerialLib");
    }
}
