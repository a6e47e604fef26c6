/*
 * Tests how User guards its gear and lists against duplicate names and ids on add and update. Each
 * test builds a fresh User, adds one or two items, and then adds or updates another item that
 * shares a name or id with one already held. Tests that expect a rejection call Assert.fail
 * straight after the call that should throw, and catch the exception. Tests that expect success
 * call Assert.fail inside their catch blocks instead. Updates are matched by id, so keeping or
 * changing a gear's own name must pass, while taking another item's name must be refused.
 */
package test;

import org.junit.Assert;
import org.junit.Test;

import se.branenia.common.business.domain.Gear;
import se.branenia.common.business.domain.List;
import se.branenia.common.business.domain.User;
import se.branenia.common.exception.BraneniaAddException;
import se.branenia.common.exception.BraneniaBaseException;
import se.branenia.common.exception.BraneniaUpdateException;

public class UserTest {

	/**
	 * Assert.fail throws AssertionError, which the BraneniaBaseException catch does not swallow, so
	 * a missing duplicate-name check fails the test.
	 */
	@Test
	public void addNewGearWithSameNameAsExisting() {
		User user = new User();
		Gear g1 = new Gear();
		g1.setName("test");
		Gear g2 = new Gear();
		g2.setName("test");
		try {
			user.addGear(g1);
			user.addGear(g2);
			Assert.fail();
		} catch (BraneniaBaseException e) {
			// An expected rejection only prints its trace, and the test then passes.
			e.printStackTrace();
		}
	}

	@Test
	public void addNewGearWithSameIdAsExisting() {
		User user = new User();
		Gear g1 = new Gear();
		g1.setName("test");
		Gear g2 = new Gear();
		g2.setName("test2");
		// Copying g1's id makes g2 clash by id even though its name differs, so the second addGear
		// must throw.
		g2.setGearId(g1.getGearId());
		try {
			user.addGear(g1);
			user.addGear(g2);
			Assert.fail();
		} catch (BraneniaBaseException e) {
			e.printStackTrace();
		}
	}

	@Test
	public void updateGearWithSameNameAsExisting() {
		User user = new User();
		Gear g1 = new Gear();
		g1.setName("test");
		Gear g2 = new Gear();
		g2.setName("test");
		// g2 has both g1's id and g1's name, so the name check must not count the gear being
		// updated; otherwise this update would be refused.
		g2.setGearId(g1.getGearId());
		try {
			user.addGear(g1);
			user.updateGear(g2);
		} catch (BraneniaUpdateException e) {
			e.printStackTrace();
			Assert.fail();
		} catch (BraneniaAddException e) {
			e.printStackTrace();
			Assert.fail();
		}
	}

	@Test
	public void updateGearWithSameIdAsExisting() {
		User user = new User();
		Gear g1 = new Gear();
		g1.setName("test");
		Gear g2 = new Gear();
		g2.setName("test2");
		// Same id with a new name renames g1, so neither exception may reach a catch block.
		g2.setGearId(g1.getGearId());
		try {
			user.addGear(g1);
			user.updateGear(g2);
		} catch (BraneniaUpdateException e) {
			e.printStackTrace();
			Assert.fail();
		} catch (BraneniaAddException e) {
			e.printStackTrace();
			Assert.fail();
		}
	}

	/**
	 * g3 takes g2's id but g1's name, so only updateGear may throw; a BraneniaAddException means one
	 * of the adds was rejected.
	 */
	@Test
	public void updateGearWithSameNameAsAnotherOneExisting() {
		User user = new User();
		Gear g1 = new Gear();
		g1.setName("test");
		Gear g2 = new Gear();
		g2.setName("test2");
		Gear g3 = new Gear();
		g3.setName("test");
		g3.setGearId(g2.getGearId());
		try {
			user.addGear(g1);
			user.addGear(g2);
			// The name test is already held by g1, whose id differs from g3's, so this update is
			// expected to throw before Assert.fail runs.
			user.updateGear(g3);
			Assert.fail();
		} catch (BraneniaUpdateException e) {
			e.printStackTrace();
		} catch (BraneniaAddException e) {
			e.printStackTrace();
			Assert.fail();
		}
	}

	@Test
	public void addNewListWithSameNameAsExisting() {
		User user = new User();
		List l1 = new List();
		l1.setListName("test");
		List l2 = new List();
		l2.setListName("test");
		try {
			user.addList(l1);
			user.addList(l2);
			// Any BraneniaBaseException subtype counts as the expected rejection of the second
			// list with the name test.
			Assert.fail();
		} catch (BraneniaBaseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only BraneniaAddException is caught, so another BraneniaBaseException subtype thrown here fails
	 * the test.
	 */
	@Test
	public void addNewListWithSameIdAsExisting() {
		User user = new User();
		List l1 = new List();
		l1.setListName("test");
		List l2 = new List();
		l2.setListName("test2");
		l2.setListId(l1.getListId());
		try {
			user.addList(l1);
			user.addList(l2);
			Assert.fail();
		} catch (BraneniaAddException e) {
			e.printStackTrace();
		}
	}

	@Test
	public void updateListWithSameNameAsExisting() {
		User user = new User();
		List l1 = new List();
		l1.setListName("test");
		List l2 = new List();
		l2.setListName("test");
		// This is the list form of the same-name gear update. l2 matches l1 in both id and name,
		// so updateList must accept it.
		l2.setListId(l1.getListId());
		try {
			user.addList(l1);
			user.updateList(l2);
		} catch (BraneniaUpdateException e) {
			e.printStackTrace();
			Assert.fail();
		} catch (BraneniaAddException e) {
			e.printStackTrace();
			Assert.fail();
		}
	}

	@Test
	public void updateListWithSameIdAsExisting() {
		User user = new User();
		List l1 = new List();
		l1.setListName("test");
		List l2 = new List();
		l2.setListName("test2");
		// Renaming l1 through an update that carries its id must not throw either exception.
		l2.setListId(l1.getListId());
		try {
			user.addList(l1);
			user.updateList(l2);
		} catch (BraneniaUpdateException e) {
			e.printStackTrace();
			Assert.fail();
		} catch (BraneniaAddException e) {
			e.printStackTrace();
			Assert.fail();
		}
	}

	@Test
	public void updateListWithSameNameAsAnotherOneExisting() {
		User user = new User();
		List l1 = new List();
		l1.setListName("test");
		List l2 = new List();
		l2.setListName("test2");
		List l3 = new List();
		l3.setListName("test");
		// l3 takes l2's id but l1's name, so only updateList may throw, and it must throw
		// BraneniaUpdateException; a BraneniaAddException means one of the adds was rejected.
		l3.setListId(l2.getListId());
		try {
			user.addList(l1);
			user.addList(l2);
			user.updateList(l3);
			Assert.fail();
		} catch (BraneniaUpdateException e) {
			e.printStackTrace();
		} catch (BraneniaAddException e) {
			e.printStackTrace();
			Assert.fail();
		}
	}

}
