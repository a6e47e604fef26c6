/*
 * Lets an object be handed a DataSupplier through one setter.
 */
package com.melvitix.software.branenia.service;

import com.melvitix.software.branenia.business.DataSupplier;

public interface DataHandler {

    void setDataSupplier(DataSupplier supplier);

}
