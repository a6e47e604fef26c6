package com.melvitix.software.branenia.service;

import se.branenia.common.exception.BraneniaBaseException;

/**
 * OnTaskCompleted is used by classes that communicate with the
 * server or storage component. It handles success and failures.
 *
 */
public interface OnTaskCompleted {

    /**
     * Called when execution was successful with result parameter
     *
     * @param result - OnTaskCompletedResult
     */
    void onTaskCompleted(OnTaskCompletedResult result);

    /**
     * Called when execution has failed
     *
     * @param ex - BraneniaBaseException describing the failure
     */
    void onTaskFailed(BraneniaBaseException ex);

}
