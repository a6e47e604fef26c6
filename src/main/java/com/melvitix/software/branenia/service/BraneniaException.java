package com.melvitix.software.branenia.service;

/**
 * Exception thrown when errors related to data exchange and storage occurs.
 *
 */
public class BraneniaException extends Exception {

    private ExceptionType type;
    /**
     * Result holder of the task that failed, so a handler can read which operation was running.
     */
    private OnTaskCompletedResult onTaskCompleted;

    /**
     * Exception types
     */
    public enum ExceptionType {

        COMMUNICATIONS,
        STORAGE,
        UNDEFINED,
        /**
         * NONE is an ordinary constant, and the constructor accepts it like any other type.
         */
        NONE;

        private ExceptionType(){
        }

    }

    /**
     * Constructor that sets the specified ExceptionType
     *
     * @param type - ExceptionType
     * @param onTaskCompleted - Task for which the error occured
     */
    public BraneniaException(ExceptionType type, OnTaskCompletedResult onTaskCompleted) {
        this.type = type;
        this.onTaskCompleted = onTaskCompleted;
    }

    public OnTaskCompletedResult getOnTaskCompleted() {
        return onTaskCompleted;
    }

    /**
     * Gets the exception type
     *
     * @return ExceptionType
     */
    public ExceptionType getExceptionType() {
        return type;
    }

}
