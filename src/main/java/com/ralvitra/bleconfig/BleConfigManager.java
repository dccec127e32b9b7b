/*
 * Scans for Bluetooth LE devices whose advertised name, upper-cased, starts with a given prefix,
 * reports each hit to the registered listeners and, in config mode, connects to the first one
 * whose name also carries the wanted suffix. After a connection, onServicesDiscovered requests an
 * MTU of 512, and onMtuChanged resolves the write and notify characteristics from UUIDs that
 * bleProtocol supplies and then enables notifications. Outgoing bytes pass through pendingWrites
 * under writeLock: the head entry is the chunk in flight, and onCharacteristicWrite removes it and
 * sends the next. Incoming notifications go to bleProtocol, while adapter on/off, location-setting
 * changes and link state are broadcast to every ConfigListener. One shared instance, built on the
 * first getInstance call, holds all of this state.
 */
package com.ralvitra.bleconfig;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.UUID;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BleConfigManager
{

    private static final String logTag = "a";

    /**
     * Set to true when a scan match or reconnectDevice starts a connection, and reset to false
     * only in startConfig; while it is true, later scan matches do not open a second connection.
     */
    private boolean connecting;

    /**
     * Passed to bleProtocol.setWifiInfo and reused by reconnectDevice and restartConfig; the
     * characteristics themselves are looked up in onMtuChanged through bleProtocol's UUID getters.
     */
    private String writeUuid;
    private String notifyUuid;

    /**
     * Compared with startsWith against the upper-cased advertised name, so only a prefix written
     * in upper case can match.
     */
    private String namePrefix;
    /**
     * Compared case-sensitively with the second underscore-separated part of the raw name: for
     * "DEV_Ab12_x" that part is "Ab12".
     */
    private String nameSuffix;

    /**
     * Iteration works on a snapshot, so a listener added or removed while a notification loop runs
     * does not disturb that loop.
     */
    private List<ConfigListener> statusListeners = new CopyOnWriteArrayList<>();
    /**
     * Every scan report that passes the prefix check is appended, so one device that advertises
     * repeatedly appears many times; the list is emptied at each scan start and at
     * reconnectDevice.
     */
    private List<BluetoothDevice> scannedDevices = new ArrayList<>();
    /**
     * Set only when a scan match triggers a connection; notifyStatus sends its address, or ""
     * while it is still null.
     */
    private BluetoothDevice targetDevice;

    //BLE连接对象
    private BluetoothGatt gatt;

    /**
     * Both characteristics stay null until onMtuChanged finds them, and until then writeData only
     * queues data.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic notifyCharacteristic;

    /**
     * Null on hardware without Bluetooth; reconnectDevice, isBluetoothEnabled and enableBluetooth
     * check for this and return early.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Created only when an adapter exists; locationObserver and isLocationEnabled read it.
     */
    private LocationManager locationManager;

    /**
     * connectGatt uses it to ask whether the target device already holds a GATT connection.
     */
    private BluetoothManager bluetoothManager;

    /**
     * Scanner for API 23 and up; startScanning fetches it again if it is still null.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private BluetoothLeScanner leScanner;

    @RequiresApi(api = Build.VERSION_CODES.M)
    private ScanCallback scanCallback;

    /**
     * Scan callback for versions below 23; the constructor creates either this one or
     * scanCallback, never both.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback;

    /**
     * Supplies the service and characteristic UUIDs, receives every notification payload and is
     * told about failed writes; it is created last in the constructor.
     */
    private BleConfigSender bleProtocol;

    /**
     * Built lazily by buildScanSettings and reused for every later scan.
     */
    private ScanSettings scanSettings;

    /**
     * True after startConfig, false after scanByPrefix or reconnectDevice; only when it is true
     * can a scan match auto-connect, and stopScanning(false) is then ignored.
     */
    private boolean configMode;

    /**
     * Starts at 20 and is overwritten by whatever value onMtuChanged reports, whatever its status.
     */
    private int mtu = 20;

    /**
     * Non-null only while the service-discovery watchdog is scheduled; onServicesDiscovered and
     * cancelReconnect shut it down and set it back to null.
     */
    private ScheduledThreadPoolExecutor reconnectExecutor;

    /**
     * The first element is the chunk being written; the rest wait for onCharacteristicWrite. Every
     * access in the write paths holds writeLock.
     */
    private List<byte[]> pendingWrites = new ArrayList<>();

    /**
     * A zero-length array used only as the monitor for pendingWrites.
     */
    private final byte[] writeLock = new byte[0];

    /**
     * Kept so that reconnectDevice and restartConfig can pass the same encrypt flag to bleProtocol
     * again.
     */
    private boolean encryptEnabled = false;

    /**
     * Reset to false on each connect and set to true on successful discovery; the watchdog task
     * reads it to decide whether to restart.
     */
    private boolean servicesDiscovered = false;

    /**
     * Registered on the application context in the constructor; only the final STATE_OFF and
     * STATE_ON become listener events, and the transitional states are ignored.
     */
    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action;

            if (intent == null)
            {
                return;
            }

            action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
            {
                // A missing extra yields 0, which matches no adapter state and falls to the
                // default case.
                final int ble_state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                LogUtil.logDebug(logTag, "ble status change : " + ble_state);
                switch (ble_state)
                {
                    case BluetoothAdapter.STATE_OFF:
                        onBleDisabled();
                        break;

                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;

                    case BluetoothAdapter.STATE_ON:
                        onBleEnabled();
                        break;

                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;

                    default:
                        break;
                }
            }
        }
    };

    /**
     * Fires on changes to the LOCATION_PROVIDERS_ALLOWED setting and reports LOCATION_ON to each
     * listener when either the GPS or the network provider is enabled, and LOCATION_OFF otherwise.
     */
    private final ContentObserver locationObserver = new ContentObserver(null)
    {
        @Override
        public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);
            boolean providerAvaliable = false;

            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            {
                providerAvaliable = true;
            }

            LogUtil.logDebug(logTag, "location change : " + providerAvaliable);
            LogUtil.logDebug(logTag, "onConnectionStateChange mConfigStatusListener: " + statusListeners.size());
            for (ConfigListener callback : statusListeners)
            {
                if (providerAvaliable)
                {
                    callback.onStatus(Constant.ConfigMessage.LOCATION_ON, "");
                }
                else
                {
                    callback.onStatus(Constant.ConfigMessage.LOCATION_OFF, "");
                }
            }
        }
    };

    /**
     * Drives the link in sequence: connect, discover services, negotiate the MTU, resolve the
     * characteristics, enable notifications, then send queued writes through the write-completion
     * callbacks.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback()
    {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
        {
            // Any status other than GATT_SUCCESS goes to the else branch, whatever newState says.
            if (status == BluetoothGatt.GATT_SUCCESS)
            {
                if (newState == BluetoothProfile.STATE_CONNECTED)
                {
                    LogUtil.logDebug(logTag, "设备连接上 开始扫描服务");
                    // Drops chunks queued for an earlier link so that they are not sent on the new
                    // one.
                    clearWriteQueue();

                    if (BleConfigManager.this.gatt != null)
                    {
                        // Reset before discovery starts so that the watchdog judges only this
                        // connection.
                        servicesDiscovered = false;
                        // A watchdog starts alongside discovery: if discovery has not succeeded
                        // within 5 s, the config is restarted. It repeats every 5 s until
                        // onServicesDiscovered, a disconnect or stopConfig shuts it down.
                        BleConfigManager.this.gatt.discoverServices();
                        scheduleReconnect();
                    }
                }
                else if (newState == BluetoothProfile.STATE_DISCONNECTED)
                {
                    LogUtil.logDebug(logTag, "设备断开连接");
                    // Refreshes the cache, closes and nulls the field so that the next connectGatt
                    // starts from a new BluetoothGatt.
                    if (BleConfigManager.this.gatt != null)
                    {
                        LogUtil.logDebug(logTag, "refreshDeviceCache : " + refreshDeviceCache());
                        BleConfigManager.this.gatt.close();
                        BleConfigManager.this.gatt = null;
                    }
                    clearWriteQueue();
                    // Stops the watchdog so that it cannot restart the config after the link is
                    // already gone.
                    cancelReconnect();
                    LogUtil.logDebug(logTag, "onConnectionStateChange mConfigStatusListener: " + statusListeners.size());
                    for (ConfigListener callback : statusListeners)
                    {
                        // The callback parameter gatt is used here because the field was just set
                        // to null.
                        callback.onStatus(Constant.ConfigMessage.DEVICE_DISCONNECT, gatt.getDevice().getAddress());
                    }

                }
            }
            else
            {

                // Reached on a failed connection or on an error disconnect; the watchdog is
                // cancelled in every case.
                LogUtil.logDebug(logTag, "onConnectionStateChange received: " + status);
                cancelReconnect();
                // Listeners hear DEVICE_DISCONNECT only when the adapter is still on and a
                // connection object exists; otherwise this branch only cancels the watchdog.
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled() && BleConfigManager.this.gatt != null)
                {
                    BleConfigManager.this.gatt.disconnect();
                    refreshDeviceCache();
                    BleConfigManager.this.gatt.close();
                    clearWriteQueue();
                    LogUtil.logDebug(logTag, "onConnectionStateChange mConfigStatusListener: " + statusListeners.size());
                    for (ConfigListener callback : statusListeners)
                    {
                        callback.onStatus(Constant.ConfigMessage.DEVICE_DISCONNECT, gatt.getDevice().getAddress());
                    }

                }

            }

        }

        // On success the watchdog is stopped right here rather than through the flag, and the
        // chain moves on to MTU negotiation; on failure only a log line is written, and a watchdog
        // still running then restarts the config because servicesDiscovered stays false.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
            if (status == BluetoothGatt.GATT_SUCCESS)
            {
                LogUtil.logDebug(logTag, "发现服务成功、设置mtu");

                if (reconnectExecutor != null)
                {
                    reconnectExecutor.shutdownNow();
                    reconnectExecutor = null;
                }

                servicesDiscovered = true;

                if (BleConfigManager.this.gatt != null)
                {
                    // The characteristic lookup happens only in onMtuChanged, so this request is
                    // the step that leads to it.
                    BleConfigManager.this.gatt.requestMtu(512);
                }
            }
            else
            {
                LogUtil.logDebug(logTag, "onServicesDiscovered error : " + status);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status)
        {
            super.onMtuChanged(gatt, mtu, status);
            LogUtil.logDebug("TAG", "onMtuChanged：" + status + "," + mtu);
            // Stored even when status reports a failure, so getMtu returns the value that the
            // callback carried.
            BleConfigManager.this.mtu = mtu;

            if (BleConfigManager.this.gatt != null)
            {
                // The service UUID comes from bleProtocol, and if the service is missing only a
                // log line follows, with no listener event.
                BluetoothGattService gattService = BleConfigManager.this.gatt.getService(UUID.fromString(bleProtocol.getUuidA00A()));

                if (gattService != null)
                {
                    writeCharacteristic = gattService.getCharacteristic(UUID.fromString(bleProtocol.getUuidB002()));
                    if (writeCharacteristic == null)
                    {
                        LogUtil.logDebug(logTag, "未发现WriteCharacteristic");
                    }

                    notifyCharacteristic = gattService.getCharacteristic(UUID.fromString(bleProtocol.getUuidB003()));
                    if (notifyCharacteristic == null)
                    {
                        LogUtil.logDebug(logTag, "未发现NotifyCharacteristic");
                    }

                    // The descriptor write started here finishes in onDescriptorWrite, which sends
                    // any data queued before the characteristic was ready.
                    boolean bNotification = enableNotification(true, notifyCharacteristic);
                    LogUtil.logDebug(logTag, "enableNotification : " + bNotification);
                    for (ConfigListener callback : statusListeners)
                    {
                        // Reported whenever the service exists, even if a characteristic was not
                        // found or enabling notification returned false.
                        callback.onStatus(Constant.ConfigMessage.CONN_DEVICE_SUCCESS, gatt.getDevice().getAddress());
                    }

                }
                else
                {
                    LogUtil.logDebug(logTag, "未发现服务");
                }

            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic)
        {
            // Every notification payload is forwarded unchanged, without checking which
            // characteristic sent it.
            bleProtocol.onReceiveData(characteristic.getValue());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
        {
            // A write refused while the descriptor write was pending is still at the queue head.
            synchronized (writeLock)
            {
                // Resends the head chunk without removing it; onCharacteristicWrite removes it
                // once the write succeeds.
                if (!pendingWrites.isEmpty() && writeCharacteristic != null && BleConfigManager.this.gatt != null)
                {
                    writeCharacteristic.setValue(pendingWrites.get(0));
                    LogUtil.logDebug(logTag, "onDescriptorWrite write data : " + BleConfigManager.this.gatt.writeCharacteristic(writeCharacteristic));
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
        {

        }

        // Advances the queue; for [c1, c2, c3], each success removes the head and writes the new
        // one, so c2 and then c3 are sent, and the third success leaves the queue empty and sends
        // nothing more.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
        {
            LogUtil.logDebug(logTag, "onCharacteristicWrite : " + status);
            if (status == BluetoothGatt.GATT_SUCCESS)
            {
                synchronized (writeLock)
                {
                    // Guarded because clearWriteQueue may have emptied the queue while the write
                    // was in flight.
                    if (!pendingWrites.isEmpty())
                    {
                        pendingWrites.remove(0);
                    }
                    if (!pendingWrites.isEmpty())
                    {
                        byte[] nextChunk = pendingWrites.get(0);
                        writeCharacteristic.setValue(nextChunk);
                        boolean nextWriteResult = BleConfigManager.this.gatt.writeCharacteristic(writeCharacteristic);
                        LogUtil.logDebug(logTag, "onCharacteristicWrite write data : " + nextWriteResult);
                    }
                }

            }
            else
            {
                // A failed write drops every remaining chunk and tells bleProtocol, so a partial
                // message is never resumed.
                clearWriteQueue();
                bleProtocol.notifyFailure();
            }
        }
    };

    /**
     * The instance is created when getInstance first touches this holder, and the JVM's class
     * initialisation makes that creation happen once.
     */
    private static class InstanceHolder
    {
        private static BleConfigManager instance = new BleConfigManager();
    }

    private BleConfigManager()
    {
        // 初始化蓝牙适配器
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter no managers or scan callbacks are created, but the receiver, the
        // observer and bleProtocol are still set up below.
        if (null == bluetoothAdapter)
        {
            LogUtil.logDebug(logTag, "mBtAdapter null");
        }
        else
        {
            // AppContextHolder.appContext has to be set before the first getInstance call, because
            // the constructor uses it at once.
            locationManager = (LocationManager) AppContextHolder.appContext.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

            bluetoothManager = (BluetoothManager) AppContextHolder.appContext.getSystemService(Context.BLUETOOTH_SERVICE);

            if (!bluetoothAdapter.isEnabled())
            {
                LogUtil.logDebug(logTag, "mBtAdapter ble disable");
            }

            // API 23 is Android M; from there on, the BluetoothLeScanner API with ScanCallback is
            // used in place of startLeScan.
            if (Build.VERSION.SDK_INT >= 23)
            {
                leScanner = bluetoothAdapter.getBluetoothLeScanner();
                scanCallback = new ScanCallback()
                {
                    // Filters each report by name prefix, tells every listener about the match
                    // and, in config mode, connects when the name also fits the suffix rule.
                    @SuppressLint("NewApi")
                    @Override
                    public void onScanResult(int callbackType, ScanResult result)
                    {
                        if (result != null && result.getDevice() != null)
                        {
                            LogUtil.logDebug(logTag, "onScanResult : " + result.getDevice().getName() + "," + result.getDevice().getAddress());
                            if (null != result.getDevice().getName())
                            {
                                // Upper-cased only for the prefix checks; the split below and the
                                // ssid use the raw name.
                                final String devicename = result.getDevice().getName().toUpperCase();

                                if (devicename.startsWith(namePrefix))
                                {
                                    // Split on underscores: "DEV_Ab12" gives ["DEV", "Ab12"], and
                                    // the ssid becomes "ab12".
                                    final String name[] = result.getDevice().getName().split("_");

                                    scannedDevices.add(result.getDevice());
                                    // 发现目标设备时，更新状态，并进行连接
                                    for (ConfigListener callback : statusListeners)
                                    {
                                        // A fresh NetworkInfo2 is built for each listener, so
                                        // listeners never share one object.
                                        NetworkInfo2 networkInfo = new NetworkInfo2();
                                        networkInfo.setWifiMac(result.getDevice().getName());

                                        if (result.getScanRecord() != null)
                                        {
                                                LogUtil.logDebug(logTag, "onScanResult : " + HexUtil.toHexString(result.getScanRecord().getBytes()));
                                                // The device id comes from bleProtocol, which is
                                                // given the raw advertisement bytes together with
                                                // the device address.
                                                networkInfo.setDeviceId(bleProtocol.getWifiMac(result.getScanRecord().getBytes(),result.getDevice().getAddress()));
                                        }

                                        if(name.length > 1)
                                        {
                                            networkInfo.setSsid(name[1].toLowerCase());
                                        }
                                        else
                                        {
                                            // A name without an underscore gets this fixed ssid.
                                            networkInfo.setSsid("yhsqgg");
                                        }
                                        networkInfo.setDeviceMac(result.getDevice().getAddress());
                                        callback.onDeviceFound(networkInfo);
                                    }

                                    // With prefix "DEV" and suffix "Ab12", "DEV_Ab12" connects
                                    // through the suffix, "dev" connects because it equals the
                                    // prefix ignoring case, and "DEV_Xy" is only reported.
                                    if (configMode && !connecting &&( (name.length > 1 && name[1].equals(nameSuffix)) || devicename.equalsIgnoreCase(namePrefix)))
                                    {
                                        // Scanning stops before the connection starts; passing
                                        // true bypasses the configMode guard in stopScanning.
                                        stopScanning(true);
                                        connecting = true;
                                        targetDevice = result.getDevice();
                                        connectGatt(targetDevice);
                                    }
                                }
                            }
                        }
                    }

                    // Batch results and scan failures produce no listener events.
                    @Override
                    public void onBatchScanResults(List<ScanResult> results)
                    {
                        super.onBatchScanResults(results);
                    }

                    @Override
                    public void onScanFailed(int errorCode)
                    {
                        super.onScanFailed(errorCode);
                    }
                };
            }
            else
            {
                // Same matching and reporting rules as the API 23 path, except that the
                // advertisement bytes arrive directly as a parameter.
                leScanCallback = new BluetoothAdapter.LeScanCallback()
                {
                    @Override
                    public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes)
                    {
                        if (null != bluetoothDevice.getName())
                        {
                            final String devicename = bluetoothDevice.getName().toUpperCase();
                            if (devicename.startsWith(namePrefix))
                            {
                                final String name[] = bluetoothDevice.getName().split("_");
                                scannedDevices.add(bluetoothDevice);
                                // 发现目标设备时，更新状态，并进行连接
                                for (ConfigListener callback : statusListeners)
                                {
                                    NetworkInfo2 networkInfo = new NetworkInfo2();

                                    networkInfo.setWifiMac(bluetoothDevice.getName());
                                    networkInfo.setDeviceId(bleProtocol.getWifiMac(bytes,bluetoothDevice.getAddress()));
                                    if(name.length > 1)
                                    {
                                        networkInfo.setSsid(name[1].toLowerCase());
                                    }
                                    else
                                    {
                                        networkInfo.setSsid("yhsqgg");
                                    }

                                    networkInfo.setDeviceMac(bluetoothDevice.getAddress());
                                    callback.onDeviceFound(networkInfo);
                                }

                                if (configMode && !connecting &&( (name.length > 1 && name[1].equals(nameSuffix)) || devicename.equalsIgnoreCase(namePrefix)))
                                {
                                    stopScanning(true);

                                    connecting = true;
                                    targetDevice = bluetoothDevice;

                                    connectGatt(targetDevice);

                                }
                            }
                        }
                    }
                };
            }
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered on the application context, so the receiver stays active for as long as the
        // process lives.
        AppContextHolder.appContext.getApplicationContext().registerReceiver(bluetoothStateReceiver, intentFilter);

        // With notifyForDescendants set to false, only changes to this exact setting URI reach
        // locationObserver.
        AppContextHolder.appContext.getApplicationContext().getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false, locationObserver);

        // Created after the scan callbacks, which use it only when a scan delivers a result.
        bleProtocol = new BleConfigSender();
    }

    /**
     * Closes any previous connection before opening a new one: the old link is disconnected only
     * if this same address is still GATT-connected, but it is always refreshed, closed and nulled
     * before the new connectGatt.
     */
    private void connectGatt(BluetoothDevice device)
    {
        if(null != device)
        {
            if (null != gatt && bluetoothManager != null)
            {
                List<BluetoothDevice> cl = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);

                if (null != cl)
                {
                    for (BluetoothDevice d : cl)
                    {
                        if (d.getAddress().equals(device.getAddress()))
                        {
                            gatt.disconnect();
                        }
                    }
                }

                LogUtil.logDebug(logTag, "refreshDeviceCache : " + refreshDeviceCache());
                gatt.close();
                gatt = null;
            }

            if(Build.VERSION.SDK_INT >= 23)
            {
                LogUtil.logDebug(logTag, "connectBle TRANSPORT_LE");
                // autoConnect is false, so this is a direct attempt, and its outcome arrives in
                // onConnectionStateChange; TRANSPORT_LE forces an LE link for dual-mode devices.
                gatt = device.connectGatt(AppContextHolder.appContext,false,gattCallback,BluetoothDevice.TRANSPORT_LE);
            }
            else
            {
                gatt = device.connectGatt(AppContextHolder.appContext,false,gattCallback);
            }
        }
    }

    /**
     * Connects straight to a known address without scanning and reuses the UUIDs and encrypt flag
     * from the last startConfig; configMode becomes false, so stopScanning(false) works again
     * afterwards.
     */
    public void reconnectDevice(String deviceMac)
    {
        LogUtil.logDebug(logTag, "reConnectDevice : " + deviceMac);
        if (null == bluetoothAdapter)
        {
            LogUtil.logError(logTag, "mBtAdapter null");
            return;
        }

        if(TextUtils.isEmpty(deviceMac)) {
            LogUtil.logError(logTag,"deviceMac Empty");
            return;
        }

        try
        {
            // getRemoteDevice throws IllegalArgumentException for a malformed address, and the
            // catch below absorbs it.
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceMac);

            if(null == device)
            {
                LogUtil.logError(logTag, "======蓝牙设备没有找到，不能连接");
                return;
            }

            connecting = true;
            configMode = false;
            scannedDevices.clear();

            bleProtocol.setWifiInfo(writeUuid,notifyUuid,encryptEnabled);
            pendingWrites.clear();

            connectGatt(device);
        }
        catch (Exception e)
        {
            LogUtil.logError(logTag, "reConnectDevice error: " + e.getMessage());
        }

    }

    /**
     * get device instance of <code>BleConfigManager</code>
     */
    public static BleConfigManager getInstance()
    {
        return InstanceHolder.instance;
    }

    /**
     * Discovery only: listeners receive onDeviceFound for every prefix match, and no connection is
     * started because configMode is false.
     */
    public void scanByPrefix(String namePrefix)
    {
        configMode = false;
        this.namePrefix = namePrefix;

        scannedDevices.clear();
        startScanning();
    }

    /**
     * Stores the match and protocol settings, resets connecting and the write queue, and then
     * scans; the first device that satisfies the suffix rule is connected.
     */
    public void startConfig(String namePrefix, String nameSuffix, String writeUuid, String notifyUuid, boolean encrypt)
    {
        configMode = true;
        this.namePrefix = namePrefix;
        this.nameSuffix = nameSuffix;
        this.writeUuid = writeUuid;
        this.notifyUuid = notifyUuid;

        scannedDevices.clear();
        connecting = false;
        encryptEnabled = encrypt;
        bleProtocol.setWifiInfo(writeUuid, notifyUuid, encrypt);
        pendingWrites.clear();

        startScanning();
    }

    public boolean isBluetoothEnabled()
    {
        if (bluetoothAdapter != null)
        {
            return bluetoothAdapter.isEnabled();
        }
        else
        {
            return false;
        }
    }

    /**
     * Runs both from callers and from the watchdog's executor thread; it emits RECONNECT, stops
     * scanning, tears down the link, resets bleProtocol and starts the config again with the saved
     * parameters.
     */
    public void restartConfig()
    {
        LogUtil.logDebug(logTag, "reStartConfig");
        for (ConfigListener callback : statusListeners)
        {
            callback.onStatus(Constant.ConfigMessage.RECONNECT, "");
        }

        stopScanning(true);

        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled() && gatt != null)
        {
            gatt.disconnect();
            LogUtil.logDebug(logTag, "refreshDeviceCache : " + refreshDeviceCache());
            gatt.close();
        }

        bleProtocol.reset();
        startConfig(namePrefix, nameSuffix, writeUuid, notifyUuid, encryptEnabled);
    }

    /**
     * Does nothing while the adapter is off; on API 23 and up no scan filters are passed, so every
     * advertisement reaches scanCallback and the name check is done there.
     */
    private void startScanning()
    {
        if (bluetoothAdapter.isEnabled())
        {
            if (Build.VERSION.SDK_INT >= 23)
            {
                try
                {
                    LogUtil.logDebug(logTag, "startScanLeDevice ");
                    if (null == leScanner)
                    {
                        leScanner = bluetoothAdapter.getBluetoothLeScanner();
                    }

                    if (null != leScanner)
                    {
                        leScanner.startScan(null, buildScanSettings(), scanCallback);
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    LogUtil.logDebug(logTag, "startScanLeDevice e : " + e.getMessage());
                }
            }
            else
            {
                bluetoothAdapter.startLeScan(leScanCallback);
            }
        }
    }

    /**
     * With isConfig false during config mode this is a no-op, so a caller that is only browsing
     * cannot end a config scan; internal paths pass true to stop in any case.
     */
    public void stopScanning(boolean isConfig)
    {
        if (!isConfig && configMode)
        {
            return;
        }

        if (bluetoothAdapter.isEnabled())
        {
            if (Build.VERSION.SDK_INT >= 23)
            {
                if (null != leScanner)
                {
                    leScanner.stopScan(scanCallback);
                    LogUtil.logDebug(logTag, "stopScanLeDevice");
                }
            }
            else
            {
                bluetoothAdapter.stopLeScan(leScanCallback);
                LogUtil.logDebug(logTag, "stopScanLeDevice");
            }
        }
    }

    /**
     * Built once: low-latency scanning, reporting every match with aggressive matching, and a
     * report delay of 0 when batching is supported, so results come one at a time through
     * onScanResult.
     */
    @SuppressLint("NewApi")
    private ScanSettings buildScanSettings()
    {
        if (scanSettings == null)
        {
            ScanSettings.Builder builder = new ScanSettings.Builder();
            builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
            }
            if (bluetoothAdapter.isOffloadedScanBatchingSupported())
            {
                builder.setReportDelay(0L);
            }
            scanSettings = builder.build();
        }
        return scanSettings;
    }

    /*---------------------------------------------------------------------------
     * 功能：当蓝牙开启时
     *-------------------------------------------------------------------------*/
    private void onBleEnabled()
    {
        // A listener that throws ends the loop for the listeners after it, but the exception does
        // not leave the broadcast receiver.
        try
        {
            for (ConfigListener callback : statusListeners)
            {
                callback.onStatus(Constant.ConfigMessage.BLE_ON, "");
            }
        }
        catch (Exception e)
        {
            LogUtil.logError(logTag, "onBleEnable error : " + e.getMessage());
        }

    }

    /*---------------------------------------------------------------------------
     * 功能：当蓝牙关闭时
     *-------------------------------------------------------------------------*/
    private void onBleDisabled()
    {
        try
        {
            for (ConfigListener callback : statusListeners)
            {
                callback.onStatus(Constant.ConfigMessage.BLE_OFF, "");
            }
        }
        catch (Exception e)
        {
            LogUtil.logError(logTag, "onBleDisable error : " + e.getMessage());
        }

    }


    /**
     * Duplicates are rejected by equals, so adding the same listener twice still gives one
     * callback per event.
     */
    public void addListener(ConfigListener configListener)
    {
        if (!statusListeners.contains(configListener))
        {
            statusListeners.add(configListener);
        }
    }

    public void removeListener(ConfigListener configListener)
    {
        statusListeners.remove(configListener);
    }

    /**
     * Below M the result is always true, because permissions are granted at install time; if the
     * package lookup fails, targetSdkVersion stays 0 and the PermissionChecker branch is used,
     * which also consults the app-op state.
     */
    public boolean checkLocationPermission()
    {
        // 获取targetSdkVersion
        int targetSdkVersion = 0;
        try
        {
            final PackageInfo info = AppContextHolder.appContext.getApplicationContext().getPackageManager().getPackageInfo(AppContextHolder.appContext.getApplicationContext().getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (targetSdkVersion >= Build.VERSION_CODES.M)
            {
                return AppContextHolder.appContext.getApplicationContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            }
            else
            {
                return PermissionChecker.checkSelfPermission(AppContextHolder.appContext.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PermissionChecker.PERMISSION_GRANTED;
            }
        }
        else
        {
            return true;
        }

    }

    /**
     * Below M this always returns true; from M on, either the GPS or the network provider counts
     * as enabled, and a missing LocationManager yields false.
     */
    public boolean isLocationEnabled(Context context)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return true;
        }
        else
        {
            boolean locationProviderAvaliable = false;
            if (locationManager == null)
            {
                return false;
            }
            else
            {
                boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if (gps || network)
                {
                    locationProviderAvaliable = true;
                }
            }

            return locationProviderAvaliable;
        }
    }

    public boolean enableBluetooth()
    {
        if (bluetoothAdapter == null)
        {
            LogUtil.logDebug(logTag, "不支持蓝牙");
            return false;
        }

        if (bluetoothAdapter.isEnabled())
        {
            LogUtil.logDebug(logTag, "已经打开蓝牙了");
            return true;
        }
        else
        {
            // A true result from enable() only means that switching on has begun; the finished
            // state reaches listeners later as BLE_ON through bluetoothStateReceiver.
            boolean temp = bluetoothAdapter.enable();
            LogUtil.logError(logTag, "已经打开蓝牙了" + temp);

            return temp;
        }

    }

    /**
     * Always returns true, since the data is queued either way; a write starts only when the queue
     * was empty, and otherwise the data waits for onCharacteristicWrite to reach it.
     */
    boolean writeData(byte[] datas)
    {
        synchronized (writeLock)
        {
            pendingWrites.add(datas);

            if (pendingWrites.size() == 1)
            {
                boolean writeResult = false;

                // Before the characteristic is resolved, the data is still queued but not sent,
                // and it stays at the head of the queue until the notify descriptor write completes
                // or the queue is cleared.
                if (gatt != null && writeCharacteristic != null)
                {
                    writeCharacteristic.setValue(datas);
                    writeResult = gatt.writeCharacteristic(writeCharacteristic);

                    LogUtil.logDebug(logTag, "writeData writeCharacteristic: " + writeResult);
                }

                LogUtil.logDebug(logTag, "writeData : " + writeResult);
            }
            else
            {
                LogUtil.logDebug(logTag, "放入代发列表中");
            }

            return true;

        }

    }

    /**
     * Unlike writeData, the whole list is discarded without queuing when there is no connection or
     * characteristic.
     */
    void sendChunks(List<byte[]> dataList)
    {
        if (gatt != null && writeCharacteristic != null)
        {
            writeChunks(dataList);
        }
    }

    /**
     * Sends the same JSON string to the onNotify method of every listener.
     */
    void dispatchData(String jsonString)
    {
        for (ConfigListener callback : statusListeners)
        {
            callback.onNotify(jsonString);
        }
    }

    void notifyWriteFailed()
    {
        for (ConfigListener callback : statusListeners)
        {
            callback.onWriteError();
        }
    }

    void notifyStatus(Constant.ConfigMessage status)
    {
        for (ConfigListener callback : statusListeners)
        {
            callback.onStatus(status, targetDevice != null ? targetDevice.getAddress() : "");
        }
    }

    /**
     * bleProtocol is asked to disconnect first, and each listener then receives the result.
     */
    void notifyConfigResult(DeviceInfo deviceInfo)
    {
        bleProtocol.requestDisconnect();
        for (ConfigListener callback : statusListeners)
        {
            callback.onConfigResult(deviceInfo);
        }
    }

    public void setConfigCallback(ConfigCallback2 deviceInfo)
    {
        bleProtocol.sendDeviceModelInfo(deviceInfo);
    }

    /**
     * Guarded against a null bleProtocol, unlike the neighbouring setters, which call it directly.
     */
    public void setRepairModelInfo(ConfigCallback2 deviceInfo) {
        if(bleProtocol != null) {
            bleProtocol.setRepairModelInfo(deviceInfo);
        }
    }

    public void setDataCallback(DeviceSearchInfo data)
    {
        bleProtocol.sendDeviceSearch(data);
    }

    /**
     * Listeners are cleared first, so the DEVICE_DISCONNECT that the teardown triggers reaches
     * nobody; they must be added again before the next startConfig if they want events.
     */
    public void stopConfig()
    {
        try
        {
            statusListeners.clear();

            stopScanning(true);
            cancelReconnect();

            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled() && gatt != null)
            {
                gatt.disconnect();
                refreshDeviceCache();
                if (gatt != null)
                {
                    gatt.close();
                }

            }

            bleProtocol.reset();
        }
        catch (Exception e)
        {
            LogUtil.logError(logTag, "stopConfig error : " + e.getMessage());
        }

    }

    /**
     * Stays at 20 until onMtuChanged reports the negotiated value.
     */
    public int getMtu()
    {
        return mtu;
    }

    /**
     * Turns notification on locally, then writes ENABLE_NOTIFICATION_VALUE to the first non-null
     * descriptor if the characteristic supports notify; the result says whether that descriptor
     * write started, and a characteristic with no such descriptor gives false.
     */
    private boolean enableNotification(boolean flag, BluetoothGattCharacteristic characteristic)
    {
        if (gatt == null || characteristic == null)
        {
            return false;
        }
        if (!gatt.setCharacteristicNotification(characteristic, flag))
        {
            return false;
        }
        for (BluetoothGattDescriptor clientConfig : characteristic.getDescriptors())
        {
            if (clientConfig != null && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)
            {

                clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                boolean ret = gatt.writeDescriptor(clientConfig);
                LogUtil.logDebug(logTag, "enableNotification ret : " + ret);
                return ret;
            }
        }

        return false;

    }

    /**
     * Calls BluetoothGatt's hidden refresh method by reflection to drop the cached service table;
     * any failure, including a missing method, returns false.
     */
    private boolean refreshDeviceCache()
    {
        try
        {

            if (gatt != null)
            {
                final BluetoothGatt localBluetoothGatt = gatt;
                // getMethod throws NoSuchMethodException instead of returning null, so the catch
                // below is the path taken when the method is absent.
                final Method localMethod = localBluetoothGatt.getClass().getMethod("refresh");
                if (localMethod != null)
                {
                    return ((Boolean) localMethod.invoke(localBluetoothGatt)).booleanValue();
                }
            }
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
            LogUtil.logInfo(logTag, "refreshDeviceCache error : " + localException.getMessage());
        }

        return false;
    }

    /**
     * 当连接上设备后、服务未发现、开启定时任务
     */
    private void scheduleReconnect()
    {
        // Only one watchdog exists at a time: a new executor is created only if none is present or
        // the old one is shut down, and its first run comes 5000 ms after scheduling.
        LogUtil.logDebug(logTag, "reConnectWhenServiceNotDiscovered : ");
        if (reconnectExecutor == null || reconnectExecutor.isShutdown())
        {
            reconnectExecutor = new ScheduledThreadPoolExecutor(1);

            reconnectExecutor.scheduleAtFixedRate(new Runnable()
            {
                @Override
                public void run()
                {
                    // Runs on the executor's own thread, so restartConfig and the listener
                    // callbacks it triggers run off the GATT callback thread.
                    if (!servicesDiscovered)
                    {
                        restartConfig();
                    }
                }
            }, 5000, 5000, TimeUnit.MILLISECONDS);

        }
    }


    /**
     * Queue rule for chunked writes: the head entry of pendingWrites is the chunk currently in
     * flight, and onCharacteristicWrite removes it and sends the next one. Here the head is
     * written and left in place for that callback to remove; keep these two paths in step when
     * changing either.
     */
    private void writeChunks(List<byte[]> dataList)
    {
        // Appends the new chunks and writes the current head; if that write cannot start,
        // bleProtocol is told, and the chunks stay queued until something clears them.
        synchronized (writeLock)
        {
            pendingWrites.addAll(dataList);

            if (!pendingWrites.isEmpty())
            {
                byte[] chunk = pendingWrites.get(0);
                writeCharacteristic.setValue(chunk);
                boolean sendResult = gatt.writeCharacteristic(writeCharacteristic);
                LogUtil.logDebug(logTag, "doSendData sendResult: " + sendResult);
                if (!sendResult)
                {
                    bleProtocol.notifyFailure();
                }
            }
        }
    }

    /**
     * shutdownNow also cancels the periodic task, so no restartConfig runs after this returns,
     * apart from one already executing.
     */
    private void cancelReconnect()
    {
        if (reconnectExecutor != null)
        {
            reconnectExecutor.shutdownNow();
            reconnectExecutor = null;
        }
    }

    /**
     * Takes writeLock so that clearing cannot interleave with a write callback that is reading the
     * head.
     */
    private void clearWriteQueue()
    {
        synchronized (writeLock)
        {
            pendingWrites.clear();
        }
    }

    /**
     * 蓝牙状态
     */
    public interface ConfigListener
    {
        /**
         * Triggered through notifyWriteFailed.
         */
        void onWriteError();

        /**
         * 蓝牙状态
         */
        void onStatus(Constant.ConfigMessage status, Object obj);

        /**
         * 回调蓝牙设备返回的数据
         */
        void onNotify(String jsonString);

        /**
         * 配网结果
         */
        void onConfigResult(DeviceInfo result);

        /**
         * Called once per listener for every scan report that passes the prefix check, so a device
         * that advertises repeatedly is reported repeatedly.
         */
        void onDeviceFound(NetworkInfo2 networkInfo);
    }
}
