// Stand-in for the maker's purchase-verification server (com.telnonor.carmaintenance.WebService):
// no server is reached, so every purchase's payload is refused.
package com.telnonor.carmaintenance;

import java.math.BigInteger;
import java.security.SecureRandom;

public class WebService {
    private static final SecureRandom random = new SecureRandom();

    /** A random developer payload for a new purchase. */
    public static String generatePayload() {
        return new BigInteger(130, random).toString(32);
    }

    /** The server's answer on a purchase's payload: always refused. */
    public static boolean verifyPayload(String sku, String payload) {
        return false;
    }
}
