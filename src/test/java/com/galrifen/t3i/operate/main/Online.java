package com.galrifen.t3i.operate.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;
import android.widget.Toast;

import com.galrifen.t3i.operate.main.Messages.StartSensor;
import com.galrifen.t3i.operate.main.contentprovider.ttcontentproviderhelper;
import com.galrifen.t3i.operate.standin.CheckinServer;
import com.galrifen.t3i.operate.standin.T3iStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * What the online tests share: the check-in stand-in, a connected Wi-Fi, the T3i stand-in nearby
 * (not connected), a saved scan, bounded waits.
 */
@Config(shadows = {T3iStandIn.Adapter.class, T3iStandIn.Device.class})
abstract class Online {
    protected CheckinServer server;
    protected T3iStandIn standIn;
    protected Context app;

    @Before
    public void startOnline() throws Exception {
        standIn = Bench.standIn();
        server = new CheckinServer();
        app = RuntimeEnvironment.getApplication();
        // Wi-Fi on and connected, so the network waits end at once
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void stopOnline() {
        server.stop();
    }

    /** A location, a job and a radar scan of the given device, saved through the content provider. */
    protected static class Saved {
        public final String locationUuid = UUID.randomUUID().toString();
        public final String jobUuid = UUID.randomUUID().toString();
        public final String scanUuid = UUID.randomUUID().toString();
        public final long locationId, jobId, scanId;

        public Saved(String serial, String address) {
            long now = System.currentTimeMillis() / 1000;
            locationId = ttcontentproviderhelper.AddLocation(locationUuid, address);
            jobId = ttcontentproviderhelper.AddJob(jobUuid, locationId, now, "J-7", "A Customer", "op1", "House", "Survey", 0);
            scanId = ttcontentproviderhelper.AddScan(scanUuid, jobId, now, serial, "2.9.1", 1, "Kitchen", "1", "2", "N",
                    false, "damp wall", 0, TTMessage.SensorId.RadarSensor.getValue(), "Wall", "Flat", 0, 0f, 0f, 0f, 0, 0, 3.7f);
            ScanDocument document = new ScanDocument(TTMessage.SensorId.RadarSensor);
            StartSensor reading = new StartSensor((short) 0, TTMessage.SensorId.RadarSensor);
            reading.setSensorData(ByteBuffer.allocate(20).putFloat(3).putFloat(4).putFloat(0).putFloat(0).putFloat(0).array());
            document.AddData(reading);
            ttcontentproviderhelper.AddScanData(scanId, Serializer.serializeObject(document));
        }
    }

    /** A registration id stored for this app version, so screens need not fetch one. */
    protected void registered() {
        UserPreferences.setRegistrationId("reg-stored");
        UserPreferences.setRegisteredAppVersion(MyApplication.getAppVersion(app));
    }

    /** The text of the latest toast's message view, or "" when it has none. */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        TextView message = toast == null ? null : (TextView) toast.getView().findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }
}
