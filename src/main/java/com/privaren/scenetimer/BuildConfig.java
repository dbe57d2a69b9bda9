package com.privaren.scenetimer;

public final class BuildConfig {  
	public final static boolean DEBUG = false; 
}
