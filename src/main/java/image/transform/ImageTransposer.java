package image.transform;

public final class ImageTransposer {
    public byte[] data;
    public int width;
    public int height;
    public int xOffset;
    public int yOffset;
    public int rotatedWidth;
    public int rotatedHeight;
    public int extra;

    // Rotates the cropped region by 90 degrees into a new buffer.
    public final void transpose() {
        byte[] old = this.data;
        int oldWidth = this.width;
        int offY = this.yOffset;
        int newWidth = this.rotatedHeight;
        // Start at column xOffset, source row offY + newWidth, and walk upward, so each output row
        // is one source column read bottom to top.
        int idx = (offY + newWidth) * oldWidth + this.xOffset;
        int newHeight = this.rotatedWidth;
        byte[] rot = new byte[newWidth * newHeight];
        int outIdx = 0;
        for (int y = 0; y < newHeight; y++) {
            for (int x = 0; x < newWidth; x++) {
                rot[outIdx] = old[idx];
                idx -= oldWidth;
                ++outIdx;
            }
            // Undo the newWidth upward steps and move one column right; with oldWidth 10 and
            // newWidth 3 the inner loop subtracts 30, and this adds 31.
            idx = (newWidth * oldWidth) + idx + 1;
        }
        this.data = rot;
        this.width = newWidth;
        this.height = newHeight;
        // The new buffer holds only the rotated region, so offsets restart at zero.
        this.xOffset = 0;
        this.yOffset = 0;
        this.rotatedWidth = newWidth;
        this.rotatedHeight = newHeight;
    }
}
