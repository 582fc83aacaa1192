// Stand-in for the outside HMS SDK class of this name, written for this project.
package com.huawei.hms.common.internal;

/**
 * Argument checks.
 */
public final class Preconditions {
    private Preconditions() {
    }

    /**
     * Throws NullPointerException for null, otherwise returns the reference.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException("must not be null");
        }
        return reference;
    }
}
