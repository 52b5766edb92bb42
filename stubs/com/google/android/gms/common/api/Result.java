// Stand-in for the Result interface of Google Play services (local Drive replacement): every
// answer of a call carries its Status.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
