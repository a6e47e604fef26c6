/*
 * One entry of a gear list: a Gear with its intended quantity, packed quantity and packed flag.
 * Equality and hash code depend only on the gear, so a List's HashSet holds at most one entry per
 * gear. compareTo orders entries by gear name, ignoring case.
 */
package se.branenia.common.business.domain;

import java.util.Objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "listGear", strict = false)
public class ListGear implements Comparable<ListGear> {

    @Element(required = false)
    private int packedQuantity = 0;

    /**
     * A new entry counts one unit of its gear, with none packed yet.
     */
    @Element(required = false)
    private int quantity = 1;

    @Element(required = false)
    private Gear gear;

    @Element(required = false)
    private boolean packed;

    public ListGear() {
    }

    public boolean isPacked() {
        return packed;
    }

    public void setPacked(boolean packed) {
        this.packed = packed;
    }

    public int getPackedQuantity() {
        return packedQuantity;
    }

    public void setPackedQuantity(int packedQuantity) {
        this.packedQuantity = packedQuantity;
    }

    public Gear getGear() {
        return gear;
    }

    public void setGear(Gear gear) {
        this.gear = gear;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes only the gear, so entries that are equal under equals always share a hash code; a
        // null gear gives 31.
        result = prime * result + ((gear == null) ? 0 : gear.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ListGear other = (ListGear) obj;
        // Two entries are equal only when their gears are equal and their gear ids also match, or
        // when neither has a gear. Quantities and packed state are ignored.
        if (gear == null) {
            if (other.gear != null) {
                return false;
            }
        } else if (!gear.equals(other.gear)) {
            return false;
        }
        return gear == null || Objects.equals(gear.getGearId(), other.gear.getGearId());
    }

    @Override
    public int compareTo(ListGear o) {
        // Both entries need a gear with a name, or a NullPointerException follows.
        return gear.getName().toLowerCase().compareTo(o.getGear().getName().toLowerCase());
    }

    /**
     * Makes a copy of the given list gear, including a copy of its gear.
     */
    public ListGear(final ListGear listGear) {
        // A null argument leaves the defaults: no gear, quantity 1 and packed quantity 0.
        // Otherwise the gear is rebuilt with Gear's copy constructor, so the copy never shares the
        // Gear instance.
        if (listGear != null) {
            this.gear = new Gear(listGear.getGear());

            this.packed = listGear.isPacked();
            this.packedQuantity = listGear.getPackedQuantity();
            this.quantity = listGear.getQuantity();
        }
    }
}
