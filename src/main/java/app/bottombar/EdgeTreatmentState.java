/*
 * Holds an edge treatment's cradle and fab diameters, offsets and corner radius as mutable floats.
 */
package app.bottombar;

import app.shape.EdgeTreatmentBase;

public final class EdgeTreatmentState extends EdgeTreatmentBase implements Cloneable {
    public float cradleDiameter;
    public float fabDiameter;
    public float horizontalOffset;
    public float roundedCornerRadius;
    public float verticalOffset;
}
