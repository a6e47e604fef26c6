package se.branenia.common.business.domain;

import java.util.Set;

import se.branenia.common.exception.BraneniaAddException;
import se.branenia.common.exception.BraneniaUpdateException;

/**
 * Defines the basic interface that is used to manage users and reach data elements in the database.
 * The database further serves as a Data Access Object since it allows CRUD-operations on the domain entities.
 */
public interface BasicBraneniaDatabase {

    /**
     * Whether mutating calls also write the database out.
     */
    boolean isAutoPesist();

    void setAutoPesist(boolean autoPesist);

    Set<User> getUsers();

    void setUsers(Set<User> userList);

    /**
     * The implementation in BraneniaDatabase declares no checked exceptions.
     */
    void addUser(User user)  throws BraneniaAddException;

    void updateUser(User user)  throws BraneniaUpdateException;

    void saveDatabaseToFile();

    void deleteUser(User user);

    /**
     * Overload taking a user id string rather than the entity.
     */
    void deleteUser(String user);

    User getUser(String userId);

    void setMajorVersion(int majorVersion);

    int getMajorVersion();

    void setMinorVersion(int minorVersion);

    int getMinorVersion();

    boolean isEmpty();

    User getUserByName(String username);
}
