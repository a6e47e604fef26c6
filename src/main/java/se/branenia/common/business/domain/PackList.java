/*
 * Links a pack list, identified by its own random packListId, to a List by recording that list's
 * id and name.
 */
package se.branenia.common.business.domain;

import java.util.UUID;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "packList", strict = false)
public class PackList {

    @Element(required = false)
    private String packListId = UUID.randomUUID().toString();

    @Element(required = false)
    private String listId;

    @Element(required = false)
    private String listName;

    public PackList() {
    }

    /**
     * Takes the list's id and name at construction; a later rename of the List does not reach this
     * object.
     */
    public PackList(final List list) {
        this.listId = list.getListId();
        this.listName = list.getListName();
    }

    /**
     * Copies only listId and listName; the field initializer gives the copy a fresh packListId.
     */
    public PackList(PackList packList) {
        this.listId = packList.getListId();
        this.listName = packList.getListName();
    }

    public String getPackListId() {
        return packListId;
    }

    public void setPackListId(String packListId) {
        this.packListId = packListId;
    }

    public void setListId(String listId) {
        this.listId = listId;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public String getListId() {
        return listId;
    }

    public String getListName() {
        return listName;
    }
}
