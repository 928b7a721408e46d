/*
 * Rebuilds text from the stream of Android KeyEvents sent by a scanner that acts as a keyboard.
 * analysisKeyEvent first updates the Shift state from Shift presses and releases. On each key-down
 * it maps the key code to a character, appends it to mResult and sends results through
 * OnScanValueListener. In immediate mode the buffer is sent and cleared after every key-down.
 * Otherwise it builds up until Enter arrives or it equals "hasleft". Shift state and buffer carry
 * over between calls, so events must be passed in the order they arrive.
 */
package com.zennetra.wbintelligenthardwaresdk.api;

import android.util.Log;
import android.view.KeyEvent;

/**
 * Simulate keyboard entry
 * for bar code reader
 */

public class KeyImitateManager {

    //Shift 键是否按下
    private boolean mCaps;
    /**
     * Holds the characters typed since the last result was sent. It is emptied after every
     * onScanValue call and, in immediate mode, after every key-down.
     */
    private final StringBuilder mResult;
    /**
     * May be null; every callback checks for null first, and in that case the buffer is still
     * cleared.
     */
    public OnScanValueListener mListener;
    /**
     * Fixed at construction; the single-argument constructor sets it to false.
     */
    private boolean immediately;

    /**
     * Constructor
     *
     * @param immediately 是否每次按键后立即回传
     * @param mListener   mListener
     */
    public KeyImitateManager(boolean immediately, OnScanValueListener mListener) {
        this.mListener = mListener;
        this.mResult = new StringBuilder();
        this.immediately = immediately;
    }


    /**
     * Constructor
     *
     * @param mListener mListener
     */
    public KeyImitateManager(OnScanValueListener mListener) {
        this(false, mListener);
    }

