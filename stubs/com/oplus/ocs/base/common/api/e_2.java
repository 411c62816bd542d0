// Stand-in for the OPlus OCS base SDK's connection-failed callback (shrunk name e_2; not served):
// a() is called with the reason when the client cannot connect.
package com.oplus.ocs.base.common.api;

public interface e_2 {
    void a(com.oplus.ocs.base.common.b result);
}
