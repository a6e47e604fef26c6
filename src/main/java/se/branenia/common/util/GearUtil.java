/*
 * Static helpers over gear collections: single lookups by name or id, bulk name extraction,
 * name-keyed maps and a validity check on one gear. Each lookup walks the collection and returns
 * the first match in its iteration order, or null when nothing matches. For hash-based sets that
 * order is unspecified, so duplicate names may yield either item. Most name comparisons are
 * case-sensitive; getGearIdFromName and the lower-case name list are the case-insensitive ones,
 * and every gear visited must have a non-null name.
 */
package se.branenia.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import se.branenia.common.business.domain.Gear;
import se.branenia.common.business.domain.ListGear;

public class GearUtil {

    public static Gear getGearItemFromName(String gearName, Set<Gear> gears) {
        for (Gear gear : gears) {
            // Case-sensitive, so looking up "tent" does not find a gear named "Tent".
            if (gear.getName().equals(gearName)) {
                return gear;
            }
        }

        return null;
    }

    public static ListGear getListGearItemFromName(String gearName, Set<ListGear> listGears) {
        for (ListGear listGear : listGears) {
            // Matching is on the wrapped gear's name, so every list entry must hold a gear.
            if (listGear.getGear().getName().equals(gearName)) {
                return listGear;
            }
        }

        return null;
    }

    public static Gear getGearItemFromId(String gearId, Set<Gear> gears) {
        for (Gear gear : gears) {
            // Each gear's id must be non-null; a null gearId argument simply never matches.
            if (gear.getGearId().equals(gearId)) {
                return gear;
            }
        }

        return null;
    }

    public static ArrayList<String> getAllGearNames(Set<Gear> gears) {
        ArrayList<String> names = new ArrayList<String>();
        for (Gear gear : gears) {

            names.add(gear.getName());
        }

        return names;
    }

    /**
     * @param gears
     *            all registered gears
     * @return
     *         returns all registered gear names in lower case for comparison.
     */
    public static ArrayList<String> getAllGearNamesLowerCase(Set<Gear> gears) {

        ArrayList<String> names = new ArrayList<String>();
        for (Gear gear : gears) {

            names.add(gear.getName().toLowerCase());
        }

        return names;
    }

    /**
     * Gears form the outer loop, so results follow the set's order rather than the order of
     * gearNames. Unknown names are skipped, and a name listed twice adds its gear twice.
     */
    public static ArrayList<Gear> getGearItemFromNames(ArrayList<String> gearNames, Set<Gear> gears) {

        ArrayList<Gear> result = new ArrayList<Gear>();

        for (Gear gear : gears) {
            for (String name : gearNames) {
                if (gear.getName().equals(name)) {
                    result.add(gear);
                }
            }
        }

        return result;
    }

    public static ArrayList<String> getGearNames(ArrayList<Gear> gears) {
        ArrayList<String> names = new ArrayList<String>();
        for (Gear gear : gears) {
            names.add(gear.getName());
        }

        return names;
    }

    public static ArrayList<String> getListGearNames(ArrayList<ListGear> listGears) {
        ArrayList<String> names = new ArrayList<String>();
        for (ListGear listGear : listGears) {
            names.add(listGear.getGear().getName());
        }

        return names;
    }

    public static HashMap<String, Gear> fromGearSetToMap(Set<Gear> gears) {

        HashMap<String, Gear> map = new HashMap<String, Gear>();
        for (Gear gear : gears) {
            // A later gear with the same name replaces an earlier one, so the map can hold fewer
            // entries than the set.
            map.put(gear.getName(), gear);
        }

        return map;
    }

    public static HashMap<String, ListGear> fromListGearSetToMap(Set<ListGear> listGears) {

        HashMap<String, ListGear> map = new HashMap<String, ListGear>();
        for (ListGear listGear : listGears) {
            // Entries whose gears share a name collapse to one, the last in iteration order.
            map.put(listGear.getGear().getName(), listGear);
        }

        return map;
    }

    public static String getGearIdFromName(String name, Set<Gear> gears) {
        for (Gear gear : gears) {
            // Case-insensitive, so "TENT" finds the gear named "Tent"; name must be non-null.
            if (gear.getName().toLowerCase().equals(name.toLowerCase())) {
                return gear.getGearId();
            }
        }

        return null;
    }

    /**
     * The name is required, while release year and weight are checked only when non-zero, so zero
     * means unset and passes. For a gear named "Tent", a year of 999 fails because "999" is not
     * four characters long, and a weight of -1 fails because weight must be above zero.
     */
    public static boolean validateGear(Gear gear) {
        boolean isValid = false;

        // A gear without a name is never valid.
        if (gear.getName() == null || gear.getName().isEmpty()) {
            isValid = false;
        } else {
            // validStringInput rejects only empty text and a single space, so a name made of two
            // spaces passes.
            isValid = ValidationUtil.validStringInput(gear.getName());
        }

        // Validate release year for gear, if present.
        if (isValid && gear.getReleaseYear() != 0) {
            isValid = ValidationUtil.validYearInput(gear.getReleaseYear());
        }

        // Validate gear weight, if present.
        if (isValid && gear.getWeight() != 0) {
            isValid = ValidationUtil.validWeightInput(gear.getWeight());
        }

        return isValid;
    }
}
