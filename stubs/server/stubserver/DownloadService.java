// Stand-in for the device's download service under Robolectric: a request as a device takes it from an app that
// targets API 22, and the service that fetches queued downloads and broadcasts DOWNLOAD_COMPLETE.
package stubserver;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/** Used by Launcher and the tests (AppTest): the request shadow through @Config(shadows), complete() from their idle loops. */
public class DownloadService {

    /** A download request as the device treats an app that targets API 22: any folder under external storage. */
    @Implements(DownloadManager.Request.class)
    public static class LegacyDownloadRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        private DownloadManager.Request mRequest;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // Unlike the platform, which creates this folder here and throws IllegalStateException
            // when it cannot, this creates nothing; complete() makes the parent folders when it
            // writes the file.
            setDestinationFromBase(new File(Environment.getExternalStorageDirectory(), dirType), subPath);
            return mRequest;
        }
    }

    /** Fetches each queued download not yet done into its destination and broadcasts that it is done (or failed). */
    public static void complete() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        for (long id = 0, found = 0; found < dm.getRequestCount(); id++) {
            if (dm.getRequest(id) == null) {
                continue;
            }
            found++;
            ShadowDownloadManager.ShadowRequest r = shadowOf(dm.getRequest(id));
            if (r.getStatus() == DownloadManager.STATUS_SUCCESSFUL || r.getStatus() == DownloadManager.STATUS_FAILED) {
                continue;
            }
            // The whole body is read in one go, and the sizes are set only when it is done; the
            // platform's service writes as the bytes arrive and updates bytes-so-far on the way.
            try (InputStream in = new URL(r.getUri().toString()).openStream()) {
                byte[] b = in.readAllBytes();
                File f = new File(r.getDestination().getPath());
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), b);
                r.setTotalSize(b.length);
                r.setBytesSoFar(b.length);
                r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } catch (IOException e) {
                r.setStatus(DownloadManager.STATUS_FAILED);
            }
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }
}
