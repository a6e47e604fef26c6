/*
 * Keeps the users in an in-memory set and mirrors it to an XML file. Every call that changes the
 * set ends in saveDatabaseToFile, which, while autoPesist is on, writes this whole object with the
 * Simple XML Persister to the current filename. Lookups scan the set and return the first match,
 * or null when nothing matches.
 */
package se.branenia.common.business.domain;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Deprecated
public class BraneniaDatabase implements BasicBraneniaDatabase {

    private static Logger log = Logger.getLogger(BraneniaDatabase.class.getName());

    /**
     * Optional XML elements that keep their default of 0 when absent from the file; setting them
     * does not save the file.
     */
    @Element(required = false)
    public int majorVersion = 0;

    @Element(required = false)
    public int minorVersion = 0;

    /**
     * Target path for saveDatabaseToFile until setFilename replaces it; having no XML annotation,
     * it is not itself written into the file.
     */
    private String filename = "c:\\temp\\gearly_database.xml";

    private boolean autoPesist = true;

    @ElementList(name = "users")
    private Set<User> userList = new HashSet<User>();

    public boolean isAutoPesist() {
        return autoPesist;
    }

    public void setAutoPesist(boolean autoPesist) {
        this.autoPesist = autoPesist;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * Get list of all users.
     *
     * @return list of all users in the database.
     */
    public Set<User> getUsers() {
        return userList;
    }

    public void setUsers(Set<User> userList) {
        this.userList = userList;
        this.saveDatabaseToFile();
    }

    public void addUser(User user) {
        if (userList.contains(user)) {
            // A user already present goes through updateUser, so the argument replaces the stored
            // instance.
            updateUser(user);
        } else {
            userList.add(user);
        }
        saveDatabaseToFile();
    }

    public void updateUser(User user) {
        if (userList.contains(user)) {
            // Removing before adding is needed because HashSet.add keeps an existing equal
            // element, so add alone would leave the old instance in place.
            userList.remove(user);
            userList.add(user);
        } else {
            log.warning("Could not find list for update, created a new one instead: " + user.getUserName());
            userList.add(user);
        }
        saveDatabaseToFile();
    }

    public void saveDatabaseToFile() {
        // Does nothing unless autoPesist is set. A failed write is thrown as a RuntimeException, so
        // the change that called it fails.
        if(autoPesist) {
            try {
                final File file = new File(filename);
                final FileOutputStream os = new FileOutputStream(file);
                //noinspection SpellCheckingInspection
                final Serializer serializer = new Persister();
                try {
                    serializer.write(this, os);
                } finally {
                    os.close();
                }
            } catch(Exception e) {
                throw new RuntimeException("Failed to save database to file: " + filename, e);
            }
        }
    }

    public void deleteUser(User user) {
        // The iterator's remove allows dropping users mid-loop; every user carrying that id is
        // removed, not just the first.
        Iterator<User> l = this.userList.iterator();
        while (l.hasNext()) {
            User u = l.next();
            if (u.getUserId().equals(user.getUserId())) {
                l.remove();
                log.info("Removed list: " + u.getUserName() + " with id: " + u.getUserId());
            }
        }
        saveDatabaseToFile();
    }

    public void deleteUser(String userId) {
        for (final User user : this.userList) {
            if (user.getUserId().equals(userId)) {
                this.userList.remove(user);
                log.info("Deleted user: " + user.getUserName() + " with id: " + user.getUserId());
                // Leaving the loop right after removing stops the for-each iterator from running
                // on the changed set, which would throw ConcurrentModificationException. So only
                // the first user with that id is removed, and the id match is case-sensitive,
                // unlike in getUser.
                break;
            }
        }
        saveDatabaseToFile();
    }

    public User getUser(String userId) {
        for (final User u : userList) {
            if (u.getUserId().equalsIgnoreCase(userId)) {
                log.info("Retrieved user: " + u.getUserName() + " with id: " + u.getUserId());
                return u;
            }
        }
        return null;
    }

    public User getUserByName(String username) {
        for (final User u : userList) {
            // Names match ignoring case, so of two users named Anna and ANNA, only the one the set
            // yields first can be found.
            if (u.getUserName().equalsIgnoreCase(username)) {
                log.info("Retrieved user: " + u.getUserName() + " with id: " + u.getUserId());
                return u;
            }
        }
        return null;
    }

    public void setMajorVersion(int majorVersion) {
        this.majorVersion = majorVersion;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public void setMinorVersion(int minorVersion) {
        this.minorVersion = minorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public boolean isEmpty() {
        return userList.isEmpty();
    }
}
