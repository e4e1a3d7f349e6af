/*
 * Mutable holder of display fields: title, subtitle, visibility, label, dimensions, URL and
 * summary.
 */
package app.codec;

public final class ConfigEntry {
    public String title;
    public String subtitle;
    public boolean visible;
    public String label;
    public int width;
    public int height;
    public String url;
    public String summary;
}
