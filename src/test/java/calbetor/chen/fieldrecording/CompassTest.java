/*
 * Checks the Compass screen against simulated sensors. The setup registers a magnetometer and an
 * accelerometer with the shadow SensorManager before each test. `lay` then builds the readings a
 * phone resting on a plane would give and sends them to every registered listener. The tests read
 * the displayed dip direction and dip, and the extras returned when OK is pressed. The activity
 * has to be built and resumed before `lay` is called, because only listeners registered at that
 * moment receive the events.
 */
package calbetor.chen.fieldrecording;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompassTest {

    /**
     * Shadow sensor service that both sensors are added to and that events are pushed through; it
     * is re-created for each test.
     */
    private ShadowSensorManager sensors;
    private Sensor magnetic, accelerometer;

    @Before
    public void sensors() {
        // The activity later asks the same application for the sensor service, so both sensors
        // registered here are visible to it.
        sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(magnetic);
        sensors.addSensor(accelerometer);
    }

    private void read(Sensor sensor, double[] values) {
        // Sends one reading of three floats only to listeners registered at this moment, so a
        // paused Compass gets nothing.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[]{(float) values[0], (float) values[1], (float) values[2]}).build());
    }

    /**
     * The phone laid on a plane dipping dipDeg towards dipDirDeg, its top pointing up-dip, screen up
     * or (under an overhang) down, in a field 20 north and 40 down: both sensors' readings.
     */
    private void lay(double dipDirDeg, double dipDeg, boolean screenUp) {
        // In east/north/up world coordinates, z is the screen normal: it tilts toward the dip
        // direction and is flipped when the screen faces down. y is the top edge pointing up-dip,
        // and x = y × z completes a right-handed device frame.
        double t = Math.toRadians(dipDirDeg), d = Math.toRadians(dipDeg), s = screenUp ? 1 : -1;
        // For 150/30 screen up: z = (0.5·0.5, 0.5·-0.866, 0.866) = (0.25, -0.433, 0.866).
        double[] z = {s * Math.sin(d) * Math.sin(t), s * Math.sin(d) * Math.cos(t), s * Math.cos(d)};
        double[] y = {-Math.cos(d) * Math.sin(t), -Math.cos(d) * Math.cos(t), Math.sin(d)};
        // Flipping z but not y also flips x, so the frame stays right-handed when the screen is
        // down.
        double[] x = {y[1] * z[2] - y[2] * z[1], y[2] * z[0] - y[0] * z[2], y[0] * z[1] - y[1] * z[0]};
        // The field (east 0, north 20, up -40) is projected onto each device axis, which gives
        // 20·axis[1] − 40·axis[2].
        read(magnetic, new double[]{20 * x[1] - 40 * x[2], 20 * y[1] - 40 * y[2], 20 * z[1] - 40 * z[2]});
        // A phone at rest reads +9.81 along world up, so each axis gets 9.81 times its up
        // component.
        read(accelerometer, new double[]{9.81 * x[2], 9.81 * y[2], 9.81 * z[2]});
    }

    @Test
    public void phoneOnAPlaneReturnsItsAttitudeWithOk() {
        Compass compass = Robolectric.buildActivity(Compass.class).setup().get();
        lay(150, 30, true);
        // The screen shows one decimal place, while the returned extras at 70–72 are whole
        // numbers.
        assertEquals("150.0", ((TextView) compass.findViewById(R.id.compass_dipDirection)).getText().toString());
        assertEquals("30.0", ((TextView) compass.findViewById(R.id.compass_dip)).getText().toString());

        compass.findViewById(R.id.btn_compassOk).performClick();
        assertTrue(compass.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(compass).getResultCode());
        Intent result = shadowOf(compass).getResultIntent();
        assertEquals("150", result.getStringExtra("return dipDirection"));
        assertEquals("30", result.getStringExtra("return dip"));
        // The top edge points up-dip, so it rises by the dip and the plunge comes back negative.
        assertEquals("-30", result.getStringExtra("return plunge"));
        // The horizontal part of y points away from the dip direction: 150 + 180 = 330. A
        // tolerance of 1 allows for rounding.
        assertEquals(330, Integer.parseInt(result.getStringExtra("return azimuth")), 1);
    }

    @Test
    public void dipDirectionInEachQuadrantScreenUpOrDown() {
        Compass compass = Robolectric.buildActivity(Compass.class).setup().get();
        TextView dipDirection = (TextView) compass.findViewById(R.id.compass_dipDirection);
        TextView dip = (TextView) compass.findViewById(R.id.compass_dip);
        // One dip direction in each quadrant, each tried screen up and screen down, so the sign
        // flip of z must not change the result.
        int[][] planes = {{40, 20}, {150, 30}, {230, 60}, {320, 75}};
        for (int[] plane : planes) {
            for (boolean screenUp : new boolean[]{true, false}) {
                lay(plane[0], plane[1], screenUp);
                assertEquals(plane[0] + ".0", dipDirection.getText().toString());
                assertEquals(plane[1] + ".0", dip.getText().toString());
            }
        }
    }

    @Test
    public void sensorsAreReadOnlyWhileTheScreenIsShownAndNothingReadReturnsZeros() {
        ActivityController<Compass> controller = Robolectric.buildActivity(Compass.class).setup();
        // Exactly one listener after setup: Compass registers a single listener for both sensors.
        assertEquals(1, sensors.getListeners().size());
        controller.pause();
        // Pausing has to unregister it.
        assertEquals(0, sensors.getListeners().size());
        controller.resume();
        // No event is sent after resuming, so OK returns the default zeros.
        controller.get().findViewById(R.id.btn_compassOk).performClick();
        Intent result = shadowOf(controller.get()).getResultIntent();
        assertEquals("0", result.getStringExtra("return dipDirection"));
        assertEquals("0", result.getStringExtra("return dip"));
    }
}
