package app.sync;

import android.content.Context;
import android.text.Html;
import android.util.SparseArray;

import app.ids.StringIds;
import app.db.DatabaseManager;
import app.model4.Language;
import app.model4.TranslationEntry;
import app.model4.TranslationSet;
import app.util.ServiceLocator;
import app.util.StringResources;
import app.util.StringUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Engine based on the TranslationSet and Translation tables
 * 
 * Lookups fall back from language+region to language to the default set,
 * then to the Android resources.
 */
public final class TranslationManager
	implements StringResources
{
	/**
	 * Lookups go through the static translations map.
	 */
	public static TranslationManager instance;
	
	/** Cache of translated strings keyed by string resource ID. */
	public static volatile SparseArray<String> translations = new SparseArray<>();

	/**
	 * Translates the string ID, HTML-escapes it, converts embedded line breaks
	 * to &lt;br&gt; tags and applies String.format with the specified args
	 */
	public static String getHtmlString(final int key, final Object... params)
	{
		// Escaping first turns newlines into &#10;, which then becomes <br />. Arguments are
		// formatted in after escaping. A format failure returns the escaped, unformatted text.
		Context context = AppBootstrap.appContext;
		String translation = ServiceLocator.resources.getString(context, key);

		if (translation != null)
		{
			translation = Html.escapeHtml(translation);
			translation = translation.replace("&#10;", "<br />");
		}

		String result = null;

		try
		{
			if (translation != null)
				result = String.format(translation, params);
			else if (context != null)
				result = context.getString(key, params);
		}
		catch (Exception e)
		{
			// fall back to the unformatted translation
			result = translation;
		}

		return result;
	}

	/**
	 * Grabs a translation for a string ID.
	 * @return the translated string, or null
	 */
	public static String getTranslation(final int key)
	{
		return ServiceLocator.resources.getString(AppBootstrap.appContext, key);
	}
	
	/**
	 * Grabs a translation for a string ID and applies formatting.
     * @return a formatted string, or null
	 */
	public static String getFormattedTranslation(final int key, final Object... args)
	{
		return ServiceLocator.resources.formatString(AppBootstrap.appContext, key, args);
	}

	/**
	 * Loads the key/value translations of the TranslationSet matching the given language and region
	 */
	public static HashMap loadTranslationMap(Context context, String languageID, String regionID)
	{
		// A missing set yields an empty map. Null values are stored as "", so an empty value still
		// overrides less specific sets.
		HashMap localeTranslations = new HashMap();

		String query = "SELECT * FROM TranslationSet WHERE Language=? AND Region=?";
		String[] args = new String[] { languageID, regionID };

		TranslationSet set = DatabaseManager.querySingle(context, TranslationSet.class, query, args);
		if (set != null)
		{
			String q2 = "SELECT * FROM Translation WHERE FK_TranslationSet=?";
			String[] idArgs = new String[] { set.getStringId() };

			ArrayList<TranslationEntry> entries = (ArrayList<TranslationEntry>)DatabaseManager.queryListRaw(context, TranslationEntry.class, q2, idArgs);
			for (TranslationEntry p : entries)
			{
				String key = p.key;
				if (!StringUtils.isEmpty(key))
				{
					String value = p.value;
					localeTranslations.put(key, value == null ? "" : value);
				}
			}
		}

		return localeTranslations;
	}

	public static void loadLastUsedLocale(Context context)
	{
		// "fr-CA" gives fr and CA; "zh-Hant-TW" gives zh and TW, ignoring middle tokens; "fr"
		// gives region "".
		String languageID = null;
		String regionID = null;

		String localeID = ServiceLocator.preferences.readString(context, "LAST_USED_LOCALE");

		if (!StringUtils.isEmpty(localeID))
		{
			String[] localeTokens = localeID.split("-");
			languageID = localeTokens != null && localeTokens.length > 0 ? localeTokens[0] : "";
			regionID = localeTokens != null && localeTokens.length > 1 ? localeTokens[localeTokens.length - 1] : "";
		}
		else
		{
			Locale defaultLocale = Locale.getDefault();
			languageID = defaultLocale.getLanguage();
			regionID = defaultLocale.getCountry();
		}

		buildTranslationCache(context, languageID, regionID);
	}
	
	/**
	 * Build our string map from a KEY in the LANGUAGE table, which is a compound of language+region
	 */
	public static void applyLocaleCode(Context context, String localeID)
	{
		// LAST_USED_LOCALE is saved only when the language row loads.
		if (!StringUtils.isEmpty(localeID))
		{
			Language language = new Language();
			if (language.loadByStringId(context, localeID))
			{
				String languageID = language.languageName;
				String regionID = language.regionName;
				TranslationManager.buildTranslationCache(context, languageID, regionID);

				ServiceLocator.preferences.putStringValue(context, "LAST_USED_LOCALE", StringUtils.join(languageID, regionID, "-"));
			}
		}
	}
	
	/** Loads cache: most generic first */
	public static void buildTranslationCache(Context context, String languageID, String regionID)
	{
		// The default set is the one with empty language and region.
		HashMap defMap = loadTranslationMap(context, "", "");
		HashMap langMap = !StringUtils.isEmpty(languageID) ? loadTranslationMap(context, languageID, "") : new HashMap();
		HashMap frMap = (!StringUtils.isEmpty(languageID) && !StringUtils.isEmpty(regionID)) ? loadTranslationMap(context, languageID, regionID) : new HashMap();

		SparseArray<String> map = new SparseArray<>();

		final SparseArray<String> idToNames = new SparseArray<>();

		//This is for class constants (not instances), so null ok
		final Class<?> strings = StringIds.class;
		// Only int fields of StringIds count as string IDs. When two fields share a value, the
		// later one's name is kept.
		final Field[] fields = strings.getDeclaredFields();

		for (Field field : fields)
		{
			final Class<?> type = field.getType();
			if (type == Integer.TYPE) //Only int fields are string IDs
			{                  //Now get the int ID associated with it
				final String name = field.getName();
				int intID = 0;
				try
				{
					intID = field.getInt(null); //it is static so null OK
					idToNames.put(intID, name);
				}
				catch (Exception e)
				{
					//swallow
				}
			}
		}

		// Most specific translation wins: language+region, then language, then default
		final int ids = idToNames.size();
		// Each ID is resolved on its own, so loop order does not matter. IDs with no value in any
		// set are left out, and getString then falls back to Android resources.
		for (int i = ids - 1; i >= 0; --i)
		{
			final int idToName = idToNames.keyAt(i);
			final String name = idToNames.valueAt(i);

			String value = (String) frMap.get(name);
			if (value == null)
				value = (String) langMap.get(name);
			if (value == null)
				value = (String) defMap.get(name);

			if (value != null)
			{
				map.put(idToName, value);
			}
		}

		// The whole map is swapped with one volatile write, so readers see either the old map or
		// the complete new one.
		translations = map;
	}

	@Override
	public final String formatString(final Context context, final int id, final Object... args)
	{
	    String result = null;
		
		// When formatting fails, the raw value is returned; when there is no value and resource
		// formatting throws, null is returned.
		String value = translations.get(id);
		
		try
		{
			if (value != null)
				result = String.format(value, args);
			else if (context != null)
				result = context.getString(id, args);
		}
		catch (Exception e)
		{
			// fall back to the unformatted translation
			result = value;
		}		
		
		return result;
	}

	@Override
	public final String getString(final Context context, final int id)
	{
    	String result = translations.get(id);
		if (result == null && context != null)
			result = context.getString(id);
		
		return result;
	}
}
