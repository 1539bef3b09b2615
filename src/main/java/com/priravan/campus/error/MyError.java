package com.priravan.campus.error;

/**
 * Indicates that a fatal error happened.
 */
public class MyError extends MyException {
    private static final long serialVersionUID = 1L;
    
    /**
     * Carries only a message; getExtra returns null for this type.
     */
    public MyError(String detailMessage) {
        super(detailMessage);
    }
}
