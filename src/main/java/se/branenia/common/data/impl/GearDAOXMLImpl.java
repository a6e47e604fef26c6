/*
 * Deprecated GearDAO for XML storage that holds no gear: createGear, getGears, getGearById and
 * deleteGearById return null, updateGear returns 0, and deleteGears has no effect, so callers get
 * no data back from it.
 */
package se.branenia.common.data.impl;

import java.util.Set;

import se.branenia.common.business.domain.Gear;
import se.branenia.common.data.api.GearDAO;

@Deprecated
public class GearDAOXMLImpl implements GearDAO {
	
	@Override
	public String createGear(String braneniaAppUserId, String listId, Gear braneniaGear) {
		return null;
	}

	@Override
	public Set<Gear> getGears(String braneniaAppUserId, String listId) {
		return null;
	}
	
	@Override
	public Gear getGearById(String braneniaAppUserId, String listId, String gearIdentifier) {
		return null;
	}

	@Override
	public int updateGear(String braneniaAppUserId, String listId, Gear gear) {
		return 0;
	}

	@Override
	public String deleteGearById(String braneniaAppUserId, String listId, String gearIdentifier) {
		return null;
	}

	@Override
	public void deleteGears(String braneniaAppUserId) {
	}

}
