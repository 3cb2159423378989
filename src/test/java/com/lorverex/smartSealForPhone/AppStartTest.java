package com.lorverex.smartSealForPhone;

import android.widget.EditText;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.activity.LoginActivity;
import com.lorverex.smartSealForPhone.activity.SetServerIpActivity;
import com.lorverex.smartSealForPhone.application.SmartSeal;
import com.lorverex.smartSealForPhone.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app starts with its own manifest and resources and, with no tenant code saved, asks for one. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensLoginAndAsksForTenant() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SmartSeal);
        Host.grantPermissions();
        //SPUtil keeps its preferences object for the whole JVM: start as a new install
        SPUtil.clearAll();
        LoginActivity login = Host.launch(LoginActivity.class);
        assertNotNull(login.<EditText>findViewById(R.id.login_et_username));
        assertNotNull(login.<EditText>findViewById(R.id.login_et_psw));
        assertNotNull(login.<TextView>findViewById(R.id.btn_login));
        assertEquals(SetServerIpActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
