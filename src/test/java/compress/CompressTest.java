/*
 * Checks the image job that PaymentTaskRunnable runs as id 0 on a CompressTask, which takes its
 * nine settings as a list and replies once through a listener. From the tests the positions read
 * as: source bytes, target width and height, a byte limit, a format ordinal, an EXIF flag, a
 * rotation in degrees, a crop flag and a quality. Sources are JPEGs built in memory, either split
 * into red and blue halves or filled with seeded noise. Replies are decoded back to bitmaps to
 * check their size, pixels or leading bytes.
 */
package compress;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import payment.async.CompressTask;
import payment.async.PaymentTaskRunnable;

/**
 * Native graphics mode makes Robolectric encode and decode real image bytes, which the size, pixel
 * and byte-length checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompressTest {
    /**
     * The task takes the format as an enum ordinal rather than the enum itself.
     */
    static final int JPEG = Bitmap.CompressFormat.JPEG.ordinal();
    /**
     * Collects every reply; run clears it, so each call sees only its own.
     */
    final List<Object> replies = new ArrayList<>();

    static byte[] image(int w, int h, boolean noise) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The fixed seed gives the same noise on every run, which keeps the encoded sizes stable
        // for the quality comparisons.
        Random r = new Random(1);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                b.setPixel(x, y, noise ? 0xff000000 | r.nextInt() : y < h / 2 ? Color.RED : Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    // Runs branch 0 with the nine arguments and returns its single reply.
    byte[] run(Object... args) {
        replies.clear();
        // The application context is the argument id 0 receives alongside the task.
        new PaymentTaskRunnable(new CompressTask(new CompressTask.Call(Arrays.asList(args)), replies::add), 0,
                RuntimeEnvironment.getApplication()).run();
        // Exactly one reply per run, failures included.
        assertEquals(1, replies.size());
        return (byte[]) replies.get(0);
    }

    static Bitmap decode(byte[] b) {
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    static void assertSize(int w, int h, byte[] b) {
        Bitmap d = decode(b);
        assertEquals(w + "x" + h, d.getWidth() + "x" + d.getHeight());
    }

    @Test
    public void eachFormatEncodesAtTheRequestedSizeAndRotation() {
        byte[] src = image(400, 300, false);
        // The source must already be a JPEG so EXIF attributes can be written to it in the next
        // test.
        assertEquals("ffd8", String.format("%02x%02x", src[0], src[1]));
        for (Bitmap.CompressFormat f : Bitmap.CompressFormat.values()) {
            // Rotation 0 and no crop: 400x300 into a 200x150 box keeps its aspect ratio exactly.
            byte[] out = run(src, 200, 150, 0, f.ordinal(), false, 0, false, 90);
            String head = new String(out, 0, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
            // Compares the reply's first bytes with each format's file signature, three bytes for
            // JPEG and four for the others.
            assertEquals(f.name(), f == Bitmap.CompressFormat.JPEG ? "\u00ff\u00d8\u00ff" : f == Bitmap.CompressFormat.PNG
                    ? "\u0089PNG" : "RIFF", f == Bitmap.CompressFormat.JPEG ? head.substring(0, 3) : head);
            assertSize(200, 150, out);
        }
        // A rotation of 90 swaps the output to 150x200.
        assertSize(150, 200, run(src, 200, 150, 0, JPEG, false, 90, false, 90));
    }

    @Test
    public void exifRotationSwapsTheSizeOnlyWhenReSampling() throws Exception {
        File file = File.createTempFile("exif", ".jpg");
        Files.write(file.toPath(), image(400, 300, false));
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        byte[] src = Files.readAllBytes(file.toPath());
        // Box 200x100 becomes 100x200: 400x300 fits as 100x75, then turns clockwise to 75x100, top to the right.
        Bitmap d = decode(run(src, 200, 100, 0, JPEG, true, 0, false, 90));
        assertEquals("75x100", d.getWidth() + "x" + d.getHeight());
        assertTrue(Color.blue(d.getPixel(10, 50)) > 200 && Color.red(d.getPixel(65, 50)) > 200);
        // Without the EXIF flag the orientation tag is ignored: 400x300 fitted to height 100 gives
        // width 400 × 100 / 300 = 133.
        assertSize(133, 100, run(src, 200, 100, 0, JPEG, false, 0, false, 90));
    }

    @Test
    public void cropQualityAndMaxSizeDoWhatTheySay() {
        byte[] wide = image(400, 200, false);
        // With crop on, the 400x200 source fills the 100x100 box; without it, it fits inside as
        // 100x50.
        assertSize(100, 100, run(wide, 100, 100, 0, JPEG, false, 0, true, 90));
        assertSize(100, 50, run(wide, 100, 100, 0, JPEG, false, 0, false, 90));
        byte[] noise = image(200, 200, true);
        byte[] q90 = run(noise, 200, 200, 0, JPEG, false, 0, false, 90);
        byte[] q40 = run(noise, 200, 200, 0, JPEG, false, 0, false, 40);
        assertTrue(q40.length < q90.length);
        // Quality 90 under a byte limit equal to the quality-40 size must give exactly the
        // quality-40 bytes.
        assertArrayEquals(q40, run(noise, 200, 200, q40.length, JPEG, false, 0, false, 90));
    }

    @Test
    public void failuresReplyNullOnceAndABadListThrowsBeforeReplying() {
        byte[] src = image(40, 30, false);
        // An unknown format ordinal and undecodable source bytes each give one null reply rather
        // than an exception.
        assertNull(run(src, 20, 15, 0, 99, false, 0, false, 90));
        assertNull(run(new byte[] {1, 2, 3}, 20, 15, 0, JPEG, false, 0, false, 90));
        replies.clear();
        try {
            // A list of only three settings throws IndexOutOfBoundsException before any reply is
            // sent.
            run(src, 20, 15);
            fail();
        } catch (IndexOutOfBoundsException expected) {
            assertTrue(replies.isEmpty());
        }
    }
}
