/*
 * Robolectric tests of how the map screen starts. The first builds the full activity and checks
 * what its GoogleMap carries once handed over. The second uses a subclass whose onMapReady does
 * nothing, so location fixes reach an activity that has no map yet.
 */
package calbetor.chen.fieldrecording;

import android.Manifest;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapStartTest {

    @Test
    public void launcherStartsAndItsMapBecomesReady() {
        map activity = Robolectric.buildActivity(map.class).setup().get();
        GoogleMap ready = TestSupport.googleMap(activity);
        assertSame(activity, ready.getInfoWindowAdapter());
        assertEquals("Default Location", ready.getMarkers().get(0).getTitle());
        assertEquals(10f, ready.getCameraPosition().zoom, 0f);
    }

    /** A map fragment slower than the location client: the map is not handed over yet. */
    public static class MapNotReady extends map {
        @Override
        public void onMapReady(GoogleMap googleMap) {
        }
    }

    @Test
    public void fixesBeforeTheMapIsReadyOnlyShowTheCoordinates() {
        // The permission is granted before the activity is built, so the activity already holds it
        // when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TestSupport.fix(24.0, 121.0);
        // Only create and start run. The first fix came before the activity existed, so the fix
        // after start is the one the text must show.
        map activity = Robolectric.buildActivity(MapNotReady.class).create().start().get();
        TestSupport.fix(24.001, 121.0);
        // Latitude is shown with six decimals, so 24.001 becomes 24.001000.
        assertEquals("24.001000", ((TextView) activity.findViewById(R.id.latitude_text)).getText().toString());
    }
}
