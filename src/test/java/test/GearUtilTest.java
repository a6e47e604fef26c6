package test;

import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;

import se.branenia.common.business.domain.Gear;
import se.branenia.common.util.ValidationUtil;

public class GearUtilTest {

	/**
	 * Only a name equal to an existing one, ignoring case, is a duplicate; a name that is part of
	 * an existing gear's name is not.
	 */
	@Test
	public void noDuplicateGearMatchesWholeNamesOnly() {
		Gear tent = new Gear();
		tent.setName("Tent");
		Assert.assertTrue(ValidationUtil.hasNoDuplicateGear(Arrays.asList(tent), "Ten"));
		Assert.assertFalse(ValidationUtil.hasNoDuplicateGear(Arrays.asList(tent), "tent"));
	}
}
