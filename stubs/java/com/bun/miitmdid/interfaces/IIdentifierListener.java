/*
 * Stand-in for the device ID service's SDK (stubs/, see README): the listener it calls back.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
