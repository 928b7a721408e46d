/*
 * Wraps one SerialPort per process behind a lazily created singleton. Path, baud rate, permission
 * command and the result callback are set first; startSerialPort then opens the port and starts a
 * ReadThread only if a callback is already set. The thread polls the input stream, gathers bytes
 * into a 1024-byte buffer, and hands each frame to the callback as a ComBean. Frames end either
 * after a quiet period or at a trailing 0x0D, depending on the read mode. sendData writes
 * hex-decoded bytes while the port is open, and closeSerialPort stops the thread, drops the
 * callback, and closes the streams and port.
 */
package com.selvivo.tzc.dewoserialport.util;

import com.selvivo.tzc.dewoserialport.bean.ComBean;
import com.selvivo.tzc.serialportlib.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class SerialPortUtil {
    /**
     * Select how ReadThread decides a frame is complete.
     */
    public final static int READ_END_0D_MODE = 1;
    public  final static int READ_SLEEP_MODE = 0;

    private static SerialPortUtil mInstance;
    private SerialPort mSerialPort;
    private OutputStream mOutputStream;
    private InputStream mInputStream;
    private ReadThread mReadThread;
    private iSerilaPortResult mSerilaPortResult;
    /**
     * In sleep mode the thread sleeps half of this between polls.
     */
    private Long sleepTime = 40L;
    private int readMode;
    /**
     * Passed to the SerialPort constructor when the port is opened.
     */
    private String command = "/system/bin/su";
    private boolean isOpen = false;
    private String path = "/dev/ttymxc1";
    private int baudrate = 9600;

    public Long getSleepTime() {
        return sleepTime;
    }

    public boolean getIsOpen()
    {
        return isOpen;
    }

    public void setBaudrate(int bd)
    {
        baudrate = bd;
    }

    public void setPath(String p)
    {
        // Null, "" and "null" are ignored, so the previous path is kept.
        if(!isEmpty(p)) path = p;
    }
    public void setPermissionCommand(String cm)
    {
        command = cm;
    }
    /**
     * A string is empty when it is "", the text "null", or null; an array when every element is
     * empty, so an empty array counts; a list when it has no items; any other value only when
     * null.
     */
    private boolean isEmpty(Object str){
        if(str instanceof String ){
            return str == null || ((String) str).length() == 0 || "null".equals(str);
        } else if(str instanceof Object[] ){
            Object[] objs = (Object[]) str;
            for(int i=0;i<objs.length;i++){
                if(!isEmpty(objs[i])){
                    return false;
                }
            }
            return true;
        } else if (str instanceof List<?>) {
            List<?> list = (List<?>)str;
            return str == null || list.isEmpty();
        } else{
            return str==null;
        }
    }
    public String getPath() {
        return path;
    }

    public void startSerialPort(int mode) throws IOException
    {
        startSerialPort(mode,40L);
    }
    /**
     * Does nothing while a port is already held, so a second call cannot change the mode. Path,
     * baud rate and command are read only here, so setters called later take effect after a close
     * and reopen. The mode and time are stored only when a callback exists.
     */
    public void startSerialPort(int mode,Long time) throws IOException {
        if (mSerialPort == null) {
            mSerialPort = new SerialPort(new File(path), baudrate, 0,command);
            mOutputStream = mSerialPort.getOutputStream();
            mInputStream = mSerialPort.getInputStream();

            if (null != mSerilaPortResult) {
                readMode = mode;
                sleepTime = time;
                mReadThread = new ReadThread();
                mReadThread.start();

            }
            isOpen = true;
        }
    }
    public void setSerilaPortResult(iSerilaPortResult serilaPortResult) {
        mSerilaPortResult = serilaPortResult;
    }

    private SerialPortUtil() {
    }

    /**
     * Creates the single instance on first use.
     */
    public static SerialPortUtil getInstance() {
        if (null == mInstance) {
            mInstance = new SerialPortUtil();
        }
        return mInstance;
    }

    /**
     * Acts only while open. The callback is cleared, so it must be set again before the next start
     * or no reader thread runs. An IOException while closing a stream is rethrown unchecked, which
     * skips the closes after it.
     */
    public void closeSerialPort() {
        if (mInstance!=null && isOpen) {
            isOpen = false;
            if (null != mReadThread) {
                mReadThread.interrupt();
                mReadThread = null;
            }
            if (null != mSerilaPortResult) {
                mSerilaPortResult = null;
            }

            if (null != mOutputStream) {
                try {
                    mOutputStream.close();
                } catch (IOException e) {
                    throw sneakyThrow(e);
                }
            }
            if (null != mInputStream) {
                try {
                    mInputStream.close();
                } catch (IOException e) {
                    throw sneakyThrow(e);
                }
            }
            if (null != mSerialPort) {
                mSerialPort.close();
                mSerialPort = null;
            }
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Returns true only once the write returns; it returns false when the port is closed, the
     * stream is null, or the write fails.
     */
    public boolean sendData(String hexdata) {
        boolean isResult = false;
        if(mInstance==null || !isOpen) return  isResult;

        byte[] sendData = MyFunc.HexToByteArr(hexdata);
        try {
            if (mOutputStream != null) {
                mOutputStream.write(sendData);
                isResult = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isResult;
    }

    /**
     * Sends fixed hex command strings through sendData.
     */
    public boolean sendScanStart() {
        return sendData("1a540d");
    }
    public boolean sendScanStop() {
        return sendData("1A550D");
    }





    public class ReadThread extends Thread {
         /**
          * Set after one poll finds no data. A frame is then delivered on the next empty poll, so
          * delivery needs two quiet polls in a row after data arrives.
          */
         private boolean isOldstart = false;
         private byte[] read = new byte[1024];
         private int readSize = 0;
         @Override
        public void run() {
            super.run();
            while (!isInterrupted()) {
                try {
                     if (mInputStream == null) return;
                    int size;
                     if(mInputStream.available()>0){
                         byte[] buffer = new byte[1024];
                         size = mInputStream.read(buffer);
                         if (0 < size) {
                             for (int i = 0; i < size; i++) {
                                 // Bytes beyond the 1024th are dropped, and readSize is capped at
                                 // 1024 below.
                                 if(readSize+i>=1024) break;
                                 read[readSize+i] = buffer[i];
                             }
                             readSize += size;
                             if ( readSize >= 1024) {
                                 readSize = 1024;
                             }
                         }
                         isOldstart = false;
                     }else {
                         if (readSize > 0&&isOldstart) {

                             if (readMode==READ_SLEEP_MODE) {
                                 resultData();
                             }else if(readMode==READ_END_0D_MODE) {
                                 // In 0D mode a frame whose last byte is 0x0D is delivered, with
                                 // that byte stripped. Otherwise bytes keep accumulating until the
                                 // buffer is full, and a full buffer is delivered as it is.
                                 String last = MyFunc.Byte2Hex(read[readSize-1]);
                                 if ("0D".equals(last)) {
                                     readSize--;
                                     resultData();
                                 } else if (readSize >= 1024) {
                                     resultData();
                                 }
                             }
                         }

                         isOldstart = true;
                     }
                    try {
                        if(readMode==READ_SLEEP_MODE){
                            // With the default 40 ms this sleeps 20 ms, so a frame in sleep mode
                            // follows about 40 ms of silence.
                            Thread.sleep((long) (sleepTime * 0.5));
                        }else if (readMode==READ_END_0D_MODE){
                            Thread.sleep(20);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    return;
                }
            }
        }

        /**
         * A fresh array is allocated after delivery, so later reads never write into the array
         * passed to ComBean.
         */
        private void resultData() {
             ComBean ComRecData = new ComBean(path,read,readSize);
             if (null != mSerilaPortResult) {
                 mSerilaPortResult.SerilaPortResult(ComRecData);
             }
             readSize = 0;
             read = new byte[1024];
        }
    }
    /**
     * Called on the ReadThread, not on the caller's thread.
     */
    public interface iSerilaPortResult {
        public void SerilaPortResult(ComBean comBean);
    }
}
