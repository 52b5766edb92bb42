// Stand-in for com.google.android.gms.common.api.h, the (obfuscated) ResultCallback of Google Play services.
package com.google.android.gms.common.api;

public interface h<R extends Result> {
    /** onResult */
    void a(R result);
}
