/*
 * Decodes image files into bitmaps bounded by a requested size, and also reads image dimensions,
 * tests for transparency, scales and compresses. decodeSampled works in three passes over the same
 * source: a bounds-only decode picks a power-of-two sample size, a full decode runs at that sample
 * size, and an EXIF read supplies an orientation. That orientation and a final scale factor go
 * into one matrix, used by a single createBitmap call. Each pass closes its stream through
 * decodeAndClose or readExifAndClose, and both of those end in closeQuietly.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import android.media.ExifInterface;

public final class BitmapUtils
{
	/**
	 * Must hand out a new stream on each call: decodeSampled calls get up to four times and closes
	 * every stream it receives, so one shared stream would be read after it was closed.
	 */
	public interface StreamSource {
		InputStream get() throws FileNotFoundException;
	}

	public static Bitmap decodeFile(final File file, int maxWidth, int maxHeight) {
		return decodeSampled(new StreamSource() {
			@Override
			public final InputStream get() throws FileNotFoundException {
				// A fresh FileInputStream per call lets every pass of decodeSampled read the file
				// from its start.
				return new FileInputStream(file);
			}
		}, maxWidth, maxHeight);
	}

	public static Bitmap decodeSampled(StreamSource source, int maxWidth, int maxHeight) {
		Bitmap out = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Decode the input image dimensions only
			opts.inJustDecodeBounds = true;
			decodeAndClose(source.get(), opts);
			int width = opts.outWidth;
			int height = opts.outHeight;
			// Normalize the initial size
			if (width < height) {
				int tmp = width;
				width = height;
				height = tmp;
			}
			// Calculate the subsample size for memory buffer (2x desired size)
			int sampleSize = 1;
			int bufferThreshold1 = 2 * maxWidth;
			int bufferThreshold2 = 2 * maxHeight;
			// Halving until both sides fit within twice the target keeps the decode buffer near
			// the target size; for a 4000x3000 image with 800x600, 4000 > 1600 gives sampleSize 2
			// at 2000x1500, then 2000 > 1600 gives 4 at 1000x750, and the loop stops.
			while (width > bufferThreshold1 || height > bufferThreshold2) {
				sampleSize *= 2;
				width /= 2;
				height /= 2;
			}
			// Decode the input file into an output buffer
			opts = new BitmapFactory.Options();
			// Set on a fresh Options, so inJustDecodeBounds is off and this pass returns pixels,
			// each side about 1/sampleSize of the original.
			opts.inSampleSize = sampleSize;
			try {
				out = decodeAndClose(source.get(), opts);
			}
			catch (OutOfMemoryError e) {
				System.gc();
				out = decodeAndClose(source.get(), opts);
			}
			if (out != null) {
				// Resize the output buffer to fit within the desired size
				width = out.getWidth();
				height = out.getHeight();
				if (width < height) {
					int tmp = width;
					width = height;
					height = tmp;
				}
				// The smaller factor keeps both sides within bounds; continuing the example,
				// 1000x750 gives 800/1000 and 600/750, both 0.8, so the result is 800x600. A side
				// already within bounds keeps factor 1, so images are never enlarged.
				float resizeX = width > maxWidth ? (float)maxWidth / (float)width : 1;
				float resizeY = height > maxHeight ? (float)maxHeight / (float)height : 1;
				float resize = resizeX < resizeY ? resizeX : resizeY;
				// Build a matrix to rotate and resize the output buffer
				Matrix matrix = new Matrix();
				// A failure to read EXIF lands in the outer catch, so the whole call returns null
				// even though pixels were decoded.
				ExifInterface exif = readExifAndClose(source.get());
				String tag = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
				int orientation = 0;
				try {
					// A missing or non-numeric orientation tag leaves 0, which matches no case
					// below and so adds no rotation.
					orientation = tag != null ? Integer.parseInt(tag) : 0;
				}
				catch (NumberFormatException e) {}
				// Orientations 3, 6 and 8 rotate by 180, 90 and 270 degrees about the bitmap's
				// centre; postScale then applies the size factor after the rotation.
				switch (orientation) {
					case 3: {
						matrix.setRotate(180, (float)out.getWidth() / 2, (float)out.getHeight() / 2);
						break;
					}
					case 6: {
						matrix.setRotate(90, (float)out.getWidth() / 2, (float)out.getHeight() / 2);
						break;
					}
					case 8: {
						matrix.setRotate(270, (float)out.getWidth() / 2, (float)out.getHeight() / 2);
						break;
					}
				}
				matrix.postScale(resize, resize);
				// An identity matrix means no rotation and factor 1, so the decoded bitmap is
				// returned without another copy.
				if (!matrix.isIdentity()) {
					try {
						out = Bitmap.createBitmap(out, 0, 0, out.getWidth(), out.getHeight(), matrix, true);
					}
					catch (OutOfMemoryError e) {
						System.gc();
						out = Bitmap.createBitmap(out, 0, 0, out.getWidth(), out.getHeight(), matrix, true);
					}
				}
			}
		}
		catch (Exception e) {
			// Any Exception, such as a missing file, makes the result null.
			out = null;
		}
		return out;
	}

	/**
	 * Closes the stream even when decoding throws; with inJustDecodeBounds set, the returned
	 * bitmap is null and only opts is filled.
	 */
	private static Bitmap decodeAndClose(InputStream in, BitmapFactory.Options opts) {
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		}
		finally {
			closeQuietly(in);
		}
	}

	private static ExifInterface readExifAndClose(InputStream in) throws IOException {
		try {
			return new ExifInterface(in);
		}
		finally {
			closeQuietly(in);
		}
	}

	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			}
			catch (IOException e) {}
		}
	}

	public static final class ImageSize {
		public int width;
		public int height;
	}

	/**
	 * Returns null for a null file or when opening it throws; otherwise the fields hold
	 * BitmapFactory's outWidth and outHeight, which are -1 when the bytes cannot be decoded.
	 */
	public static ImageSize getImageSize(File file) {
		ImageSize size = null;
		if (file != null) {
			BitmapFactory.Options opts;
			try {
				opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				decodeAndClose(new FileInputStream(file), opts);
				size = new ImageSize();
			}
			catch (Exception e) {
				return size;
			}
			try {
				size.width = opts.outWidth;
				size.height = opts.outHeight;
			}
			catch (Exception e) {}
		}
		return size;
	}

	/**
	 * Returns true when the bitmap is null, has a zero side, or every pixel has alpha 0 or all 24
	 * colour bits set, that is fully transparent or white; the first other pixel ends both loops
	 * with false.
	 */
	public static boolean isTransparent(Bitmap bitmap) {
		boolean status = true;
		if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			if (width != 0 && height != 0) {
				int[] pixels = new int[width];
				if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
					bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
				}
				for (int i = 0; i < height; ++i) {
					// Reads one row at a time, so the buffer holds only width ints rather than the
					// whole image.
					bitmap.getPixels(pixels, 0, width, 0, i, width, 1);
					for (int j = 0; j < width; ++j) {
						int values = pixels[j];
						if ((values >> 24 & 255) == 0 || (values & 16777215) == 16777215) continue;
						status = false;
						break;
					}
					if (status) continue;
					break;
				}
			}
		}
		return status;
	}

	/**
	 * Non-positive bounds or a bitmap already within bounds return the same instance; otherwise
	 * the smaller ratio is used, so 1000x500 into 400x400 scales by 0.4 to 400x200.
	 */
	public static Bitmap scaleToFit(Bitmap bitmap, int maxWidth, int maxHeight) {
		if (bitmap != null) {
			if (maxWidth <= 0 || maxHeight <= 0) return bitmap;
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			if (width <= maxWidth && height <= maxHeight) return bitmap;
			float resizeX = width > maxWidth ? (float)maxWidth / (float)width : 1;
			float resizeY = height > maxHeight ? (float)maxHeight / (float)height : 1;
			float resize = resizeX < resizeY ? resizeX : resizeY;
			Matrix matrix = new Matrix();
			matrix.postScale(resize, resize);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		}
		return bitmap;
	}

	/**
	 * Returns null when the bitmap is null or compress reports failure; quality is passed straight
	 * to Bitmap.compress.
	 */
	public static byte[] toBytes(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
		if (bitmap != null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			if (bitmap.compress(format, quality, bos)) {
				try {
					return bos.toByteArray();
				}
				catch (Exception e) {}
			}
		}
		return null;
	}

}
