package se.branenia.common.business.domain;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

import se.branenia.common.exception.BraneniaAddException;
import se.branenia.common.exception.BraneniaExceptionCode;
import se.branenia.common.exception.BraneniaUpdateException;
import se.branenia.common.util.GearUtil;
import se.branenia.common.util.ListUtil;

/**
 * Persisted as XML under the "user" element; strict = false lets it read documents that carry
 * elements this class does not map. Equality and hash code use only userId, while ordering uses
 * userName.
 */
@Root(name = "user", strict = false)
public class User implements Comparable<User>, Cloneable {

  @Element(name = "image", required = false)
  private String image;

  @Element(name = "packList", required = false)
  private PackList packList;

  /**
   * The XML and JSON names are set explicitly, so renaming the field does not change the stored
   * form.
   */
  @SerializedName("braneniaLists")
  @ElementList(name = "braneniaLists", required = false)
  private Set<List> braneniaLists = new HashSet<>();

  /**
   * Identifies the user; equality and hash code are based on it.
   */
  @Element(name = "userId", required = false)
  private String userId = UUID.randomUUID().toString();

  /**
   * The user's inventory of gear. Items in the lists refer to gear from this inventory.
   */
  @ElementList(name = "gears", required = false)
  private Set<Gear> gears = new HashSet<>();

  /**
   * When the user was created.
   */
  @Element(name = "creationDate", required = false)
  private Date creationDate = new Date();

  @ElementMap(name = "sharedListMap", required = false)
  private Map<String, String> sharedListMap = new HashMap<>();

  /**
   * Brands created by the user, kept for reuse.
   */
  @ElementList(name = "customBrands", required = false)
  private Set<String> customBrands = new HashSet<>();

  /**
   * Types created by the user, kept for reuse.
   */
  @ElementList(name = "customTypes", required = false)
  private Set<String> customTypes = new HashSet<>();

  /**
   * Colors created by the user, kept for reuse.
   */
  @ElementList(name = "customColors", required = false)
  private Set<String> customColors = new HashSet<>();

  /**
   * Activities created by the user, kept for reuse.
   */
  @ElementList(name = "customActivities", required = false)
  private Set<String> customActivities = new HashSet<>();

  /**
   * Tags created by the user, kept for reuse.
   */
  @ElementList(name = "customTags", required = false)
  private Set<String> customTags = new HashSet<>();

  /**
   * Storage locations created by the user, kept for reuse.
   */
  @ElementList(name = "customStorageLocations", required = false)
  private Set<String> customStorageLocations = new HashSet<>();

  @Element(name = "userName", required = false)
  private String userName;

  @Element(name = "password", required = false)
  private String password;

  public User() {
  }

  public User(String username, String password) {
    this.userName = username;
    this.password = password;
  }

  /**
   * A null source leaves every field at its default: a fresh random userId, the current date and
   * empty collections.
   */
  public User(final User user) {

    if (user == null) {
      return;
    }

    // The date is copied so that changing one user's date object does not affect the other.
    if (user.creationDate != null) {
      setCreationDate(new Date(user.creationDate.getTime()));
    }

    HashSet<List> braneniaListsCopy = new HashSet<>();
    for (List list : user.braneniaLists) {
      braneniaListsCopy.add(new List(list));
    }
    setBraneniaLists(braneniaListsCopy);

    HashSet<Gear> gearsCopy = new HashSet<>();
    for (Gear gear : user.gears) {
      gearsCopy.add(new Gear(gear));
    }
    setGears(gearsCopy);

    setImage(user.getImage());

    if (user.getPackingList() != null) {
      setPackingList(new PackList(user.getPackingList()));
    }

    setPassword(user.getPassword());

    setSharedListMap(new HashMap<>(user.getSharedListMap()));

    // The id is kept, so the copy equals the source and replaces it in hash-based collections.
    setUserId(user.getUserId());

    setUserName(user.getUserName());

    // These six sets are copied, so adding or removing an entry through one user leaves the other
    // unchanged.
    setCustomActivities(new HashSet<>(user.getCustomActivities()));
    setCustomColors(new HashSet<>(user.getCustomColors()));
    setCustomBrands(new HashSet<>(user.getCustomBrands()));
    setCustomTypes(new HashSet<>(user.getCustomTypes()));
    setCustomTags(new HashSet<>(user.getCustomTags()));
    setCustomStorageLocations(new HashSet<>(user.getCustomStorageLocations()));
  }

  public String getImage() {
    return image;
  }

  public void setImage(String image) {
    this.image = image;
  }

  public Map<String, String> getSharedListMap() {
    return sharedListMap;
  }

