/*
 * Unit tests for Gear. They check that a set storage location reads back, that a new Gear already
 * has a non-empty id, that the copy constructor yields a gear that equalsAll reports equal to its
 * source, and that equals holds for the same object.
 */
package test;

import java.util.Date;
import java.util.HashSet;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import se.branenia.common.business.domain.Gear;

public class GearTest {
	@Test
	public void testSetStorageLocation()
	{
		Gear gear=new Gear();
		gear.setStorageLocation("Apartment");
		Assert.assertTrue(gear.getStorageLocation().equals("Apartment"));
	}
	
	@Test
	public void testCreateGear()
	{
		Gear gear = new Gear();
		// A Gear built with no arguments must already carry an id, so both a null id and an empty
		// id fail here.
		Assert.assertTrue(gear.getGearId()!=null);
		Assert.assertFalse(gear.getGearId().isEmpty());
	}
	
	@Test
	public void testCreateGearFromOtherGear()
	{
		Gear gearToCopy = new Gear();
		Date date = new Date();
		HashSet<String> tags = new HashSet<String>();
		tags.add("Tag1");
		tags.add("Tag2");
		gearToCopy.setBrand("Lundhags");
		gearToCopy.setColor("black");
		gearToCopy.setCreationDate(date);
		gearToCopy.setDescription("Test description");
		gearToCopy.setGearId("1234");
		gearToCopy.setImage("imagedata");
		gearToCopy.setListTags(tags);
		gearToCopy.setName("Item1");
		gearToCopy.setQuantityItem(false);
		gearToCopy.setReleaseYear(2015);
		gearToCopy.setShared(false);
		gearToCopy.setStorageLocation("Attict");
		gearToCopy.setType("Tent");
		gearToCopy.setWeight(2000.0F);
		// Every field is set to a non-default value first, so a field the copy constructor skips
		// shows up as long as equalsAll compares that field.
		Assert.assertTrue(new Gear(gearToCopy).equalsAll(gearToCopy));
	}
	
	@Test
	public void testEquals()
	{
		Gear gear = new Gear();
		Assert.assertTrue(gear.equals(gear));
	}

	@Before
	public void setUp() throws Exception {
	}

}
