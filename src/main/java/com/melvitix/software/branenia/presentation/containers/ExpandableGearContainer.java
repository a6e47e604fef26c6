package com.melvitix.software.branenia.presentation.containers;

import java.util.Date;
import java.util.Objects;

/**
 * Row model of a gear in GearExpandableListAdapterWithImages. Equal when every field is equal, so
 * a set of containers drops repeated rows.
 */
public class ExpandableGearContainer implements Comparable<ExpandableGearContainer> {
    private String name;
    private String brand;
    private String bitmap;
    private int quantity;
    private Date date;

    /**
     * The bitmap is the path of the gear image file. The date is shown only when it is not null.
     */
    public ExpandableGearContainer(String name, String brand, String bitmap, int quantity, Date date) {
        this.name = name;
        this.brand = brand;
        this.bitmap = bitmap;
        this.quantity = quantity;
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public String getBrand() {
        return brand;
    }

    public String getBitmap() {
        return bitmap;
    }

    public int getQuantity() {
        return quantity;
    }

    public Date getDate() {
        return date;
    }

    // Compares containers on name to sort gears alphabetically, ignoring case.
    @Override
    public int compareTo(ExpandableGearContainer otherContainer) {
        return this.name.toLowerCase().compareTo(otherContainer.getName().toLowerCase());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ExpandableGearContainer that = (ExpandableGearContainer) o;
        return quantity == that.quantity
                && Objects.equals(name, that.name)
                && Objects.equals(brand, that.brand)
                && Objects.equals(bitmap, that.bitmap)
                && Objects.equals(date, that.date);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, brand, bitmap, quantity, date);
    }
}
