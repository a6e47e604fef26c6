/*
 * Converts between tag constants and their hash-prefixed display labels and lists every label in
 * declaration order; NONE is the default value. Both lookups return null when nothing matches.
 */
package se.branenia.common.business.enumerations;

import java.util.ArrayList;
import java.util.List;

public enum BraneniaTag 
{
	NONE(""),
	WINTER("#Winter"),
	SUMMER("#Summer"),
	AUTUMN("#Autumn"),
	SPRING("#Spring"),
	RAIN("#Rain"),
	SUN("#Sun"),
	DESERT("#Desert"),
	RAINFOREST("#Rainforest"),
	ALPINE("#Alpine"),
	MOUNTAIN("#Mountain"),
	WINDY("#Windy");

	private String presentationName = "";
	
	BraneniaTag(String presentationName)
	{
		this.presentationName = presentationName;
	}
	
	/**
	 * Matches the constant name, so "RAIN" finds RAIN while "#Rain" gives null; a null argument
	 * throws NullPointerException.
	 */
	public static BraneniaTag getEnumFromString(String string) 
	{		
	    for (BraneniaTag braneniaTagEnum : BraneniaTag.values()) 
	    {	    
	        if (string.equals(braneniaTagEnum.toString()))
	        {
	        	return braneniaTagEnum;
	        }
	    }
	    
		return null;
	}
	
	public String getPresentationName()
	{
		return this.presentationName;
	}
	
	/**
	 * Labels include the leading '#', so "#Rain" finds RAIN but "Rain" gives null, unlike
	 * BraneniaSeason, whose label lookup falls back to NONE.
	 */
	public static BraneniaTag getEnumFromPresentationName(String presentationName) 
	{
	    for (BraneniaTag braneniaTagEnum : BraneniaTag.values()) 
	    {
	        if (presentationName.equals(braneniaTagEnum.presentationName))
	        {
	        	return braneniaTagEnum;
	        }
	    }
	    
		return null;
	}
	
	public static List<String> getAllPresentationNames()
	{
		List<String> presentationStrings = new ArrayList<String>();
		
		for (BraneniaTag braneniaTagEnum: BraneniaTag.values())
		{
			presentationStrings.add(braneniaTagEnum.getPresentationName());
		}
		
		return presentationStrings;
	}
	
	public static BraneniaTag getDefaultValue()
	{
		return BraneniaTag.NONE;
	}
}
