/*
 * Static helpers shared by the job tests. freshApp resets the app and points it at a newly started
 * server, while call and token make JSON requests as other users. toast and stoppedService read
 * what Robolectric recorded, and picture, stored and Media supply and measure images. token logs
 * in through call, and its result is then passed to call as the Authorization header.
 */
package com.lorverex.smartSealForPhone;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorverex.smartSealForPhone.activity.AtyManager;
import com.lorverex.smartSealForPhone.constants.GlobalData;
import com.lorverex.smartSealForPhone.constants.UrlConstants;
import com.lorverex.smartSealForPhone.utils.MD5Util;
import com.lorverex.smartSealForPhone.utils.SPUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.host.Host;
import stubs.server.SealServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps the job tests share: other people's calls to the server, the phone's pictures, and what the user sees. */
final class JobSteps {
    /**
     * Indexed by picture number; index 0 is empty so numbering starts at 1, and picture(0) would
     * throw ArrayIndexOutOfBoundsException.
     */
    private static final int[][] SIZES = {{}, {40, 30}, {80, 60}, {2560, 1440}};

    private JobSteps() {
    }

    /** A new server stand-in (seed data untouched by other tests) and the app's state as on a new install. */
    static SealServer freshApp() {
        SealServer server = Host.startServer();
        // Both base URLs point at the new server, so every request the app makes goes to it.
        UrlConstants.ROOTURL = UrlConstants.CLOUD_MAINTAIN_URL = server.url();
        SPUtil.clearAll();
        GlobalData.isConnect = false;
        AtyManager.INSTANCE.finishAllActivities();
        // Bluetooth is switched on in the shadow adapter, so scanning can start.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return server;
    }

    /** A JSON call to the server as another phone makes it; kv are the body's fields. */
    static JsonObject call(String token, String path, String... kv) {
        try {
            // Uses Host.server, whichever server Host last started, not a parameter.
            HttpURLConnection c = (HttpURLConnection) new URL(Host.server.url() + path).openConnection();
            if (token != null) c.setRequestProperty("Authorization", token);
            // With no fields there is no body and the request stays a GET; setDoOutput turns
            // HttpURLConnection's request into a POST.
            if (kv.length > 0) {
                JsonObject body = new JsonObject();
                // Fields go in pairs, so an odd count throws ArrayIndexOutOfBoundsException.
                for (int i = 0; i < kv.length; i += 2) body.addProperty(kv[i], kv[i + 1]);
                c.setDoOutput(true);
                c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws an IOException on an HTTP error status, which the catch turns
            // into an AssertionError.
            JsonObject r = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // returnCode must be "200", and the whole reply is the failure message.
            assertEquals(r.toString(), "200", r.get("returnCode").getAsString());
            return r.getAsJsonObject("returnData");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static String token(String name, String password) {
        // The password is sent as its MD5, and the company is always "demo".
        return call(null, "/api/v1/public/cloud/login/portable", "username", name, "password", MD5Util.MD5(password),
                "companyCode", "demo").get("token").getAsString();
    }

    /** The latest toast's text; ShowToast reuses one toast and puts the text into its own view. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        // Prefers tv_toast in the toast's own view and falls back to Robolectric's recorded text.
        TextView own = t.getView() == null ? null : t.getView().findViewById(R.id.tv_toast);
        return own != null ? own.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    static String stoppedService() {
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        // Each call consumes one recorded stop, and gives null when none is left.
        return stopped == null ? null : stopped.getComponent().getClassName();
    }

    /** A picture in the phone's storage: 1 is 40x30, 2 is 80x60, 3 a large 2560x1440 photo. */
    static File picture(int i) {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pic" + i + ".jpg");
        // The file is written only once and reused by later calls.
        if (!f.exists()) try (OutputStream out = new FileOutputStream(f)) {
            // A blank bitmap of the listed size, stored as a JPEG at quality 90; stored only
            // measures width and height.
            Bitmap.createBitmap(SIZES[i][0], SIZES[i][1], Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return f;
    }

    /** The size of the picture that the server keeps at this address, as a phone decodes it. */
    static String stored(String url) {
        try (InputStream in = new URL(url).openStream()) {
            Bitmap b = BitmapFactory.decodeStream(in);
            // Gives "no picture" when the bytes do not decode to an image.
            return b == null ? "no picture" : b.getWidth() + "x" + b.getHeight();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The device's image store (MediaStore): pictures 2 and 1. */
    public static class Media extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has exactly the columns the caller asked for.
            MatrixCursor c = new MatrixCursor(projection);
            // Rows come in the order 2, then 1.
            for (int i = 2; i >= 1; i--) {
                String last = uri.getLastPathSegment();
                // A numeric last path segment selects that single picture; any other URI gets both
                // rows.
                if (last.matches("\\d+") && !last.equals(String.valueOf(i))) continue;
                Object[] row = new Object[projection.length];
                // The "_id" column gets the picture number, and every other column gets the file's
                // path.
                for (int k = 0; k < row.length; k++) row[k] = projection[k].equals("_id") ? i : picture(i).getPath();
                c.addRow(row);
            }
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