  public void setSharedListMap(Map<String, String> sharedListMap) {
    this.sharedListMap = sharedListMap;
  }

  public void setGears(Set<Gear> gears) {
    this.gears = gears;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  /**
   * @see #userId
   */
  public String getUserId() {
    return userId;
  }

  /**
   * @see #userId
   */
  public String setUserId(String id) {
    // Returns the new id. Changing it while the user sits in a HashSet or HashMap key leaves it in
    // the wrong bucket.
    this.userId = id;
    return userId;
  }

  public Set<List> getBraneniaLists() {
    return braneniaLists;
  }

  public void setBraneniaLists(Set<List> lists) {
    this.braneniaLists = lists;
  }

  /**
   * gets a list by its id from the braneniaLists.
   *
   * @param listId - the id to get a list from
   * @return the list with the matching id or null if the list was not found
   */
  public List getListById(final String listId) {
    for (List l : braneniaLists) {
      if (l.getListId().equals(listId)) {
        return l;
      }
    }
    return null;
  }

  /**
   * updates the list in the HashSet braneniaLists.
   *
   * @param list - the list with the info to update.
   * @return the listId of the updated list.
   * @throws BraneniaUpdateException if the something went wrong.
   */
  public String updateList(List list) throws BraneniaUpdateException {
    boolean listFound = false;
    Iterator<List> iterator = braneniaLists.iterator();
    while (iterator.hasNext()) {
      List searchList = iterator.next();
      // check if the same id
      if (searchList.getListId().equals(list.getListId())) {
        listFound = true;

        // The duplicate check runs only when the name changes other than in letter case. Checking
        // such a name would match the list's own entry and reject every update.
        boolean exists =
            !searchList.getListName().equalsIgnoreCase(list.getListName()) && isNameAlreadyInUse(
                list.getListName(),
                ListUtil.getAllListNamesLowerCase(braneniaLists));

        if (exists) {
          throw new BraneniaUpdateException(
              "The name: " + list.getListName() + " already exists for another list.",
              BraneniaExceptionCode.ALREADYEXISTS);
        } else {
          // remove the old list and add the new one.
          iterator.remove();
          // add the updated list
          list.setCreationDate(searchList.getCreationDate());
          boolean itemAdded = braneniaLists.add(list);
          if (!itemAdded) {
            throw new BraneniaUpdateException("The list with id: " + list.getListId()
                + " already exists.", BraneniaExceptionCode.ALREADYEXISTS);
          }
          // The set was changed outside the iterator, so the loop must end here; another hasNext()
          // or next() could throw ConcurrentModificationException.
          break;
        }
      }
    }
    if (!listFound) {
      throw new BraneniaUpdateException("The list with id: " + list.getListId() + " does not exist.",
          BraneniaExceptionCode.NOTFOUND);
    }
    return list.getListId();
  }

  /**
   * adds the list to the Set braneniaLists.
   *
   * @param list the list to add
   * @return the listId of the added list
   * @throws BraneniaAddException if the name or the id is already in use
   */
  public String addList(final List list) throws BraneniaAddException {

    // The name is checked before the set add, so a clash on both name and id is reported as a name
    // clash.
    boolean exists =
        isNameAlreadyInUse(list.getListName(), ListUtil.getAllListNamesLowerCase(braneniaLists));

    if (exists) {
      throw new BraneniaAddException(
          "The list with name: " + list.getListName() + " already exists.",
          BraneniaExceptionCode.ALREADYEXISTS);
    } else {
      // Set.add returns false when an equal list is already present, and that case is reported as
      // an id clash.
      boolean listAdded = braneniaLists.add(list);
      if (listAdded) {
        return list.getListId();
      } else {
        throw new BraneniaAddException("The list with id: " + list.getListId() + " already exists.",
            BraneniaExceptionCode.ALREADYEXISTS);
      }
    }
  }

  /**
   * Unlike removeListById, this leaves the pack list in place even when it has the removed id.
   */
  @Deprecated
  public String removeList(List list) {
    Iterator<List> iterator = braneniaLists.iterator();
    while (iterator.hasNext()) {
      List listVar = iterator.next();
      if (listVar.getListId().equals(list.getListId())) {
        iterator.remove();
        break;
      }
    }
    return list.getListId();
  }

  /**
   * Returns the id whether or not a list was removed. The pack list is cleared whenever its id
   * matches, even if no list in the set had that id.
   */
  public String removeListById(String id) {
    Iterator<List> iterator = braneniaLists.iterator();
    while (iterator.hasNext()) {
      List listVar = iterator.next();
      if (listVar.getListId().equals(id)) {
        iterator.remove();
        break;
      }
    }
    // remove it as packlist if it was one
    if (getPackingList() != null && getPackingList().getListId() != null
        && getPackingList().getListId().equals(id)) {
      setPackingList(null);
    }
    return id;
  }

  public Set<Gear> getGears() {
    return gears;
  }

  /**
   * Items are removed from the lists even if the gear was not in the inventory. The id is returned
   * in either case.
   */
  public String removeGearById(String id) {
    Iterator<Gear> iterator = gears.iterator();
    while (iterator.hasNext()) {
      Gear gear = iterator.next();
      if (gear.getGearId().equals(id)) {
        iterator.remove();
        break;
      }
    }
    removeGearFromLists(id);
    return id;
  }

  public String updateGear(final Gear gear) throws BraneniaUpdateException {
    boolean gearFound = false;
    Iterator<Gear> iterator = gears.iterator();

    while (iterator.hasNext()) {
      Gear searchGear = iterator.next();
      // check if the same id
      if (searchGear.getGearId().equals(gear.getGearId())) {
        gearFound = true;
        // The name is checked only when it changes other than in letter case, as in updateList.
        boolean exists =
            !searchGear.getName().equalsIgnoreCase(gear.getName()) && isNameAlreadyInUse(gear.getName(),
                GearUtil.getAllGearNamesLowerCase(gears));
        if (exists) {
          throw new BraneniaUpdateException(
              "The name: " + gear.getName() + " already exists for another gear.",
              BraneniaExceptionCode.ALREADYEXISTS);
        } else {
          // remove the old gear and add the new one.
          iterator.remove();
          // add the updated gear
          gear.setCreationDate(searchGear.getCreationDate());
          // The old entry is removed first, so a failed add here leaves the gear out of the
          // inventory.
          boolean gearAdded = gears.add(gear);
          if (!gearAdded) {
            throw new BraneniaUpdateException(
                "The gear with id: " + gear.getGearId() + " already exists.",
                BraneniaExceptionCode.ALREADYEXISTS);
          }
          // The lists must point at the new instance; otherwise they keep the replaced object.
          updateGearInLists(gear);
          // Required because the set was changed outside the iterator.
          break;
        }
      }
    }

    if (!gearFound) {
      throw new BraneniaUpdateException(
          "The gear with id: " + gear.getGearId() + " does not exist.",
          BraneniaExceptionCode.NOTFOUND);
    }

    return gear.getGearId();
  }

  // Removes the first item with the gear from each list.
  private void removeGearFromLists(final String gearId) {
    for (List list : braneniaLists) {
      Iterator<ListGear> iterator = list.getItems().iterator();
      while (iterator.hasNext()) {
        ListGear listGear = iterator.next();
        if (listGear.getGear().getGearId().equals(gearId)) {
          iterator.remove();
          // Only the first matching item per list is removed; later items for the same gear stay.
          break;
        }
      }
    }
  }

  // Replaces the gear of the first matching item in each list.
  private void updateGearInLists(final Gear gear) {
    for (List list : braneniaLists) {
      Iterator<ListGear> iterator = list.getItems().iterator();
      while (iterator.hasNext()) {
        ListGear listGear = iterator.next();
        if (listGear.getGear().getGearId().equals(gear.getGearId())) {
          listGear.setGear(gear);
          // Gear that is not a quantity item always ends up with quantity 1 in every list,
          // whatever was stored before.
          if (!gear.isQuantityItem()) {
            listGear.setQuantity(1);
          }
          break;
        }
      }
    }
  }

  public String addGear(final Gear gear) throws BraneniaAddException {

    boolean exists =
        isNameAlreadyInUse(gear.getName(), GearUtil.getAllGearNamesLowerCase(gears));

    if (exists) {
      throw new BraneniaAddException("The gear with name: " + gear.getName() + " already exists.",
          BraneniaExceptionCode.ALREADYEXISTS);
    } else {
      boolean gearAdded = gears.add(gear);
      if (gearAdded) {
        return gear.getGearId();
      } else {
        throw new BraneniaAddException("The gear with id: " + gear.getGearId() + " already exists.",
            BraneniaExceptionCode.ALREADYEXISTS);
      }
    }
  }

  /**
   * Checks if the original string name, lower case and upper case exists in the list.
   *
   * @param name  that is checked for
   * @param names list with all names.
   * @return true if the name exists
   */
  private boolean isNameAlreadyInUse(final String name, final ArrayList<String> names) {
    // This only matches the name exactly, in all lower case or in all upper case. Example: if
    // names holds "tent", then "Tent" and "TENT" match, but "tEnt" is found only through its
    // lower-case form. Case conversion uses the default locale.
    return names.contains(name) || names.contains(name.toLowerCase()) || names.contains(
        name.toUpperCase());
  }

  public Gear getGearById(final String gearId) {
    for (Gear g : gears) {
      if (g.getGearId().equals(gearId)) {
        return g;
      }
    }
    return null;
  }

  public PackList getPackingList() {
    return packList;
  }

  public void setPackingList(PackList packList) {
    this.packList = packList;
  }

  public Date getCreationDate() {
    return creationDate;
  }

  public void setCreationDate(Date creationDate) {
    this.creationDate = creationDate;
  }

  public List getListByName(String listName) {
    for (List list : braneniaLists) {
      // The name match ignores case, unlike getListById, which matches exactly.
      if (list.getListName().equalsIgnoreCase(listName)) {
        return list;
      }
    }
    return null;
  }

  public Gear getGearByName(String gearName) {
    for (Gear g : gears) {
      if (g.getName().equalsIgnoreCase(gearName)) {
        return g;
      }
    }
    return null;
  }

  @Override
  public int compareTo(User other) {
    // Compares names without regard to case, so two users with different ids can compare as 0.
    // Ordering does not agree with equals. A null userName on either side throws
    // NullPointerException.
    return this.userName.toLowerCase().compareTo(other.getUserName().toLowerCase());
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // The result is 31 plus the id's hash, or 31 for a null id. It uses the same field as equals,
    // so equal users hash alike.
    result = prime * result + ((userId == null) ? 0 : userId.hashCode());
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
    if (getClass() != obj.getClass()) {
      return false;
    }
    User other = (User) obj;
    return Objects.equals(userId, other.userId);
  }

  // Custom brands started.
  public Set<String> getCustomBrands() {
    return customBrands;
  }

  public void setCustomBrands(Set<String> customBrands) {
    this.customBrands = customBrands;
  }

  public void addCustomBrand(String brand) {
    // Entries are matched exactly, so "Red" and "red" are kept as two separate brands.
    this.customBrands.add(brand);
  }

  public void removeCustomBrand(String brand) {
    this.customBrands.remove(brand);
  }
  // Custom brands ended.

  // Custom types started.
  public Set<String> getCustomTypes() {
    return customTypes;
  }

  public void setCustomTypes(Set<String> customType) {
    this.customTypes = customType;
  }

  public void addCustomType(String type) {
    this.customTypes.add(type);
  }

  public void removeCustomType(String type) {
    this.customTypes.remove(type);
  }
  // Custom types ended.

  // Custom colors started.
  public Set<String> getCustomColors() {
    return customColors;
  }

  public void setCustomColors(Set<String> customColor) {
    this.customColors = customColor;
  }

  public void addCustomColor(String color) {
    this.customColors.add(color);
  }

  public void removeCustomColor(String color) {
    this.customColors.remove(color);
  }
  // Custom colors ended.

  // Custom activities started.
  public Set<String> getCustomActivities() {
    return customActivities;
  }

  public void setCustomActivities(Set<String> customActivity) {
    this.customActivities = customActivity;
  }

  public void addCustomActivity(String activity) {
    this.customActivities.add(activity);
  }

  public void removeCustomActivity(String activity) {
    this.customActivities.remove(activity);
  }
  // Custom activities ended.

  // Custom tags started.
  public Set<String> getCustomTags() {
    return customTags;
  }

  public void setCustomTags(Set<String> customTag) {
    this.customTags = customTag;
  }

  public void addCustomTags(Set<String> tags) {
    // Adds to the current set and keeps existing tags. setCustomTags replaces the set instead.
    this.customTags.addAll(tags);
  }

  public void addCustomTag(String tag) {
    this.customTags.add(tag);
  }

  public void removeCustomTag(String tag) {
    this.customTags.remove(tag);
  }
  // Custom tags ended.

  // Custom storage location started.
  public Set<String> getCustomStorageLocations() {
    return customStorageLocations;
  }

  public void setCustomStorageLocations(Set<String> customStorageLocation) {
    this.customStorageLocations = customStorageLocation;
  }

  public void addCustomStorageLocations(Set<String> storageLocations) {
    this.customStorageLocations.addAll(storageLocations);
  }

  public void addCustomStorageLocation(String storageLocation) {
    this.customStorageLocations.add(storageLocation);
  }

  public void removeCustomStorageLocation(String storageLocation) {
    this.customStorageLocations.remove(storageLocation);
  }
  // Custom storage location ended.

}
