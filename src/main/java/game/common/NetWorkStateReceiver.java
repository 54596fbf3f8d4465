/*
 * Reports network connectivity changes to the JavaScript side. Constructing the receiver registers
 * it on the given context for ethernet, connectivity and Wi-Fi state actions. Each broadcast makes
 * onReceive take a {connected, type} JSON snapshot from getNetworkInfo and pass it to
 * JSBridge.callJs with code 3. getNetworkInfo is static and can also be called directly for a
 * one-off query.
 */
package game.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import game.JSBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkStateReceiver extends BroadcastReceiver {
    public static final String TAG = "NetWorkStateReceiver";

    public static JSONObject getNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        // Stays -1 when there is no active network or its type is neither mobile nor Wi-Fi; mobile
        // and Wi-Fi both map to 0, so the JSON cannot tell them apart.
        int type = -1;
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                connected = networkInfo.isConnected();
                int networkType = networkInfo.getType();
                if (networkType == ConnectivityManager.TYPE_MOBILE || networkType == ConnectivityManager.TYPE_WIFI) {
                    type = 0;
                }
            }
        }
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("connected", connected);
            jsonObject.put("type", type);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only if a put throws; onReceive then sends nothing for that broadcast.
        return null;
    }

    /**
     * Registration happens as part of construction, so each new instance adds another registered
     * receiver.
     */
    public NetWorkStateReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.ethernet.ETHERNET_STATE_CHANGED");

        filter.addAction("android.net.ethernet.STATE_CHANGE");

        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, registration passes RECEIVER_EXPORTED so that broadcasts sent by
            // the system reach the receiver.
            context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
        }else {
            context.registerReceiver(this, filter);
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //获取各种网络接入状态
        JSONObject networkInfo = getNetworkInfo(context);
        if (networkInfo != null) {
            JSBridge.callJs(3, networkInfo);
        }
    }
}
