/*
 * Search result backed by two sets that start empty, so a fresh result reports both lists and
 * gears as present. The has-checks test only for null: a set replaced by null through a setter
 * makes its check false, while an empty set still counts as present.
 */
package se.branenia.common.service.impl;

import java.util.HashSet;
import java.util.Set;

import se.branenia.common.business.domain.Gear;
import se.branenia.common.business.domain.List;
import se.branenia.common.service.api.BraneniaSearchResult;

public class BraneniaSearchResultImpl implements BraneniaSearchResult {

    private Set<List> resultLists = new HashSet<List>();
    private Set<Gear> resultGears = new HashSet<Gear>();

    public Set<List> getResultLists() {
        return resultLists;
    }

    public void setResultLists(Set<List> resultLists) {
        this.resultLists = resultLists;
    }

    public Set<Gear> getResultGears() {
        return resultGears;
    }

    public void setResultGears(Set<Gear> resultGears) {
        this.resultGears = resultGears;
    }

    public boolean hasLists() {
        return resultLists != null;
    }

    public boolean hasGears() {
        return resultGears != null;
    }

    /**
     * True only when neither set has been nulled; the contents are not examined.
     */
    public boolean hasResult() {
        return resultLists != null && resultGears != null;

    }

}
