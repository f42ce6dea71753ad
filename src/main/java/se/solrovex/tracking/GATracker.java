/*
 * Static wrappers that send app views and events to one Google Analytics tracker. Each convenience
 * method fills in category "UX" and, except for trackActionMenu, a value of 1. Each one then
 * funnels into trackEvent.
 */
package se.solrovex.tracking;

import android.text.TextUtils;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import se.solrovex.AoSApplication;

public class GATracker {

	/**
	 * Created once, when the class first loads, from the application instance, so the application
	 * must already exist by then.
	 */
	private static Tracker tracker = GoogleAnalytics.getInstance(AoSApplication.getInstance()).getTracker("UA-XXXXXXXX-X");

	public static void trackScreen(final String name) {
		tracker.send(MapBuilder.createAppView()
				.set("&cd", name)
				.build());
	}

	public static void trackMenu(final String label) {
		trackEvent(null, "UX", "Menu", label, 1);
	}

	public static void trackActionMenu(final String screen, final String label, final long value) {
		trackEvent(screen, "UX", "ActionMenu", label, value);
	}

	public static void trackScreenEvent(final String screen, final String action, final String label) {
		trackEvent(screen, "UX", action, label, 1);
	}

	public static void trackEvent(final String screen, final String category, final String action, final String label, final long value) {
		// The "&cd" screen field is attached only for a non-empty screen; trackMenu passes null,
		// so its events carry no screen.
		if (TextUtils.isEmpty(screen)) {
			tracker.send(MapBuilder.createEvent(category, action, label, value)
					.build());
		}
		else {
			tracker.send(MapBuilder.createEvent(category, action, label, value)
					.set("&cd", screen)
					.build());
		}
	}

	public static void trackLoginEvent(final String screen, final String label) {
		trackScreenEvent(screen, "Login", label);
	}

}
