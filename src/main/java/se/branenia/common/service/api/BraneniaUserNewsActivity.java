/*
 * Contract for the data behind a user's news view: a service announcement, a latest-news text, and
 * ordered lists of the latest added gears and lists, each set and read on its own.
 */
package se.branenia.common.service.api;

import java.util.ArrayList;

import se.branenia.common.business.domain.Gear;
import se.branenia.common.business.domain.List;

public interface BraneniaUserNewsActivity {

    public String getServiceAnnoucement();

    public void setServiceAnnoucement(String serviceAnnoucement);

    public String getLatestNews();

    public void setLatestNews(String latestNews);

    public ArrayList<Gear> getLatestAddedGears();

    public void setLatestAddedGears(ArrayList<Gear> gears);

    public ArrayList<List> getLatestAddedLists();

    public void setLatestAddedLists(ArrayList<List> lists);

}
