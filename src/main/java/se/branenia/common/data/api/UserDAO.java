/*
 * Declares user storage: create, read, update and delete of User records, plus saving or exporting
 * the whole database to files. createUser and updateUser declare checked exceptions for failed
 * adds and updates.
 */
package se.branenia.common.data.api;

import java.io.File;
import java.util.Set;

import se.branenia.common.business.domain.BasicBraneniaDatabase;
import se.branenia.common.business.domain.User;
import se.branenia.common.exception.BraneniaAddException;
import se.branenia.common.exception.BraneniaUpdateException;

public interface UserDAO {
	
	String createUser(User user) throws BraneniaAddException;
	
	User getUserById(String braneniaAppuserId);

	User getUser(String braneniaUserName);

	Set<User> getUsers();

	int updateUser(User user) throws BraneniaUpdateException;
	
	String deleteUser(String braneniaUserId);

	void saveDatabaseToLocalStorage() throws Exception;
	
	void exportUserDataToStorage(File file) throws Exception;
	
	void exportUserDataToStorage(File file, BasicBraneniaDatabase database) throws Exception;
	
	/**
	 * Lets a caller tell whether a save is still under way.
	 */
	boolean isDataStorageInProgress();

}
