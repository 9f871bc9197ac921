/*
 * Holds three string tags, each equal to its own constant name.
 */
package org.zenvefen.ftr.dataTypes;

public class Constants {
	
	public static final String OVP = "OVP";
	public static final String MIG = "MIG";
	public static final String RST = "RST";
	
}
