/*
 * Declares the data operations on users and their gear, lists, shared pack lists and packing list:
 * creating and deleting them, marking items packed, public or private, template lookups, metadata
 * summaries, news and searches. Several methods are overloaded with and without a user id
 * (createList, createGear, deleteGear, deleteList, getList, getGear), and getLists and getGears
 * also come without any argument, which leaves how ownership is applied to the implementation.
 * Many of the changing operations return a String whose content the implementation decides.
 */
package se.branenia.common.data.api;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import se.branenia.common.business.domain.Gear;
import se.branenia.common.business.domain.List;
import se.branenia.common.business.domain.PackList;
import se.branenia.common.business.domain.User;
import se.branenia.common.service.api.BraneniaSearchResult;
import se.branenia.common.service.api.BraneniaUserNewsActivity;
import se.branenia.common.service.impl.BraneniaGearMetaContainer;
import se.branenia.common.service.impl.BraneniaListMetaContainer;

/**
 * Data Access Facilitator (DAF)
 * 
 * Part of Data API
 * 
 */
public interface DataAccessFacilitator {

	java.util.List<User> getAllUsers();

	User getUser(String userName);

	User getUserById(String userId);

	Set<Gear> getGears(String userId);

	Set<List> getLists(String userId);
	
	Set<List> getSharedPackListsWithNames(String userId);
	
	/**
	 * Shared pack lists come back here as a plain String-to-String map, while the two WithNames
	 * variants return them as List objects.
	 */
	Map<String, String> getSharedPackLists(String userId);
	
	/**
	 * Takes the same map shape that getSharedPackLists returns.
	 */
	String setSharedPackLists(String userId, Map<String, String> sharedPackLists);
	
	/**
	 * A single PackList is read, stored or cleared per user id by this method and the next two.
	 */
	PackList getPackingList(String userId);
	
	void setPackingList(PackList packList, String userId);
	
	void clearPackList(String userId);
	
	Map<String, List> getSharedPackListsMapWithNames(String userId);
	
	String createList(List braneniaList);

	String createList(List braneniaList, String userId);

	/**
	 * Packed and unpacked form a pair, as do the public and private setters below; each takes the
	 * item id first and the user id second.
	 */
	String setGearPacked(String gearId, String userId);
	
	String setGearUnPacked(String gearId, String userId);
	
	String setGearPublic(String gearId, String userId);

	String setGearPrivate(String gearId, String userId);
	
	String setListPublic(String listId, String userId);

	String setListPrivate(String listId, String userId);
	
	
	String createGear(Gear braneniaGear, String userId);

	String createGear(Gear braneniaGear);

	String createUser(User user);

	String deleteUser(String userId);

	String deleteGear(String gearId, String userId);

	String deleteGear(String gearId);

	String deleteList(String listId, String userId);

	String deleteList(String listId);


	/*****************************************************
	 *                  Template api						*
	 ******************************************************/
	
	Set<List> getTemplateList(String listId, String userId);
	
	Set<Gear> getTemplateGear(String gearId, String userId);
	
	/*****************************************************
	 * 				  List api								*
	 *****************************************************/
	
	Set<List> getList(String listId, String userId);
	
	Set<List> getList(String listId);
	
	ArrayList<BraneniaListMetaContainer> getListsMetaInformation(String userId);
	
	Set<List> getLists();

	/*****************************************************
	 * 				  Gear api								*
	 *****************************************************/
	
	Set<Gear> getGear(String gearId, String userId);

	Set<Gear> getGear(String gearId);

	

	ArrayList<BraneniaGearMetaContainer> getGearsMetaInformation(String userId);

	Set<Gear> getGears();
	
	BraneniaUserNewsActivity getNews(String userId);

	/**
	 * Takes a user name, as getUser does, not a user id.
	 */
	boolean checkIfUserExists(String username);
	
	BraneniaSearchResult searchGears(String query, String userId);
	
	BraneniaSearchResult searchLists(String query, String userId);
	
	BraneniaSearchResult searchAll(String query, String userId);
	
	/**
	 * All four search variants return the same result type and take the query followed by the user
	 * id.
	 */
	BraneniaSearchResult searchAllPublic(String query, String userId);
	
	
}
