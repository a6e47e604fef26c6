/*
 * Converts between gear-type constants and display labels and lists the labels in declaration
 * order, starting with "Other". Both lookups are instance methods, so they are called on any
 * constant, for instance GearType.OTHER, with the same result. A failed name lookup gives null, a
 * failed label lookup gives OTHER, which is also the default.
 */
package se.branenia.common.business.enumerations;

import java.util.ArrayList;
import java.util.List;

public enum GearType 
{
	OTHER("Other"),
	BACKPACK("Backpack"),
	/**
	 * Constant and label differ in number here: the name lookup needs "BOOT", the label lookup
	 * "Boots".
	 */
	BOOT("Boots"),
	JACKET("Jacket"),
	PANTS("Pants"),
	ELECTRONICS("Electronics"),
	GPS("GPS"),
	FISHINGROD("Fishing rod"),
	SHOES("Shoes"),
	SANDALS("Sandals"),
	WELLINGTONS("Wellingtons"),
	SLEEPINGBAG("Sleeping bag"),
	SLEEPINGMATS("Sleeping mat"),
	STOVE("Stove"),
	UTENSIL("Utensil"),
	UNDERWEAR("Underwear"),
	SWEATER("Sweater"),
	SHIRT("Shirt"),
	AXE("Axe"),
	KNIFE("Knife"),
	MACHETE("Machete"),
	OPTICS("Optics"),
	FOOD("Food"),
	CANISTER("Canister"),
	RAINWEAR("Rain wear"),
	CAP("Cap"),
	SOCKS("Socks"),
	TENT("Tent"),
	SKIS("Skis"),
	SKIPOLES("Ski poles"),
	SKIBOOTSS("Ski boots"),
	VEST("Vest"),
	SCARF("Scarf"),
	BAG("Bag"),
	CUP("Cup"),
	HELMET("Helmet"),
	LAMP("Lamp"),
	SHORTS("Shorts"),
	SURVIVALKIT("Survival kit"),
	KANTEEN("Kanteen"),
	BASELAYER("Baselayer"),
	MIDDLELAYER("Midlayer"),
	TSHIRT("T-shirt"),
	GLOVES("Gloves"),
	BALACLAVA("Balaclava"),
	TOWEL("Towel"),
	LINER("Liner"),
	BATTERY("Battery"),
	BATTERYPACK("Battery pack"),
	MEDICALKIT("Medical kit"),
	MEDICINE("Medicine"),
	TOOTHBRUSH("Toothbrush"),
	/**
	 * The label is upper case like the name, so "SOAP" finds SOAP in both lookups, while "Soap"
	 * gives OTHER from the label lookup.
	 */
	SOAP("SOAP"),
	BOTTLE("Bottle"),
	CAMERA("Camera"),
	MAP("Map"),
	COMPASS("Compass"),
	GAITERS("Gaiters"),
	ICESKATES("Ice skates"),
	SOFTBOTTLE("Soft bottle"),
	GLASSES("Glasses"),
	HYDRATIONPACK("Hydration pack"),
	HAMMOCK("Hammock"),
	WATCH("Watch"),
	SHOVEL("Shovel"),
	SUNBLOCK("Sun block"),
	OINTMENT("Ointment"),
	INSECTREPELLENT("Insect repellent"),
	MEDICAL("Medical"),
	PILLOW("Pillow"),
	CLIMBINGSKINS("Climbing skins"),
	HYGIENE("Hygiene"),
	TRAVELSHEET("Travel sheet"),
	WINDSACK("Wind sack"),
	STUFFSACK("Stuff sack"),
	LONGJOHNS("Long johns"),
	FLASK("Flask"),
	FUEL("Fuel"),
	BINOCULARS("Binoculars"),
	CHAIR("Chair"),
	TREKINGPOLES("Trekking poles"),
	SNOWBOOTS("Snow boots"),
	THERMOS("Thermos"),
	FIRESTEEL("Firesteel"),
	MATCHES("Matches"),
	LIGHTER("Lighter"),
	FIRESTARTER("Fire starter");
    
	private String presentationName = "";
	
	GearType(String presentationName)
	{
		this.presentationName = presentationName;
	}
	
	/**
	 * Matches constant names exactly, so "SKIBOOTSS" finds the entry labelled "Ski boots" but
	 * "SKIBOOTS" gives null; null input throws NullPointerException.
	 */
	public GearType getEnumFromString(String string) 
	{		
	    for (GearType gearTypeEnum : GearType.values()) 
	    {	    
	        if (string.equals(gearTypeEnum.toString()))
	        {
	        	return gearTypeEnum;
	        }
	    }
	    
		return null;
	}
	
	public String getPresentationName()
	{
		return this.presentationName;
	}
	
	/**
	 * Case-sensitive scan over all constants; "Sleeping mat" finds SLEEPINGMATS, while "Sleeping
	 * mats" falls back to OTHER.
	 */
	public GearType getEnumFromPresentationName(String presentationName) 
	{
	    for (GearType gearTypeEnum : GearType.values()) 
	    {
	        if (presentationName.equals(gearTypeEnum.presentationName))
	        {
	        	return gearTypeEnum;
	        }
	    }
	    
		return GearType.OTHER;
	}
	
	/**
	 * Builds a new list per call, so callers can modify it without affecting other callers.
	 */
	public static List<String> getAllPresentationNames()
	{
		List<String> presentationStrings = new ArrayList<String>();
		
		for (GearType gearTypeEnum: GearType.values())
		{
			presentationStrings.add(gearTypeEnum.getPresentationName());
		}
		
		return presentationStrings;
	}
	
	public static GearType getDefaultValue()
	{
		return GearType.OTHER;
	}
}
