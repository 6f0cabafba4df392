// Stand-in for JACOB's com.jacob.com.ComFailException: what a failed COM call throws.
package com.jacob.com;

public class ComFailException extends RuntimeException {
    public ComFailException(String message) {
        super(message);
    }
}
