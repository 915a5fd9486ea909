/* Stand-in for the OAID SDK's id supplier (see core/MdidSdkHelper). */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
