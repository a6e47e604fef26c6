package com.melvitix.software.branenia.util;

import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import java.util.Collection;
import java.util.Objects;

import se.branenia.common.business.domain.Gear;
import se.branenia.common.business.domain.ListGear;

/**
 * Static input checks used by the UI; every varargs check returns true when called with no
 * arguments.
 */
public class ValidationUtil {


    /**
     * Any string Double.parseDouble accepts counts, such as "1e3", "-2.5" or " 7 ", since
     * parseDouble trims surrounding whitespace.
     */
    private static boolean isNumeric(String value) {

        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Verifies that all strings are non-empty numeric values.
     *
     * @return true if all strings are numeric
     */
    public static boolean validNumericInput(final String... values) {

        for (String value : values) {
            // Null and empty fail before parsing, so isNumeric never sees null here.
            if (value != null && !(value.equals("")) && isNumeric(value)) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * Verifies that all strings are file names containing a dot and no path separators.
     *
     * @return true if all strings are valid file names
     */
    public static boolean validFilenameInput(final String... values) {

        for (String value : values) {
            // A name must contain a dot and neither separator; "a.txt" passes, while "dir/a.txt"
            // and "readme" fail.
            if (value == null || value.equals("") || !(value.contains(".")) || value.contains("/") || value.contains("\\")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rejects null, empty and anything starting with a space; trailing spaces are allowed here.
     * The check for " " alone is also covered by startsWith.
     */
    public static boolean validStringInput(final String... values) {

        for (String value : values) {
            if (value == null || value.equals("") || value.equals(" ") || value.startsWith(" ")) {

                return false;
            }
        }
        return true;
    }

    /**
     * @param username
     * @return true if username matches requirements.
     */
    public static boolean validUserName(String username) {

        // validStringInput already rejects a leading space, so this adds a trailing-space check
        // and a minimum length: "abc" fails and "abcd" passes.
        return  validStringInput(username)
                && !username.endsWith(" ")
                && !username.startsWith(" ")
                && username.length() >= 4;
    }

    /**
     * @param password
     * @return true if password matches requirements.
     */
    public static boolean validPassword(String password) {

        // Same rules as validUserName: no leading or trailing space and at least four characters.
        return  validStringInput(password)
                && !password.endsWith(" ")
                && !password.startsWith(" ")
                && password.length() >= 4;
    }

    /**
     * Verifies that the strings are four digits.
     */
    private static boolean validYearInput(final String... values) {

        for (String value : values) {
            // Null fails. Otherwise the value must be exactly four characters long and parseable
            // by isNumeric.
            if (value != null && value.length() == 4 && isNumeric(value)) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * Search in a {@link Adapter} for duplications of the input String and returns true if there are not any.
     *
     * @param adapter Adapter containing strings.
     * @param text    Text to validate.
     * @return Return to true if this is not a duplicate.
     */
    public static boolean hasNoDuplicateTagEntries(Adapter adapter, String text) {

        for (int i = 0; i < adapter.getCount(); i++) {
            // Comparison ignores case, so "Hiking" counts as a duplicate of "hiking". Each item is
            // compared through its toString.
            if (adapter.getItem(i).toString().toLowerCase().equals(text.toLowerCase())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Search in a {@link Collection<String>} for duplications of the input String and returns true if there are not any.
     *
     * @param adapter Collection containing strings.
     * @param text    Text to validate.
     * @return Return to true if this is not a duplicate.
     */
    public static boolean hasNoDuplicateTagEntries(Collection<String> adapter, String text) {

        // Null text returns false, which callers see the same way as a duplicate.
        if (text != null) {
            // Entries are compared against the createHashTag form of text, not against text
            // itself, and case is ignored.
            final String input = AndroidGuiUtil.createHashTag(text);
            for (String s : adapter) {
                if (s.toLowerCase().equals(input.toLowerCase())) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Search in a {@link Collection<Gear>} for gear with the input name and returns true if there are not any.
     *
     * @param adapter Collection containing gear.
     * @param text    name to validate.
     * @return Return to true if this is not a duplicate.
     */
    public static boolean hasNoDuplicateGear(Collection<Gear> adapter, String text) {

        for (Gear s : adapter) {
            // The name match ignores case. The collection's gear names and text must be non-null.
            if (s.getName().toLowerCase().equals(text.toLowerCase())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Like hasNoDuplicateGear, but the name is taken from each entry's wrapped Gear.
     */
    public static boolean hasNoDuplicateListGear(Collection<ListGear> adapter, String text) {

        for (ListGear s : adapter) {
            if (s.getGear().getName().toLowerCase().equals(text.toLowerCase())) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasValidContent(String value) {

        return value != null && !value.isEmpty();
    }

    public static boolean validCustomType(String text, ArrayAdapter<String> arrayAdapter) {

        // Text must be at least two characters and must not start with a space.
        if (hasValidContent(text) && text.length() > 1 && !text.startsWith(" ")) {
            for (int i = 0; i < arrayAdapter.getCount(); i++) {
                // Entries stored with a "#" prefix are compared against "#" + text, and the rest
                // directly. Case is ignored either way, so "#Hiking" blocks "hiking". A null entry
                // throws NullPointerException.
                if (Objects.requireNonNull(arrayAdapter.getItem(i)).startsWith("#")) {
                    if (Objects.requireNonNull(arrayAdapter.getItem(i)).equalsIgnoreCase("#" + text)) {
                        return false;
                    }
                } else {
                    if (Objects.requireNonNull(arrayAdapter.getItem(i)).equalsIgnoreCase(text)) {
                        return false;
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }


    private boolean validateInput(EditText name, EditText number, EditText description, EditText purchaseDate) {

        return (validNumericInput(number.getText().toString())
                && validStringInput(name.getText().toString())
                && validStringInput(description.getText().toString())
                && validYearInput(purchaseDate.getText().toString()));
    }

    /**
     * This method is using a RegEx to determine if a String is formatted according to the rules in BASE64.
     * This is used to determine if a image string is BASE64 encoded.
     * String has to be made up of the groups of characters (in order):
     * Upper and lower case letters, numbers, plus and slash.
     *
     * @param value Image encoded as a String.
     * @return true or false depending on if the image has a valid BASE64 format.
     */
    public static boolean isValidBase64String(String value) {

        // Length must be a multiple of four, with at most two trailing "=". An empty string does
        // not match because the final group is required; "QUJD" and "QUI=" match.
        return value.matches("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$");
    }

    /**
     * @param allowedImageFormats String array containing intended valid image formats for the complete string.
     * @param fileName            File name to check.
     * @return Boolean depending on if the file name contains a valid image substring.
     */
    public static boolean containsValidImageFileFormat(String[] allowedImageFormats, String fileName) {

        // A null fileName or an empty format array gives false. Matching is by substring anywhere
        // in the name, not only at the end.
        if (fileName != null) {
            for (String format : allowedImageFormats) {
                if (fileName.contains(format)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean validateUserLoginInput(final String username, final String password, final String confirmPassword) {

        // The confirmation must match the password exactly, letter case included.
        return validUserName(username) && validPassword(password) && confirmPassword.equals(password);
    }
}
