/*
 * Collects user names from a set of users in its iteration order, either as stored or lower-cased
 * so callers can compare names without regard to case.
 */
package se.branenia.common.util;

import java.util.ArrayList;
import java.util.Set;

import se.branenia.common.business.domain.User;

public class UserUtil {

    public static ArrayList<String> getAllUserNames(Set<User> users) {

        ArrayList<String> names = new ArrayList<String>();
        for (User user : users) {

            names.add(user.getUserName());
        }

        return names;
    }

    /**
     * @param users
     *            All registered users.
     * @return
     *         All registered user names in lower-case
     *         format.
     * 
     */

    public static ArrayList<String> getAllUserNamesLowerCase(Set<User> users) {

        ArrayList<String> names = new ArrayList<String>();
        for (User user : users) {

            // Every user must have a non-null name, or lower-casing throws.
            names.add(user.getUserName().toLowerCase());
        }

        return names;
    }

}
