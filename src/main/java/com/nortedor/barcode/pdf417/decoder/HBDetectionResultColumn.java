package com.nortedor.barcode.pdf417.decoder;

class HBDetectionResultColumn {

    private final HBBoundingBox m_boundingBox;
    private final Codeword[] m_codewords;

    HBDetectionResultColumn(HBBoundingBox boundingBox) {
        // Indexing uses the copy's minY, fixed when this column is built.
        this.m_boundingBox = new HBBoundingBox(boundingBox);

        // Delta Y + 1
        m_codewords = new Codeword[boundingBox.getMaxY() - boundingBox.getMinY() + 1];
    }

    /**
     * Only rows from minY to maxY map into the array. With minY 40, row 45 gives slot 5. Other
     * rows throw ArrayIndexOutOfBoundsException.
     */
    final int imageRowToCodewordIndex(int imageRow) {

        // Calculates the delta between the current Row and the min Y,
        // which results in the index of the codeword
        return imageRow - m_boundingBox.getMinY();
    }

    final void setCodeword(int imageRow, Codeword codeword) {
        m_codewords[imageRowToCodewordIndex(imageRow)] = codeword;
    }

    final Codeword getCodeword(int imageRow) {
        return m_codewords[imageRowToCodewordIndex(imageRow)];
    }

    final HBBoundingBox getBoundingBox() {
        return m_boundingBox;
    }

    /**
     * Returns the live array, so writes to it change this column.
     */
    final Codeword[] getCodewords() {
        return m_codewords;
    }
}
