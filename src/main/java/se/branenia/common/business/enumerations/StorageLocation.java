/*
 * Converts between storage-location constants and display labels and lists every label in
 * declaration order; OTHER is the default and the fallback for an unknown label, while a failed
 * name lookup returns null.
 */
package se.branenia.common.business.enumerations;

import java.util.ArrayList;
import java.util.List;

public enum StorageLocation 
{
	OTHER("Other"),
	APARTMENT("Apartment"),
	ATTIC("Attic"),
	GARAGE("Garage"),
	CELLAR("Cellar"),
	HOME("Home"),
	OFFICE("Office"),
	CAR("Car"),
	UPSTAIRS("Upstairs"),
	DOWNSTAIRS("Downstairs"),
	CABIN("Cabin"),
	HOUSE("House"),
	SUMMERHOUSE("Summer house"),
	KITCHEN("Kitchen"),
	BEDROOM("Bedroom"),
	/**
	 * Name and label differ widely here: the name lookup takes "BUG", the label lookup "Bug out
	 * bag".
	 */
	BUG("Bug out bag"),
	WARDROBE("Wardrobe");
    
	private String presentationName = "";
	
	StorageLocation(String presentationName)
	{
		this.presentationName = presentationName;
	}
	
	/**
	 * Instance method, called on any constant such as StorageLocation.OTHER; null input throws
	 * NullPointerException.
	 */
	public StorageLocation getEnumFromString(String string) 
	{		
	    for (StorageLocation storageLocationEnum : StorageLocation.values()) 
	    {	    
	        if (string.equals(storageLocationEnum.toString()))
	        {
	        	return storageLocationEnum;
	        }
	    }
	    
		return null;
	}
	
	public String getPresentationName()
	{
		return this.presentationName;
	}
	
	/**
	 * Also an instance method; "Summer house" finds SUMMERHOUSE, while "Summerhouse" gives OTHER.
	 */
	public StorageLocation getEnumFromPresentationName(String presentationName) 
	{
	    for (StorageLocation storageLocationEnum : StorageLocation.values()) 
	    {
	        if (presentationName.equals(storageLocationEnum.presentationName))
	        {
	        	return storageLocationEnum;
	        }
	    }
	    
		return StorageLocation.OTHER;
	}
	
	public static List<String> getAllPresentationNames()
	{
		List<String> presentationStrings = new ArrayList<String>();
		
		for (StorageLocation storageLocationEnum: StorageLocation.values())
		{
			presentationStrings.add(storageLocationEnum.getPresentationName());
		}
		
		return presentationStrings;
	}
	
	public static StorageLocation getDefaultValue()
	{
		return StorageLocation.OTHER;
	}
}
