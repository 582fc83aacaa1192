// Stand-in for the outside HMS SDK class of this name, written for this project.
package com.huawei.hmf.tasks;

/**
 * Hears the exception of a task that failed.
 */
public interface OnFailureListener {
    void onFailure(Exception e);
}
