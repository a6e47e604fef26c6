/*
 * Lookups of a gear's entry within a list's gear collection, matching the wrapped gear's name with
 * case-sensitive equality; a missing match yields false or null.
 */
package se.branenia.common.util;

import java.util.Collection;
import java.util.Set;

import se.branenia.common.business.domain.Gear;
import se.branenia.common.business.domain.ListGear;

public class ListGearUtil {

    public static boolean containsGear(Gear gear, Collection<ListGear> listGears) {

        for (ListGear listGear : listGears) {
            if (listGear.getGear().getName().equals(gear.getName())) {
                return true;
            }

        }

        return false;
    }

    public static ListGear getListGearIfPresent(Gear gear, Collection<ListGear> listGears) {

        // Scans twice: the presence check first, then a second pass that returns the first entry
        // whose name matches.
        if (containsGear(gear, listGears)) {
            for (ListGear listGear : listGears) {
                if (listGear.getGear().getName().equals(gear.getName())) {
                    return listGear;
                }
            }
        }
        return null;
    }

    public static ListGear getListGearItemFromName(String gearName, Set<ListGear> listGears) {
        for (ListGear listGear : listGears) {
            if (listGear.getGear().getName().equals(gearName)) {
                return listGear;
            }
        }

        return null;

    }

}
