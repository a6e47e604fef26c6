/*
 * A named gear list: a set of ListGear entries plus tags, dates, season, activity type and a
 * shared flag, with Simple XML and Gson annotations. Identity rests on listId alone, which starts
 * as a random UUID. Items live in a HashSet whose duplicate check uses ListGear equality, that is
 * the gear, which is why addItem rejects a second entry for the same gear and updateGear removes
 * before it adds.
 */
package se.branenia.common.business.domain;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import se.branenia.common.business.enumerations.BraneniaSeason;
import se.branenia.common.exception.BraneniaAddException;
import se.branenia.common.exception.BraneniaExceptionCode;

@Root(name = "list", strict = false)
public class List implements Comparable<List> {

    /**
     * Serialized as items in both XML and JSON; getItems returns this live set, so changes made by
     * callers alter the list directly.
     */
    @ElementList(name = "items", required = false)
    @SerializedName("items")
    private Set<ListGear> gearItems = new HashSet<>();

    @ElementList(name = "tags", required = false)
    @SerializedName("tags")
    private Set<String> listTags = new HashSet<>();

    @Element(required = false)
    private String listId = UUID.randomUUID().toString();

    @Element(required = false)
    private boolean shared = false;

    @Element(required = false)
    private Date creationDate = new Date();

    @Element(required = false)
    private String listName;

    @Element(required = false)
    private String activityType;

    @Element(required = false)
    private String description;

    @Element(required = false)
    private Date startDate;

    @Element(required = false)
    private Date endDate;

    @Element(required = false)
    private BraneniaSeason season;

    public List() {
    }

    public List(final String listName) {
        this.listName = listName;
    }

    public List(final Set<ListGear> gearItems) {
        this.gearItems = gearItems;
    }

    /**
     * Makes a deep copy of inclusive attributes.
     */
    public List(final List list) {
        super();

        // A null argument yields only the field defaults: a fresh id, the current time as creation
        // date, and empty item and tag sets.
        if (list != null) {
            this.listName = list.getListName();
            final Set<ListGear> setClone = new HashSet<>();
            for (ListGear listGear : list.gearItems) {
                // Each entry is rebuilt through ListGear's copy constructor, which also creates a
                // new Gear, so edits to the copy leave the original's gear untouched.
                setClone.add(new ListGear(listGear));
            }
            setItems(setClone);
            setTags(new HashSet<>(list.getTags()));
            activityType = list.getActivityType();
            // The id is kept, so the copy equals the original and has the same hash code.
            listId = list.getListId();
            description = list.getDescription();
            shared = list.isShared();
            if (list.startDate != null) {
                // Date is mutable, so each date is copied by its millisecond value rather than
                // shared.
                this.startDate = new Date(list.getStartDate().getTime());
            }
            if (list.endDate != null) {
                this.endDate = new Date(list.getEndDate().getTime());
            }
            season = list.getSeason();
            // If the source has no creation date, the copy keeps the current time from the field
            // initializer instead of null.
            if (list.creationDate != null) {
                this.creationDate = new Date(list.getCreationDate().getTime());
            }
        }
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public BraneniaSeason getSeason() {
        return season;
    }

    public void setSeason(BraneniaSeason season) {
        this.season = season;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setListId(String listId) {
        this.listId = listId;
    }

    /**
     * Assigns a new random id, giving this list its own identity, for example after the copy
     * constructor has carried over the original's id.
     */
    public void setListId() {
        this.listId = UUID.randomUUID().toString();
    }

    public String getListName() {
        return listName;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public void addItem(final ListGear gear) throws BraneniaAddException {
        // HashSet.add returns false when an entry with an equal gear is already present, and that
        // case is reported as ALREADYEXISTS instead of being ignored.
        if (!gearItems.add(gear)) {
            throw new BraneniaAddException("The gear with id: " + gear.getGear().getGearId() + " is already added" +
                    "to the list.", BraneniaExceptionCode.ALREADYEXISTS);
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes only listId, matching equals; a null id gives 31.
        result = prime * result + ((listId == null) ? 0 : listId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires exactly the same class, so an instance of a subclass never equals a List.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final List other = (List) obj;
        return Objects.equals(listId, other.listId);
    }

    public Set<ListGear> getItems() {
        return gearItems;
    }

    public void setItems(final Set<ListGear> gearList) {
        this.gearItems = gearList;
    }

    public Set<Gear> getGears() {

        // Gears that are equal under Gear's equals collapse into one element, so the result can be
        // smaller than the item set.
        final Set<Gear> set = new HashSet<>();
        for (final ListGear listGear : gearItems) {
            set.add(listGear.getGear());
        }
        return set;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public Set<String> getTags() {
        return listTags;
    }

    public void setTags(Set<String> listTags) {
        this.listTags = listTags;
    }

    /**
     * Get id of the list.
     *
     * @return the id.
     */
    public String getListId() {
        return listId;
    }

    public ListGear getGearById(final String id) {

        for (final ListGear listGear : gearItems) {
            // Returns the first entry whose gear id matches, or null; every entry must have a
            // gear, since it is read without a null check.
            if (listGear.getGear().getGearId().equals(id)) {
                return listGear;
            }
        }
        return null;
    }

    public ListGear getGearByName(final String gearName) {

        for (final ListGear listGear : gearItems) {
            // The name match is exact and case-sensitive, unlike the ordering in compareTo.
            if (listGear.getGear().getName().equals(gearName)) {
                return listGear;
            }
        }
        return null;
    }

    /**
     * Deletes the gear with the specified id from this {@link List}.
     *
     * @return the removed gear, or null if none matched.
     */
    public ListGear deleteGearById(final String id) {

       // Removes through the iterator so the set can change during the loop, and stops after the
       // first match.
       for (Iterator<ListGear> it = gearItems.iterator(); it.hasNext(); ) {
            final ListGear listGear = it.next();
            if (listGear.getGear().getGearId().equals(id)) {
                it.remove();

                return listGear;
            }
        }
        return null;
    }

    /**
     * Updates a gear in the list.
     */
    public void updateGear(final ListGear listGear) {

        // All entries with the same gear id are removed first, because HashSet.add would keep an
        // existing equal entry and drop the new quantities and packed state.
        for (Iterator<ListGear> it = gearItems.iterator(); it.hasNext(); ) {
            final ListGear l = it.next();
            if (l.getGear().getGearId().equals(listGear.getGear().getGearId())) {
                it.remove();
            }
        }
        gearItems.add(listGear);
    }

    @Override
    public int compareTo(List o) {
        // Orders by name ignoring case, so Boots comes before tent; both lists need a non-null
        // name.
        return listName.toLowerCase().compareTo(o.listName.toLowerCase());
    }
}
