/*
 * Holds the shared SharedPreferences file name and key names, a few fixed colors, and the palette
 * that line series draw from.
 */
package com.zenmevan.weightbmiwatch;

public class Constants {	
	public final static String ZENMEVAN_HEALTH = "ZENMEVAN_HEALTH";

	public final static String AGE = "AGE";
	public final static String GENDER = "GENDER";
	public final static String UNIT = "UNIT";
	public final static String SYNC_FLAG = "SYNC_FLAG";
	
	public static int greenColor = 0xFF088A08;
	public static int redColor = 0xFFFF0000;
    
    /**
     * Line series i in ChartUtil takes colors[i], so these 31 entries limit how many series one
     * line chart can show.
     */
    public static int[] colors = { 0xFF3FBC8F, 0xFFFFA000, 0xFF808080,
		    0xFFFF0000, 0xFF008080, 0xFFA02820, 0xFF008000, 0xFFFF00FF,
		    0xFF800000, 0xFF808000, 0xFF800080, 0xFFA0A0A0,
		    0xFFF080F0, 0xFFCC0000, 0xFF8E2323, 0xFF0000FF, 0xFF2E7D32,
		    0xFFFF8000, 0xFF2599DE, 0xFFFFC0CB, 0xFFC49545, 0xFFE04006,
		    0xFFE0218A, 0xFFF6CC84, 0xFF099B7B, 0xFF69F3D6, 0xFFF99824,
		    0xFFFEBD44, 0xFF964B00, 0xFF000080, 0xFF800000 };

}
