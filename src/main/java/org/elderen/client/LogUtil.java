/*
 * Builds log tags by prefixing "elderen_" to a class's simple name, so NotificationService gives
 * elderen_NotificationService.
 */
package org.elderen.client;

public class LogUtil {

	public static String makeLogTag(Class<?> cls) {
		return "elderen_" + cls.getSimpleName();
	}
}
