/*
 * Answers whether the supplier's service mode manager currently reports server mode or local mode.
 */
package com.melvitix.software.branenia.util;

import com.melvitix.software.branenia.business.DataSupplier;

import se.branenia.common.business.enumerations.ServiceMode;

public class ServiceModeUtil {

    public static boolean isInServerMode(DataSupplier supplier) {
        // equals is called on the mode itself, so a null mode throws instead of returning false.
        return supplier.getServiceModeManager().getServiceMode().equals(ServiceMode.SERVER);
    }

    public static boolean isInLocalMode(DataSupplier supplier) {
        return supplier.getServiceModeManager().getServiceMode().equals(ServiceMode.LOCAL);
    }
}
