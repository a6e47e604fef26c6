/*
 * Mutable holder of a gear's name, id and description, ordered by name without regard to case so
 * collections of containers can be sorted alphabetically; the fields are package-visible and start
 * null.
 */
package se.branenia.common.service.impl;

public class BraneniaGearMetaContainer implements Comparable<BraneniaGearMetaContainer> {
    String gearName;
    String gearId;
    String gearDescription;

    public String getGearName() {
        return gearName;
    }

    public void setGearName(String name) {
        this.gearName = name;
    }

    public String getGearId() {
        return gearId;
    }

    public void setGearId(String gearId) {
        this.gearId = gearId;
    }

    public String getGearDescription() {
        return gearDescription;
    }

    public void setGearDescription(String gearDescription) {
        this.gearDescription = gearDescription;
    }

    // Compares containers on gear name to sort gears alphabetically.
    public int compareTo(BraneniaGearMetaContainer otherContainer) {
        String otherName = otherContainer.getGearName();
        // Both names must be non-null or this throws; lower-casing first makes "apple" sort before
        // "Banana", where plain comparison would put the capital B first.
        return this.gearName.toLowerCase().compareTo(otherName.toLowerCase());
    }
}
