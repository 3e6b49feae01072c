/*
 * Holds the names of device-description keys and a map in which every key starts out as the
 * placeholder "ukwn". The constructor sets each key string and then seeds keyValues, so a caller
 * can read any key before a real value is filled in. detectLanguage separately picks a language
 * code: the system language if Phone lists it, otherwise a stored setting, then the system
 * language again, with "en" replaced by Phone's own language.
 */
package app.core;

import android.content.Context;

import com.zenreren.language.utils.Phone;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class DeviceParams
{
	public Context context;

	/**
	 * Placeholder stored under every key until a real value replaces it.
	 */
	public String unknownValue;

	public String internetConnectionKey,

	appTitleKey,
				  launcherPackageKey, launcherVersionCodeKey,
	launcherVersionNameKey,

	  imeiKey,
	imsiKey,
	mccMncKey,
	carrierKey,
	countryIsoKey,

	lacKey,
	cidKey,

	  modelKey,
	manufacturerKey, languageKey,

	keyboardPackageKey,
	packageInstallerKey,
	osDeviceIdKey;

	/**
	 * These keys are private but are still seeded into keyValues, so they appear in the map even
	 * though callers cannot reach them through fields.
	 */
	private String lacCidKey,
	imsiCarrierCountryIsoKey,
	secondaryLanguageKey,
	uidKey;

	/**
	 * After construction this holds 22 distinct keys, all mapped to unknownValue.
	 */
	public Map<String, String> keyValues = new HashMap<String, String>();

	public DeviceParams(Context context)
	{
		this.context = context;

		unknownValue = "ukwn";
		internetConnectionKey = "internetConnection";

		appTitleKey = "launcherAppTitle";
		launcherPackageKey = "launcherPackage";
		launcherVersionCodeKey = "launcherVersionCode";
		launcherVersionNameKey = "launcherVersionName";

		imeiKey = "imei";
		imsiKey = "imsi";
		mccMncKey = "mccMnc";
		carrierKey = "carrier";
		countryIsoKey = "countryIso";

		lacKey = "lac";
		cidKey = "cid";
		lacCidKey = "lacCid";

		modelKey = "model";
		manufacturerKey = "manufacturer";
		languageKey = "language";
		keyboardPackageKey = "keyboardPackage";
		imsiCarrierCountryIsoKey = "imsiCarrierCountryIso";
		packageInstallerKey = "packageInstaller";
		secondaryLanguageKey = "secondaryLanguage";
		uidKey = "firstouchUID";
		osDeviceIdKey = "indusDeviceId";

		// The key fields must be assigned above first. Otherwise they are null, and all these puts
		// would collapse into a single null-key entry.
		keyValues.put(internetConnectionKey, unknownValue);
		keyValues.put(appTitleKey, unknownValue);
		keyValues.put(launcherPackageKey, unknownValue);
		keyValues.put(launcherVersionCodeKey, unknownValue);
		keyValues.put(launcherVersionNameKey, unknownValue);
		keyValues.put(imeiKey, unknownValue);
		keyValues.put(imsiKey, unknownValue);
		keyValues.put(mccMncKey, unknownValue);
		keyValues.put(carrierKey, unknownValue);
		keyValues.put(countryIsoKey, unknownValue);
		keyValues.put(lacKey, unknownValue);
		keyValues.put(cidKey, unknownValue);
		keyValues.put(lacCidKey, unknownValue);
		keyValues.put(modelKey, unknownValue);
		keyValues.put(manufacturerKey, unknownValue);
		keyValues.put(languageKey, unknownValue);
		keyValues.put(keyboardPackageKey, unknownValue);
		keyValues.put(imsiCarrierCountryIsoKey, unknownValue);
		keyValues.put(packageInstallerKey, unknownValue);
		keyValues.put(secondaryLanguageKey, unknownValue);
		keyValues.put(uidKey, unknownValue);
		keyValues.put(osDeviceIdKey, unknownValue);
	}

	public static String detectLanguage(Context context)
	{
		Phone phone = Phone.getInstance();
		boolean isValidSetLocale = false;
		String systemLocale = Locale.getDefault().getLanguage();
		// "hi" is returned only when context is null and the system language is not in Phone's
		// list.
		String locale = "hi";
		// The comparison ignores case. On a match, the system language is returned in the form
		// Locale gives it.
		for (String langCode : phone.localeCodes)
		{
			if (langCode.equalsIgnoreCase(systemLocale))
			{
				isValidSetLocale = true;
				locale = systemLocale;
				break;
			}
		}

		if (!isValidSetLocale && context != null)
		{
			locale = Phone.getSystemSetting("localLanguageKey", context);
			// When the stored setting is null, the code falls back to the system language, and
			// uses Phone.getLanguage when that language is English. For example, with system "en"
			// not in the list and no setting, the result comes from Phone.getLanguage.
			if (locale == null)
			{
				locale = Locale.getDefault().getLanguage();
				if ("en".equalsIgnoreCase(locale))
				{
					locale = Phone.getLanguage(context);
				}
			}
		}
		return locale;
	}
}
