/*
 * Reusable record of one codeword's horizontal span, startX to endX, with a LOW or HIGH confidence
 * flag. initialize overwrites all three values and returns the same object.
 */
package com.nortedor.barcode.pdf417.decoder;

final class ExpectedCodeword {

    public static final int CONFIDENCE_LOW = 0;
    public static final int CONFIDENCE_HIGH = 1;

    private int m_confidence;
    private int m_startX;
    private int m_endX;

    int getWidth() {
        return m_endX - m_startX;
    }

    int getStartX() {
        return m_startX;
    }

    int getEndX() {
        return m_endX;
    }

    int getConfidence() {
        return m_confidence;
    }

    ExpectedCodeword initialize(int startX, int endX, int confidence) {
        m_startX = startX;
        m_endX = endX;
        m_confidence = confidence;
        return this;
    }
}
