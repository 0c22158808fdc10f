// Stand-in for the MSA device-id SDK (com.bun.miitmdid.core.IIdentifierListener); not the SDK
// itself. Hears whether device ids are supported.
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
