package com.zennetra.wbintelligenthardwaresdk.api;

import android.content.Context;
import android.os.Handler;

import com.zennetra.wbintelligenthardwaresdk.model.IDCardInfo;

import wbab.wbad.wbaa.wbaa.ReaderCallback;
import hardware.reader.serial.card.ReaderDevice;

/**
 * Wraps ReaderDevice. A return of 0 means success throughout this class, and read data is passed
 * to OnReadListener only on success.
 */
public class IDCardReader {

    private long mSleepTime;
    private Handler mHandler;
    public ReaderDevice ComApi;
    private final OnReadListener mOnReadListener;

    public IDCardReader(Context con, String path, OnReadListener listener) {
        if (ComApi == null) {
            ComApi = new ReaderDevice(con, path);
        }
        mOnReadListener = listener;
    }

    /**
     * open
     *
     * @return 操作成功 或有详细错误码
     */
    public int connect(String path, int n) {
        // Once open succeeds, verifyLink(1000) is also sent, but its result is ignored; only the
        // open result is returned.
        int result = ComApi.open(path, n, 0);
        if (result == 0) {
            setSleepTime(1000);
        }
        return result;
    }

    /**
     * 设置开关时间之间的间隔
     *
     * @param time 间隔时间
     * @return 操作成功 或有详细错误码
     */
    private int setSleepTime(long time) {
        return ComApi.verifyLink(time);
    }

    /**
     * close
     *
     * @return 操作成功 或有详细错误码
     */
    public int close() {
        return ComApi.close();
    }

    /**
     * 解所带头像的证件包
     *
     * @param src  证件数据包
     * @param dest 用户存储返回的数据包
     * @param path 用以存放 解压 头像文件 的路径
     */
    public int unpack(byte src[], byte dest[], String path) {
        return ComApi.decodeBitmap(src, dest, path);
    }


    /**
     * 读取身份证信息
     *
     * @return 操作成功/有详细错误码
     */
    public int readIdCard() {
        int ret = -1;
        ReaderCallback readerCallback = new ReaderCallback();
        // 2300 matches the ID card response time given in the startAutoRead comment.
        ret = ComApi.readCardInfo(readerCallback, 2300);
        if (ret == 0) {
            if (mOnReadListener != null) {
                mOnReadListener.readIDCard(new IDCardInfo(readerCallback));
            }
        }
        return ret;
    }


    /**
     * @param mode      认证模式
     * @param blockAddr 要认证的块地址
     * @param password  认证密码
     * @param snr       sn号
     * @return 相应的错误码等信息
     */
    public int readM1(byte mode, byte blockAddr, String password, String snr) {
        // Sizes the device expects: 4-byte SNR, 6-byte key and 16-byte block. Each input string
        // must hold exactly that many comma-separated hex values.
        byte[] snrBuff = new byte[4];
        byte[] passwordBuff = new byte[6];
        byte[] infoBuff = new byte[16];

        int result = -1;
        // -1 means a bad password and -2 a bad SNR; any other value comes from authenticateSam.
        if (String2byte(passwordBuff, password) == -1) {
            return -1;
        }

        if (String2byte(snrBuff, snr) == -1) {
            return -2;
        }
        result = ComApi.authenticateSam(mode, snrBuff, blockAddr, passwordBuff, infoBuff);
        if (result == 0) {
            String snrStr = "";
            String info = "";
            // Bytes are written as lowercase hex, each followed by a space, so bytes 01 A2 give
            // "01 a2 " with a trailing space.
            for (int i = 0; i < 4; i++) {
                snrStr += String.format("%02x ", snrBuff[i]);
            }

            for (int i = 0; i < 16; i++) {
                info += String.format("%02x ", infoBuff[i]);
            }

            if (mOnReadListener != null) {
                mOnReadListener.readM1(snrStr, info);
            }

        }
        return result;
    }

    /**
     * @param buff    用于接收转换结果
     * @param content 要转换的内容
     * @return 转换的个数，参数不符合要求时返回-1
     */
    private int String2byte(byte[] buff, String content) {
        // "FF,FF,FF,FF,FF,FF" fills 6 bytes with 0xFF. A wrong entry count or a non-hex entry
        // (which is also logged) returns -1. A value above FF keeps only its low 8 bits
        // ("1FF" becomes 0xFF). An empty string splits into one entry.
        String[] contents = content.split(",");
        int count = contents.length;
        if (count != buff.length) {
            return -1;
        }
        for (int i = 0; i < count; i++) {
            try {
                buff[i] = (byte) Integer.valueOf(contents[i], 16).intValue();
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return -1;
            }
        }
        return count;
    }

    /**
     * 写Mifare 1 blk
     *
     * @param mode      认证模式
     * @param blockAddr 要认证的块地址
     * @param password  认证密码
     * @param snr       sn号
     * @param info      要写的内容
     * @return 相应的错误码等信息
     */
    public int writeM1(byte mode, byte blockAddr, String password, String snr, String info) {

        byte[] snrBuff = new byte[4];
        byte[] passwordBuff = new byte[6];
        byte[] infoBuff = new byte[16];
        int result = -1;
        if (String2byte(passwordBuff, password) == -1) {
            return -1;
        }

        if (String2byte(snrBuff, snr) == -1) {
            return -2;
        }

        // -3 means the block content did not have 16 hex entries.
        if (String2byte(infoBuff, info) == -1) {
            return -3;
        }
        result = ComApi.writeBlock(mode, snrBuff, blockAddr, passwordBuff, infoBuff);
        return result;
    }

