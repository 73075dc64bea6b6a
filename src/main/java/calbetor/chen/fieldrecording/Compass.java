/*
 * Shows a live geological compass while the screen is resumed and returns its readings to the
 * caller when OK is pressed. Magnetic and accelerometer readings go into a rotation matrix. From
 * it come the azimuth, the pitch as plunge, and the dip and dip direction of the screen plane,
 * worked out from the matrix's third column. The values are shown as text and used to turn an
 * image. The listener is registered in onResume and removed in onPause, and the fields it writes
 * are read by the OK button's click handler.
 */
package calbetor.chen.fieldrecording;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class Compass extends AppCompatActivity {

    private SensorManager sensorManager;
    private Sensor sMagnetic;
    private Sensor sAccelerometer;
    /**
     * Both arrays start as zeros and are replaced by a fresh clone on each event of their sensor
     * type.
     */
    private float[] magneticValues = new float[3];
    private float[] accelerometerValues = new float[3];
    /**
     * Start angle for the next image rotation, which is always the previous event's end angle.
     */
    private float currentRotateDegree = 0;
    private MySensorEventListener listener;


    /**
     * Written by the sensor listener and read by the OK handler; they stay 0 until the first
     * successful rotation matrix.
     */
    double dipDirection;
    double dip;
    float azimuthForText;
    float plungeForText;
    private TextView text_dipDirection;
    private TextView text_dip;
    private TextView text_direction;
    private ImageView img_dipRotate;
    private Button btn_compassOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compass);

        // Must run before processController, which sets a click listener on the button found here.
        processViews();

        processController();


        sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        sMagnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Only created here; it receives no events until onResume registers it.
        listener = new MySensorEventListener();
    }



    private void processViews() {
        text_dipDirection = (TextView)findViewById(R.id.compass_dipDirection);
        text_dip = (TextView)findViewById(R.id.compass_dip);
        text_direction = (TextView)findViewById(R.id.compass_direction);
        img_dipRotate = (ImageView) findViewById(R.id.img_dipRotate);
        btn_compassOk = (Button)findViewById(R.id.btn_compassOk);
    }

    private void processController() {

        btn_compassOk.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();

                // The cast truncates rather than rounds; for azimuthForText 359.7 this returns
                // "359" while the screen shows 360.
                resultIntent.putExtra("return dipDirection", String.valueOf((int)dipDirection));
                resultIntent.putExtra("return dip", String.valueOf((int)dip));
                resultIntent.putExtra("return azimuth", String.valueOf((int)azimuthForText));
                //including plunge
                resultIntent.putExtra("return plunge", String.valueOf((int)plungeForText));
                // The caller reads these four string extras by their exact key names.
                Compass.this.setResult(RESULT_OK, resultIntent);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
// 注册listener，第三个参数是采样速率
        sensorManager.registerListener(listener, sMagnetic,
                SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(listener, sAccelerometer,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
// 取消注册
        sensorManager.unregisterListener(listener);
        // Unregistering first stops sensor callbacks for the whole time the activity is paused.
        super.onPause();
    }

    /**
     * Each event updates only its own sensor's array, then everything is recomputed from the
     * latest pair.
     */
    private class MySensorEventListener implements SensorEventListener {

        public void onSensorChanged(SensorEvent event) {
            // Events from any other sensor type change neither array but still trigger a
            // recompute.
            switch (event.sensor.getType()) {
                case Sensor.TYPE_MAGNETIC_FIELD:
                    // 注意赋值的时候要调用clone()方法
                    magneticValues = event.values.clone();
                    break;
                case Sensor.TYPE_ACCELEROMETER:
                    accelerometerValues = event.values.clone();
                    break;
            }

            // rotationMatrix holds the 3x3 rotation matrix in row-major order, and orientation
            // receives azimuth, pitch and roll in radians.
            float[] rotationMatrix = new float[9];
            float[] orientation = new float[3];
            float[] I = new float[9];
            // Until both sensors have reported, no matrix can be made and nothing is updated.
            if (!SensorManager.getRotationMatrix(rotationMatrix, I, accelerometerValues,
                    magneticValues)) return;
            //旋转矩阵转成方向角, orientation是方向角
            SensorManager.getOrientation(rotationMatrix, orientation);

            //弧度转成度
            float azimuth = (float) Math.toDegrees(orientation[0]);
            // The value is rounded here to whole degrees and stored as the plunge.
            float pitch = (float) Math.toDegrees(orientation[1]);

            //plunge
            plungeForText = (float)Math.round(pitch);


            //把(-180, 180] 的负数掰成正数, 结果在 [0, 360)
            azimuthForText = ((azimuth+360) %360 );

            // Indices 2, 5 and 8 are the third column of the row-major matrix, which is the screen
            // normal in world coordinates (east, north, up).
            float m02 = rotationMatrix[2];
            float m12 = rotationMatrix[5];
            float m22 = rotationMatrix[8];

            // Angle of the normal above the horizontal, from 0 to 90; with no horizontal component
            // the division gives Infinity and atan yields 90.
            double normalElevation = Math.toDegrees(Math.atan(Math.abs(m22)/Math.pow(Math.pow(m02,2)+Math.pow(m12,2),0.5)));
            // Angle of the normal's horizontal part measured from north toward east, from 0 to 90;
            // it is used only in the four branches where neither component is zero.
            double quadrantAngle = Math.toDegrees(Math.atan(Math.abs(m02)/Math.abs(m12)));


            // For m02=0, m12=0.5 and m22=0.866, the elevation is 60 and the dip is 30; a flat
            // screen gives dip 0.
            Compass.this.dip = 90L -Math.round(normalElevation);

            // Quadrant mapping from the signs of m02 and m12, flipped by 180 when m22 < 0. For
            // example, m02>0, m12<0, m22>=0 and quadrantAngle 30 give 150.
            if (m02 > 0 && m12 > 0) {
                if (m22 >= 0)
                    dipDirection = Math.round(quadrantAngle);
                else
                    dipDirection = 180L + Math.round(quadrantAngle);
            }
            else if (m02 > 0 && m12 < 0) {
                if (m22 >= 0)
                    dipDirection = 180L - Math.round(quadrantAngle);
                else
                    dipDirection = 360L - Math.round(quadrantAngle);
            }
            else if (m02 < 0 && m12 < 0) {
                if (m22 >= 0)
                    dipDirection = 180L + Math.round(quadrantAngle);
                else
                    dipDirection = Math.round(quadrantAngle);
            }
            else if (m02 < 0 && m12 > 0) {
                if (m22 >= 0)
                    dipDirection = 360L - Math.round(quadrantAngle);
                else
                    dipDirection = 180L - Math.round(quadrantAngle);
            }
            else if (m02 == 0 && m12 > 0) {
                if (m22>= 0)
                    dipDirection = 0L ;
                else
                    dipDirection = 180L ;
            }
            else if (m02 == 0 && m12 < 0) {
                if (m22>=0)
                    dipDirection=180;
                else
                    dipDirection=0;
            }
            else if (m02 >0 && m12 == 0) {
                if (m22>=0)
                    dipDirection=90;
                else
                    dipDirection=270;
            }
            else if(m22>=0)
                dipDirection=270;
            else
                dipDirection=90;

            // String.valueOf on a double shows a trailing ".0", for example "150.0".
            text_dipDirection.setText(String.valueOf(dipDirection));
            text_dip.setText(String.valueOf(Compass.this.dip));
            // Rounding can show 360 when azimuthForText is 359.5 or more.
            text_direction.setText(String.valueOf(Math.round(azimuthForText)));




            // 盘子需要旋转的角度
            float toDegree = (float) dipDirection - Math.round(azimuth);

            // 创建旋转动画（反向转过degree度）
            RotateAnimation rotateAnimation = new RotateAnimation(currentRotateDegree, toDegree,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.83f);
            // 动画的持续时间
            rotateAnimation.setDuration(0);
            // 动画执行之后是否保持动画状态
            rotateAnimation.setFillAfter(true);
            // 启动动画
            img_dipRotate.startAnimation(rotateAnimation);
            // Saved so the next animation starts from this angle and does not jump back to 0.
            currentRotateDegree = toDegree;
        }

        /**
         * Accuracy changes are ignored.
         */
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }


    }



}
