/*
 * Stand-in for the Alipay secure-pay SDK's helper, a billing service that is not rebuilt here.
 * The secure-pay client counts as present when its package is installed; pay pays nothing.
 */
package com.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public class MobileSecurePayHelper {

	static final String SECURE_PAY_PACKAGE = "com.alipay.android.app";

	private final Activity mActivity;

	public MobileSecurePayHelper(Activity activity) {
		mActivity = activity;
	}

	public boolean detectMobile_sp() {
		boolean exists = isMobile_spExist(mActivity);
		System.out.println("MobileSecurePayHelper.detectMobile_sp: " + (exists ? "installed" : "not installed"));
		return exists;
	}

	/**
	 * Returns false: the order is not paid.
	 */
	public boolean pay(String orderInfo) {
		System.out.println("MobileSecurePayHelper.pay not paid: " + orderInfo);
		return false;
	}

	public static boolean isMobile_spExist(Context context) {
		try {
			context.getPackageManager().getPackageInfo(SECURE_PAY_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
