/*
 * Keeps local translation sets in step with the server. It first builds a de-duplicated list of
 * locale keys: the default, the last used or device locale, and every stored Language. It makes
 * sure a TranslationSet row exists for each key. It then compares each set's state date with the
 * server's account list. For each mismatch it fetches the full entries and replaces that set's
 * rows inside a transaction. Finally it deletes sets that never received a state date, and
 * Translation rows whose set no longer exists.
 */
package app.sync2;

import android.content.Context;

import app.db.DatabaseManager;
import app.model4.Language;
import app.model4.TranslationEntry;
import app.model4.TranslationSet;
import app.util.DataStore;
import app.util.Pair;
import app.util.ServiceLocator;
import app.util.StringUtils;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class TranslationSync {
    public static boolean syncTranslations(Context context) {
        ArrayList<LocaleKey> localeKeys = new ArrayList<>();
        // Always include the default translation set
        localeKeys.add(new LocaleKey("", ""));

        // Add the last used locale, or the device locale if none was stored
        String currentLocale = ServiceLocator.preferences
                .readString(context, "LAST_USED_LOCALE");
        if (!StringUtils.isBlank(currentLocale)) {
            // The region is taken from the last part, not the second: "zh-Hans-TW" gives language
            // "zh" and region "TW", while "de" alone gives an empty region.
            String[] parts = currentLocale.split("-");
            String language = parts.length > 0 ? parts[0] : "";
            String region = parts.length > 1 ? parts[parts.length - 1] : "";
            addLocaleCandidate(language, region, localeKeys);
        } else {
            Locale locale = Locale.getDefault();
            addLocaleCandidate(locale.getLanguage(), locale.getCountry(), localeKeys);
        }

        // Create translation-set references
        ArrayList<Language> languageList = DatabaseManager.queryAllWith(context, Language.class,
                null, null, null);
        for (Language language : languageList) {
            addLocaleCandidate(language.languageName, language.regionName, localeKeys);
        }
        // A new set starts without a state date. Unless the download below sets one, the cleanup
        // at the end deletes it again.
        for (LocaleKey key : localeKeys) {
            TranslationSet set = DatabaseManager.querySingle(context, TranslationSet.class,
                    "SELECT * FROM TranslationSet WHERE Language=? AND Region=?",
                    new String[] { key.language, key.region });
            if (set == null) {
                set = new TranslationSet();
                set.language = key.language;
                set.region = key.region;
                set.insertFromContext(context);
            }
        }

        // Download translations whose state date changed on the server
        boolean success = false;
        List<DataStore.Account> translationData = ServiceLocator.syncInfo
                .getAccounts();
        if (translationData != null) {
            success = true;
            ArrayList<DataStore.Account> staleTranslations = new ArrayList<>();
            for (DataStore.Account ls : translationData) {
                TranslationSet set = DatabaseManager.querySingle(context, TranslationSet.class,
                        "SELECT * FROM TranslationSet WHERE Language=? AND Region=?",
                        new String[] { ls.language, ls.region });
                // Server locales with no local set are ignored, so only the locales chosen above
                // are ever downloaded.
                if (set != null) {
                    if (!StringUtils.datesEqual(set.stateDate, ls.stateDate)) {
                        staleTranslations.add(ls);
                    }
                }
            }
            // Each stale locale is fetched on its own. A null answer stops the remaining downloads
            // and marks the sync failed. Sets already replaced stay committed.
            for (DataStore.Account acc : staleTranslations) {
                DataStore.Account ls = ServiceLocator.syncInfo
                        .getAccount(acc.language, acc.region);
                if (ls != null) {
                    TranslationSet set = DatabaseManager.querySingle(context, TranslationSet.class,
                            "SELECT * FROM TranslationSet WHERE Language=? AND Region=?",
                            new String[] { acc.language, acc.region });
                    if (set != null) {
                        SupportSQLiteDatabase db = DatabaseManager.getDatabase(context);
                        db.beginTransaction();
                        try {
                            // Old entries are deleted and the new ones inserted in the same
                            // transaction, so if it does not complete, the previous entries and
                            // state date are kept.
                            DatabaseManager.deleteWhereWith(db, TranslationEntry.class, "FK_TranslationSet=?",
                                    new String[] { String.valueOf(set.rowId) });
                            if (ls.translations != null) {
                                for (Pair<String, String> entry : ls.translations) {
                                    TranslationEntry record = new TranslationEntry();
                                    record.translationSetId = set.rowId;
                                    record.key = entry.first;
                                    record.value = entry.second;
                                    record.insert(db);
                                }
                            }
                            // Storing the server date marks the set as current, so the next run
                            // skips it while the dates still match.
                            set.stateDate = ls.stateDate;
                            set.update(db);
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    }
                } else {
                    success = false;
                    break;
                }
            }
        }

        // The cleanup runs whether or not the download succeeded.
        DatabaseManager.execute(context, "DELETE FROM TranslationSet WHERE StateDate IS NULL");
        DatabaseManager.execute(context, "DELETE FROM Translation WHERE FK_TranslationSet NOT IN (" +
                "SELECT DISTINCT Id FROM TranslationSet)");

        return success;
    }

    /**
     * Adds the bare language key and, when a region is given, the language-plus-region key,
     * skipping any already listed. For example, ("fr", "CA") adds fr/"" and fr/CA, and a later
     * ("fr", "") adds nothing.
     */
    public static void addLocaleCandidate(String lang, String reg,
                                          ArrayList<LocaleKey> localeKeys) {
        LocaleKey languageKey = new LocaleKey(lang, "");
        if (!localeKeys.contains(languageKey))
            localeKeys.add(languageKey);
        if (!StringUtils.isBlank(reg)) {
            LocaleKey regionKey = new LocaleKey(lang, reg);
            if (!localeKeys.contains(regionKey))
                localeKeys.add(regionKey);
        }
    }

    /**
     * Value key for a language/region pair. Because equals compares both parts, contains() in
     * addLocaleCandidate can detect duplicates.
     */
    public static final class LocaleKey {
        public final String language, region;
        public LocaleKey(String language, String region) {
            // Null parts become empty strings, so these keys match the empty language and region
            // used for the default set and passed as SQL parameters.
            this.language = language != null ? language : "";
            this.region = region != null ? region : "";
        }
        @Override public final boolean equals(Object obj) {
            boolean result = obj instanceof LocaleKey;
            if (result) {
                LocaleKey other = (LocaleKey) obj;
                if (language == null) {
                    result = other.language == null;
                } else {
                    result = language.equals(other.language);
                }
                if (result) {
                    if (region == null) {
                        result = other.region == null;
                    } else {
                        result = region.equals(other.region);
                    }
                }
            }
            return result;
        }
        @Override public final int hashCode() {
            // Equal keys join to equal strings, so the hash agrees with equals.
            String str = StringUtils.join(language, region, "_");
            if (str == null) { str = ""; }
            return str.hashCode();
        }
    }
}
