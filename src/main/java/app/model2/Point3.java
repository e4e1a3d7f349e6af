/*
 * Immutable float point that replaces non-finite components with zero, parses from comma-separated
 * text and copies into a TrackingService.SyncSnapshot.
 */
package app.model2;

import app.util.TrackingService;

public final class Point3 {
    public final float x;
    public final float y;
    public final float z;

    public Point3(float x2, float y2, float z2) {
        // NaN or infinity becomes 0, so (NaN, 1, 2) is stored as (0, 1, 2).
        this.x = Float.isNaN(x2) || Float.isInfinite(x2) ? 0.0f : x2;
        this.y = Float.isNaN(y2) || Float.isInfinite(y2) ? 0.0f : y2;
        this.z = Float.isNaN(z2) || Float.isInfinite(z2) ? 0.0f : z2;
    }

    public static Point3 parse(String s) {
        if (s == null) return null;
        String[] parts = s.split(",");
        // Exactly three parts are needed: "1,2" or "1,2,3,4" give null, as does any part that
        // fails to parse.
        if (parts.length != 3) return null;
        try {
            float x = Float.parseFloat(parts[0].trim());
            float y = Float.parseFloat(parts[1].trim());
            float z = Float.parseFloat(parts[2].trim());
            return new Point3(x, y, z);
        } catch (Exception ignored) {
            return null;
        }
    }

    public final TrackingService.SyncSnapshot toPoint3() {
        TrackingService.SyncSnapshot point3 = new TrackingService.SyncSnapshot();
        point3.x = this.x;
        point3.y = this.y;
        point3.z = this.z;
        return point3;
    }
}
