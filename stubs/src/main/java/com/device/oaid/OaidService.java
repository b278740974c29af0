/*
 * Stand-in for the phone's OAID service (a device service): OAIDReflexUtil finds it by name and asks it
 * for the device's anonymous id, which this device makes once, at random.
 */
package com.device.oaid;

import android.content.Context;

import java.util.UUID;

public class OaidService {
    private static final String OAID = UUID.randomUUID().toString();

    public static String getOaid(Context context) {
        return OAID;
    }
}
