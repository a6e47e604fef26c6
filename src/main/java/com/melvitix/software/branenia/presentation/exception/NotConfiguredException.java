package com.melvitix.software.branenia.presentation.exception;

/**
 * An exception thrown when a
 * {@link NavigationalTransaction} is
 * {@link NavigationalTransaction#createTransaction(NavigationConfiguration)} without
 * being configured.
 */
public class NotConfiguredException extends Exception {
}
