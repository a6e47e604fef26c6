/*
 * Converts between brand constants and their display labels and lists every label in declaration
 * order. The two lookups are instance methods, so they must be called on some constant, such as
 * GearBrand.OTHER, and their result does not depend on which one; only getAllPresentationNames and
 * getDefaultValue are static. OTHER is the default and the fallback for an unknown label.
 */
package se.branenia.common.business.enumerations;

import java.util.ArrayList;
import java.util.List;

public enum GearBrand 
{
	THENORTHFACE("The North Face"),
	MARMOR("Marmot"),
	MEINDL("Meindl"),
	HAGLOFS("Haglöfs"),
	FJALLRAVEN("Fjällräven"),
	HOUDINI("Houdini"),
	LUNDHAGS("Lundhags"),
	ICEBREAKER("IceBreaker"),
	NORRONA("Norrona"),
	PATAGONIA("Patagonia"),
	ARCTERYX("Arc'teryx"),
	EXPED("Exped"),
	BLACKDIAMOND("Black Diamond"),
	MOUNTAINHARDWARE("Mountain Hardware"),
	GERBER("Gerber"),
	COLDSTEEL("Cold steel"),
	GARMIN("Garmin"),
	SILVA("Silva"),
	HELLYHANSEN("Helly Hansen"),
	OSPREY("Osprey"),
	SALOMON("Salomon"),
	CAMELBAK("Camelbak"),
	FITBIT("Fitbit"),
	COLUMBIA("Columbia"),
	VAUDE("Vaude"),
	DAKINE("Dakine"),
	MAMMUT("Mammut"),
	MERRELL("Merrell"),
	MSR("MSR"),
	PRIMUS("Primus"),
	TRANGIA("Trangia"),
	NALGENE("Nalgene"),
	NATHAN("Nathan"),
	EVEREST("Everest"),
	OPTIMUS("Optimus"),
	LECHAMEAU("Le Chameau"),
	WESTERNMOUNTAINEERING("Western Mountaineering"),
	RAB("RAB"),
	ALPINA("Alpina"),
	MORA("Mora"),
	FISCHER("Fischer"),
	/**
	 * The constant name itself holds a non-ASCII letter, so getEnumFromString must be given
	 * "ÅSNES" exactly.
	 */
	ÅSNES("Åsnes"),
	WOOLPOWER("Woolpower"),
	ACLIMA("Aclima"),
	SMARTWOOL("Smartwool"),
	KEEN("Keen"),
	KLEANKANTEEN("Klean Kanteen"),
	NANOK("Nanok"),
	IMATRA("Imatra"),
	HESTRA("Hestra"),
	VERTCAL("Vert-Cal"),
	/**
	 * OTHER sits mid-list rather than first, so "Other" appears at this position in the list from
	 * getAllPresentationNames.
	 */
	OTHER("Other"),
	SEATOSUMMIT("Sea To Summit"),
	COCOON("Cocoon"),
	MOUNTAINEQUIPMENT("Mountain equipment"),
	EXIBEL("Exibel"),
	CONTIGO("Contigo"),
	LIGHTMYFIRE("Light My Fire"),
	MCKINLEY("McKinley"),
	TASMANIANTIGER("Tasmanian Tiger"),
	ROBENS("Robens"),
	MULTIMAT("Multimat"),
	ZANDSTRA("Zandstra"),
	TFA("TFA"),
	TIERRA("Tierra"),
	CLASOHLSON("Clas Ohlson"),
	PLEXGEAR("Plexgear"),
	VARTA("Varta"),
	GP("GP"),
	DURACELL("Duracell"),
	DRYTECH("Drytech"),
	SUUNTO("Suunto"),
	CALAZO("Calazo"),
	BERGANS("Bergans"),
	HILLEBERG("Hilleberg"),
	BUCK("Buck"),
	KOMBI("Kombi"),
	SIERRADESIGNS("Sierra designs"),
	MOUNTAINHOUSE("Mountain house"),
	LEATHERMAN("Leatherman"),
	ROSS("Ross"),
	IZOUND("Izound"),
	SAMSUNG("Samsung"),
	LG("LG"),
	SONY("Sony"),
	HTC("HTC"),
	APPLE("Apple"),
	POLAR("Polar"),
	MONTETS("Montets"),
	TOMTOM("TomTom"),
	BLIZ("Bliz"),
	PLATYPLUS("Platyplus"),
	STABILOTHERM("Stabilotherm"),
	CANON("Canon"),
	NIKON("Nikon"),
	BRUNTON("Brunton"),
	JACKWOLFSKIN("Jack Wolfskin"),
	ABUGARCIA("Abu Garcia"),
	DAIWA("Daiwa"),
	ADVENTUREFOOD("Adventure food"),
	BLOBAND("Blå band"),
	LOWEPRO("Lowepro"),
	THERMAREST("Thermarest"),
	COLEMAN("Coleman"),
	SIGG("Sigg"),
	THERMOS("Thermos"),
	PHOXX("Phoxx"),
	BURTON("Burton"),
	CRAFT("Craft"),
	ULVANG("Ulvang"),
	ESBIT("Esbit"),
	FUELYOURPREPARATION("Fuel your preparation"),
	GOPRO("Gopro"),
	NORDICGRIP("Nordic grip"),
	STANLEY("Stanley");
    
	private String presentationName = "";
	
	GearBrand(String presentationName)
	{
		this.presentationName = presentationName;
	}
	
	/**
	 * Matches constant names, which often differ from labels: "BLOBAND" finds BLOBAND, while its
	 * label "Blå band" gives null. Null input throws NullPointerException.
	 */
	public GearBrand getEnumFromString(String string) 
	{		
	    for (GearBrand gearBrandEnum : GearBrand.values()) 
	    {	    
	        if (string.equals(gearBrandEnum.toString()))
	        {
	        	return gearBrandEnum;
	        }
	    }
	    
		return null;
	}
	
	public String getPresentationName()
	{
		return this.presentationName;
	}
	
	/**
	 * String.equals is case- and accent-sensitive, so "Haglöfs" finds HAGLOFS but "Haglofs" or
	 * "haglöfs" falls back to OTHER; each call scans the constants linearly.
	 */
	public GearBrand getEnumFromPresentationName(String presentationName) 
	{
	    for (GearBrand gearBrandEnum : GearBrand.values()) 
	    {
	        if (presentationName.equals(gearBrandEnum.presentationName))
	        {
	        	return gearBrandEnum;
	        }
	    }
	    
		return GearBrand.OTHER;
	}
	
	/**
	 * Returns a new ArrayList on each call, so callers may sort or change it without affecting
	 * later calls; its order follows values().
	 */
	public static List<String> getAllPresentationNames()
	{
		List<String> presentationStrings = new ArrayList<String>();
		
		for (GearBrand gearBrandEnum: GearBrand.values())
		{
			presentationStrings.add(gearBrandEnum.getPresentationName());
		}
		
		return presentationStrings;
	}
	
	public static GearBrand getDefaultValue()
	{
		return GearBrand.OTHER;
	}
}
