// Stand-in for com.google.android.gms.common.api.PendingResult (local Drive replacement): the
// local Drive answers every call at once, so the result is already there.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }
}
