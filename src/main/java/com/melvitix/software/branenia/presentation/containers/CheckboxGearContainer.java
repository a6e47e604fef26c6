/*
 * Holds one gear row of a selectable list: name, brand and image path are fixed at construction,
 * while the selected flag and the quantity can change through setters.
 */
package com.melvitix.software.branenia.presentation.containers;

/**
 * Row model of a selectable gear in GearSelectableExpandableListAdapter.
 */
public class CheckboxGearContainer {
    private String name;
    private String brand;
    private String bitmap;
    /**
     * The only flag that changes after construction, through setSelected.
     */
    private boolean selected;
    /**
     * Has a setter, unlike name, brand and bitmap, so the count can be edited while the row
     * exists.
     */
    private int quantity;

    /**
     * The bitmap is the path of the gear image file.
     */
    public CheckboxGearContainer(String name, String brand, String bitmap, boolean selected, int quantity) {
        this.name = name;
        this.brand = brand;
        this.bitmap = bitmap;
        this.selected = selected;
        this.quantity = quantity;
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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
