// Stand-in for the OPlus OCS base SDK's connection result (shrunk name b; not served): a code and
// a message, b(), telling why a connection failed.
package com.oplus.ocs.base.common;

public class b {
    private final int code;
    private final String message;

    public b(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}
