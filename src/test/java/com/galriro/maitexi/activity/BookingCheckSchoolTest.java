/*
 * One test of CheckSchoolActivity. It checks that the activity resolves through the package
 * manager, builds it, and waits for its list and for three toasts, each carrying the server's
 * answer to one posted position. The result is checked both on the server, through its
 * /test/school records for ids 1 and 3, and in the toast texts.
 */
package com.galriro.maitexi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Toast;

import com.galriro.maitexi.AppSteps;
import com.galriro.maitexi.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** CheckSchoolActivity: the schools of assets/school.json geocoded and their positions posted. */
@RunWith(RobolectricTestRunner.class)
public class BookingCheckSchoolTest {

    @Test
    public void eachSchoolIsGeocodedAndItsPositionPosted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setClassName(app, CheckSchoolActivity.class.getName());
        // A null result would mean no activity matches the intent, so the screen could not be
        // started by name.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        CheckSchoolActivity schools = Robolectric.buildActivity(CheckSchoolActivity.class, intent).setup().get();
        ListView list = schools.findViewById(R.id.lv_city);
        AppSteps.until(() -> list.getAdapter() != null);
        Thread.sleep(1000); // the geocodes answer only after the later schools were asked for

        // The server's answer to each post shows as a toast: the address and {longitude,latitude}.
        AppSteps.until(() -> shadowOf(app).getShownToasts().size() == 3);
        AppSteps.answered();
        // The server keeps each school's position as a "longitude,latitude" string under its id.
        assertEquals("113.9304,22.5333", new JSONObject(AppSteps.server("/test/school?id=1", null)).getString("data"));
        assertEquals("114.1371,22.283", new JSONObject(AppSteps.server("/test/school?id=3", null)).getString("data"));
        Set<String> positions = new HashSet<>();
        for (Toast answer : shadowOf(app).getShownToasts()) {
            // Reads the text field of Robolectric's shadow toast by reflection. The greedy ".*\\{"
            // strips everything before the last brace, so "address {113.9304,22.5333}" becomes
            // "{113.9304,22.5333}". A set is used so the order of the toasts does not matter.
            positions.add(ReflectionHelpers.<String>getField(Shadow.extract(answer), "text").replaceAll(".*\\{", "{"));
        }
        assertEquals(new HashSet<>(Arrays.asList("{113.9304,22.5333}", "{113.2988,23.0966}", "{114.1371,22.283}")), positions);
        // The list shows all three schools.
        assertEquals(3, list.getAdapter().getCount());
    }
}
