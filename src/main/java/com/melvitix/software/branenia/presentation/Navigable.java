/*
 * Screens implement it to report their NavigationName, take a title, allow back and receive the
 * controller.
 */
package com.melvitix.software.branenia.presentation;

public interface Navigable {
    NavigationController.NavigationName getNavigationName();

    void setActionbarTitle(String title);

    boolean backAllowed();

    void setNavigationController(final NavigationController controller);

}
