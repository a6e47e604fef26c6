/*
 * Holds one gear row of the pack list: name, brand, image path and quantity are fixed at
 * construction, while the packed and wear-on-body flags change through setters as the user toggles
 * them.
 */
package com.melvitix.software.branenia.presentation.containers;

/**
 * Row model of a gear in the pack list shown by PackingListAdapter.
 */
public class SelectableGearListContainer {
    private String name;
    private String brand;
    private String bitmap;
    /**
     * PackingListAdapter reads this flag to choose the checkbox icon and the row background.
     */
    private boolean packed;
    /**
     * Has no setter, so the count stays as given for the life of the row.
     */
    private int quantity;
    /**
     * PackingListAdapter flips this flag when its image is clicked, then passes the row to its
     * listener.
     */
    private boolean wearOnBody;

    /**
     * The bitmap is the path of the gear image file.
     */
    public SelectableGearListContainer(String name, String brand, String bitmap, boolean packed, int quantity,
                                       boolean wearOnBody) {
        this.name = name;
        this.brand = brand;
        this.bitmap = bitmap;
        this.packed = packed;
        this.quantity = quantity;
        this.wearOnBody = wearOnBody;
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

    public boolean isPacked() {
        return packed;
    }

    public void setPacked(boolean packed) {
        this.packed = packed;
    }

    public int getQuantity() {
        return quantity;
    }

    public boolean isWearOnBody() {
        return wearOnBody;
    }

    public void setWearOnBody(boolean wearOnBody) {
        this.wearOnBody = wearOnBody;
    }
}
