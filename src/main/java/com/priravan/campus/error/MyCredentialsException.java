package com.priravan.campus.error;

/**
 * Exception indicating that there were an authentication problem with the
 * credentials the user supplied.
 */
public class MyCredentialsException extends MyException {
    private static final long serialVersionUID = 1L;
    
    /**
     * Carries only the message; getExtra stays null for this type.
     */
    public MyCredentialsException(String detailMessage) {
        super(detailMessage);
    }
}
