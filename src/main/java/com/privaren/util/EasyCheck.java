package com.privaren.util;

/* @brief
 *  - just for general check and control
 */
public class EasyCheck {
	/**
	 * Compile-time switches. nVersion is read by EasyUtility.EULog to turn logging on or off.
	 */
	public static class GlocalCheck {
		public static final boolean bDebug 		= false;
		public static final int  	nVersion 	= 0;
	}
}
