/*
 * Declares storage of gear items for a user; every method but deleteGears also takes a list id, so
 * gear is addressed by user, list and gear id.
 */
package se.branenia.common.data.api;

import java.util.Set;

import se.branenia.common.business.domain.Gear;

public interface GearDAO {

	String createGear(String braneniaAppUserId, String listId, Gear braneniaGear);
	
	Set<Gear> getGears(String braneniaAppUserId, String listId);

	Gear getGearById(String braneniaAppUserId, String listId, String gearIdentifier);

	int updateGear(String braneniaAppUserId, String listId, Gear gear);
	
	String deleteGearById(String braneniaAppUserId, String listId, String gearIdentifier);

	void deleteGears(String braneniaAppUserId);
	
	
}
