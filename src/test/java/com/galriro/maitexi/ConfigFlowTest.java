/*
 * Waits until the app has stored its car list, then checks every stored config key against the
 * server that the maitexi.server property names.
 */
package com.galriro.maitexi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.galriro.maitexi.util.Url;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start-up config flow against the back-end replacement that maitexi.server points at. */
@RunWith(RobolectricTestRunner.class)
public class ConfigFlowTest {

    @Test
    public void startUpStoresTheServedCountriesAreasCitiesAndVehicles() throws Exception {
        SharedPreferences config = AppSteps.config();
        // Nothing in this test sends a request, so it relies on the app starting its config
        // request itself. until idles the main looper and fails after 15 s.
        AppSteps.until(() -> config.contains("MCT_CONFIG_CAR"));

        String server = System.getProperty("maitexi.server");
        // Both must match the property exactly, so even a trailing slash difference fails.
        assertEquals(server, config.getString("MCT_CONFIG_BASEURL", ""));
        assertEquals(server, Url.getInstance().getBaseASPNETUrl());
        assertTrue(config.getString("MCT_CONFIG_URL", "").startsWith(server));
        // Each value is parsed and re-serialised, so a stored value that is not a JSON array
        // throws, and a missing key falls back to "[]" and fails.
        assertTrue(new JSONArray(config.getString("MCT_CONFIG_NATION", "[]")).toString().contains("\"China\""));
        assertTrue(new JSONArray(config.getString("MCT_CONFIG_AREA", "[]")).toString().contains("\"852\""));
        assertTrue(new JSONArray(config.getString("MCT_CONFIG_CITY", "[]")).toString().contains("Shenzhen"));
        // Exactly four vehicle types, as the back-end replacement serves them.
        assertEquals(4, new JSONArray(config.getString("MCT_CONFIG_CAR", "[]")).length());
    }
}
