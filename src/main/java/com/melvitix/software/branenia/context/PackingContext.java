package com.melvitix.software.branenia.context;

/**
 * Contextual information about how the application is being navigated.
 *
 */
public class PackingContext {

    /**
     * Starts false on every new instance; only setSelectFromPacking changes it.
     */
    private boolean selectFromPacking = false;

    public boolean isSelectFromPacking() {
        return selectFromPacking;
    }

    public void setSelectFromPacking(boolean selectFromPacking) {
        this.selectFromPacking = selectFromPacking;
    }
}
