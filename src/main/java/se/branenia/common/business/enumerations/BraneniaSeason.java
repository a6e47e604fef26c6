/*
 * Converts between season constants and their display labels in both directions and lists all
 * labels in declaration order, starting with "None"; NONE is both the default value and the
 * fallback for an unrecognised label.
 */
package se.branenia.common.business.enumerations;

import java.util.ArrayList;
import java.util.List;

public enum BraneniaSeason 
{
	NONE("None"),
	SUMMER("Summer"),
	WINTER("Winter"),
	AUTUMN("Autumn"),
	SPRING("Spring");

	private String presentationName = "";
	
	BraneniaSeason(String presentationName)
	{
		this.presentationName = presentationName;
	}
	
	/**
	 * Matches against toString, which here is the constant name, so "SUMMER" matches but "Summer"
	 * gives null; a null argument throws NullPointerException.
	 */
	public static BraneniaSeason getEnumFromString(String string) 
	{		
	    for (BraneniaSeason braneniaSeasonEnum : BraneniaSeason.values()) 
	    {	    
	        if (string.equals(braneniaSeasonEnum.toString()))
	        {
	        	return braneniaSeasonEnum;
	        }
	    }
	    
		return null;
	}
	
	public String getPresentationName()
	{
		return this.presentationName;
	}
	
	/**
	 * Exact, case-sensitive label match; "summer" or any other unknown label yields NONE, not
	 * null.
	 */
	public static BraneniaSeason getEnumFromPresentationName(String presentationName) 
	{
	    for (BraneniaSeason braneniaSeasonEnum : BraneniaSeason.values()) 
	    {
	        if (presentationName.equals(braneniaSeasonEnum.presentationName))
	        {
	        	return braneniaSeasonEnum;
	        }
	    }
	    
		return BraneniaSeason.NONE;
	}
	
	public static List<String> getAllPresentationNames()
	{
		List<String> presentationStrings = new ArrayList<String>();
		
		for (BraneniaSeason braneniaSeasonEnum: BraneniaSeason.values())
		{
			presentationStrings.add(braneniaSeasonEnum.getPresentationName());
		}
		
		return presentationStrings;
	}
	
	public static BraneniaSeason getDefaultValue()
	{
		return BraneniaSeason.NONE;
	}
}
