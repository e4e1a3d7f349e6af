/*
 * Adapts an android.os.LocaleList to LocaleListInterface and forwards every query to the wrapped
 * list; equality goes through PlatformLocaleUtils.listEquals on the other side's unwrapped object.
 */
package app.compat2;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListPlatform implements LocaleListInterface {

    public final LocaleList list;

    /**
     * The argument must be a LocaleList; anything else fails the cast here.
     */
    public LocaleListPlatform(Object obj) {
        this.list = (LocaleList) obj;
    }

    @Override
    public final Object unwrap() {
        return this.list;
    }

    @Override
    public final String getLanguageTags() {
        return this.list.toLanguageTags();
    }

    @Override
    public final boolean equals(Object obj) {
        // obj must implement LocaleListInterface; a wrapper around an equal LocaleList compares
        // true.
        return PlatformLocaleUtils.listEquals(((LocaleListInterface) obj).unwrap(), this.list);
    }

    @Override
    public final Locale get(int i) {
        return this.list.get(i);
    }

    @Override
    public final int hashCode() {
        return this.list.hashCode();
    }

    @Override
    public final boolean isEmpty() {
        return this.list.isEmpty();
    }

    @Override
    public final int size() {
        return this.list.size();
    }

    @Override
    public final String toString() {
        return this.list.toString();
    }
}
