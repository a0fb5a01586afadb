/*
 * The constructor passes the given h0 to c_2.a and keeps no state; the three nested classes are
 * empty.
 */
package b.c.b.c;

import b.c.a.a.e.h0;

public final class a_2 {
    public a_2(h0 requestHandle) {
        com.google.android.gms.common.internal.c_2.a(requestHandle);
    }

    public static class c_2 {
    }

    public static class b_2 {
    }

    public static class a_3 {
    }
}
