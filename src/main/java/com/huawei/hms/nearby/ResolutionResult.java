/*
 * Holds a result code and an optional Intent; isResultOk is true only for code 1212.
 */
package com.huawei.hms.nearby;

import android.content.Intent;

public class ResolutionResult {
    private Intent intent;
    private int resultCode;

    public ResolutionResult(int code, Intent intent) {
        this.resultCode = code;
        this.intent = intent;
    }

    /**
     * The resolution string is ignored, and the Intent stays null.
     */
    public ResolutionResult(int code, String resolution) {
        this.resultCode = code;
    }

    public Intent getIntent() {
        return this.intent;
    }

    public boolean isResultOk() {
        return this.resultCode == 1212;
    }
}
