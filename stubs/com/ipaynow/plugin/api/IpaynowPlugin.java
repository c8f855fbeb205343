/*
 * Stand-in for the ipaynow payment SDK, a billing service that is not rebuilt here. pay starts
 * its pay screen for a result; the screen answers at once that the order was not paid.
 */
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class IpaynowPlugin {

	static final int REQUEST_PAY = 1;

	public static void pay(Activity activity, String order) {
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra("order", order);
		activity.startActivityForResult(intent, REQUEST_PAY);
	}

	public static class PayActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setResult(RESULT_CANCELED, new Intent().putExtra("pay_result", "unpaid"));
			finish();
		}
	}
}
