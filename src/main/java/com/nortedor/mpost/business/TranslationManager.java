/*
 * Supplies UI strings from translations stored in the local database and falls back to the app's
 * Android string resources. useLocaleInternal builds an ID-to-text map for every R.string
 * resource. For each one it picks the language-plus-region translation, then the language-only
 * one, then the default set with empty language and region. It then swaps the map into the
 * volatile field m_resourceStrings, which the getString methods read, calling Context.getString
 * for IDs the map lacks. useLocale also saves the language-region pair, and restoreLastUsedLocale
 * reapplies it, or the device locale, without saving again.
 */
package com.nortedor.mpost.business;

import android.content.Context;
import android.text.Html;
import android.util.SparseArray;

import com.nortedor.mpost.R;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.LanguageDAE;
import com.nortedor.mpost.dataaccess.dom.TranslationDAE;
import com.nortedor.mpost.dataaccess.dom.TranslationSetDAE;
import com.nortedor.shared.ITranslationManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class TranslationManager implements ITranslationManager
{
    /**
     * The static helpers go through whichever ITranslationManager the Repository holds, not
     * necessarily getInstance(), and always pass the application context.
     */
    public static String getString(int resourceId)
    {
        return Repository.getTranslationManager().getString(
                ApplicationServer.getApplicationContext(), resourceId);
    }

    public static String getString(int resourceId, Object... args)
    {
        return Repository.getTranslationManager().getString(
                ApplicationServer.getApplicationContext(), resourceId, args);
    }

    /**
     * Only the template is escaped; args are inserted by String.format as given. When no template
     * is found, the Android resource is formatted by Context.getString without any escaping.
     */
    public static String getHtmlEscaped(int resourceId, Object... args)
    {
        Context context = ApplicationServer.getApplicationContext();
        String source = Repository.getTranslationManager().getString(context, resourceId);
        String result = null;

        // Escaping runs before formatting, so markup in translated text is shown literally.
        // Newlines come out of escaping as "&#10;" and become HTML line breaks.
        if (source != null) source = Html.escapeHtml(source).replace("&#10;", "<br />");

        try
        {
            if (source != null) result = String.format(source, args);
            else if (context != null) result = context.getString(resourceId, args);
        }
        catch (Exception e)
        {
            // Fall back to the unformatted escaped text
            result = source;
        }

        return (result);
    }

    // Methods
    @Override
    public String getString(Context context, int resourceId)
    {
        // Returns the translated text when the active map has it, otherwise the Android resource
        // string; null results only when the map misses and no context is given.
        String result = m_resourceStrings.get(resourceId);

        if (result == null && context != null) result = context.getString(resourceId);

        return (result);
    }

    @Override
    public String getString(Context context, int resourceId, Object... args)
    {
        // If formatting throws, the result keeps what was assigned before the exception: the
        // unformatted template from the map, or null when Context.getString failed.
        String result = m_resourceStrings.get(resourceId);

        try
        {
            if (result != null) result = String.format(result, args);
            else if (context != null) result = context.getString(resourceId, args);
        }
        catch (Exception e)
        {
            // Fail silently
        }

        return (result);
    }

    /**
     * Loads the language row by its key and applies its language and region. An empty key, or a
     * key with no row, leaves the current strings unchanged.
     */
    public static void useLanguage(Context context, String languageKey)
    {
        if (!Tools.Strings.isEmpty(languageKey))
        {
            LanguageDAE languageDAE = new LanguageDAE();

            if (languageDAE.load(context, languageKey))
                useLocale(context, languageDAE.getLanguage(), languageDAE.getRegion());
        }
    }

    public static void useLocale(Context context, String language, String region)
    {
        // The strings are applied first. Then the pair is saved joined by the "-" separator passed
        // to combine, which is the form that restoreLastUsedLocale later splits.
        useLocaleInternal(context, language, region);

        // Store the last locale used
        Repository.getPersistentManager().setString(context, "LAST_USED_LOCALE", Tools.Strings.combine(language, region, "-"));
    }

    private static void useLocaleInternal(Context context, String language, String region)
    {
        // An empty language skips both the language and the regional sets, and a region is used
        // only together with a language, so missing sets are plain empty maps.
        Map<String, String> defaultTranslations = loadTranslations(context, "", "");
        Map<String, String> languageTranslations = (!Tools.Strings.isEmpty(language) ? loadTranslations(context, language, "") : new HashMap<String, String>());
        Map<String, String> customTranslations = ((!Tools.Strings.isEmpty(language) && !Tools.Strings.isEmpty(region)) ? loadTranslations(context, language, region) : new HashMap<String, String>());
        SparseArray<String> translatedStrings = new SparseArray<>();
        SparseArray<String> acceptedStrings = getStrings();

        for (int i = acceptedStrings.size() - 1; i >= 0; i--)
        {
            int id = acceptedStrings.keyAt(i);
            String name = acceptedStrings.valueAt(i);
            String translation;

            // Example: for a resource named "ok" with a default of "OK", a language entry of "Oui"
            // and no regional entry, the result is "Oui". Names found in no set get no map entry,
            // so getString falls back to the resource.
            if ((translation = customTranslations.get(name)) == null)
                if ((translation = languageTranslations.get(name)) == null)
                    translation = defaultTranslations.get(name);

            if (translation != null) translatedStrings.put(id, translation);
        }

        // The map is fully built before this single assignment, so readers of the volatile field
        // see either the old map or the new one, never a partial one.
        m_resourceStrings = translatedStrings;
    }

    public static void restoreLastUsedLocale(Context context)
    {
        final String lastUsedLocale = Repository.getPersistentManager().getString(context, "LAST_USED_LOCALE");
        String language;
        String region;

        if (!Tools.Strings.isEmpty(lastUsedLocale))
        {
            // Example: "pt-BR" gives language "pt" and region "BR", and "en" gives region "". With
            // more than two parts, the last part is taken as the region.
            String[] splitLocale = lastUsedLocale.split("-");

            language = (splitLocale != null && splitLocale.length > 0 ? splitLocale[0] : "");
            region = (splitLocale != null && splitLocale.length > 1 ? splitLocale[splitLocale.length - 1] : "");
        }
        else
        {
            // With no saved locale the device default is used. Because useLocaleInternal is called
            // directly, nothing is saved.
            Locale locale = Locale.getDefault();

            language = locale.getLanguage();
            region = locale.getCountry();
        }

        useLocaleInternal(context, language, region);
    }

    /**
     * Finds the set with exactly this language and region, where empty strings select the default
     * set. It maps each non-empty key to its value, turning null values into empty strings. A
     * missing set yields an empty map, and for duplicate keys the last row returned wins.
     */
    private static Map<String, String> loadTranslations(Context context, String language, String region)
    {
        String sql;
        Map<String, String> translations = new HashMap<>();
        TranslationSetDAE translationSet;
        List<TranslationDAE> translationList;

        sql = "SELECT * FROM TranslationSet WHERE Language=? AND Region=?";
        translationSet = DataContext.findBySql(context, TranslationSetDAE.class, sql, new String[]{language, region});

        if (translationSet != null)
        {
            sql = "SELECT * FROM Translation WHERE FK_TranslationSet=?";
            // The set's row ID is turned into a string because the query arguments are a String
            // array.
            translationList = DataContext.findCollectionBySql(context, TranslationDAE.class, sql, new String[]{"" + translationSet.getRowID()});

            if (translationList != null)
            {
                for (TranslationDAE translation : translationList)
                {
                    String key = translation.getKey();

                    if (!Tools.Strings.isEmpty(key))
                        translations.put(key, Tools.Strings.emptyIfNull(translation.getValue()));
                }
            }
        }

        return (translations);
    }

    /**
     * Maps each int field of R.string, meaning each string resource ID, to its field name. These
     * names are the keys that translations are matched against in useLocaleInternal.
     */
    private static SparseArray<String> getStrings()
    {
        SparseArray<String> strings = new SparseArray<>();
        Field[] fields = R.string.class.getDeclaredFields();

        for (Field field : fields)
        {
            if (field.getType() == Integer.TYPE)
            {
                try
                {
                    // The fields are static, so getInt reads them with a null instance. A field
                    // that cannot be read is left out of the map.
                    strings.put(field.getInt(null), field.getName());
                }
                catch (Exception exception)
                {
                    // Fail silently
                }
            }
        }

        return (strings);
    }


    // Constructors
    public static TranslationManager getInstance()
    {
        // Creates the instance lazily on the first call and returns the same object afterwards.
        if (m_instance == null) m_instance = new TranslationManager();

        return (m_instance);
    }

    private TranslationManager() {}


    // Fields
    private static TranslationManager m_instance = null;
    /**
     * Maps resource IDs to translated text for the active locale. useLocaleInternal replaces it as
     * a whole, and the instance getString methods read it.
     */
    private static volatile SparseArray<String> m_resourceStrings = new SparseArray<>();
}
