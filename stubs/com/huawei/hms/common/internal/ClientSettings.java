// Stand-in for the outside HMS SDK class of this name, written for this project.
package com.huawei.hms.common.internal;

/**
 * The settings a client is built with. The stand-in host needs none of them, so it carries none.
 */
public class ClientSettings {
}
