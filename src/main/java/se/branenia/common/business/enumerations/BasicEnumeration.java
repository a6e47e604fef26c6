/*
 * Declares one constant, NONE, whose display label "None" is set by the constructor and read
 * through getPresentationName.
 */
package se.branenia.common.business.enumerations;

public enum BasicEnumeration
{
	NONE("None");

	private String presentationName = "";
	
	BasicEnumeration(String presentationName) 
	{
		this.presentationName = presentationName;
	}

	public String getPresentationName() 
	{
		return this.presentationName;
	}
}
