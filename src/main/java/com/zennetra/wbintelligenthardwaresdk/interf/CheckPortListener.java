package com.zennetra.wbintelligenthardwaresdk.interf;

/**
 * Told whether a port answered with valid data in time.
 */
public interface CheckPortListener {
    void result(boolean success);
}
