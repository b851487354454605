/*
 * Robolectric tests that launch GalveTorActivity through the app's launcher intent and check what
 * it exposes through its imported static getters and instance methods: the player view in the
 * content frame, orientation angles and rotation matrix from paired accelerometer and magnetometer
 * readings, a launch URI handed out only once, extras of the latest intent, forwarding of new
 * intents to a messaging service, and the C2D permission in the manifest. All helpers share one
 * application context and its shadow sensor manager, so sensors must be added before start for the
 * activity to find them.
 */
package com.galvetor.galvetor;

import static com.galvetor.galvetor.GalveTorActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.pm.*;
import android.hardware.*;
import android.net.Uri;
import android.view.ViewGroup;
import com.unity3d.player.UnityPlayer;
import java.util.Arrays;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class GalveTorActivityTest {
    Context app = RuntimeEnvironment.getApplication();
    ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));

    /**
     * Asserts that the package's launch intent targets GalveTorActivity, merges the caller's data
     * and extras into it, then runs create, start and resume through setup.
     */
    ActivityController<GalveTorActivity> start(Intent data) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(GalveTorActivity.class.getName(), launch.getComponent().getClassName());
        launch.fillIn(data, 0);
        return Robolectric.buildActivity(GalveTorActivity.class, launch).setup();
    }

    /**
     * Registers the sensor with the shadow manager so the activity can look it up by type while it
     * is created and resumed.
     */
    Sensor sensor(int type) {
        Sensor s = ShadowSensor.newInstance(type);
        sensors.addSensor(s);
        return s;
    }

    /**
     * Delivers one event with these values to every listener registered for this sensor.
     */
    void send(Sensor s, float... values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, values).build(), s);
    }

    float[] rot() {
        return new float[] {getRotX(), getRotY(), getRotZ()};
    }

    @Test
    public void launcherStartsActivityShowingPlayer() {
        ViewGroup content = start(new Intent()).get().findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
    }

    @Test
    public void compassFollowsBothSensorsWhileResumed() {
        Sensor mag = sensor(Sensor.TYPE_MAGNETIC_FIELD), acc = sensor(Sensor.TYPE_ACCELEROMETER);
        var c = start(new Intent());
        assertTrue(supportsCompass());
        assertEquals(2, sensors.getListeners().size());
        float[] before = rot();
        // A magnetometer reading without any accelerometer reading must leave the angles
        // unchanged.
        send(mag, 7, -30, 12); // one sensor alone
        assertArrayEquals(before, rot(), 0);
        send(acc, 0, 3, 9);
        send(mag, 20, 5, -40);
        float[] r = new float[9], o = new float[3];
        // Expected angles come from the same two readings passed through SensorManager, and
        // getOrientation fills o with them.
        SensorManager.getRotationMatrix(r, null, new float[] {0, 3, 9}, new float[] {20, 5, -40});
        assertArrayEquals(SensorManager.getOrientation(r, o), rot(), 1e-6f);
        assertEquals(r[5], getR(5), 1e-6f);
        // With zero gravity getRotationMatrix fails, so the angles must stay at the last good
        // values held in o.
        send(acc, 0, 0, 0); // free fall
        assertArrayEquals(o, rot(), 0);
        // Pausing must unregister both listeners.
        c.pause().stop();
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void noMagnetometerNoCompass() {
        sensor(Sensor.TYPE_ACCELEROMETER);
        start(new Intent());
        assertFalse(supportsCompass());
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void launchUriIsReadOnce() {
        var c = start(new Intent().setData(Uri.parse("bartest://level/7")));
        assertEquals("bartest://level/7", getUrid());
        // The URI is consumed once, so later resumes return an empty string rather than null.
        c.pause().stop().restart().start().resume();
        assertEquals("", getUrid());
        // A new intent supplies a fresh URI that can be read once more.
        c.newIntent(new Intent().setData(Uri.parse("bartest://arena/9")));
        assertEquals("bartest://arena/9", getUrid());
        c.pause().stop().restart().start().resume();
        assertEquals("", getUrid());
    }

    @Test
    public void notificationDataOfLastIntent() {
        var c = start(new Intent().putExtra("reward", "gems"));
        GalveTorActivity a = c.get();
        assertEquals("gems", a.getNotificationData("reward"));
        assertNull(a.getNotificationData("missing"));
        a.clearNotificationData();
        assertNull(a.getNotificationData("reward"));
        c.newIntent(new Intent().putExtra("reward", "coins"));
        assertEquals("coins", a.getNotificationData("reward"));
        // An intent without extras must clear the earlier reward, so extras do not build up across
        // intents.
        c.newIntent(new Intent());
        assertNull(a.getNotificationData("reward"));
    }

    @Test
    public void newIntentHandedToMessaging() {
        var c = start(new Intent());
        c.newIntent(new Intent().putExtra("msg", "hi").setData(Uri.parse("bartest://m/1")));
        // The forwarded intent must keep the original extras and data and carry the RECEIVE
        // action.
        Intent sent = shadowOf(c.get()).getNextStartedService();
        assertEquals("com.google.firebase.messaging.MessageForwardingService", sent.getComponent().getClassName());
        assertEquals("com.google.android.c2dm.intent.RECEIVE", sent.getAction());
        assertEquals("hi", sent.getStringExtra("msg"));
        assertEquals("bartest://m/1", sent.getDataString());
    }

    @Test
    public void manifestDeclaresAndUsesC2dPermission() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // Index 0 means the C2D permission must be the first one the manifest declares.
        assertEquals(Manifest.permission.C2D_MESSAGE, info.permissions[0].name);
        assertTrue(Arrays.asList(info.requestedPermissions).contains(Manifest.permission.C2D_MESSAGE));
    }
}
