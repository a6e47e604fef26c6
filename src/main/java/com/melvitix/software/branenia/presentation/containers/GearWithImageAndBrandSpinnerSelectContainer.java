package com.melvitix.software.branenia.presentation.containers;

import android.graphics.Bitmap;

/**
 * Row model of GearWithImageAndBrandSpinnerSelectAdapter. Unlike the other gear containers it
 * holds the decoded image, not its path.
 */
public class GearWithImageAndBrandSpinnerSelectContainer {
    private String name;
    private String brand;
    private Bitmap bitmap;

    public GearWithImageAndBrandSpinnerSelectContainer(String name, String brand, Bitmap bitmap) {
        this.name = name;
        this.brand = brand;
        this.bitmap = bitmap;
    }

    public String getName() {
        return name;
    }

    public String getBrand() {
        return brand;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
