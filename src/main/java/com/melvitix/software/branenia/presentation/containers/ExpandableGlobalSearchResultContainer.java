/*
 * Mutable holder for one global search result: a name, a brand, an image kept as a String in the
 * bitmap field, and a type string for the result.
 */
package com.melvitix.software.branenia.presentation.containers;

public class ExpandableGlobalSearchResultContainer {
    private String name;
    private String bitmap;
    private String brand;
    private String typeOfResult;

    /**
     * The parameter order is name, brand, bitmap, type, which differs from the field order.
     * Callers must pass brand second, or brand and bitmap swap.
     */
    public ExpandableGlobalSearchResultContainer(String name, String brand, String bitmap, String typeOfResult) {
        this.name = name;
        this.bitmap = bitmap;
        this.brand = brand;
        this.typeOfResult = typeOfResult;
    }

    public String getTypeOfResult() {
        return typeOfResult;
    }

    public void setTypeOfResult(String typeOfResult) {
        this.typeOfResult = typeOfResult;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBitmap() {
        return bitmap;
    }

    public void setBitmap(String bitmap) {
        this.bitmap = bitmap;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }
}
