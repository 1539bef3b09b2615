/*
 * A MyException that takes only a message, so its extra stays null.
 */
package com.priravan.campus.error;

public class MyParseException extends MyException {
    private static final long serialVersionUID = 1L;

    public MyParseException(String detailMessage) {
        super(detailMessage);
    }

}
