/*
 * Sets up each store, each settings singleton and the Model record database once per process in
 * Application.onCreate, which the platform runs before any activity starts. Screens can therefore
 * call getInstance or query records without initialising anything themselves.
 */
package id.te.bisabayar;

import android.app.Application;

import app.data.ApiEndpoints;
import app.data.AppConfig;
import app.data.AppDatabase;
import app.data.CustomData;
import app.data.CustomerPrefs;
import app.data.SessionStore;
import app.data.StatsStore;
import app.prefs.ApiUrls;
import app.prefs.ConfigPrefs;
import app.prefs.GuestPrefs;
import app.prefs.RegionStore;

/** Opens the app's stores once, before any screen reads them. */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.init(this);
        CustomerPrefs.init(this);
        CustomData.init(this);
        AppDatabase.init(this);
        ApiEndpoints.init(this);
        ApiUrls.init(this);
        ConfigPrefs.init(this);
        GuestPrefs.init(this);
        RegionStore.init(this);
        SessionStore.init(this);
        StatsStore.init(this);
        database.Model.init(this);
    }
}
