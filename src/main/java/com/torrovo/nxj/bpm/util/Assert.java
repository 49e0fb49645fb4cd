package com.torrovo.nxj.bpm.util;

/**
 * Checks a condition that the code relies on.
 */
public class Assert {
    /**
     * @throws AssertionException with the message when the condition is false.
     */
    public static void check(boolean condition, String message) {
        if (!condition) {
            throw new AssertionException(message);
        }
    }
}
