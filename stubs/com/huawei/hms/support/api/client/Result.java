// Stand-in for the outside HMS SDK class of this name, written for this project.
package com.huawei.hms.support.api.client;

/**
 * The outcome of an API call, carrying its status.
 */
public interface Result {
    Status getStatus();
}
