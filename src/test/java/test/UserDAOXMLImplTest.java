/*
 * Tests the XML user store against files in a temporary folder. One test saves a populated
 * database and reads it back through a second DAO built on an empty database. Another creates
 * users while a background save is running and then checks the log and the stored user count. A
 * third expects adding a user to throw when the database file lies in a directory that does not
 * exist.
 */
package test;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockito.Mock;

import se.branenia.common.business.domain.BraneniaDatabase;
import se.branenia.common.business.domain.Gear;
import se.branenia.common.business.domain.List;
import se.branenia.common.business.domain.ListGear;
import se.branenia.common.business.domain.User;
import se.branenia.common.data.impl.UserDAOXMLImpl;
import se.branenia.common.exception.BraneniaAddException;

public class UserDAOXMLImplTest {
	
	@Mock
	private UserDAOXMLImpl userDaoMock;

	/**
	 * JUnit gives each test a new directory and deletes it afterwards, so both tests can create a
	 * file with the same name.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void testRequestCounter() {
	}

	/**
	 * The XML date format keeps whole seconds only, so the dates used here have no milliseconds.
	 */
	@Test(timeout = 20000)
	public void testSavedUserIsReadBackFromFile() throws Exception, BraneniaAddException {
		// Every field gets a value other than its default, so reading the gear back checks more
		// than empty values.
		Gear gear = new Gear();
		gear.setName("Tent");
		gear.setBrand("Hilleberg");
		gear.setWeight(1750.5F);
		gear.setReleaseYear(2015);
		gear.setQuantityItem(true);
		gear.setCreationDate(new Date(1500000000000L));
		gear.setListTags(new HashSet<String>(Arrays.asList("Summer", "Shelter")));
		ListGear listGear = new ListGear();
		listGear.setGear(gear);
		listGear.setQuantity(2);
		List list = new List("Trip");
		list.setStartDate(new Date(1600000000000L));
		list.addItem(listGear);
		User user = new User("hiker", "secret");
		user.addGear(gear);
		user.addList(list);

		BraneniaDatabase database = new BraneniaDatabase();
		// With this left on, addUser saves by itself, as the last test shows; turning it off
		// leaves the save to the DAO and the temporary file.
		database.setAutoPesist(false);
		database.addUser(user);
		File file = folder.newFile("branenia_database.xml");
		// A non-empty database is saved on construction; the file is filled by a rename once the
		// write is complete.
		UserDAOXMLImpl userDao = new UserDAOXMLImpl(database, file);
		// This has no limit of its own; if the save never finishes, the 20000 ms timeout ends the
		// test.
		while (file.length() == 0 || userDao.isDataStorageInProgress()) {
			Thread.sleep(10);
		}

		BraneniaDatabase emptyDatabase = new BraneniaDatabase();
		emptyDatabase.setAutoPesist(false);
		// A second DAO over an empty database has only the file to get users from, so finding
		// "hiker" shows the file was read.
		User readUser = new UserDAOXMLImpl(emptyDatabase, file).getUser("hiker");
		// Lookups use the ids from before saving, so ids must survive the round trip.
		Assert.assertTrue(readUser.getGearById(gear.getGearId()).equalsAll(gear));
		List readList = readUser.getListById(list.getListId());
		Assert.assertEquals(list.getStartDate(), readList.getStartDate());
		ListGear readListGear = readList.getGearById(gear.getGearId());
		Assert.assertEquals(2, readListGear.getQuantity());
		Assert.assertTrue(readListGear.getGear().equalsAll(gear));
	}

	/**
	 * Users created while the executor writes the database are added only between two writes, so
	 * no write fails (a failed write is logged as "Exception caught") and the file holds every user.
	 */
	@Test(timeout = 60000)
	public void testUsersCreatedWhileSavingAreAllWritten() throws Exception, BraneniaAddException {
		BraneniaDatabase database = new BraneniaDatabase();
		database.setAutoPesist(false);
		// A large starting database makes the first save long enough that the creates below are
		// likely to overlap it.
		for (int i = 0; i < 150; i++) {
			database.addUser(new User("hiker" + i, "secret"));
		}
		final java.util.List<String> failures = new java.util.ArrayList<String>();
		// The handler sees DAO records only if the DAO logs under this same name.
		Logger logger = Logger.getLogger(UserDAOXMLImpl.class.getSimpleName());
		Handler handler = new Handler() {
			@Override
			public synchronized void publish(LogRecord record) {
				if (record.getLevel() == Level.SEVERE && record.getMessage().startsWith("Exception caught")) {
					failures.add(record.getMessage());
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		logger.addHandler(handler);
		try {
			File file = folder.newFile("branenia_database.xml");
			UserDAOXMLImpl userDao = new UserDAOXMLImpl(database, file);
			for (int i = 0; i < 30; i++) {
				userDao.createUser(new User("camper" + i, "secret"));
				// Thirty creates spaced about 3 ms apart spread over roughly 90 ms, which overlaps
				// the saves.
				Thread.sleep(3);
			}
			while (userDao.isDataStorageInProgress()) {
				Thread.sleep(10);
			}
			synchronized (handler) {
				Assert.assertEquals(new java.util.ArrayList<String>(), failures);
			}
			BraneniaDatabase emptyDatabase = new BraneniaDatabase();
			emptyDatabase.setAutoPesist(false);
			// 150 users from the start plus 30 created gives 180.
			Assert.assertEquals(180, new UserDAOXMLImpl(emptyDatabase, file).getUsers().size());
		} finally {
			// Loggers are shared across the JVM, so the handler is removed even when an assertion
			// fails.
			logger.removeHandler(handler);
		}
	}

	/**
	 * The default file is a Windows path; a file that cannot be written fails the change that saves it.
	 */
	@Test(expected = RuntimeException.class)
	public void testDatabaseThatCannotBeSavedFailsTheChange() throws Exception, BraneniaAddException {
		BraneniaDatabase database = new BraneniaDatabase();
		// The "missing" subdirectory is never created, so the file cannot be opened for writing.
		database.setFilename(new File(folder.getRoot(), "missing/branenia_database.xml").getPath());
		database.addUser(new User("hiker", "secret"));
	}

}
