/*
 * Handles a result only when it is non-null and the operation matches the checked one by
 * reference.
 */
package com.melvitix.software.branenia.util;

import com.melvitix.software.branenia.business.DataOperations;

public class ResultUtil {
    public static boolean shouldOperationBeHandled(Object result, DataOperations operation, DataOperations check) {
        return result != null && operation == check;
    }
}
