/*
 * Converts between activity constants and display labels and lists the labels in declaration
 * order; OTHER is the default value and the fallback for an unknown label, while a failed name
 * lookup gives null.
 */
package se.branenia.common.business.enumerations;

import java.util.ArrayList;
import java.util.List;

public enum GearActivity 
{
	OTHER("Other"),
	MOUNTAINEERING("Mountaineering"),
	KAJAKING("Kajaking"),
	RUNNING("Running"),
	TREKKING("Trekking"),
	SWIMMING("Swimming"),
	WALKING("Walking"),
	FISHING("Fishing"),
	CLIMBING("Climbing"),
	SKIING("Skiing"),
	ORIENTEERING("Orienteering"),
    TRIATHLON("Triathlon"),
	SAILING("Sailing"),
    SURVIVAL("Survival"),
    RAFTING("Rafting"),
    ICESKATING("Ice skating"),
    HIKING("Hiking"),
    WINTERHIKING("Winter hiking"),
    TOURICESKATING("Tour ice skating");
    
	private String presentationName = "";
	
	GearActivity(String presentationName)
	{
		this.presentationName = presentationName;
	}
	
	/**
	 * Needs the constant name, e.g. "ICESKATING", not the label "Ice skating"; returns null when
	 * nothing matches and throws NullPointerException on null input.
	 */
	public static GearActivity getEnumFromString(String string) 
	{		
	    for (GearActivity gearActivityEnum : GearActivity.values()) 
	    {	    
	        if (string.equals(gearActivityEnum.toString()))
	        {
	        	return gearActivityEnum;
	        }
	    }
	    
		return null;
	}
	
	public String getPresentationName()
	{
		return this.presentationName;
	}
	
	/**
	 * Case-sensitive: "Ice skating" gives ICESKATING, but "ice skating" falls through to OTHER.
	 */
	public static GearActivity getEnumFromPresentationName(String presentationName) 
	{
	    for (GearActivity gearActivityEnum : GearActivity.values()) 
	    {
	        if (presentationName.equals(gearActivityEnum.presentationName))
	        {
	        	return gearActivityEnum;
	        }
	    }
	    
		return GearActivity.OTHER;
	}
	
	public static List<String> getAllPresentationNames()
	{
		List<String> presentationStrings = new ArrayList<String>();
		
		for (GearActivity gearActivityEnum: GearActivity.values())
		{
			presentationStrings.add(gearActivityEnum.getPresentationName());
		}
		
		return presentationStrings;
	}
	
	public static GearActivity getDefaultValue()
	{
		return GearActivity.OTHER;
	}
}
