// Stand-in for com.google.android.gms.common.api.Status (local Drive replacement): the outcome of a call.
package com.google.android.gms.common.api;

public final class Status {
    public static final int SUCCESS = 0;
    public static final int INTERNAL_ERROR = 8;
    public static final int DEVELOPER_ERROR = 10;
    public static final int DRIVE_RESOURCE_NOT_AVAILABLE = 1502;

    private final int code;
    private final String message;

    public Status(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Only code 0 succeeds here; the library also accepts negative codes.
     */
    public boolean isSuccess() {
        return code == SUCCESS;
    }

    @Override
    public String toString() {
        return "Status{code=" + code + (message != null ? ", " + message : "") + "}";
    }
}
