package com.ralvitra.bleconfig;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.util.UUID;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stands in for the device that is set up over Bluetooth LE (the device itself is not rebuilt).
 * On Robolectric's Bluetooth shadows it advertises its name and Wi-Fi MAC, accepts a GATT
 * connection with service A00A (write B002, notify B003), and answers each packet that
 * BleConfigSender writes: an ack for connect reply, SSID and password, and for a device search
 * three connection states and a report of its id, model and pin. Answers go out on the main
 * looper, as a real device answers after the write has completed.
 */
public class StandInBleDevice
  {
    final BluetoothDevice device;
    public String ssid;
    String password;
    private final String id;
    private final String model;
    private final byte[] pin;
    private final Handler air = new Handler (Looper.getMainLooper ());
    private final BluetoothGattService service = new BluetoothGattService (uuid ("A00A"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic (uuid ("B003"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
    BluetoothGatt gatt;

    public StandInBleDevice (String mac, String name, byte[] wifiMac, String id, String model, byte[] pin)
      {
        this.id = id;
        this.model = model;
        this.pin = pin;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter ();
        shadowOf (adapter).setEnabled (true);
        device = adapter.getRemoteDevice (mac);
        shadowOf (device).setName (name);
        // What the app writes arrives here; the answer is sent once the write has completed.
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic (uuid ("B002"), BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE)
          {
            @Override
            public boolean setValue (final byte[] value)
              {
                air.post (() -> receive (value));
                return super.setValue (value);
              }
          };
        notify.addDescriptor (new BluetoothGattDescriptor (UUID.fromString ("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic (write);
        service.addCharacteristic (notify);
        shadowOf (device).setGattConnectionInterceptor (this::accept);

        // Advertisement: complete local name, then manufacturer data with the Bluetooth MAC,
        // six other bytes and the Wi-Fi MAC.
        ByteArrayOutputStream adv = new ByteArrayOutputStream ();
        adv.write (name.length () + 1);
        adv.write (0x09);
        adv.writeBytes (name.getBytes ());
        adv.write (19);
        adv.write (0xFF);
        for (String b : mac.split (":"))
          {
            adv.write (Integer.parseInt (b, 16));
          }
        adv.writeBytes (new byte[6]);
        adv.writeBytes (wifiMac);
        shadowOf (adapter.getBluetoothLeScanner ()).addScanResult (new ScanResult (device, ScanRecord.parseFromBytes (adv.toByteArray ()), -50, 0));
      }

    private static UUID uuid (String shortUuid)
      {
        return UUID.fromString ("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
      }

    private void accept (BluetoothGatt newGatt)
      {
        gatt = newGatt;
        ShadowBluetoothGatt link = shadowOf (newGatt);
        link.addDiscoverableService (service);
        link.allowCharacteristicNotification (notify);
        air.post (() -> link.notifyConnection (device.getAddress ()));
        // Connect packet: config type 0, no encryption.
        air.post (() -> send (0x01, 0, 0));
      }

    private void receive (byte[] packet)
      {
        switch (packet[1])
          {
            case 0x03:
              ssid = new String (packet, 3, packet[2]);
              send (0x00);
              break;
            case 0x04:
              password = new String (packet, 3, packet[2]);
              send (0x00);
              break;
            case 0x02:
            case 0x05:
              send (0x00);
              break;
            case 0x07:
              send (0x09, 0);
              send (0x09, 1);
              send (0x09, 2);
              ByteArrayOutputStream report = new ByteArrayOutputStream ();
              report.write (id.length ());
              report.writeBytes (id.getBytes ());
              report.write (model.length ());
              report.writeBytes (model.getBytes ());
              report.writeBytes (new byte[3]);
              report.write (pin.length);
              report.writeBytes (pin);
              send (0x08, report.toByteArray ());
              break;
            default:
              break;
          }
      }

    private void send (int type, int... content)
      {
        byte[] bytes = new byte[content.length];
        for (int i = 0; i < content.length; i++)
          {
            bytes[i] = (byte) content[i];
          }
        send (type, bytes);
      }

    private void send (int type, byte[] content)
      {
        byte[] packet = new byte[3 + content.length];
        packet[0] = (byte) 0x80;
        packet[1] = (byte) type;
        packet[2] = (byte) content.length;
        System.arraycopy (content, 0, packet, 3, content.length);
        notify.setValue (packet);
        shadowOf (gatt).getGattCallback ().onCharacteristicChanged (gatt, notify);
      }
  }
