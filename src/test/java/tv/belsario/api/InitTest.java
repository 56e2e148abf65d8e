/*
 * Checks BelsarioContext.init: its argument checks, its config URL choice, its refusal on a
 * television UI mode, and its log level handling. setUp resets the singletons and clears the
 * config URL property, so ConfigManager builds its URL from the production or staging base instead
 * of the local server.
 */
package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import tv.belsario.TestSdk;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.URLMode;
import tv.belsario.utils.Logger;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final TestSdk.Adapter adapter = new TestSdk.Adapter();

    @Before
    public void setUp() {
        TestSdk.reset();
        System.clearProperty("tv.belsario.config.url");
    }

    @Test
    public void badArgumentsSetNothingUpAndALaterInitWorks() {
        BelsarioContext sdk = BelsarioContext.getInstance();
        // Each call has one bad argument: null context, empty app id, null adapter, null options.
        // None of them sets the adapter or the session manager.
        sdk.init(null, "app", adapter);
        sdk.init(app, "", adapter);
        sdk.init(app, "app", null);
        sdk.init(app, "app", adapter, (BelsarioOptions) null);
        assertNull(sdk.getSmartPlayAdapter());
        assertNull(sdk.getSessionManager());

        sdk.init(app, "app", adapter);
        assertSame(adapter, sdk.getSmartPlayAdapter());
        // The three-argument form uses the production base followed by the app id.
        assertTrue(ConfigManager.getInstance().getConfigUrl().startsWith(URLMode.PRODUCTION.getBaseUrl() + "/app"));

        // A second init on a context that is already set up keeps the first adapter.
        sdk.init(app, "other", new TestSdk.Adapter(), false);
        assertSame(adapter, sdk.getSmartPlayAdapter());

        TestSdk.reset();
        BelsarioContext.getInstance().init(app, "app", adapter, false);
        // With false as the fourth argument, the URL is the staging base plus "/app.json".
        assertEquals(URLMode.STAGING.getBaseUrl() + "/app.json", ConfigManager.getInstance().getConfigUrl());
    }

    @Test
    public void refusedOnATelevision() {
        UiModeManager uiModeManager = (UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE);
        // Robolectric reports a television UI mode, and init then leaves the adapter unset.
        shadowOf(uiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        BelsarioContext.getInstance().init(app, "app", adapter);
        assertNull(BelsarioContext.getInstance().getSmartPlayAdapter());
    }

    @Test
    public void loggingLevelsAtInit() {
        BelsarioContext sdk = BelsarioContext.getInstance();
        // The verbose level chosen before init survives it. After disableLogging only the earlier
        // debug line is logged, so exactly one entry appears under the tag.
        sdk.enableVerboseLogging();
        sdk.init(app, "app", adapter);
        assertEquals(Logger.TYPE.VERBOSE, Logger.getLogLevel());
        Logger.d("InitTest", "written");
        sdk.disableLogging();
        assertEquals(Logger.TYPE.NONE, Logger.getLogLevel());
        Logger.e("InitTest", "not written");
        assertEquals(1, ShadowLog.getLogsForTag("InitTest").size());

        TestSdk.reset();
        // Here info logging is chosen before init, and the assertion below checks that the level
        // is NONE after init.
        BelsarioContext.getInstance().enableInfoLogging();
        BelsarioContext.getInstance().init(app, "app", adapter);
        assertEquals(Logger.TYPE.NONE, Logger.getLogLevel());
    }
}
