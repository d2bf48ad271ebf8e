/*
 * Builds a solid red image of 1200 by 800, saves it as JPEG or PNG in a temporary folder, and
 * tests ID3TagUtilsBitmap on it. imageFileType must name the format from the bytes alone.
 * getScaledImage, given a path or the raw bytes, must return PNG data for a 500 by 500 picture
 * that is still red. Text files and folders are refused with exceptions, and unknown bytes get an
 * empty type.
 */
package com.norlerio.henterimusic.tag_editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverImageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File image(String name, Bitmap.CompressFormat format) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Quality 90 affects only the JPEG; PNG compression is lossless and ignores it.
        bitmap.compress(format, 90, bytes);
        File file = folder.newFile(name);
        Files.write(file.toPath(), bytes.toByteArray());
        return file;
    }

    /**
     * The 3:2 source must come out square at 500 by 500, and as PNG whatever the input format.
     */
    private static void assertScaledPng(byte[] data) {
        assertEquals("png", ID3TagUtilsBitmap.imageFileType(data));
        Bitmap scaled = BitmapFactory.decodeByteArray(data, 0, data.length);
        assertEquals(500, scaled.getWidth());
        assertEquals(500, scaled.getHeight());
        int middle = scaled.getPixel(250, 250);
        // The middle pixel is checked within tolerances because JPEG compression shifts the red
        // slightly.
        assertTrue(Color.red(middle) > 240 && Color.green(middle) < 16 && Color.blue(middle) < 16);
    }

    @Test
    public void jpegAndPngAreScaledTo500PngAndToldApart() throws Exception {
        File jpeg = image("cover.jpg", Bitmap.CompressFormat.JPEG);
        File png = image("cover.png", Bitmap.CompressFormat.PNG);
        assertEquals("jpg", ID3TagUtilsBitmap.imageFileType(Files.readAllBytes(jpeg.toPath())));
        assertEquals("png", ID3TagUtilsBitmap.imageFileType(Files.readAllBytes(png.toPath())));

        assertScaledPng(ID3TagUtilsBitmap.getScaledImage(jpeg.getPath()));
        assertScaledPng(ID3TagUtilsBitmap.getScaledImage(png.getPath()));
        assertScaledPng(ID3TagUtilsBitmap.getScaledImage(Files.readAllBytes(jpeg.toPath())));
    }

    @Test
    public void otherFilesAreRefused() throws Exception {
        File text = folder.newFile("cover.txt");
        Files.write(text.toPath(), "not an image".getBytes());
        // Text content gives IllegalArgumentException, while a folder path, which cannot be read
        // as a file, gives IOException.
        assertThrows(IllegalArgumentException.class, () -> ID3TagUtilsBitmap.getScaledImage(text.getPath()));
        assertThrows(IOException.class, () -> ID3TagUtilsBitmap.getScaledImage(folder.getRoot().getPath()));
        assertEquals("", ID3TagUtilsBitmap.imageFileType("text".getBytes()));
    }
}
