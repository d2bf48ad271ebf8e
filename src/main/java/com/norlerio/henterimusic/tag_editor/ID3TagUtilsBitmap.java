/*
 * Turns a cover image into PNG bytes of exactly 500 by 500 pixels, and identifies JPEG or PNG data
 * by its leading bytes. The path overload first checks that the file is a readable JPEG or PNG and
 * reads only the image bounds. It then re-encodes a 500x500 image directly, or decodes it
 * subsampled by a power of two and scales it to 500x500. The byte overload scales without any
 * check. Scaling ignores aspect ratio, so non-square images are stretched to a square.
 */
package com.norlerio.henterimusic.tag_editor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norlerio.henterimusic.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ID3TagUtilsBitmap
{
    /**
     * Width and height in pixels of every image produced, and the only size at which the path
     * overload skips scaling.
     */
    private static final int OUTPUT_IMAGE_SIZE = 500;
    /**
     * PNG is lossless, so Bitmap.compress ignores this quality value for the PNG output used here.
     */
    private static final int OUTPUT_IMAGE_QUALITY = 100;

    static byte[] getScaledImage(final String inputFilePath) throws IOException
    {
        // Make sure the file passed in is valid
        final File file = new File(inputFilePath);
        // A missing path, a directory or an unreadable file fails here as IOException, before any
        // bytes are read.
        if (!file.isFile() || !file.canRead())
            throw new IOException("Either not a file, or cannot read the file");

        // Make sure the file passed is of the correct type
        if (!isValidInputImageType(file))
            throw new IllegalArgumentException("Wrong type of image file format");

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and returns no
        // bitmap, so the size is known without loading pixels. The flag is then cleared so the
        // later decode returns a real bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(inputFilePath, options);
        options.inJustDecodeBounds = false;

        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        // Only an exact 500x500 image skips scaling. A 500x400 image, for instance, still takes
        // the scaled path.
        if (options.outWidth == OUTPUT_IMAGE_SIZE && options.outHeight == OUTPUT_IMAGE_SIZE)
            BitmapFactory.decodeFile(inputFilePath, options).compress(Bitmap.CompressFormat.PNG, OUTPUT_IMAGE_QUALITY, byteArrayOutputStream);
        else
        {
            // inSampleSize makes the decoder return a smaller bitmap, cutting memory use before
            // the final scale to the fixed size.
            options.inSampleSize = calculateInSampleSize(options, OUTPUT_IMAGE_SIZE);
            final Bitmap resizedBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(inputFilePath, options), OUTPUT_IMAGE_SIZE, OUTPUT_IMAGE_SIZE, false);

            resizedBitmap.compress(Bitmap.CompressFormat.PNG, OUTPUT_IMAGE_QUALITY, byteArrayOutputStream);
        }

        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Scales any decodable image straight to 500x500 with no format check and no subsampling, so
     * the full image is decoded first.
     */
    public static byte[] getScaledImage(final byte[] imageData) throws IOException {
        final Bitmap scaledBitmap = Bitmap.createScaledBitmap(
                BitmapFactory.decodeByteArray(imageData, 0, imageData.length),
                OUTPUT_IMAGE_SIZE, OUTPUT_IMAGE_SIZE, false
        );

        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        scaledBitmap.compress(Bitmap.CompressFormat.PNG, OUTPUT_IMAGE_QUALITY, byteArrayOutputStream);

        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Starts at 1 and doubles while both half-dimensions divided by the current value are still at
     * least requestedSize. Example: 2000x1500 gives halves 1000 and 750. At 1 both are at least
     * 500, so the value becomes 2. At 2, 750/2 = 375 is below 500, so 2 is returned and the decode
     * is 1000x750. An image no larger than 500 on each side returns 1 and is later scaled up.
     */
    private static int calculateInSampleSize(final BitmapFactory.Options options, final int requestedSize) {
        int inSampleSize = 1;

        final int height = options.outHeight;
        final int width = options.outWidth;

        // The loop needs both halves to be large, so a 1200x300 image passes this test but still
        // returns 1.
        if (height > requestedSize || width > requestedSize) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= requestedSize && (halfWidth / inSampleSize) >= requestedSize) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Accepts a file only when its first bytes match the JPEG start marker FF D8 FF or the PNG
     * signature 89 50 4E 47. Files shorter than four bytes, and any read error, give false.
     */
    private static boolean isValidInputImageType(final File file) {
        // Declare the byte[] array with 4 bytes
        final byte[] buffer = new byte[4];

        try {
            // Create an input stream on the file
            final FileInputStream fileInputStream = new FileInputStream(file);

            // Read the first bytes; the stream is closed even when the read throws
            final int bytesRead;
            try {
                // A single read may return fewer than 4 bytes, and any short read is treated as
                // not an image.
                bytesRead = fileInputStream.read(buffer, 0, 4);
            } finally {
                fileInputStream.close();
            }

            // Ensure we have read all 4 bytes
            if (bytesRead == 4) {
                // Declare an array of ints
                final int[] bytes = new int[4];

                // Convert each bytes to an integer
                for (int i = 0; i < bytes.length; i++)
                    bytes[i] = 0xFF & buffer[i];

                // Return true if byte array is an image
                // otherwise return false

                if (bytes[0] == 0xFF && bytes[1] == 0xD8 && bytes[2] == 0xFF)
                    return true;
                else if (bytes[0] == 0x89 && bytes[1] == 0x50 && bytes[2] == 0x4E && bytes[3] == 0x47)
                    return true;
            }
        }
        catch (final FileNotFoundException exception)
        {
            // A missing file is reported through Utils.showErrorMessage and printed, and the
            // method still returns false.
            Utils.showErrorMessage("FileNotFoundException", exception);
            exception.printStackTrace();
        }
        catch (final IOException exception)
        {
            Utils.showErrorMessage("Error reading bytes from image file : ", exception);
        }

        return false;
    }

    /**
     * Needs at least four bytes, or indexing throws ArrayIndexOutOfBoundsException. Returns "jpg"
     * or "png" using the same leading-byte test as isValidInputImageType; otherwise the result
     * stays empty.
     */
    public static String imageFileType(final byte[] imageData)
    {
        // Unsigned values of the first four bytes
        final int[] bytes = new int[4];

        for (int i = 0; i < bytes.length; i++)
            bytes[i] = 0xFF & imageData[i];

        String result = "";

        if (bytes[0] == 0xFF && bytes[1] == 0xD8 && bytes[2] == 0xFF)
            result = "jpg";
        else if (bytes[0] == 0x89 && bytes[1] == 0x50 && bytes[2] == 0x4E && bytes[3] == 0x47)
            result = "png";

        return result;
    }
}
