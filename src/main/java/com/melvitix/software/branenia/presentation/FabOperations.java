/*
 * Declares one no-argument action hook for implementers to run on request.
 */
package com.melvitix.software.branenia.presentation;

public interface FabOperations {

    void performFabAction();

}
