// Stand-in for the MSA device-id SDK (com.bun.miitmdid.supplier.IdSupplier); not the SDK itself.
// Hands out the device's OAID.
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    String getOAID();

    void shutDown();
}
