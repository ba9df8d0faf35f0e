/*
 * Wraps the default BluetoothAdapter in a lazily created singleton, reporting the adapter's
 * address or a status word and asking the user to switch Bluetooth on.
 */
package org.sytavik.wbpalmstar.plugin.uexMDM;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import org.sytavik.wbpalmstar.plugin.uexMDM.util.LogUtils;

public class MDMBlueToothManager {

    private static MDMBlueToothManager sInstance = null;
    private Context mContext;
    private BluetoothAdapter mBlueToothAdapter;

    private MDMBlueToothManager() {

    }

    private MDMBlueToothManager(Context context) {
        this();
        mContext = context;
        // 获取本地蓝牙适配器，即蓝牙设备
        mBlueToothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * The context from the first call is kept for the process lifetime, and later calls ignore
     * their argument and return that same instance.
     */
    public static MDMBlueToothManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MDMBlueToothManager(context);
        }
        return sInstance;
    }

    /**
     * With no adapter this returns "None", with the adapter disabled it returns "Closed", and
     * otherwise it returns the adapter's address. If an exception is thrown, the initial empty
     * string is returned.
     */
    public String getBlueToothMACAddress() {
        String blueToothMACAddress = "";
        try {
            if (mBlueToothAdapter != null && mBlueToothAdapter.isEnabled()) {
                blueToothMACAddress = mBlueToothAdapter.getAddress();
            } else if (mBlueToothAdapter == null) {
                blueToothMACAddress = "None";
            } else {
                blueToothMACAddress = "Closed";
            }
        } catch (Exception e) {
            LogUtils.o("getBlueToothMACAddress Exception: " + e.getMessage());
            e.printStackTrace();
        }
        return blueToothMACAddress;
    }

    /**
     * This returns false only when there is no adapter. When Bluetooth is disabled it launches the
     * system enable request and still returns true without waiting for the user. When Bluetooth is
     * already enabled it does nothing and returns true.
     */
    public boolean openBlueTooth() {
        boolean result = true;
        if (mBlueToothAdapter == null) {
            //提示用户未找到蓝牙设备
            Toast.makeText(mContext, "未找到蓝牙设备", Toast.LENGTH_LONG).show();
            result = false;
        } else if (mBlueToothAdapter.isEnabled() == false) {
            // 请求打开蓝牙设备
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            mContext.startActivity(intent);
        }
        return result;
    }

}
