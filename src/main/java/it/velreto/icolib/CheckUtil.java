/*
 * Holds a static timeout value of 10000 and a static boolean check method.
 */
package it.velreto.icolib;

import android.annotation.SuppressLint;

@SuppressLint("DefaultLocale")
public class CheckUtil {
	
	public static int     timeoutMs = 10000;
	
	public static void check(boolean expr) {
	}
}
