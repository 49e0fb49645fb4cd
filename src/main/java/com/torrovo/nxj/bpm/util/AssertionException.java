package com.torrovo.nxj.bpm.util;

/**
 * Thrown when a condition that the code relies on does not hold.
 */
public class AssertionException extends RuntimeException {
    public AssertionException(String message) {
        super(message);
    }
}
