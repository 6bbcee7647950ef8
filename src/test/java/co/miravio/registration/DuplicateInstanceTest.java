/*
 * Maps a file under a temporary data/app/<package>-1/ path into the test process's memory, so that
 * path appears in the process's memory maps. It then starts SplashActivity and checks where the
 * app goes. With the cloning host's package mapped, BrowserActivity finishes at once and
 * DuplicateBrowserInstanceActivity is requested. After that mapping is removed and an ordinary
 * package is mapped, the browser stays open. tearDown removes whatever mapping the test left
 * behind.
 */
package co.miravio.registration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import co.miravio.activities.BrowserActivity;
import co.miravio.activities.DuplicateBrowserInstanceActivity;
import co.miravio.activities.SplashActivity;
import co.miravio.testing.AppTests;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app is blocked when it runs inside an app-cloning app, which the code sees as that
 * app's package under /data/app/ in the process's memory maps; any other app there is fine.
 */
@RunWith(RobolectricTestRunner.class)
public class DuplicateInstanceTest {
    @Rule
    public final RegistrationRun run = new RegistrationRun("US");
    /**
     * The current mapping; the file stays in the memory maps while this buffer is mapped, so it is
     * held here until unmap.
     */
    private MappedByteBuffer mapped;

    @Before
    public void setUp() throws Exception {
        AppTests.registeredUser(run.app);
    }

    @After
    public void tearDown() throws Exception {
        unmap();
    }

    /** Loads a file of the package as the host process would load its code: mapped into memory. */
    private void map(String packageName) throws Exception {
        // Each call uses a new temporary directory, so the two mappings in one test are different
        // files.
        File apk = new File(Files.createTempDirectory("host").toFile(), "data/app/" + packageName + "-1/base.apk");
        apk.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            // The file is sized to 4096 bytes first so that the whole mapped region lies within
            // it.
            file.setLength(4096);
            // Closing the file at the end of the try block does not undo the mapping; the buffer
            // keeps it alive.
            mapped = file.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, 4096);
        }
    }

    private void unmap() throws Exception {
        // tearDown may run after the test has already unmapped, so an empty field means there is
        // nothing to do.
        if (mapped == null) return;
        // A MappedByteBuffer is otherwise released only when it is garbage-collected;
        // invokeCleaner unmaps it at once, so the old path has left the maps before the second
        // check.
        Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Object unsafe = theUnsafe.get(null);
        unsafe.getClass().getMethod("invokeCleaner", java.nio.ByteBuffer.class).invoke(unsafe, mapped);
        mapped = null;
    }

    @Test
    public void aCloningHostGetsTheDuplicateScreenAndAnOrdinaryAppDoesNot() throws Exception {
        map("com.lbe.parallel");
        run.start(SplashActivity.class);
        // next asserts that the splash asked for BrowserActivity; under the cloning host, that
        // screen finishes at once.
        assertTrue(run.next(BrowserActivity.class).isFinishing());
        run.next(DuplicateBrowserInstanceActivity.class);

        // The host is gone and only an ordinary app is mapped: checked again, the browser opens.
        unmap();
        map("com.example.notes");
        run.start(SplashActivity.class);
        assertFalse(run.next(BrowserActivity.class).isFinishing());
    }
}
