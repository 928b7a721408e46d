/*
 * Runs a background loop that reads bytes from a serial input stream, copies each chunk into an
 * exactly sized array and passes it to the subclass's onDataReceived, logging the chunk as hex.
 * The loop stops on interruption, a null stream, a read that yields no bytes or throws, or any
 * other exception, and each of these stops except interruption appends a timestamped line to an
 * error log file. release interrupts the thread, then closes and clears the stream. Static helpers
 * append timestamped text to files, syncing each write to the storage device.
 */
package com.garnetro.serialportlibrary.thread;

import android.util.Log;

import com.blankj.utilcode.util.ConvertUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class SerialPortReadThread extends Thread {

    private static final String TAG = SerialPortReadThread.class.getSimpleName();

    private static final int BUFFER_SIZE = 10240;

    private InputStream mInputStream;

    private byte[] mReadBuffer;

    public SerialPortReadThread(InputStream inputStream) {
        mInputStream = inputStream;
        // Each read takes at most 1024 bytes, so a larger burst arrives over several
        // onDataReceived calls.
        mReadBuffer = new byte[1024];
    }

    /**
     * Called on this reading thread with a new array holding only the bytes of one read, so a
     * subclass may keep it.
     */
    public abstract void onDataReceived(final byte[] buffer);

    @Override
    public void run() {
        super.run();
        while (!isInterrupted()) {
            int size;
            try {
                if (null == mInputStream){
                    RecordErrorData("mInputStream为空");
                    break;
                }
                try {
                    // read blocks until data arrives and returns -1 at end of stream.
                    size = mInputStream.read(mReadBuffer);
                } catch (Exception e) {
                    RecordErrorData("mInputStream.read(mReadBuffer) error："+e.getMessage());
                    // A failed read is treated like an empty one, so it also ends the loop below.
                    size = 0;
                }
                if (size > 0) {
                    // The copy gives the callback exactly size bytes, so a 7-byte read yields a
                    // 7-element array, and the shared buffer can be reused by the next read.
                    byte[] readBytes = new byte[size];
                    System.arraycopy(mReadBuffer, 0, readBytes, 0, size);
                    Log.i("orginaldata", ConvertUtils.bytes2HexString(readBytes));
                    onDataReceived(readBytes);
                }else{
                    // Reached for -1 or 0; reading then stops for good.
                    RecordErrorData("size不大于0【"+size);
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                RecordErrorData("串口异常了："+e.getMessage());
                break;
            }
        }
    }

    @Override
    public synchronized void start() {
        super.start();
    }

    public void release() {
        // Interrupting first makes the loop's isInterrupted check stop further reads; clearing the
        // stream afterwards is also treated by the loop as a stop.
        interrupt();
        if (null != mInputStream) {
            try {
                mInputStream.close();
                mInputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    public static void RecordErrorData(String sdata){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        sdata = str + " -" + sdata;
        write_to_sd_content("/sdcard/Download/serialerror.log",sdata,true);
    }

    /*记录数据，日期区分文件名*/
    public static void RecordAllData(String tablename, String sdata){
        SimpleDateFormat formatter= new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat formatter2= new SimpleDateFormat("yyyy-MM-dd");
        Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        String curtime = formatter2.format(curDate);//当前日期
        sdata = str + " -" + sdata;
        // tablename acts as a path prefix with the date appended directly, so records land in a
        // separate file for each day.
        String filepath = tablename + curtime;
        write_to_sd_content(filepath,sdata,true);
    }

    public static void write_to_sd_content(String path, String content, boolean append) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path, append);
            fos.write(content.getBytes());
            // A newline is added only in append mode, so each appended record takes one line.
            if(append){
                fos.write("\n".getBytes());
            }
            fos.flush();
            // sync pushes the bytes to the storage device before the stream is closed.
            fos.getFD().sync();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
