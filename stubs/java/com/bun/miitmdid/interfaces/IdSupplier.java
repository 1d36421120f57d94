/*
 * Stand-in for the device ID service's SDK (stubs/, see README): what a supporting device hands on.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {

    String getOAID();
}