    /**
     * 读银行卡信息
     */
    public int readBankCard() {
        int readSize = -1;
        byte[] slot = new byte[64];
        byte[] sn = new byte[6];
        byte[] size = new byte[1];

        readSize = ComApi.initializeSam(slot, sn, size);
        if (readSize == 0) {
            String result = "";
            String sn_Str = "";
            // A space follows every second byte, so the hex comes in 4-digit groups. Then every
            // "f" is removed: bytes 62 28 48 ff give "6228 48 ".
            for (int i = 0; i < size[0]; i++) {
                if (i % 2 > 0) {
                    result += String.format("%02x ", slot[i]);
                } else {
                    result += String.format("%02x", slot[i]);
                }
            }
            result = result.replaceAll("f", "");

            // Only the first 3 of the 6 SN bytes are reported.
            for (int i = 0; i < 3; i++) {
                sn_Str += String.format("%02x ", sn[i]);
            }

            if (mOnReadListener != null) {
                mOnReadListener.readBank(result, sn_Str);
            }
            return readSize;
        }
        return readSize;
    }


    /**
     * Each pass checks the link with verifyLink(200). A non-zero result reads the slot card UID;
     * zero tries an ID card read with timeout 1000. A failure on either path reports status 1 with
     * empty strings.
     */
    private final Runnable autoRead = new Runnable() {
        @Override
        public void run() {
            int checkNum;
            checkNum = ComApi.verifyLink(200);
            if (checkNum != 0) {
                String uuid = "";
                String aidStr = "";
                byte snr[] = new byte[4];
                byte aid[] = new byte[2];

                if (ComApi.readSlotInfo((byte) 0, snr, aid) == 0) {
                    for (int i = 0; i < 4; i++) {
                        // The UID bytes are reversed: snr 01 02 03 04 gives "04 03 02 01 ".
                        uuid += String.format("%02x ", snr[3 - i]);
                    }
                    for (int i = 0; i < 2; i++) {
                        aidStr += String.format("%02x ", aid[i]);
                    }
                    if (mOnReadListener != null) {
                        mOnReadListener.autoRead(0, uuid, aidStr);
                    }
                } else {
                    if (mOnReadListener != null) {
                        mOnReadListener.autoRead(1, "", "");
                    }
                }
            } else {
                int retCard;
                ReaderCallback readerCallback = new ReaderCallback();
                retCard = ComApi.readCardInfo(readerCallback, 1000);
                if (retCard == 0) {
                    IDCardInfo idCard = new IDCardInfo(readerCallback);
                    if (mOnReadListener != null) {
                        mOnReadListener.readIDCard(idCard);
                    }

                } else {
                    if (mOnReadListener != null) {
                        mOnReadListener.autoRead(1, "", "");
                    }
                }
            }
            // The task always reposts itself whatever the outcome, so it keeps running until
            // removeAutoRead is called.
            mHandler.postDelayed(autoRead, mSleepTime);
        }
    };

    /**
     * 如果用来循环读取不同类型卡，则睡眠时间无需使用者设置
     * 假如只读取某一种卡则根据读取卡的响应时间来设置睡眠时间
     * 比如:身份证的响应时间是2300毫秒，在只读取身份证的情况下
     * 睡眠时间可以设置为2300毫秒
     *
     * @param handler   Handler
     * @param sleepTime 睡眠时间
     */
    public void startAutoRead(Handler handler, long sleepTime) {
        mHandler = handler;
        mSleepTime = sleepTime;
        // The first pass runs as soon as the handler gets to it; later passes are spaced by
        // sleepTime.
        handler.post(autoRead);
    }

    /**
     * Must be called only after startAutoRead; before that mHandler is null.
     */
    public void removeAutoRead() {
        mHandler.removeCallbacks(autoRead);
    }

    //身份证读取成功,返回info信息
    //银行卡读取成功，返回银行卡号
    //M1卡读取成功,返回SN
    public interface OnReadListener {
        /**
         * 读取身份证信息，返回IDCardInfo类
         *
         * @param idCardInfo 包含身份证信息的类
         */
        void readIDCard(IDCardInfo idCardInfo);

        /**
         * 读取M1卡信息
         *
         * @param snr  M1卡snr
         * @param info M1卡信息
         */
        void readM1(String snr, String info);

        /**
         * @param cardNum 银行卡卡号
         * @param snr     银行卡sn
         */
        void readBank(String cardNum, String snr);

        /**
         * @param readStatus 0: 读取成功, 1: 读取失败
         * @param uuid       the card's uuid
         * @param aid        aid
         */
        void autoRead(int readStatus, String uuid, String aid);
    }
}
