package com.garnetro.serialportlibrary;

import com.garnetro.serialportlibrary.listener.OnOpenSerialPortListener;
import com.garnetro.serialportlibrary.listener.OnSerialPortDataListener;
import com.garnetro.serialportlibrary.thread.SerialPortReadThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Opens one serial device, reads it on a SerialPortReadThread and writes to it. There is no
 * native serial library here: Java file streams on the device path stand in for the native open,
 * so the baud rate is left as the device (or pseudo-terminal) has it.
 */
public class SerialPortManager {

    private FileInputStream mInputStream;
    private FileOutputStream mOutputStream;
    private SerialPortReadThread mReadThread;
    private OnOpenSerialPortListener mOnOpenSerialPortListener;
    private OnSerialPortDataListener mOnSerialPortDataListener;

    public SerialPortManager setOnOpenSerialPortListener(OnOpenSerialPortListener listener) {
        mOnOpenSerialPortListener = listener;
        return this;
    }

    public SerialPortManager setOnSerialPortDataListener(OnSerialPortDataListener listener) {
        mOnSerialPortDataListener = listener;
        return this;
    }

    /** Opens path for reading and writing and starts reading; false when it cannot be opened. */
    public boolean openSerialPort(String path, int baudRate) {
        File device = new File(path);
        if (!device.canRead() || !device.canWrite()) {
            if (mOnOpenSerialPortListener != null) {
                mOnOpenSerialPortListener.onFail(device, OnOpenSerialPortListener.Status.NO_READ_WRITE_PERMISSION);
            }
            return false;
        }
        try {
            mInputStream = new FileInputStream(device);
            mOutputStream = new FileOutputStream(device);
        } catch (IOException e) {
            closeSerialPort();
            if (mOnOpenSerialPortListener != null) {
                mOnOpenSerialPortListener.onFail(device, OnOpenSerialPortListener.Status.OPEN_FAIL);
            }
            return false;
        }
        mReadThread = new SerialPortReadThread(mInputStream) {
            @Override
            public void onDataReceived(byte[] bytes) {
                if (mOnSerialPortDataListener != null) {
                    mOnSerialPortDataListener.onDataReceived(bytes);
                }
            }
        };
        mReadThread.start();
        if (mOnOpenSerialPortListener != null) {
            mOnOpenSerialPortListener.onSuccess(device);
        }
        return true;
    }

    /** Writes bytes to the open port; false when it is not open or the write fails. */
    public boolean sendBytes(byte[] sendBytes) {
        if (mOutputStream == null) {
            return false;
        }
        try {
            mOutputStream.write(sendBytes);
            mOutputStream.flush();
            if (mOnSerialPortDataListener != null) {
                mOnSerialPortDataListener.onDataSent(sendBytes);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Stops the reader and closes the port. */
    public void closeSerialPort() {
        if (mReadThread != null) {
            mReadThread.release();
            mReadThread = null;
        }
        try {
            if (mOutputStream != null) {
                mOutputStream.close();
            }
            if (mInputStream != null) {
                mInputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        mOutputStream = null;
        mInputStream = null;
    }
}
