/*
 * Holds a key, an enabled flag and a level that SettingCodec writes.
 */
package app.codec;

public final class Setting {
    public String key;
    public boolean enabled;
    public int level;
}
