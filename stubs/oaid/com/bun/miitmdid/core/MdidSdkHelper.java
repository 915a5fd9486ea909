/*
 * Stand-in for the OAID SDK (a device service that is not served here): it always answers
 * supported, from another thread, with one random id per process. Compiled with the SDK so that
 * OaidHelper runs, and kept out of the SDK's jar: the game brings the real SDK.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {

    private static final String OAID = UUID.randomUUID().toString();

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        IdSupplier supplier = new IdSupplier() {
            @Override
            public boolean isSupported() {
                return true;
            }

            @Override
            public String getOAID() {
                return OAID;
            }
        };
        new Thread(() -> listener.OnSupport(true, supplier)).start();
        return 0;
    }
}
