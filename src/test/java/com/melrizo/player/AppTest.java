package com.melrizo.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import com.melrizo.player.util.AppConfig2;

import di.AppComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void theAppBuildsItsGraphOnceAndInjectsItself() {
        App app = (App) RuntimeEnvironment.getApplication();
        AppComponent component = app.getComponent();

        assertSame(app, App.getInstance());
        assertSame(app, component.getContext());
        assertSame(component.getAppPreferences(), app.preferences);
        assertSame(component.getAutoUpdateStore(), app.autoUpdateStore);
        assertSame(component.getApiService(), app.apiService);
        assertSame(component.getRequestProxy(), app.requestProxy);
        assertSame(component.getSocketApi(), app.socketApi);
        assertSame(component.getUsageTracker(), app.usageTracker);
        assertSame(component.getAppController(), app.appController);
        assertNotNull(app.startupHelper);
        assertNotNull(app.appState);
        assertNotNull(app.syncService);
        assertNotNull(app.storageDirectories);
        assertNotNull(app.webViewHelper);
        assertNotNull(app.deviceUuid.getUuid());
    }

    @Test
    public void theKeysOfTheNativeLibraryDecryptAsTheAppDecryptsItsOwn() {
        AppConfig2 config = ((App) RuntimeEnvironment.getApplication()).appConfig;
        assertEquals("standin-accessKeyIdApiV5", config.accessKeyIdApiV5);
        assertEquals("standin-secretAccessKeyApiV5", config.secretAccessKeyApiV5);
        assertEquals("standin-appUrlKeyApiV5", config.apiSuffix);
    }
}
