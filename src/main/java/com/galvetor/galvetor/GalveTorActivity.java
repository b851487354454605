/*
 * Bridges a Firebase messaging Unity player activity to static getters for compass angles, a
 * pending data URI and notification extras. The magnetometer and accelerometer listeners each
 * store their latest reading and call updateRot. Once both readings exist, updateRot builds a
 * rotation matrix and three orientation angles. onCreate and onNewIntent keep intent extras in
 * bundle, while onStart and onNewIntent keep the data URI in urid, which getUrid returns once. The
 * listeners are registered in onResume and removed in onStop, but only when onCreate found both
 * sensors.
 */
package com.galvetor.galvetor;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.MessagingUnityPlayerActivity;
import com.google.firebase.messaging.MessageForwardingService;

public class GalveTorActivity extends MessagingUnityPlayerActivity {
    private static final String TAG = "Compass";
    private SensorManager mSensorManager;
    private Sensor mSensor, mSensorAcc;
    public static float xrot, yrot, zrot;
    /**
     * Filled by getRotationMatrix and read one element at a time through getR, with indices 0 to
     * 8.
     */
    static float[] R = new float[9];

    static boolean compass_support = false;

    static String urid = ""; //data uri of the last received intent

    private final SensorEventListener mListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            mag = event.values;
            updateRot();
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

    };
    private final SensorEventListener mListenerAcc = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            acc = event.values;
            updateRot();
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

    };
    float[] acc, mag;

    void updateRot() {
        // Until each sensor has reported at least once, the angles keep their initial value of 0.
        if (acc != null && mag != null) {
            float inclination[] = new float[9];
            // getRotationMatrix returns false when the gravity reading is unusable, for example in
            // free fall, so the previous angles are kept.
            if (SensorManager.getRotationMatrix(R, inclination, acc, mag)) {
                float[] out = new float[3];
                SensorManager.getOrientation(R, out);
                // getOrientation gives radians in the order azimuth, pitch, roll.
                xrot = out[0];
                yrot = out[1];
                zrot = out[2];

            }
        }
    }

    Bundle bundle = null;
    public String getNotificationData(String key){ //string extra of the last received intent
        if (bundle != null){
            return bundle.getString(key);
        }
        return null;
    }
    public void clearNotificationData(){
        bundle = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "new intent received");
        // setIntent makes later getIntent calls, such as the one in onStart, return this intent.
        setIntent(intent);
        Uri uri = intent.getData();
        if (uri != null) {
            urid = uri.toString();
        }


        // Replaces any earlier extras, so getNotificationData reflects only the latest intent, or
        // returns null if it had no extras.
        bundle = intent.getExtras();
        if (bundle !=null) {
            for (String key: bundle.keySet())
            {
                Log.e (TAG, key + " : " + (bundle.get(key) != null ? bundle.get(key) : "NULL"));
            }
        }
        // hand the intent on to Firebase messaging
        Intent intentRe = new Intent(this, MessageForwardingService.class);
        intentRe.setAction("com.google.android.c2dm.intent.RECEIVE");
        intentRe.putExtras(intent);
        intentRe.setData(intent.getData());
        startService(intentRe);
        // Clearing the data stops onStart from storing the same URI again through getIntent.
        intent.setData(null); //read once
    }

    public static String getUrid(){//get and clear stored url
        String outurid = urid;
        // Resetting to empty means each URI is returned once, and a caller gets "" when none is
        // pending.
        urid = "";
        return outurid;
    }


    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            urid = uri.toString();
            // Follows the same read-once rule as onNewIntent.
            intent.setData(null); //read once
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //shut down an existing Unity player before the base activity creates one
        if (mUnityPlayer != null)
        {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }

        // Kept so getNotificationData can serve the launch extras until clearNotificationData runs
        // or a new intent replaces them.
        bundle = getIntent().getExtras();
        if (bundle !=null) {
            for (String key: bundle.keySet())
            {
                Log.e (TAG, key + " : " + (bundle.get(key) != null ? bundle.get(key) : "NULL"));
            }
        }

        super.onCreate(savedInstanceState);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        mSensorAcc = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // updateRot needs both sensors, so if either is missing no listener is registered and the
        // angles stay 0.
        compass_support = (mSensor != null)&& (mSensorAcc != null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(compass_support) {
            // SENSOR_DELAY_GAME sets the same delivery rate for both streams.
            mSensorManager.registerListener(mListener, mSensor, SensorManager.SENSOR_DELAY_GAME);
            mSensorManager.registerListener(mListenerAcc, mSensorAcc, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    protected void onStop() {
        if(compass_support){
            // Undoes the registration made in onResume.
            mSensorManager.unregisterListener(mListener);
            mSensorManager.unregisterListener(mListenerAcc);
        }
        super.onStop();
    }


    public static boolean supportsCompass(){
        return compass_support;
    }


    public static float getR(int idx){
        // idx must be 0 to 8, or the array access throws ArrayIndexOutOfBoundsException.
        return R[idx];
    }

    public static float getRotX(){
        return xrot;
    }

    public static float getRotY(){
        return yrot;
    }

    public static float getRotZ(){
        return zrot;
    }

}
