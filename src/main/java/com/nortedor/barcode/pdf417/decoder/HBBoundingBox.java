/*
 * Holds the four corner points of a barcode region on a HybridBitmap and the min and max X and Y
 * derived from them. A box may be given only its left or only its right pair of corners, and the
 * missing pair is then placed on the image's matching edge. merge and addMissingRows build new
 * boxes rather than changing existing ones.
 */
package com.nortedor.barcode.pdf417.decoder;

import com.google.zxing.NotFoundException;
import com.nortedor.barcode.common.HBPoint;
import com.nortedor.barcode.common.HybridBitmap;

public class HBBoundingBox {

    HybridBitmap m_hBitmap;

    HBPoint m_topLeft;
    HBPoint m_bottomLeft;
    HBPoint m_topRight;
    HBPoint m_bottomRight;

    private int m_minX;
    private int m_maxX;
    private int m_minY;
    private int m_maxY;

    HBBoundingBox(HybridBitmap image, HBPoint topLeft, HBPoint bottomLeft, HBPoint topRight, HBPoint bottomRight) throws NotFoundException {
        // Requires a top and a bottom corner, and any present top corner must have the bottom
        // corner on its side. A bottom corner without its top still passes this check.
        if ((topLeft == null && topRight == null) || (bottomLeft == null && bottomRight == null) || (topLeft != null && bottomLeft == null) || (topRight != null && bottomRight == null)) {
            throw NotFoundException.getNotFoundInstance();
        }
        init(image, topLeft, bottomLeft, topRight, bottomRight);
    }

    /**
     * Shares the other box's bitmap and point objects. Its corners were already filled in, so only
     * the extents are recomputed.
     */
    HBBoundingBox(HBBoundingBox other) {
        init(other.m_hBitmap, other.m_topLeft, other.m_bottomLeft, other.m_topRight, other.m_bottomRight);
    }

    static HBBoundingBox merge(HBBoundingBox leftBox, HBBoundingBox rightBox) throws NotFoundException {
        // A null side counts as absent, so the other box itself is returned, not a copy.
        if (leftBox == null) {
            return rightBox;
        }
        if (rightBox == null) {
            return leftBox;
        }

        // Takes the left edge from leftBox and the right edge from rightBox, using leftBox's
        // bitmap.
        return new HBBoundingBox(leftBox.m_hBitmap, leftBox.m_topLeft, leftBox.m_bottomLeft, rightBox.m_topRight, rightBox.m_bottomRight);
    }

    HBBoundingBox addMissingRows(int missingStartRows, int missingEndRows, boolean isLeft) throws NotFoundException {
        HBPoint newTopLeft = m_topLeft;
        HBPoint newBottomLeft = m_bottomLeft;
        HBPoint newTopRight = m_topRight;
        HBPoint newBottomRight = m_bottomRight;

        if (missingStartRows > 0) {
            HBPoint top = isLeft ? m_topLeft : m_topRight;
            // Clamped at row 0, so a top at y=3 with 5 missing rows moves to y=0.
            int newMinY = top.getY() - missingStartRows;
            if (newMinY < 0) {
                newMinY = 0;
            }
            HBPoint newTop = new HBPoint(top.getX(), newMinY);
            if (isLeft) {
                newTopLeft = newTop;
            } else {
                newTopRight = newTop;
            }
        }

        if (missingEndRows > 0) {
            HBPoint bottom = isLeft ? m_bottomLeft : m_bottomRight;
            int newMaxY = bottom.getY() + missingEndRows;
            // Clamped to the last row, so on a 100-row image a bottom at y=97 with 5 missing rows
            // goes to y=99.
            if (newMaxY >= m_hBitmap.getHeight()) {
                newMaxY = m_hBitmap.getHeight() - 1;
            }
            HBPoint newBottom = new HBPoint(bottom.getX(), newMaxY);
            if (isLeft) {
                newBottomLeft = newBottom;
            } else {
                newBottomRight = newBottom;
            }
        }

        // Only the chosen side's corners move, and the new box passes through the checking
        // constructor again.
        return new HBBoundingBox(m_hBitmap, newTopLeft, newBottomLeft, newTopRight, newBottomRight);
    }

    int getMinX() {
        return m_minX;
    }

    int getMaxX() {
        return m_maxX;
    }

    int getMinY() {
        return m_minY;
    }

    int getMaxY() {
        return m_maxY;
    }

    HBPoint getTopLeft() {
        return m_topLeft;
    }

    HBPoint getTopRight() {
        return m_topRight;
    }

    HBPoint getBottomLeft() {
        return m_bottomLeft;
    }

    HBPoint getBottomRight() {
        return m_bottomRight;
    }

    private void init(HybridBitmap image, HBPoint topLeft, HBPoint bottomLeft, HBPoint topRight, HBPoint bottomRight) {
        this.m_hBitmap = image;
        this.m_topLeft = topLeft;
        this.m_bottomLeft = bottomLeft;
        this.m_topRight = topRight;
        this.m_bottomRight = bottomRight;
        calculateMinMaxValues();
    }

    private void calculateMinMaxValues() {
        // Fills a missing side before the extents are computed. With no left corners, the left
        // edge is x=0 at the right corners' heights. With no right corners, it is the image's last
        // column at the left corners' heights.
        if (m_topLeft == null) {
            m_topLeft = new HBPoint(0, m_topRight.getY());
            m_bottomLeft = new HBPoint(0, m_bottomRight.getY());
        } else if (m_topRight == null) {
            m_topRight = new HBPoint(m_hBitmap.getWidth() - 1, m_topLeft.getY());
            m_bottomRight = new HBPoint(m_hBitmap.getWidth() - 1, m_bottomLeft.getY());
        }

        // Each extent takes the outer value of a corner pair, so a slanted edge still fits. For
        // example, left x values 10 and 12 give minX 10.
        this.m_minX = Math.min(m_topLeft.getX(), m_bottomLeft.getX());
        this.m_maxX = Math.max(m_topRight.getX(), m_bottomRight.getX());
        this.m_minY = Math.min(m_topLeft.getY(), m_topRight.getY());
        this.m_maxY = Math.max(m_bottomLeft.getY(), m_bottomRight.getY());
    }
}