    /**
     * analysis KeyEvent
     *
     * @param event KeyEvent
     */
    public void analysisKeyEvent(KeyEvent event) {

        // checkLetterStatus runs for every action, including key-up, so a Shift release is
        // noticed. Characters are mapped only on key-down.
        int keyCode = event.getKeyCode();
        //判断大小写
        checkLetterStatus(event);
        //只监听按键被按下
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            //获取按下按键对应的值
            char aChar = getInputCode(mCaps, event.getKeyCode());
            // A key with no mapping, such as Shift or Enter, returns 0 and adds nothing to the
            // buffer.
            if (aChar != 0) {
                mResult.append(aChar);
            }

            // In immediate mode the buffer holds at most this event's one character, and it is
            // cleared before the Enter check. Pressing Enter therefore calls
            // onScanValueImmediately("") and then onScanValue("").
            if (immediately) {
                if (mListener != null) {
                    mListener.onScanValueImmediately(mResult.toString());
                }
                mResult.delete(0, mResult.length());
            }

            // The "hasleft" test is exact and case-sensitive. Typing h,a,s,l,e,f,t without Enter
            // sends the result on the final t. In immediate mode the buffer never grows, so only
            // Enter triggers onScanValue.
            if (keyCode == KeyEvent.KEYCODE_ENTER
                    || mResult.toString().equals("hasleft")) {
                if (mListener != null) {
                    mListener.onScanValue(mResult.toString());
                }
                //清空result内容
                mResult.delete(0, mResult.length());
            }

        }
    }

    /**
     * 判断大小写
     *
     * @param event event
     */
    private void checkLetterStatus(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
            // A Shift key-down sets caps and a Shift key-up clears it; no other key changes it.
            // Releasing either Shift key clears caps even if the other one is still held.
            mCaps = event.getAction() == KeyEvent.ACTION_DOWN;
        }
    }

    /**
     * 按下键盘按键，获取对应值的键值，统一转换成char类型
     *
     * @param caps 判断区分输入大写字母还是小写字母
     * @param code 按键的键码
     * @return 返回键值
     */
    private char getInputCode(boolean caps, int code) {
        // Relies on KEYCODE_A to KEYCODE_Z being consecutive. For example, KEYCODE_C with caps
        // gives 'A' + 2 = 'C', and without caps gives 'c'.
        if (code >= KeyEvent.KEYCODE_A && code <= KeyEvent.KEYCODE_Z)
            return (char) ((caps ? 'A' : 'a') + (code - KeyEvent.KEYCODE_A));
        else
            return keyValue(caps, code);
    }

    private char keyValue(boolean caps, int code) {
        // Logs every key that is not a letter, including keys that end up with no mapping.
        Log.d("debug", "caps: " + caps + ", keyCode: " + code);
        char key = 0;
        // Shifted digits and punctuation follow the US keyboard layout; for example, caps with
        // KEYCODE_2 gives '@'. Numpad digits and any other code are not listed and give 0.
        switch (code) {
            case KeyEvent.KEYCODE_0:
                if (caps) {
                    key = ')';
                } else {
                    key = '0';
                }
                break;
            case KeyEvent.KEYCODE_1:
                if (caps) {
                    key = '!';
                } else {
                    key = '1';
                }
                break;
            case KeyEvent.KEYCODE_2:

                if (caps) {
                    key = '@';
                } else {
                    key = '2';
                }
                break;
            case KeyEvent.KEYCODE_3:

                if (caps) {
                    key = '#';
                } else {
                    key = '3';
                }
                break;
            case KeyEvent.KEYCODE_4:
                if (caps) {
                    key = '$';
                } else {
                    key = '4';
                }
                break;
            case KeyEvent.KEYCODE_5:
                if (caps) {
                    key = '%';
                } else {
                    key = '5';
                }
                break;
            case KeyEvent.KEYCODE_6:
                if (caps) {
                    key = '^';
                } else {
                    key = '6';
                }
                break;
            case KeyEvent.KEYCODE_7:
                if (caps) {
                    key = '&';
                } else {
                    key = '7';
                }
                break;
            case KeyEvent.KEYCODE_8:
                if (caps) {
                    key = '*';
                } else {
                    key = '8';
                }
                break;
            case KeyEvent.KEYCODE_9:
                if (caps) {
                    key = '(';
                } else {
                    key = '9';
                }
                break;

            case KeyEvent.KEYCODE_GRAVE:
                if (caps) {
                    key = '~';
                } else {
                    key = '`';
                }
                break;
            case KeyEvent.KEYCODE_MINUS:
                if (caps) {
                    key = '_';
                } else {
                    key = '-';
                }
                break;
            case KeyEvent.KEYCODE_EQUALS:
                if (caps) {
                    key = '+';
                } else {
                    key = '=';
                }
                break;
            case KeyEvent.KEYCODE_LEFT_BRACKET:
                if (caps) {
                    key = '{';
                } else {
                    key = '[';
                }
                break;
            case KeyEvent.KEYCODE_RIGHT_BRACKET:
                if (caps) {
                    key = '}';
                } else {
                    key = ']';
                }
                break;
            case KeyEvent.KEYCODE_BACKSLASH:
                if (caps) {
                    key = '|';
                } else {
                    key = '\\';
                }
                break;
            case KeyEvent.KEYCODE_SEMICOLON:
                if (caps) {
                    key = ':';
                } else {
                    key = ';';
                }
                break;
            case KeyEvent.KEYCODE_APOSTROPHE:
                if (caps) {
                    key = '"';
                } else {
                    key = '\'';
                }
                break;
            case KeyEvent.KEYCODE_SLASH:
                if (caps) {
                    key = '?';
                } else {
                    key = '/';
                }
                break;
            case KeyEvent.KEYCODE_COMMA:
                if (caps) {
                    key = '<';
                } else {
                    key = ',';
                }
                break;
            case KeyEvent.KEYCODE_PERIOD:
                if (caps) {
                    key = '>';
                } else {
                    key = '.';
                }
                break;
            // Both numpad keys give the same character whether or not Shift is held.
            case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
                key = '-';
                break;
            case KeyEvent.KEYCODE_NUMPAD_ADD:
                key = '+';
                break;
        }
        // 0 means there is no mapping, and analysisKeyEvent skips appending in that case.
        return key;
    }

    //接收扫码结果的接口
    public interface OnScanValueListener {
        /**
         * 扫码后立即回传扫描结果
         *
         * @param value value
         */
        void onScanValueImmediately(String value);

        /**
         * 扫码后以enter结尾或内容为hasleft时回传结果
         *
         * @param value value
         */
        void onScanValue(String value);
    }
}
