package calbetor.chen.fieldrecording;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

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
}
