/*
 * Shared string constants: one dialog tag and two key names.
 */
package com.privaren;

/**
 * 共用的键值
 */
public class Keys
{
	public static final String TAG_DIALOG = "DIALOG";
	
	public static final String KEY_IMAGE_ID = "image_id";
	
	public static final String KEY_NAME = "name";
}
