/*
 * Keeps the app's users in an in-memory hash set together with a major/minor version pair, and
 * marks the version fields and the set for Simple XML mapping. Adds and updates refuse a user
 * whose name matches another user's name ignoring case. An update swaps the stored object for the
 * incoming one and carries over the old creation date. Lookups scan the set linearly and compare
 * ids or names ignoring case, deletes match on id, and saveDatabaseToFile returns without doing
 * anything.
 */
package com.melvitix.software.branenia.business;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

import se.branenia.common.business.domain.BasicBraneniaDatabase;
import se.branenia.common.business.domain.User;
import se.branenia.common.exception.BraneniaAddException;
import se.branenia.common.exception.BraneniaExceptionCode;
import se.branenia.common.exception.BraneniaUpdateException;
import se.branenia.common.util.UserUtil;

/**
 * In-memory user database used on Android.
 */
class AndroidBraneniaDatabase implements BasicBraneniaDatabase {


	private static final Logger log = Logger
			.getLogger(AndroidBraneniaDatabase.class.getName());

	/**
	 * This field has no Simple XML annotation, so it is not part of the mapped data and is only
	 * held and returned through the interface accessors.
	 */
	private boolean autoPesist = true;



	/**
	 * required = false lets a document without this element still load, keeping the default of 0;
	 * minorVersion likewise keeps 9.
	 */
	@Element(name = "majorVersion", required = false)
	private int majorVersion = 0;

	@Element(name = "minorVersion", required = false)
	private int minorVersion = 9;


	/**
	 * Uniqueness inside the set follows User's equals and hashCode, while name uniqueness is
	 * enforced separately by addUser and updateUser.
	 */
	@ElementList(name = "users")
	private Set<User> userList;

	/**
	 * No-argument constructor for reflective creation, such as by the Simple XML reader, starting
	 * with an empty set.
	 */
	private AndroidBraneniaDatabase()
	{
		userList = new HashSet<User>();
	}

	AndroidBraneniaDatabase(boolean autoPesist,int majorVersion, int minorVersion) {
		userList = new HashSet<User>();
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
		this.autoPesist = autoPesist;
	}

	@Override
	public void setMajorVersion(int majorVersion) {
		this.majorVersion = majorVersion;

	}

	@Override
	public int getMajorVersion() {
		return majorVersion;
	}

	@Override
	public void setMinorVersion(int minorVersion) {
		this.minorVersion = minorVersion;

	}

	@Override
	public int getMinorVersion() {
		return minorVersion;
	}

	@Override
	public boolean isAutoPesist() {
		return autoPesist;
	}

	@Override
	public void setAutoPesist(boolean autoPesist) {
		this.autoPesist = autoPesist;
	}

	/**
	 * Returns the live set, not a copy, so changes made by callers change this database directly.
	 */
	@Override
	public Set<User> getUsers() {
		return userList;
	}

	@Override
	public boolean isEmpty() {
		return userList.isEmpty();
	}

	/**
	 * Stores the argument as is, so the caller and this object share the same set afterwards.
	 */
	@Override
	public void setUsers(Set<User> userList) {
		this.userList = userList;

	}

	/**
	 * Checks for the same user first, then for a name clash: the new name is lowercased and
	 * compared with the list from UserUtil, so adding "ANNA" is refused when a user named "anna"
	 * exists. The add result is checked again so a set-level duplicate still raises ALREADYEXISTS.
	 */
	@Override
	public void addUser(User newUser) throws BraneniaAddException {
		if (userList.contains(newUser)) {
			throw new BraneniaAddException("The user with id: " + newUser.getUserId()
					+ " already exists.", BraneniaExceptionCode.ALREADYEXISTS);
		} else if(isNameAlreadyInUse(newUser.getUserName().toLowerCase(),UserUtil.getAllUserNamesLowerCase(userList))){
			throw new BraneniaAddException("The name: " + newUser.getUserName()
					+ " already exists for another user.", BraneniaExceptionCode.ALREADYEXISTS);
		}
		if (!userList.add(newUser)) {
			throw new BraneniaAddException("The user with id: " + newUser.getUserId()
					+ " already exists.", BraneniaExceptionCode.ALREADYEXISTS);
		}
		Log.i("updateUser()", "updated user with name: " + newUser.getUserName() + " and id: "
				+ newUser.getUserId());
		
	}

