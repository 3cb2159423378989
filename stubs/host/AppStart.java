/*
 * The README's start: the app under Robolectric (the host), with the server stand-in, from its launcher
 * activity, as a user starts it. It prints the texts of each screen that opens and writes PNGs of them to
 * target/start/. With -Dtenant=CODE it types that tenant code into the tenant screen and shows the login
 * screen that follows. Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dtenant=...
 */
package stubs.host;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.activity.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    @Test
    public void start() throws Exception {
        Host.grantPermissions();
        File dir = new File("target/start");
        dir.mkdirs();
        LoginActivity login = Host.launch(LoginActivity.class);
        Activity tenant = Host.follow(login);
        if (tenant != null) {
            show(tenant, new File(dir, "tenant.png"));
            String code = System.getProperty("tenant");
            if (code == null || code.isEmpty()) return;
            ((EditText) tenant.findViewById(R.id.et_set_server_ip)).setText(code);
            tenant.findViewById(R.id.tv_set_server_sure).performClick();
            Host.returnResult(tenant, login);
            //the tenant's base data names the system on the login screen
            TextView title = login.findViewById(R.id.login_tv_title);
            String before = title.getText().toString();
            Host.waitUntil(() -> !before.contentEquals(title.getText()));
        }
        show(login, new File(dir, "login.png"));
    }

    private static void show(Activity activity, File png) throws Exception {
        Host.png(activity, png);
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + png + ")");
        System.out.println(Host.texts(activity));
    }
}
