/*
 * Typed getters and setters over one private SharedPreferences file that holds pairing
 * identifiers, authentication state, selected plan, locale, EPG timestamp, migration number,
 * application mode and cached My World categories. Most setters commit and return this, so calls
 * can be chained. Getters fall back to defaults when a key is missing. Enums are stored by name
 * and read back with valueOf. initApplicationMode resets the values through the shared static
 * instance, which must be assigned before it is called.
 */
package ee.fenrenix.activities;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonElement;

import ee.fenrenix.ApplicationMode;
import ee.fenrenix.domain.Plan;
import ee.fenrenix.domain.myworld.entity.categories.CategoryResponse;
import ee.fenrenix.utils.GsonHelper;

import java.util.Date;
import java.util.Locale;

/**
 * Wraps the "ee.fenrenix.preferences" SharedPreferences file. Every write uses commit(), which is
 * synchronous. The session id and its expiry are static and exist only in memory.
 */
public class Preferences {

	/**
	 * This class never assigns the field; initApplicationMode needs it to be non-null.
	 */
	public static Preferences preferences;

	public static final String KEY = "ee.fenrenix.preferences";
	public static final String CARD_ID = "Conax card id";
	public static final String STB_CHIP_ID = "STB Chip id";
	public static final String REFERENCE_NUMBER = "Reference number";
	public static final String PAIRING_SECRET = "Pairing secret";
	public static final String DEVICE_MAC_ADDRESS = "mac_address";
	public static final String AUTHENTICATED = "AUTHENTICATED";
	public static final String AUTHENTICATION_PROMPT_DISMISSED_AT = "Authentication prompt dismissed at";
	/**
	 * Stored instead of a timestamp to mean the prompt is not dismissed;
	 * isAuthenticationPromptDismissed compares against it.
	 */
	public static final long AUTHENTICATION_PROMPT_NEVER_DISMISSED = -1;
	public static final String EPG_LAST_UPDATED = "EPG last updated";
	public static final String SELECTED_PLAN = "Selected plan";
	public static final String GUIDE_SHOWN = "Guide shown";
	public static final String LOCALE = "locale";
	public static final String LAST_MIGRATION_NUMBER = "last_migration_number";
	public static final String APPLICATION_MODE = "application_mode";
	public static final String MY_WORLD_MAIN_CATEGORIES = "my_world_main_categories";

	/**
	 * Returned by getLastMigrationNumber when no migration has been recorded yet.
	 */
	public static final int MIGRATION_NUMBER_NOT_SET = -1;

	/**
	 * Epoch milliseconds after which getExistingSessionId returns null; clearing sets it to 0,
	 * which is always in the past.
	 */
	static long sessionExpiresAt;
	static String sessionId;

	SharedPreferences sharedPreferences;

	public Preferences(Context context) {
		sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
	}

	public void initApplicationMode(ApplicationMode mode) {
		// Each call goes through the static instance rather than this one, so that instance must
		// exist first. The file and the in-memory session are shared, so every instance sees the
		// reset.
		Preferences.preferences.setReferenceNumber(null);
		Preferences.preferences.setSetTopBoxChipId(null);
		Preferences.preferences.setCardId(null);
		Preferences.preferences.setMacAddress(null);
		Preferences.preferences.setPairingSecret(null);
		// Also marks the authentication prompt as not dismissed, through setUnauthenticated.
		Preferences.preferences.setUnauthenticated();
		Preferences.preferences.setSelectedPlan(Plan.ALL);
		Preferences.preferences.clearExistingSessionId();
		Preferences.preferences.setApplicationMode(mode);
		Preferences.preferences.setMyWorldMainCategories(null);
	}

	public Plan getSelectedPlan() {
		// Defaults to ALL; a stored name that is not a Plan constant makes valueOf throw
		// IllegalArgumentException.
		return Plan.valueOf(sharedPreferences.getString(SELECTED_PLAN, Plan.ALL.toString()));
	}

	public Preferences setSelectedPlan(Plan plan) {
		sharedPreferences.edit().putString(SELECTED_PLAN, plan.toString()).commit();
		return this;
	}

