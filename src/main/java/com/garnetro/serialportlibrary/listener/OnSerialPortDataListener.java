/*
 * Told of each byte chunk read from the port and each chunk written.
 */
package com.garnetro.serialportlibrary.listener;

public interface OnSerialPortDataListener {

    void onDataReceived(byte[] bytes);

    void onDataSent(byte[] bytes);
}
