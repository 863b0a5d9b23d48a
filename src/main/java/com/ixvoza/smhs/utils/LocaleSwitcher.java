/*
 * Maps a country code, by default the SIM's, to a language through a static table and applies the
 * resulting locale both as the JVM default and to the context's resources. The constructor records
 * the default locale first, so an instance should be created before any switch for
 * restoreDefaultLanguage to return to the earlier locale.
 */
package com.ixvoza.smhs.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Locale;

public class LocaleSwitcher {
	/**
	 * Keyed by upper-case country codes; several countries share one language, so AT and DE both
	 * give "de".
	 */
	static private HashMap<String, String> countryLanguageRelationship;
	private Context context;
	private Locale defaultLocale;

	static {
		countryLanguageRelationship = new HashMap<String, String>();
		// GB -> en_GB
		countryLanguageRelationship.put("GB", "en");
		// BG -> bg_BG
		countryLanguageRelationship.put("BG", "bg");
		// CZ -> cs_CZ
		countryLanguageRelationship.put("CZ", "cs");
		// DE -> de_DE
		countryLanguageRelationship.put("DE", "de");
		// AT -> de_AT
		countryLanguageRelationship.put("AT", "de");
		// GR -> el_GR
		countryLanguageRelationship.put("GR", "el");
		// IE -> en_IE
		countryLanguageRelationship.put("IE", "en");
		// ZA -> en_ZA
		countryLanguageRelationship.put("ZA", "en");
		// ES -> es_ES
		countryLanguageRelationship.put("ES", "es");
		// HR -> hr_HR
		countryLanguageRelationship.put("HR", "hr");
		// HU -> hu_HU
		countryLanguageRelationship.put("HU", "hu");
		// IT -> it_IT
		countryLanguageRelationship.put("IT", "it");
		// MT -> mt_MT
		countryLanguageRelationship.put("MT", "mt");
		// NL -> nl_NL
		countryLanguageRelationship.put("NL", "nl");
		// PT -> pt_PT
		countryLanguageRelationship.put("PT", "pt");
		// RO -> ro_RO
		countryLanguageRelationship.put("RO", "ro");
		// SI -> sl_SI
		countryLanguageRelationship.put("SI", "sl");
		// AL -> sq_AL
		countryLanguageRelationship.put("AL", "sq");
		// TR -> tr_TR
		countryLanguageRelationship.put("TR", "tr");
	}

	public LocaleSwitcher(Context context) {
		this.context = context;
		// Captured once here, so restoreDefaultLanguage reverts to the locale current when this
		// object was built.
		defaultLocale = Locale.getDefault();
	}

	public void switchToSimLanguage() {
		switchToLanguage(getSimCountry(context));
	}

	public void switchToLanguage(String countryISOCode) {
		String languageISOCode = null;
		if (countryISOCode != null) {
			// Upper-casing with a fixed locale lets a lower-case SIM code such as "at" match the
			// key "AT" and yield de_AT.
			countryISOCode = countryISOCode.toUpperCase(Locale.US);
			languageISOCode = countryLanguageRelationship.get(countryISOCode);
		}
		// A null or unmapped country, for example "FR", falls back to en_GB, so a locale is always
		// applied.
		if (languageISOCode == null) {
			languageISOCode = "en";
			countryISOCode = "GB";
		}

		setLocale(context, languageISOCode, countryISOCode);
	}

	public void restoreDefaultLanguage() {
		setLocale(context, defaultLocale.getLanguage(), defaultLocale.getCountry());
	}

	private static String getSimCountry(Context context) {
		String simCountry = null;

		// Any failure here leaves null, which switchToLanguage treats as unknown and maps to
		// en_GB.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			simCountry = tm.getSimCountryIso();
		}
		catch (Exception e) {
		}

		return simCountry;
	}

	private static void setLocale(Context context, String language, String country) {
		Locale locale = new Locale(language, country);
		Locale.setDefault(locale);

		Configuration config = new Configuration();
		config.locale = locale;
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
	}
}
