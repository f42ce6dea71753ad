/*
 * Static helpers that send screen states and events to Adobe measurement. Each helper builds a
 * Hashtable of lower-cased context values and passes it to the shared measurement instance.
 * configureAppMeasurement and startActivity pass the activity to sharedInstance. The tracking and
 * stop methods use the no-argument form. Most helpers return without sending anything when a
 * required string is null or empty. The exceptions are trackSkipLoginEvent, which takes no input,
 * and the one- and two-argument state helpers, which delegate to the four-argument form.
 */
package se.solrovex.tracking;

import android.app.Activity;
import android.text.TextUtils;

import com.adobe.adms.measurement.ADMS_Measurement;

import java.util.Hashtable;

import se.solrovex.manager.Manager;

public class AdobeTracker {

	private static final String TRACKING_RSID = "YOUR_REPORT_SUITE_ID";
	private static final String TRACKING_SERVER = "metrics.example";

	public static void startActivity(Activity activity) {
		ADMS_Measurement measurement = ADMS_Measurement.sharedInstance(activity);
		measurement.startActivity(activity);
	}

	public static void stopActivity() {
		ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();
		measurement.stopActivity();
	}

	public static void configureAppMeasurement(Activity activity) {
		ADMS_Measurement measurement = ADMS_Measurement.sharedInstance(activity);
		// Sends tracking over HTTPS.
		measurement.setSSL(true);
		measurement.setDebugLogging(false);

		measurement.configureMeasurement(TRACKING_RSID, TRACKING_SERVER);
	}

	public static void trackCustomAppState(String pageName, String contentType, String siteSection, String siteHierarchy) {
		// TextUtils.isEmpty is true for null as well as "", so a single missing value cancels the
		// whole state call.
		if (TextUtils.isEmpty(pageName) || TextUtils.isEmpty(contentType) || TextUtils.isEmpty(siteSection)
				|| TextUtils.isEmpty(siteHierarchy)) {
			return;
		}
		Hashtable<String, Object> contextData = new Hashtable<String, Object>();
		contextData.put("page_name", pageName.toLowerCase());
		contextData.put("content_type", contentType.toLowerCase());
		contextData.put("site_section", siteSection.toLowerCase());
		contextData.put("site_hierarchy", siteHierarchy.toLowerCase());
		contextData.put("platform_type", "android");

		// Read when each state is sent, so it reflects the login status at that moment.
		contextData.put("login_type", getLoginType());
		ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();

		measurement.trackAppState(pageName.toLowerCase(), contextData);
	}

	public static void trackCreateAccountEvent(String pageName, String createAccount) {

		if (TextUtils.isEmpty(pageName) || TextUtils.isEmpty(createAccount)) {
			return;
		}

		Hashtable<String, Object> contextData = new Hashtable<String, Object>();
		contextData.put("page_name", pageName.toLowerCase());
		contextData.put("create_account", createAccount.toLowerCase());
		// The counters are sent as the string "1", marking one occurrence per call.
		contextData.put("create_account_counter", "1");
		contextData.put("platform_type", "android");

		ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();
		measurement.trackEvents(pageName.toLowerCase(), contextData);
	}

	public static void trackLoginEvent(String pageName, String loginFunction) {
		if (TextUtils.isEmpty(pageName) || TextUtils.isEmpty(loginFunction)) {
			return;
		}

		Hashtable<String, Object> contextData = new Hashtable<String, Object>();
		contextData.put("page_name", pageName.toLowerCase());
		contextData.put("login_function", loginFunction.toLowerCase());
		contextData.put("login_counter", "1");
		contextData.put("platform_type", "android");
		ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();

		measurement.trackEvents(pageName.toLowerCase(), contextData);
	}

	/**
	 * Takes no input and sends fixed values under a fixed page name; its counter is "0" and it
	 * omits platform_type.
	 */
	public static void trackSkipLoginEvent() {
		Hashtable<String, Object> contextData = new Hashtable<String, Object>();
		contextData.put("login_function", "free");
		contextData.put("login_counter", "0");
		ADMS_Measurement.sharedInstance().trackEvents("logga in", contextData);
	}

	public static void trackSearchEvent(String searchKeyword) {
		if (TextUtils.isEmpty(searchKeyword)) {
			return;
		}

		Hashtable<String, Object> contextData = new Hashtable<String, Object>();
		contextData.put("search_keyword", searchKeyword.toLowerCase());
		contextData.put("search_counter", "1");

		ADMS_Measurement.sharedInstance().trackEvents("search", contextData);
	}

	private static String getLoginType() {
		// Asks the user manager at call time; the result is "spid" when logged in, otherwise
		// "none".
		return Manager.getUserManager().isLoggedIn() ? "spid" : "none";
	}

	public static void trackCustomAppState(String screenName) {
		// The one screen name fills all four fields, so an empty name sends nothing.
		trackCustomAppState(screenName, screenName, screenName, screenName);
	}
	
	public static void trackCustomAppStateSpecial(String sectionName, String pageName) {
		// Example: section "news" and page "sport" give page name and content type "sport",
		// section "news" and hierarchy "news:sport", all lower-cased later.
		trackCustomAppState(pageName, pageName, sectionName, String.format("%s:%s", sectionName, pageName));
	}

}
