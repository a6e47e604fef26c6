/*
 * Names the two server persistence choices, xml and database.
 */
package se.branenia.common.data.enumerations;

public enum ServerPersistenceMode {

	xml, 
	database

}
