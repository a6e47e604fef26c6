/*
 * Deprecated ListDAO for XML storage that holds no list data: createList, getLists, getListById
 * and deleteListById return null, updateList returns 0, and deleteLists has no effect, so no list
 * can be read back through it.
 */
package se.branenia.common.data.impl;

import java.util.Set;

import se.branenia.common.business.domain.BasicBraneniaDatabase;
import se.branenia.common.business.domain.List;
import se.branenia.common.data.api.ListDAO;

@Deprecated
public class ListDAOXMLImpl implements ListDAO {

	private static BasicBraneniaDatabase braneniaDatabase;

	@Override
	public String createList(String braneniaAppUserId, List braneniaList) {
		return null;
	}

	@Override
	public Set<List> getLists(String braneniaAppUserId) {
		return null;
	}
	
	@Override
	public List getListById(String braneniaAppUserId, String listIdentifier) {
		return null;
	}

	@Override
	public int updateList(String braneniaAppUserId, List list) {
		return 0;
	}

	@Override
	public String deleteListById(String braneniaAppUserId, String listIdentifier) {
		return null;
	}

	@Override
	public void deleteLists(String braneniaAppUserId) {
	}

}
