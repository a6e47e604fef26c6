/*
 * Converts between color constants and display labels and lists the labels in declaration order,
 * starting with "Other"; OTHER is the default and the fallback for an unknown label.
 */
package se.branenia.common.business.enumerations;

import java.util.ArrayList;
import java.util.List;

public enum GearColor 
{
	OTHER("Other"),
	YELLOW("Yellow"),
	BLUE("Blue"),
	GREEN("Green"),
	RED("Red"),
	BLACK("Black"),
	WHITE("White"),
	TEAL("Teal"),
	ORANGE("Orange"),
	PURPLE("Purple"),
	GREY("Grey"),
	BROWN("Brown"),
	METALLIC("Metallic"),
	GOLD("Gold"),
	SILVER("Silver");
    
	private String presentationName = "";
	
	GearColor(String presentationName)
	{
		this.presentationName = presentationName;
	}
	
	/**
	 * Instance method, so it needs a receiver such as GearColor.OTHER; it matches constant names
	 * like "GREY" and returns null when none match.
	 */
	public GearColor getEnumFromString(String string) 
	{		
	    for (GearColor gearColorEnum : GearColor.values()) 
	    {	    
	        if (string.equals(gearColorEnum.toString()))
	        {
	        	return gearColorEnum;
	        }
	    }
	    
		return null;
	}
	
	public String getPresentationName()
	{
		return this.presentationName;
	}
	
	/**
	 * Also an instance method; exact label match, so "Grey" finds GREY while "Gray" or "grey"
	 * gives OTHER.
	 */
	public GearColor getEnumFromPresentationName(String presentationName) 
	{
	    for (GearColor gearColorEnum : GearColor.values()) 
	    {
	        if (presentationName.equals(gearColorEnum.presentationName))
	        {
	        	return gearColorEnum;
	        }
	    }
	    
		return GearColor.OTHER;
	}
	
	public static List<String> getAllPresentationNames()
	{
		List<String> presentationStrings = new ArrayList<String>();
		
		for (GearColor gearColorEnum: GearColor.values())
		{
			presentationStrings.add(gearColorEnum.getPresentationName());
		}
		
		return presentationStrings;
	}
	
	public static GearColor getDefaultValue()
	{
		return GearColor.OTHER;
	}
}
