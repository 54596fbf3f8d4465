/*
 * Supplies a device UUID and a short device model name. The constructor fills the static uuid once
 * per process using double-checked locking. It first reads a saved value from private preferences.
 * Failing that, it derives a name-based UUID from ANDROID_ID or makes a random one, then commits
 * it so later launches reuse it. getDeviceUuid only reads that shared static, so a factory must
 * have been built first. getMachineName works on its own, from Build.MODEL or Build.DEVICE.
 */
package game.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceUuidFactory {
    protected static final String PREFS_FILE = "device_id";
    protected static final String PREFS_DEVICE_ID = "device_id";
    protected static final String TAG = "Device";
    protected static UUID uuid;

    private static final String TYPE_ANDROID_ID = "1";
    private static final String TYPE_DEVICE_ID = "2";
    private static final String TYPE_RANDOM_UUID = "3";

    /**
     * Records which source produced uuid in this process; it stays "0" when the value was loaded
     * from preferences.
     */
    private static String deviceType = "0";

    public DeviceUuidFactory(Context context) {

        if (uuid == null) {
            synchronized (DeviceUuidFactory.class) {
                if (uuid == null) {
                    final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                        final String id = prefs.getString(PREFS_DEVICE_ID, null);

                        if (id != null) {
                            //读上次保存的ID
                            uuid = UUID.fromString(id);

                        } else {
                            final String androidId = Settings.Secure.getString(context.getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                            // The ID is made from the Android ID, or random for a missing or
                            // the known broken one
                            try {
                                if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                                    deviceType = TYPE_ANDROID_ID;
                                    // Builds a name-based UUID from the UTF-8 bytes, so the same
                                    // Android ID always yields the same UUID.
                                    uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                                } else {
                                    deviceType = TYPE_RANDOM_UUID;
                                    uuid = UUID.randomUUID();
                                }
                            } catch (UnsupportedEncodingException e) {
                                deviceType = TYPE_RANDOM_UUID;
                                uuid = UUID.randomUUID();
                            }

                            // Write the value out to the prefs file
                            prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
                        }

                    }
                }
            }
    }

    public UUID getDeviceUuid() {
        Log.d(TAG, "获取的设备ID号：" + uuid.toString());
        return uuid;
    }

    public String getMachineName() {
        final String name = Build.MODEL;
        final String device = Build.DEVICE;

        String ret = name;
        if (ret != null) {
            // 型号超过三段时只保留最后两段
            String[] split = ret.split(" ");
            int startIndex = 0;
            int length = split.length;
            // Example: "Brand X Model 5" splits into four words, so only "Model 5" is kept; a
            // model of three words or fewer is used whole.
            if (length > 3) {

                startIndex = length - 2;
                ret = split[startIndex] + " " + split[startIndex + 1];
            }
        } else {
            // Build.DEVICE is used only when Build.MODEL is null.
            ret = device;
        }
        // 如果获取不到，则令其设置为"undefined"
        if (ret == null) {
            ret = "undefined";
        }

        Log.d(TAG, "获取的设备名称:" + ret);
        return ret;
    }
}
