package calbetor.chen.fieldrecording;

import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapStartTest {

    @Test
    public void launcherStartsAndItsMapBecomesReady() {
        map activity = Robolectric.buildActivity(map.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final GoogleMap[] ready = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        ready[0] = googleMap;
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(activity, ready[0].getInfoWindowAdapter());
        assertEquals("Default Location", ready[0].getMarkers().get(0).getTitle());
        assertEquals(10f, ready[0].getCameraPosition().zoom, 0f);
    }
}