	@Override
	public void updateUser(User updateUser) throws BraneniaUpdateException {
		// The contains check fails fast with NOTFOUND; the loop below then finds the stored entry
		// by exact id match.
		if (!userList.contains(updateUser)) {
			log.warning("Could not find user with name: " + updateUser.getUserName() + " and id:"
					+ updateUser.getUserId());
			throw new BraneniaUpdateException("The user with id: " + updateUser.getUserId()
					+ " does not exist.", BraneniaExceptionCode.NOTFOUND);
		} else {
			Iterator<User> iterator = userList.iterator();
			while (iterator.hasNext()) {
				User currentUser = iterator.next();
				if (currentUser.getUserId().equals(updateUser.getUserId())) {
					// The clash check runs only when the name changes beyond letter case, so
					// renaming "anna" to "Anna" passes, while renaming to "bob" when another user
					// is "Bob" throws.
					boolean isNewExistingName = !currentUser.getUserName().equalsIgnoreCase(updateUser.getUserName()) && isNameAlreadyInUse(updateUser.getUserName(), UserUtil.getAllUserNamesLowerCase(userList));
					if (isNewExistingName) {
						throw new BraneniaUpdateException("The name: " + updateUser.getUserName()
								+ " already exists for another user.", BraneniaExceptionCode.ALREADYEXISTS);
					}
					// The creation date is read before removal and copied onto the incoming
					// object, so an update never resets when the user was created.
					Date date = currentUser.getCreationDate();
					// Removing through the iterator avoids a concurrent-modification failure; the
					// break after the add ends the loop before the changed set is walked again.
					iterator.remove();
					updateUser.setCreationDate(date);
					if (!userList.add(updateUser)) {
						throw new BraneniaUpdateException("The user with id: " + updateUser.getUserId()
								+ " already exists.", BraneniaExceptionCode.ALREADYEXISTS);
					}
					Log.i("updateUser()", "updated user with name: " + updateUser.getUserName() + " and id: "
							+ updateUser.getUserId());
					break;
				}
			}

		}

	}

	/**
	 * True if the list holds the name as given, in lower case or in upper case.
	 */
	private boolean isNameAlreadyInUse(String newName,
			ArrayList<String> existingUserNames) {
		return (existingUserNames.contains(newName)
				|| existingUserNames.contains(newName.toLowerCase()) || existingUserNames
					.contains(newName.toUpperCase()));
	}

	/**
	 * Removes every entry with the given id, using iterator.remove so the scan can continue past
	 * each removed element.
	 */
	@Override
	public void deleteUser(User user) {
		Iterator<User> iterator = userList.iterator();
		while (iterator.hasNext()) {
			User currentUser = iterator.next();
			if (currentUser.getUserId().equals(user.getUserId())) {
				iterator.remove();
				log.info("Removed list: " + currentUser.getUserName() + " with id: " + currentUser.getUserId());
			}
		}
	}

	/**
	 * Stops at the first match; the break ensures the for-each loop does not advance after the set
	 * was modified.
	 */
	@Override
	public void deleteUser(String userId) {
		for (User user : userList) {
			if (user.getUserId().equals(userId)) {
				userList.remove(user);
				log.info("Deleted user: " + user.getUserName() + " with id: " + user.getUserId());
				break;
			}
		}
	}

	/**
	 * Ids compare ignoring case; null means no user has that id.
	 */
	@Override
	public User getUser(String userId) {
		for (User user : userList) {
			if (user.getUserId().equalsIgnoreCase(userId)) {
				log.info("Retrieved user: " + user.getUserName() + " with id: " + user.getUserId());
				return user;
			}
		}
		return null;
	}

	/**
	 * Returns the first user whose name matches ignoring case, or null.
	 */
	@Override
	public User getUserByName(String userName) {
		for (User user : userList) {
			if (user.getUserName().equalsIgnoreCase(userName)) {
				log.info("Retrieved user: " + user.getUserName() + " with id: " + user.getUserId());
				return user;
			}
		}
		return null;
	}

	@Override
	public void saveDatabaseToFile() {
		return;
	}

}
