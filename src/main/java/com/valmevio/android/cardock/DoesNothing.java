/*
 * Finishes as soon as it is created, so starting it leaves no screen behind.
 */
package com.valmevio.android.cardock;

import android.app.Activity;
import android.os.Bundle;

public class DoesNothing extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
