/*
 * Static helpers over domain lists and list or gear meta containers: lookups by id or name, name
 * extraction, total weight and a name check. The domain List type is always written fully
 * qualified because java.util.List is imported under the short name. Lookups return the first
 * match in collection order or null, and most of them compare case-sensitively.
 */
package se.branenia.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import se.branenia.common.business.domain.Gear;
import se.branenia.common.business.domain.ListGear;
import se.branenia.common.service.impl.BraneniaGearMetaContainer;
import se.branenia.common.service.impl.BraneniaListMetaContainer;

public class ListUtil {


    public static ArrayList<String> getGearNamesFromItems(List<Gear> items) {

        ArrayList<String> names = new ArrayList<String>();

        // Each item matches at least itself, so a name occurring n times is added n×n times; items
        // A, B, A give A, A, B, A, A.
        for (Gear itemA : items) {
            for (Gear itemB : items) {
                if (itemA.getName().equals(itemB.getName())) {
                    names.add(itemA.getName());
                }
            }
        }

        return names;

    }

    public static se.branenia.common.business.domain.List getListItemFromId(String id,
            Set<se.branenia.common.business.domain.List> lists) {
        for (se.branenia.common.business.domain.List list : lists) {
            // Each list must have a non-null id; the first list in set order with an equal id is
            // returned.
            if (list.getListId().equals(id)) {
                return list;
            }
        }

        return null;
    }

    public static se.branenia.common.business.domain.List getListItemFromName(String listname,
            Set<se.branenia.common.business.domain.List> lists) {
        for (se.branenia.common.business.domain.List list : lists) {
            // Case-sensitive, unlike getListIdFromName.
            if (list.getListName().equals(listname)) {
                return list;
            }
        }

        return null;
    }

    public static BraneniaListMetaContainer getListMetaContainerFromName(String name, List<BraneniaListMetaContainer> metaContainers) {
        for (BraneniaListMetaContainer listContainer : metaContainers) {

            // Each container needs a non-null list name; the first match wins, and null is
            // returned when none matches.
            if (listContainer.getListName().equals(name)) {

                return listContainer;
            }

        }

        return null;
    }

    public static BraneniaGearMetaContainer getGearMetaContainerFromName(String name, List<BraneniaGearMetaContainer> metaContainers) {
        for (BraneniaGearMetaContainer gearContainer : metaContainers) {

            // Each container needs a non-null gear name; case-sensitive, first match wins.
            if (gearContainer.getGearName().equals(name)) {

                return gearContainer;
            }

        }

        return null;
    }

    public static ArrayList<String> getBraneniaListMetaContainerNames(ArrayList<BraneniaListMetaContainer> metaContainers) {

        ArrayList<String> listNames = new ArrayList<String>();

        for (BraneniaListMetaContainer listContainer : metaContainers) {

            listNames.add(listContainer.getListName());

        }

        return listNames;

    }

    /**
     * A null list gives 0. Otherwise each entry adds weight times quantity: gear weights 1.5 and
     * 0.25 with quantities 2 and 4 give 3.0 + 1.0 = 4.0.
     */
    public static float getTotalWeightOfList(se.branenia.common.business.domain.List list) {

        float totalWeight = 0f;

        if (list != null) {

            // Sorting a new ArrayList leaves the list's own item collection in its existing order;
            // ListGear must be Comparable for the sort to compile.
            ArrayList<ListGear> listGears = new ArrayList<ListGear>(list.getItems());
            Collections.sort(listGears);

            for (ListGear listGear : listGears) {
                totalWeight += listGear.getGear().getWeight() * listGear.getQuantity();
            }
        }

        return totalWeight;

    }

    public static ArrayList<String> getAllListNames(Set<se.branenia.common.business.domain.List> lists) {

        ArrayList<String> names = new ArrayList<String>();
        for (se.branenia.common.business.domain.List list : lists) {

            names.add(list.getListName());
        }

        return names;
    }

    /**
     * @param lists
     *            all registered lists
     * @return
     *         returns all registered list names in lower case for comparison.
     */
    public static ArrayList<String> getAllListNamesLowerCase(Set<se.branenia.common.business.domain.List> lists) {

        ArrayList<String> names = new ArrayList<String>();
        for (se.branenia.common.business.domain.List list : lists) {

            names.add(list.getListName().toLowerCase());
        }

        return names;
    }

    public static String getListIdFromName(String name, Set<se.branenia.common.business.domain.List> lists) {
        for (se.branenia.common.business.domain.List list : lists) {
            // Case-insensitive, so "Summer" finds a list named "summer"; name must be non-null.
            if (list.getListName().toLowerCase().equals(name.toLowerCase())) {
                return list.getListId();
            }
        }

        return null;
    }

    /**
     * Only the name is checked: it must be non-null, non-empty and not a single space.
     */
    public static boolean validateList(se.branenia.common.business.domain.List list) {
        boolean isValid = false;

        // A list without a name is never valid.
        if (list.getListName() == null || list.getListName().isEmpty()) {
            isValid = false;
        } else {
            isValid = ValidationUtil.validStringInput(list.getListName());
        }

        return isValid;
    }

}
