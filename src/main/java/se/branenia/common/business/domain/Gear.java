/*
 * Holds one item of gear and carries Simple XML annotations for reading and writing XML, while the
 * tag set also carries a Gson name. Each new instance starts with a random UUID string as its id,
 * the current time as its creation date and an empty tag set. Equality and hashing look only at
 * gearId, so two records with the same id count as one entry in a set. equalsAll compares every
 * field, which shows whether a record's content differs. The copy constructor gives the copy its
 * own tag set and its own Date.
 */
package se.branenia.common.business.domain;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * One piece of gear in a user's inventory. Identity comes from gearId alone, and strict = false
 * lets unknown XML elements be skipped on read.
 */
@Root(name = "gear", strict = false)
public class Gear implements Comparable<Gear> {

    /**
     * The field name differs from the XML and JSON name, which is "tags" in both. getTags returns
     * this same set, so changes a caller makes to it change this gear.
     */
    @ElementList(name = "tags", required = false)
    @SerializedName("tags")
    private Set<String> listTags = new HashSet<>();

    /**
     * If an XML record has no gearId element, the field keeps the random id drawn here.
     */
    @Element(required = false)
    private String gearId = UUID.randomUUID().toString();

    @Element(required = false)
    private String name;

    @Element(required = false)
    private String brand;

    @Element(required = false)
    private String type;

    @Element(required = false)
    private String color;

    @Element(required = false)
    private String description;

    @Element(required = false)
    private String storageLocation;

    /**
     * A local image file path, or Base64 image data when sent to the server or exported.
     */
    @Element(required = false)
    private String image;

    /**
     * The Date is mutable and its getter returns it as is, so a caller who changes it changes this
     * gear's date.
     */
    @Element(required = false)
    private Date creationDate = new Date();

    /**
     * 0 means not set.
     */
    @Element(required = false)
    private int releaseYear;

    /**
     * Weight in grams, 0 means not set.
     */
    @Element(required = false)
    private float weight;

    @Element(required = false)
    private boolean quantityItem = false;

    @Element(required = false)
    private boolean shared = false;

    @Element(required = false)
    private boolean wearOnBody = false;

    /**
     * The copy constructor removes the implicit no-argument constructor, so this one is declared
     * for code that builds an empty Gear. The field initialisers supply its id, date and tag set.
     */
    public Gear() {
    }

    /**
     * Makes a deep copy of inclusive attributes.
     */
    public Gear(final Gear gear) {
        // Tags go into a new set of the same strings and the date is a new Date object. A null
        // source leaves every default in place.
        super();

        // With a null source the new object keeps its own fresh id and date instead of copying
        // any.
        if (gear != null) {
            gearId = gear.getGearId();
            name = gear.getName();
            brand = gear.getBrand();
            type = gear.getType();
            color = gear.getColor();
            description = gear.getDescription();
            storageLocation = gear.getStorageLocation();
            image = gear.getImage();
            // new HashSet throws NullPointerException here when the source's tag set is null.
            setListTags(new HashSet<>(gear.getTags()));
            // When the source date is null the copy keeps the current time from the field
            // initialiser, so equalsAll between source and copy then returns false.
            if (gear.creationDate != null) {
                this.creationDate = new Date(gear.getCreationDate().getTime());
            }
            releaseYear = gear.getReleaseYear();
            weight = gear.getWeight();
            quantityItem = gear.isQuantityItem();
            shared = gear.isShared();
            wearOnBody = gear.isWearOnBody();
        }
    }

    /**
     * Changing the id of a Gear already held in a HashSet breaks its lookup, because hashCode and
     * equals use only gearId.
     */
    public void setGearId(String gearId) {
        // The new id is used as given. It may be null, which hashCode maps to a fixed value.
        this.gearId = gearId;
    }

    public String getGearId() {
        return gearId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStorageLocation() {
        return storageLocation;
    }

    public void setStorageLocation(String storageLocation) {
        this.storageLocation = storageLocation;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public int getReleaseYear() {
        return releaseYear;
    }

    public void setReleaseYear(int releaseYear) {
        this.releaseYear = releaseYear;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public Set<String> getTags() {
        return listTags;
    }

    /**
     * The set is stored without copying, so the caller and this gear share it afterwards.
     */
    public void setListTags(Set<String> listTags) {
        this.listTags = listTags;
    }

    public boolean isQuantityItem() {
        return quantityItem;
    }

    public void setQuantityItem(boolean quantityItem) {
        this.quantityItem = quantityItem;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public boolean isWearOnBody() {
        return wearOnBody;
    }

    public void setWearOnBody(boolean wearOnBody) {
        this.wearOnBody = wearOnBody;
    }

    /**
     * Compares every field, unlike equals, which compares only gearId.
     */
    public boolean equalsAll(final Gear other) {
        if (other == null) {
            return false;
        }
        // Set comparison ignores order, so tags {a, b} equal {b, a}. Float.compare treats NaN as
        // equal to NaN and 0.0f as different from -0.0f.
        return Objects.equals(gearId, other.gearId)
                && Objects.equals(name, other.name)
                && Objects.equals(brand, other.brand)
                && Objects.equals(type, other.type)
                && Objects.equals(color, other.color)
                && Objects.equals(description, other.description)
                && Objects.equals(storageLocation, other.storageLocation)
                && Objects.equals(image, other.image)
                && Objects.equals(listTags, other.listTags)
                && Objects.equals(creationDate, other.creationDate)
                && releaseYear == other.releaseYear
                && Float.compare(weight, other.weight) == 0
                && quantityItem == other.quantityItem
                && shared == other.shared
                && wearOnBody == other.wearOnBody;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null id gives 31 * 1 + 0 = 31. Otherwise the result is 31 plus the string's hash.
        result = prime * result + ((gearId == null) ? 0 : gearId.hashCode());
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
        // An exact class check means a subclass instance never equals a plain Gear, even with the
        // same id.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final Gear other = (Gear) obj;
        return Objects.equals(gearId, other.gearId);
    }

    /**
     * This ordering does not match equals. "Tent" and "tent" compare as 0 although their ids
     * differ, so a TreeSet would keep only one of them.
     */
    @Override
    public int compareTo(Gear o) {
        // Orders by name ignoring case. Throws NullPointerException when either name is null.
        return name.toLowerCase().compareTo(o.name.toLowerCase());
    }
}
