package com.melvitix.software.branenia.presentation.components;

/**
 * Reports drawer changes as only two states, open or closed.
 */
public interface DrawerListener {
  enum DrawerState {
    OPEN, CLOSED
  }

  // Broadcasts that the drawer opened or closed
  void onDrawerStateChanged(DrawerState newState);
}
