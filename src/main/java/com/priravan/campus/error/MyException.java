/*
 * Base checked exception for the app, carrying a message and an optional extra string from
 * getExtra, null when not given.
 */
package com.priravan.campus.error;

public class MyException extends Exception {
    private static final long serialVersionUID = 1L;
    private String mExtra;

    public MyException(String detailMessage) {
        super(detailMessage);
    }

    public MyException(String detailMessage, String extra) {
        super(detailMessage);
        mExtra = extra;
    }

    public String getExtra() {
        return mExtra;
    }
}