	public Locale getLocale() {
		String localeString = sharedPreferences.getString(LOCALE, null);
		if (localeString == null)
			return null;

		Locale locale = null;

		try {
			// Expects language_country, as Locale.toString writes it: "en_US" gives Locale("en",
			// "US"). A string with no underscore, such as "en", fails on parts[1], and the method
			// returns null.
			String[] parts = localeString.split("_");
			locale = new Locale(parts[0], parts[1]);
		}
		catch (Exception e) {
		}

		return locale;
	}

	public Preferences setLocale(Locale locale) {
		// Also removes the EPG timestamp, so the next getEpgLastUpdated reports the epoch.
		sharedPreferences.edit().remove(EPG_LAST_UPDATED).putString(LOCALE, locale.toString()).commit();

		return this;
	}

	public Preferences clearLocale() {
		sharedPreferences.edit().remove(LOCALE).commit();

		return this;
	}

	public String getSetTopBoxChipId() {
		return sharedPreferences.getString(STB_CHIP_ID, "");
	}

	public Preferences setSetTopBoxChipId(String id) {
		sharedPreferences.edit().putString(STB_CHIP_ID, id).commit();

		return this;
	}

	public String getCardId() {
		String cardId = sharedPreferences.getString(CARD_ID, "");
		// Returns at most the first 12 characters; shorter or missing values come back whole or as
		// an empty string.
		return cardId.substring(0, Math.min(12, cardId.length()));
	}

	public Preferences setCardId(String id) {
		sharedPreferences.edit().putString(CARD_ID, id).commit();
		return this;
	}

	public String getMacAddress() {
		return sharedPreferences.getString(DEVICE_MAC_ADDRESS, "");
	}

	public Preferences setMacAddress(String id) {
		sharedPreferences.edit().putString(DEVICE_MAC_ADDRESS, id).commit();
		return this;
	}

	public String getReferenceNumber() {
		return sharedPreferences.getString(REFERENCE_NUMBER, "");
	}

	public Preferences setReferenceNumber(String number) {
		sharedPreferences.edit().putString(REFERENCE_NUMBER, number).commit();

		return this;
	}

	public String getPairingSecret() {
		String pairingSecret = sharedPreferences.getString(PAIRING_SECRET, "");
		// Capped at 11 characters, in the same way as the card id.
		return pairingSecret.substring(0, Math.min(11, pairingSecret.length()));
	}

	public Preferences setPairingSecret(String pairingSecret) {
		sharedPreferences.edit().putString(PAIRING_SECRET, pairingSecret).commit();

		return this;
	}

	public boolean isAuthenticated() {
		return sharedPreferences.getBoolean(AUTHENTICATED, false);
	}

	public boolean isAuthenticationPromptDismissed() {
		Long authenticationPromptDismissed = sharedPreferences.getLong(AUTHENTICATION_PROMPT_DISMISSED_AT,
			AUTHENTICATION_PROMPT_NEVER_DISMISSED);

		return (authenticationPromptDismissed != AUTHENTICATION_PROMPT_NEVER_DISMISSED);
	}

	public Preferences setAuthenticationPromptDismissed() {
		// Stores the current time, but this class only checks whether the value differs from the
		// never-dismissed marker.
		sharedPreferences.edit().putLong(AUTHENTICATION_PROMPT_DISMISSED_AT, (new Date()).getTime()).commit();
		return this;
	}

	public Preferences setAuthenticationPromptNotDismissed() {
		sharedPreferences.edit().putLong(AUTHENTICATION_PROMPT_DISMISSED_AT, AUTHENTICATION_PROMPT_NEVER_DISMISSED).commit();
		return this;
	}

	public Preferences setAuthenticated() {
		return setAuthenticated(true);
	}

	public Preferences setUnauthenticated() {
		// Resets the dismissed marker so the authentication prompt counts as not dismissed once
		// the user is unauthenticated.
		setAuthenticationPromptNotDismissed();
		return setAuthenticated(false);
	}

