package com.nortedor.mpost.business.dom;

import com.nortedor.shared.IValviRoManager;

/**
 * Lone worker calibration values to allow accelerometer to give relevant information
 */

public class LWAccelerometerCalibrationBSE {

    /**
     * a calibration is defined by 3 calibration values:
     * offset on all 3 axis
     */
    private float m_xOffset;
    private float m_yOffset;
    private float m_zOffset;

    /* **** **** **** **** **** **** **** **** */
    /* S E R I A L I Z A T I O N   -   I N   */
    /* **** **** **** **** **** **** **** **** */

    private static final String SEPARATOR = ",";

    /**
     * Expects "x,y,z". For example, "0.1, -0.25, 9.8" gives offsets 0.1, -0.25 and 9.8, because
     * spaces around values are trimmed. Null input, a token count other than three, or an
     * unparsable number returns null.
     */
    public static LWAccelerometerCalibrationBSE deserializeFromString(String strValue) {
        LWAccelerometerCalibrationBSE calibration = null;

        if (strValue != null) {

            // try to split by comma
            String tokens[] = strValue.split(SEPARATOR);
            // String.split drops trailing empty tokens, so "1,2," yields two tokens and is
            // rejected.
            if (tokens.length == 3) {

                try {
                    float xOffset = Float.parseFloat(tokens[0].trim());
                    float yOffset = Float.parseFloat(tokens[1].trim());
                    float zOffset = Float.parseFloat(tokens[2].trim());
                    calibration = new LWAccelerometerCalibrationBSE(xOffset, yOffset, zOffset);
                }
                catch (Exception e) {
                    // parsing error, no calibration returned
                }
            }
        }

        return calibration;
    }

    /* **** **** **** **** **** **** **** **** */
    /* S E R I A L I Z A T I O N   -   O U T   */

    public String serializeAsString() {
        // Float.toString always uses '.', so the comma separator stays unambiguous and the output
        // parses back, as in "0.1,-0.25,9.8".
        String strValue = Float.toString(m_xOffset);
        strValue += SEPARATOR + Float.toString(m_yOffset);
        strValue += SEPARATOR + Float.toString(m_zOffset);
        return strValue;
    }

    /* **** **** **** **** **** **** **** **** */
    /* L W M   A D A P T E R S  */
    /* **** **** **** **** **** **** **** **** */

    public IValviRoManager.AccelerometerCalibration toLWAccelerationCalibration() {
        IValviRoManager.AccelerometerCalibration adaptee = new IValviRoManager.AccelerometerCalibration();
        adaptee.XOffset = m_xOffset;
        adaptee.YOffset = m_yOffset;
        adaptee.ZOffset = m_zOffset;
        return adaptee;
    }

    /* **** **** **** **** **** **** **** **** */
    /* L I F E T I M E   M A N A G E M E N T */
    /* **** **** **** **** **** **** **** **** */

    /**
     * C'tor
     *
     * @param xOffset new value for xOffset
     * @param yOffset new value for yOffset
     * @param zOffset new value for zOffset
     */
    public LWAccelerometerCalibrationBSE(float xOffset, float yOffset, float zOffset) {
        // NaN and infinite offsets are stored as 0. parseFloat accepts the inputs "NaN" and
        // "Infinity", so they can reach this constructor.
        m_xOffset = (!Float.isNaN(xOffset) && !Float.isInfinite(xOffset)) ? xOffset : 0;
        m_yOffset = (!Float.isNaN(yOffset) && !Float.isInfinite(yOffset)) ? yOffset : 0;
        m_zOffset = (!Float.isNaN(zOffset) && !Float.isInfinite(zOffset)) ? zOffset : 0;
    }
}
