/*
 * Mutable holder that pairs a request's DataOperations value with an untyped result. Both fields
 * start null, and the runtime type of the result depends on which operation filled it.
 */
package com.melvitix.software.branenia.service;

import com.melvitix.software.branenia.business.DataOperations;

public class OnTaskCompletedResult {

    private Object result = null;
    private DataOperations operation = null;

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public DataOperations getOperation() {
        return operation;
    }

    public void setOperation(DataOperations operation) {
        this.operation = operation;
    }
}
