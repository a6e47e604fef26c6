package com.melvitix.software.branenia.presentation;

/**
 * Temporarily disable data input for user.
 */
public interface UserTouchController {

    /**
     * Blocks user input until enableUserTouch is called.
     */
    void disableUserTouch();

    void enableUserTouch();

}
