/*
 * Declares storage of lists for one user id: create, fetch one by id or all, update, delete one,
 * or delete every list of that user.
 */
package se.branenia.common.data.api;

import java.util.Set;

import se.branenia.common.business.domain.List;

public interface ListDAO {

	String createList(String braneniaAppUserId, List braneniaList);
	
	List getListById(String braneniaAppUserId, String listIdentifier);

	Set<List> getLists(String braneniaAppUserId);

	int updateList(String braneniaAppUserId, List list);
	
	String deleteListById(String braneniaAppUserId, String listIdentifier);

	void deleteLists(String braneniaAppUserId);
	
	
}
