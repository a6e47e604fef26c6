package se.branenia.common.util;

import java.util.Collection;

import se.branenia.common.business.domain.Gear;
import se.branenia.common.business.domain.ListGear;

public class ValidationUtil {

    /**
     * @param s
     *            String to parse.
     * @return
     *         If input string is numeric.
     */
    private static boolean isNumeric(String s) {
        try {
            // Also accepts forms such as "1e3", "NaN" and text with surrounding whitespace.
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    /**
     * @param s
     *            varags input. If any input is not numeric method will return
     *            false.
     * @return
     *         if input was numeric.
     */
    public static boolean validNumericInput(String... s) {

        // Returns true when no arguments are given.
        for (String input : s) {
            if (input == null || input.equals("") || !isNumeric(input)) {
                return false;
            }
        }

        return true;

    }

    public static boolean validFilenameInput(String... s) {

        for (String input : s) {

            // Requires a dot and allows no path separator, so "a.txt" passes and "dir/a.txt"
            // fails.
            if (input == null || input.equals("") || !input.contains(".")) {
                return false;
            }

            if (input.contains("/") || input.contains("\\")) {
                return false;
            }

        }

        return true;

    }

    /**
     * @param s
     *            varags input. If any input is null, empty or a single space
     *            method will return false.
     * @return
     *         if input was valid.
     */
    public static boolean validStringInput(String... s) {

        for (String input : s) {
            // Rejects only "" and a single space, so two spaces still pass.
            if (input == null || input.equals("") || input.equals(" ")) {
                return false;
            }
        }

        return true;

    }

    /**
     * 
     * @param s
     *            String to be validateded.
     * @return true
     *         If input was a valid yearInput
     */
    public static boolean validYearInput(String... s) {

        for (String input : s) {

            // Needs exactly four characters that parse as a number, e.g. "1999".
            if ((input == null) || (input.length() != 4 || !isNumeric(input))) {
                return false;
            }

        }
        return true;

    }

    public static boolean validYearInput(Integer year) {

        String s = String.valueOf(year);
        // The sign counts as a character, so -123 has length 4 and is caught only by year < 0.
        if ((s == null) || (s.length() != 4 || year < 0)) {
            return false;
        } else {
            return true;
        }

    }

    public static boolean hasNoDuplicateGear(Collection<Gear> gears, String newGearName) {
        for (Gear gear : gears) {
            // Exact case-insensitive equality, so an existing "Tent" rejects "tent" but not "ten".
            if (gear.getName().toLowerCase().equals(newGearName.toLowerCase())) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasNoDuplicateListGear(Collection<ListGear> listGears, String newGearName) {
        for (ListGear listGear : listGears) {
            // Exact case-insensitive equality, like hasNoDuplicateGear.
            if (listGear.getGear().getName().toLowerCase().equals(newGearName.toLowerCase())) {
                return false;
            }
        }
        return true;

    }

    /**
     * Zero and -0.0 both fail because the comparison is strict.
     */
    public static boolean validWeightInput(float weight) {

        // Do not allow negative values in weight.
        return (Float.compare(weight, 0) > 0);

    }

}
