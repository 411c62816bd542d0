// Stand-in for the OPlus OCS base SDK's client settings (imported under its shrunk name c.a; a
// device service SDK, not served): the calling package, a version and the requested scopes.
package com.oplus.ocs.base.c;

import java.util.List;

public class a {
    private final String packageName;
    private final int version;
    private final List scopes;

    public a(String packageName, int version, List scopes) {
        this.packageName = packageName;
        this.version = version;
        this.scopes = scopes;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersion() {
        return version;
    }

    public List getScopes() {
        return scopes;
    }
}
