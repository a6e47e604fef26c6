package test;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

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
		database.setAutoPesist(false);
		database.addUser(user);
		File file = folder.newFile("branenia_database.xml");
		// A non-empty database is saved on construction; the file is filled by a rename once the
		// write is complete.
		UserDAOXMLImpl userDao = new UserDAOXMLImpl(database, file);
		while (file.length() == 0 || userDao.isDataStorageInProgress()) {
			Thread.sleep(10);
		}

		BraneniaDatabase emptyDatabase = new BraneniaDatabase();
		emptyDatabase.setAutoPesist(false);
		User readUser = new UserDAOXMLImpl(emptyDatabase, file).getUser("hiker");
		Assert.assertTrue(readUser.getGearById(gear.getGearId()).equalsAll(gear));
		List readList = readUser.getListById(list.getListId());
		Assert.assertEquals(list.getStartDate(), readList.getStartDate());
		ListGear readListGear = readList.getGearById(gear.getGearId());
		Assert.assertEquals(2, readListGear.getQuantity());
		Assert.assertTrue(readListGear.getGear().equalsAll(gear));
	}

}
