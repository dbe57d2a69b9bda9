/*
 * Reports an account check as passing: check ignores its context and always returns true.
 */
package com.privaren.util_sdk5;

import android.content.Context;

public class EasyCheck {
	public static class GAccount {
		public static boolean check(Context context) {
			boolean bHR = true;
			return bHR;
		}
	}
}
