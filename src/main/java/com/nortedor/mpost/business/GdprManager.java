/*
 * Picks the GDPR policy for the user's culture. The culture is the persisted LAST_USED_LOCALE or,
 * when that is empty, the device default locale. Lookup falls back from language-country to
 * language alone, and getBestGdprPolicy finally falls back to English. The display check returns
 * true straight away when a generic English policy exists.
 */
package com.nortedor.mpost.business;

import android.content.Context;

import com.nortedor.mpost.dataaccess.dom.GdprPolicyDAE;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.util.Locale;

public class GdprManager {
	
	public static boolean shouldDisplayGdprPolicyLink(Context context){
		boolean ans = DOMServices.GdprPolicy.exists("en", null);
		if(!ans){
			String locale = Repository.getPersistentManager().getString(context, "LAST_USED_LOCALE");
			if(!Tools.Strings.isEmpty(locale))
				ans = GdprManager.canDisplayCulture(locale);
			else{
				Locale current = Locale.getDefault();
				locale = Tools.Strings.combine(current.getLanguage(), current.getCountry(), "-");
				ans = GdprManager.canDisplayCulture(locale);
			}
		}
		return ans;
	}

	private static boolean canDisplayCulture(String locale){
		String[] parts = locale.split("-");
		String language = parts.length > 0 ? parts[0] : "";
		// The language is the first part and the country the last, so "zh-Hant-TW" gives zh and
		// TW, while a bare "fr" gives fr with no country and skips the generic retry.
		String country = parts.length > 1 ? parts[parts.length - 1] : "";
		boolean ans = DOMServices.GdprPolicy.exists(language, country);
		// Try Generic chance, e.g. "fr" for "fr-CH", "fr-CA"
		if(!ans && !Tools.Strings.isEmpty(country))
			ans = DOMServices.GdprPolicy.exists(language, null);
		return ans;
	}

	public static GdprPolicyDAE getBestGdprPolicy(Context context){
		GdprPolicyDAE ans = null;
		String locale = Repository.getPersistentManager().getString(context, "LAST_USED_LOCALE");
		if(!Tools.Strings.isEmpty(locale))
			ans = GdprManager.getGdprPolicyForCulture(locale);
		else{
			Locale current = Locale.getDefault();
			locale = Tools.Strings.combine(current.getLanguage(), current.getCountry(), "-");
			ans = GdprManager.getGdprPolicyForCulture(locale);
		}
		// With no culture match, the generic English policy is used; this can still be null.
		if(ans == null)
			ans = DOMServices.GdprPolicy.get("en", null);
		return ans;
	}

	private static GdprPolicyDAE getGdprPolicyForCulture(String locale){
		String[] parts = locale.split("-");
		String language = parts.length > 0 ? parts[0] : "";
		String country = parts.length > 1 ? parts[parts.length - 1] : "";
		GdprPolicyDAE ans = DOMServices.GdprPolicy.get(language, country);
		// Try Generic chance, e.g. "fr" for "fr-CH", "fr-CA"
		if(ans == null && !Tools.Strings.isEmpty(country))
			ans = DOMServices.GdprPolicy.get(language, null);
		return ans;
	}

	private GdprManager() { /* dummy constructor */ }

}
