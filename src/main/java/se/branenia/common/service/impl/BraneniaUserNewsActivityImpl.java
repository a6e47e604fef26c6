/*
 * Plain mutable carrier for the news view, with all four fields null until set. Each getter
 * returns the very list object its setter stored rather than a copy, so changes a caller makes to
 * a returned list are seen by every later reader of the same instance.
 */
package se.branenia.common.service.impl;

import java.util.ArrayList;

import se.branenia.common.business.domain.Gear;
import se.branenia.common.business.domain.List;
import se.branenia.common.service.api.BraneniaUserNewsActivity;

public class BraneniaUserNewsActivityImpl implements BraneniaUserNewsActivity {

    private ArrayList<Gear> latestAddedGears;
    private ArrayList<List> latestAddedLists;
    private String serviceAnnoucement;
    private String latestNews;

    public ArrayList<List> getLatestAddedLists() {
        return latestAddedLists;
    }

    public void setLatestAddedLists(ArrayList<List> latestAddedLists) {
        this.latestAddedLists = latestAddedLists;
    }

    public ArrayList<Gear> getLatestAddedGears() {
        return latestAddedGears;
    }

    public void setLatestAddedGears(ArrayList<Gear> latestAddedGears) {
        this.latestAddedGears = latestAddedGears;
    }

    public String getServiceAnnoucement() {
        return serviceAnnoucement;
    }

    public void setServiceAnnoucement(String serviceAnnoucement) {
        this.serviceAnnoucement = serviceAnnoucement;
    }

    public String getLatestNews() {
        return latestNews;
    }

    public void setLatestNews(String latestNews) {
        this.latestNews = latestNews;
    }

}
