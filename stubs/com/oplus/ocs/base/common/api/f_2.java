// Stand-in for the OPlus OCS base SDK's connection callback (shrunk name f_2; not served): a() is
// called once the client is connected.
package com.oplus.ocs.base.common.api;

public interface f_2 {
    void a();
}
