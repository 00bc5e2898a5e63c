/*
 * Each of up to 500 rounds idles the main looper, so posted work runs, then checks; after about 5
 * s of 10 ms sleeps it returns false.
 */
package com.norbefen.android.fluidnation;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition that background threads bring about holds. */
public class Wait {
	public static boolean until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(10);
		}
		return false;
	}
}
