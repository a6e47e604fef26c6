/*
 * Declares an empty package-private class with no members.
 */
package com.melvitix.software.branenia.util;

class SortUtil {
}
