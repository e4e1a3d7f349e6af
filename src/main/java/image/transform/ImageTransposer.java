package image.transform;

public final class ImageTransposer {
    public byte[] pixels;
    public int stride;
    public int height;
    public int offset;
    public int left;
    public int rows;
    public int cols;
    public int pad;

    // Rotates the cropped region by 90 degrees into a new buffer.
    public final void transpose() {
        byte[] old = this.pixels;
        int oldWidth = this.stride;
        int offY = this.left;
        int newWidth = this.cols;
        // Start at column offset, source row offY + newWidth - 1 (the crop's last), and walk
        // upward, so each output row is one source column read bottom to top.
        int idx = (offY + newWidth - 1) * oldWidth + this.offset;
        int newHeight = this.rows;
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
        this.pixels = rot;
        this.stride = newWidth;
        this.height = newHeight;
        // The new buffer holds only the rotated region, so offsets restart at zero.
        this.offset = 0;
        this.left = 0;
        this.rows = newWidth;
        this.cols = newHeight;
    }
}
