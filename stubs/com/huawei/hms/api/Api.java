// Stand-in for the outside HMS SDK class of this name, written for this project.
package com.huawei.hms.api;

/**
 * Names an API of the platform service; O is the type of options a client of it is built with.
 */
public class Api<O extends Api.ApiOptions> {
    private final String apiName;

    public Api(String apiName) {
        this.apiName = apiName;
    }

    public String getApiName() {
        return apiName;
    }

    /**
     * Options a client passes when it is built.
     */
    public interface ApiOptions {
        /**
         * For APIs that take no options; clients pass null.
         */
        final class NoOptions implements ApiOptions {
            private NoOptions() {
            }
        }
    }
}
