/*
 * Tests the asset, bitmap and media helpers against files in a per-test temporary folder and
 * against metadata and frames registered on Robolectric's MediaMetadataRetriever shadow. The asset
 * test also checks that extraction rewrites a file only when its content differs from the asset.
 */
package com.miui.zeus.utils.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.miui.zeus.utils.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MediaHelpersTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void assetsAreReadAndExtractedOnlyWhenChanged() throws Exception {
        // readAsset joins the lines without their line breaks, while extractAsset below copies the
        // bytes as they are, newlines included; a missing asset gives null.
        assertEquals("first linesecond line", AssetUtils.readAsset(app, "zeus.txt"));
        assertNull(AssetUtils.readAsset(app, "missing.txt"));

        File file = new File(folder.getRoot(), "zeus.txt");
        assertTrue(AssetUtils.extractAsset(app, "zeus.txt", file.getPath()));
        assertEquals("first line\nsecond line\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // The file already matches the asset, so nothing is written and false comes back; after
        // the file is overwritten with other text, the asset is written again and true comes back.
        assertFalse(AssetUtils.extractAsset(app, "zeus.txt", file.getPath()));
        Files.write(file.toPath(), "changed".getBytes(StandardCharsets.UTF_8));
        assertTrue(AssetUtils.extractAsset(app, "zeus.txt", file.getPath()));
        assertEquals("first line\nsecond line\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void bitmapsAreDecodedWholeOrSubsampledAndScaled() throws Exception {
        File png = folder.newFile("p.png");
        // The 800x600 PNG is written with desktop ImageIO so that the decoder under Robolectric
        // has real image bytes to read.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", png);
        Bitmap whole = BitmapUtils.decodeFile(png.getPath());
        assertEquals("800x600", whole.getWidth() + "x" + whole.getHeight());

        // Asked for 100x90, the result is exactly 100x90 and was scaled from a 200x150 bitmap, so
        // the file was decoded at a quarter of its size (800/4=200, 600/4=150) and then scaled to
        // the requested size.
        Bitmap scaled = BitmapUtils.decodeFile(png.getPath(), 100, 90);
        assertEquals("100x90", scaled.getWidth() + "x" + scaled.getHeight());
        Bitmap decoded = shadowOf(scaled).getCreatedFromBitmap();
        assertEquals("200x150", decoded.getWidth() + "x" + decoded.getHeight());
        assertNull(BitmapUtils.decodeFile(new File(folder.getRoot(), "none.png").getPath()));
    }

    @Test
    public void videoSizeFramesAndKind() throws Exception {
        AppUtils.setContext(app);
        Uri uri = Uri.parse("content://media/video/1");
        // The metadata is keyed by a data source built from the same context and Uri that
        // MediaUtils is expected to use, so its width and height lookups find these values; a null
        // Uri gives 0.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        assertEquals(640, MediaUtils.getVideoWidth(uri));
        assertEquals(360, MediaUtils.getVideoHeight(uri));
        assertEquals(0, MediaUtils.getVideoWidth(null));

        String video = folder.newFile("v.mp4").getPath();
        String audio = folder.newFile("a.mp3").getPath();
        Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // getFrame, given no time, still returns the frame registered at time 1000L; for a path
        // with no registered data, getFrameAtTime gives null.
        ShadowMediaMetadataRetriever.addFrame(video, 1000L, frame);
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(audio, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        Bitmap got = MediaUtils.getFrame(video);
        assertEquals("4x4", got.getWidth() + "x" + got.getHeight());
        assertNull(MediaUtils.getFrameAtTime(1000L, new File(folder.getRoot(), "none.mp4").getPath()));
        // Only HAS_VIDEO makes a file count as video, so the audio file with HAS_AUDIO alone gives
        // false.
        assertTrue(MediaUtils.isVideoFile(video));
        assertFalse(MediaUtils.isVideoFile(audio));
    }
}
