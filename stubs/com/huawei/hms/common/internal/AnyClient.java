// Stand-in for the outside HMS SDK class of this name, written for this project.
package com.huawei.hms.common.internal;

/**
 * Marks a client that API calls are executed against.
 */
public interface AnyClient {
}
