/*
 * Declares three plain constants, LOCAL, SERVER and AUTOMATIC, without labels or lookups.
 */
package se.branenia.common.business.enumerations;

public enum ServiceMode
{
	LOCAL,
	SERVER,
	AUTOMATIC
}
