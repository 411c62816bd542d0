// Stand-in for Alibaba UT analytics' UTOriginalCustomHitBuilder (not served): builds the field
// map of one custom event.
package com.ut.mini.internal;

import java.util.HashMap;
import java.util.Map;

public class UTOriginalCustomHitBuilder {
    private final Map<String, String> mFields = new HashMap<>();

    public UTOriginalCustomHitBuilder(String page, int eventId, String arg1, String arg2, String arg3,
                                      Map<String, String> args) {
        if (page != null) mFields.put("PAGE", page);
        mFields.put("EVENTID", String.valueOf(eventId));
        if (arg1 != null) mFields.put("ARG1", arg1);
        if (arg2 != null) mFields.put("ARG2", arg2);
        if (arg3 != null) mFields.put("ARG3", arg3);
        if (args != null) mFields.putAll(args);
    }

    public Map<String, String> build() {
        return new HashMap<>(mFields);
    }
}
