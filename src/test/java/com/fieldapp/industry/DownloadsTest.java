/*
 * The downloads channel, from MainActivity as launched: saved bytes are read back from the URI
 * it answers, and the Downloads entry carries the given or default name and type.
 */
package com.fieldapp.industry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.InputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * JUnit builds a new instance for each test, so each test gets a freshly launched activity.
     * setup() runs onCreate, which joins the channels.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * This takes the first insert recorded. In each test that is the only insert made before it is
     * read, because the NO_BYTES call comes afterwards.
     */
    private ContentValues lastInsert() {
        return shadowOf(this.activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
    }

    @Test
    public void savesBytesToDownloads() throws Exception {
        // (byte)0xFF is -1, so the round trip also covers a byte outside 0 to 127.
        byte[] bytes = {1, 2, (byte)0xFF};
        Object uri = DartSide.call(this.activity, "downloads", "saveToDownloads", Map.of("bytes", bytes, "fileName", "report.pdf", "mimeType", "application/pdf")).value;
        try (InputStream in = this.activity.getContentResolver().openInputStream(Uri.parse((String)uri))) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        assertEquals("report.pdf", lastInsert().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        // This checks Environment.DIRECTORY_DOWNLOADS landing in RELATIVE_PATH.
        assertEquals("Download", lastInsert().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
    }

    @Test
    public void defaultsNameAndTypeAndRefusesMissingBytes() {
        // Only bytes are passed, so the handler has to supply the name and the type.
        DartSide.call(this.activity, "downloads", "saveToDownloads", Map.of("bytes", new byte[]{1}));
        assertEquals("download", lastInsert().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("application/octet-stream", lastInsert().getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // Map.of() has no "bytes" key, so argument("bytes") is null and the handler answers the
        // NO_BYTES error code.
        assertEquals("NO_BYTES", DartSide.call(this.activity, "downloads", "saveToDownloads", Map.of()).error);
    }
}
