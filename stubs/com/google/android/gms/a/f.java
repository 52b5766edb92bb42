// Stand-in for com.google.android.gms.a.f, the (obfuscated) Google Analytics HitBuilders: only its
// event builder a_2 is used.
package com.google.android.gms.a;

import java.util.HashMap;
import java.util.Map;

public class f {

    /** EventBuilder: a(category), b(action), c(label), then a() builds the hit. */
    public static class a_2 {
        private final Map<String, String> hit = new HashMap<String, String>();

        public a_2() {
            hit.put("&t", "event");
        }

        public a_2 a(String category) {
            hit.put("&ec", category);
            return this;
        }

        public a_2 b(String action) {
            hit.put("&ea", action);
            return this;
        }

        public a_2 c(String label) {
            hit.put("&el", label);
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<String, String>(hit);
        }
    }
}