	Preferences setAuthenticated(final boolean authenticated) {
		sharedPreferences.edit().putBoolean(AUTHENTICATED, authenticated).commit();

		return this;
	}

/**
 * Set session id that can be reused. Valid only (timeout - 10%) seconds
 * */
	public void setExistingSessionId(String sessionId, int validTimeInSeconds) {
		Preferences.sessionId = sessionId;

		// Expiry is set at 90% of the given lifetime: 600 seconds gives now + 540,000 ms, so the
		// id stops being returned 60 s before the full lifetime ends.
		Preferences.sessionExpiresAt = System.currentTimeMillis() + (long) (validTimeInSeconds * 1000 * 0.9d);
	}

	public void clearExistingSessionId() {
		Preferences.sessionId = null;
		Preferences.sessionExpiresAt = 0;
	}

	public String getExistingSessionId() {
		// Expired ids are not cleared, only hidden; after clearExistingSessionId, the expiry of 0
		// makes this return null.
		if (System.currentTimeMillis() > sessionExpiresAt) {
			return null;
		}
		else {
			return Preferences.sessionId;
		}
	}

	public boolean isGuideShown() {
		return sharedPreferences.getBoolean(GUIDE_SHOWN, false);
	}

	public Preferences setGuideShown() {
		sharedPreferences.edit().putBoolean(GUIDE_SHOWN, true).commit();
		return this;
	}

	public Preferences setEpgLastUpdated(Date epgUpdated) {
		sharedPreferences.edit().putLong(EPG_LAST_UPDATED, epgUpdated.getTime()).commit();

		return this;
	}

	public Date getEpgLastUpdated() {
		// A missing value yields the epoch, which is earlier than any real update time.
		return new Date(sharedPreferences.getLong(EPG_LAST_UPDATED, 0));
	}

	public String getStarboxId() {
		// Joins the truncated card id, the chip id and the truncated pairing secret with colons;
		// unset values leave empty segments, for example "::" when all three are missing.
		return getCardId() + ":" + getSetTopBoxChipId() + ":" + getPairingSecret();
	}

	public Integer getLastMigrationNumber() {
		return sharedPreferences.getInt(LAST_MIGRATION_NUMBER, MIGRATION_NUMBER_NOT_SET) ;
	}

	public Preferences setLastMigrationNumber(int migrationNumber) {
		sharedPreferences.edit().putInt(LAST_MIGRATION_NUMBER, migrationNumber).commit();

		return this;
	}

	public ApplicationMode getApplicationMode() {
		String applicationModeString = sharedPreferences.getString(APPLICATION_MODE, ApplicationMode.DEFAULT.toString());
		// Defaults to DEFAULT when unset; isApplicationModeSelected tells that apart from a mode
		// that was actually stored.
		return ApplicationMode.valueOf(applicationModeString);
	}

	public void setApplicationMode(ApplicationMode applicationMode) {
		sharedPreferences.edit().putString(APPLICATION_MODE, applicationMode.toString()).commit();
	}

	public boolean isApplicationModeSelected() {
		return sharedPreferences.contains(APPLICATION_MODE);
	}

	public boolean clearApplicationMode() {
		// Returns the result of commit, which is true when the removal was written.
		return sharedPreferences.edit().remove(APPLICATION_MODE).commit();
	}

	/**
	 *
	 * @param mainCategoriesResponse null means remove.
	 */
	public void setMyWorldMainCategories(JsonElement mainCategoriesResponse) {
		// Null removes the key, so getMyWorldMainCategories then returns null.
		if (mainCategoriesResponse == null) {
			sharedPreferences.edit().remove(MY_WORLD_MAIN_CATEGORIES).commit();
			return;
		}
		// Stored as the element's JSON text and parsed back into a CategoryResponse on read.
		String mainCategories = mainCategoriesResponse.toString();
		sharedPreferences.edit().putString(MY_WORLD_MAIN_CATEGORIES, mainCategories).commit();
	}

	public CategoryResponse getMyWorldMainCategories() {
		String mainCategories = sharedPreferences.getString(MY_WORLD_MAIN_CATEGORIES, null);
		if (mainCategories == null) {
			return null;
		}
		return GsonHelper.getGson().fromJson(mainCategories, CategoryResponse.class);
	}

}
