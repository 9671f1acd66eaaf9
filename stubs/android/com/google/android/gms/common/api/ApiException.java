// Stand-in for com.google.android.gms.common.api.ApiException (Play services base).
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    /**
     * Only a message here; the SDK's ApiException also has getStatusCode.
     */
    public ApiException(String message) {
        super(message);
    }
}
