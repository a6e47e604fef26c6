/*
 * Contract for a search result that holds matched lists and matched gears as two separate sets,
 * each with its own presence check, plus a combined check.
 */
package se.branenia.common.service.api;

import java.util.Set;

import se.branenia.common.business.domain.Gear;
import se.branenia.common.business.domain.List;

public interface BraneniaSearchResult {

    public Set<List> getResultLists();

    public boolean hasLists();

    public void setResultLists(Set<List> resultLists);

    public Set<Gear> getResultGears();

    public void setResultGears(Set<Gear> resultGears);

    public boolean hasGears();

    public boolean hasResult();

}
