/*
 * Checks DeviceUuidFactory: the UUID it derives from the Android id, the copy kept in the
 * "device_id" preferences, and the machine name taken from the build model. The factory caches its
 * UUID in the static field uuid, which outlives a test. So the setup and every step that stands
 * for a new launch clear it first.
 */
package game.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.provider.Settings;

import game.AppDriver;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceUuidFactoryTest {

    @Before
    public void newProcess() {
        // Clears the static cache so each test starts as a new process would.
        DeviceUuidFactory.uuid = null;
    }

    /**
     * A name-based UUID from the id's UTF-8 bytes, to compare with what the factory stores.
     */
    private static UUID fromAndroidId(String androidId) {
        return UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void theAppsStartKeepsTheUuidMadeFromTheAndroidIdForLaterLaunches() throws Exception {
        AppDriver app = new AppDriver();
        String stored = app.activity.getSharedPreferences("device_id", Context.MODE_PRIVATE).getString("device_id", null);
        // The app's start stored the UUID derived from its Android id.
        assertEquals(fromAndroidId("5e2d8c1f0a9b7d36").toString(), stored);
        DeviceUuidFactory.uuid = null;
        // A different Android id on a later launch still yields the stored UUID.
        Settings.Secure.putString(app.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        assertEquals(stored, new DeviceUuidFactory(app.activity).getDeviceUuid().toString());
    }

    @Test
    public void aMissingOrTheKnownBrokenAndroidIdGetsARandomUuid() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric sets no Android id by default, and the UUID returned is the one stored.
        UUID uuid = new DeviceUuidFactory(context).getDeviceUuid();
        assertEquals(uuid.toString(), context.getSharedPreferences("device_id", 0).getString("device_id", null));
        DeviceUuidFactory.uuid = null;
        context.getSharedPreferences("device_id", 0).edit().clear().commit();
        // No UUID is derived from this id; a random one is made and stored instead.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        uuid = new DeviceUuidFactory(context).getDeviceUuid();
        assertNotEquals(fromAndroidId("9774d56d682e549c"), uuid);
        assertEquals(uuid.toString(), context.getSharedPreferences("device_id", 0).getString("device_id", null));
    }

    @Test
    public void theMachineNameKeepsTheLastTwoWordsOfALongModel() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        DeviceUuidFactory factory = new DeviceUuidFactory(context);
        ShadowBuild.setModel("Acme Phone Pro Max");
        // A four-word model keeps only its last two words, while a three-word one stays whole.
        assertEquals("Pro Max", factory.getMachineName());
        ShadowBuild.setModel("Acme Phone X");
        assertEquals("Acme Phone X", factory.getMachineName());
        // With no model, Build.DEVICE is used.
        ShadowBuild.setModel(null);
        ShadowBuild.setDevice("acme_x");
        assertEquals("acme_x", factory.getMachineName());
    }
}
