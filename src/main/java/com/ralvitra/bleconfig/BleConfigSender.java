/*
 * Drives the app side of a Bluetooth Low Energy Wi-Fi provisioning exchange as a state machine
 * keyed on the state field. onReceiveData parses each incoming packet by its type byte, advances
 * state and answers through createData and sendData. sendData writes through the BleConfigManager
 * singleton and splits data longer than the MTU into sequenced chunks. The usual order is connect
 * packet, connect reply with MTU, SSID, password and, when a third-party model must be sent, a
 * device-model packet, each step triggered by the device's ack to the previous one. A two-second
 * timer can report success if the last ack never arrives, and reset clears per-session state
 * between runs.
 */
package com.ralvitra.bleconfig;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 1、发送ssid、pwd等消息，接收ssid、pwd等回复消息
 * 2、处理设备上传的设备信息
 * 3、保存app的各种配置信息
 */

public class BleConfigSender
  {
    private static final String TAG = "b";

    /**
     * Short UUIDs that the getters expand through toFullUuid.
     */
    private final String uuidA00A = "A00A";
    private final String uuidB002 = "B002";
    private final String uuidB003 = "B003";

    /**
     * Step codes serve both as values of state and as packet type codes. Incoming packets are
     * matched against stepAck, stepConnect, stepReport and stepStatus, and createData writes each
     * outgoing step's code into byte 1. Their numeric order matters because status handling and
     * notifyFailure compare state with >= and <.
     */
    private final int stepAck = 0;
    private final int stepConnect = 1;
    private final int stepConnectReply = 2;
    private final int stepSsid = 3;
    private final int stepPassword = 4;
    private final int stepDeviceModel = 5;
    private final int stepFinish = 6;
    private final int stepSearch = 7;
    private final int stepReport = 8;
    private final int stepStatus = 9;
    /**
     * Set while handling a connect packet of configuration type 1; it adds the model step after
     * the password and moves the final step from stepPassword to stepDeviceModel.
     */
    private boolean repairNeeded = false; // 是否需要补发第三方设备发现配网过程

    /**
     * Size of the connect reply: marker, type, length and one MTU byte.
     */
    private final int headerLength = 4;
    private final int maxPacketLength = 8;
    private final String uuidPrefix = "0000"; // uuid前四位
    private final String uuidSuffix = "-0000-1000-8000-00805f9b34fb"; // uuid后缀

    /**
     * Current step; 0 for a new instance and -1 after reset, and no ack branch matches either
     * value.
     */
    private int state;
    /**
     * Copied from bytes 3 and 4 of the connect packet; only configType changes the flow here.
     */
    private byte configType;
    private byte encryptType;
    /**
     * Last data byte of a long connect packet. Value 1 ends the exchange at the connect ack, and
     * the delayed success check acts only while it is 0.
     */
    private byte thirdPartyType;
    private String ssid;
    private String password;
    /**
     * Passed to the manager's dispatchData when a model must be sent but none has been supplied.
     */
    private String repairSsid;// 设备上报的第三方型号
    private boolean needThirdDeviceModel = false;
    /**
     * Source of the model and PIN for the model packet; set from repairModelInfo during connect
     * handling or by sendDeviceModelInfo.
     */
    private ConfigCallback2 deviceModelInfo;// 发送的第三方设备型号
    private ConfigCallback2 repairModelInfo;// 需要补发的第三方设备型号
    private DeviceSearchInfo searchInfo;// 设备搜索信息
    /**
     * Set when the final ack arrives and cleared by each connect packet; the delayed success check
     * reports nothing once it is true.
     */
    private boolean configSuccess = false;
    /**
     * Single-thread executor for the delayed success check, created on demand; reset shuts it
     * down, which drops a pending check.
     */
    private ScheduledExecutorService scheduler;

    private final int maxSsidLength = 17;
    private final int maxPasswordLength = 19;
    private final int pinLength = 12;
    private final int ackPayloadLength = 18;

    /**
     * 获取uudiA00A
     *
     * @return 返回uuid
     */
    public String getUuidA00A ()
      {
        return toFullUuid (uuidA00A);
      }

    /**
     * 获取uudiB002
     *
     * @return 返回uuid
     */
    public String getUuidB002 ()
      {
        return toFullUuid (uuidB002);
      }

    /**
     * 获取uudiB003
     *
     * @return 返回uuid
     */
    public String getUuidB003 ()
      {
        return toFullUuid (uuidB003);
      }

    /**
     * 定义配网需要的wifi信息
     *
     * @param ssid                   wifi名
     * @param password               wifi密码
     * @param needThirdDeviceModel   需要第三方设备型号
     */
    public void setWifiInfo (String ssid, String password,
                             boolean needThirdDeviceModel)
      {
        this.ssid = ssid;
        this.password = password;
        this.needThirdDeviceModel = needThirdDeviceModel;
      }

    /**
     * Handles one notification from the device. Packets shorter than three bytes report
     * CONFIG_FAIL. Otherwise byte 1 selects the handler and byte 2 gives the data length, and
     * unknown types are ignored. Each ack triggers the next packet, so this method and the
     * device's replies together drive the whole exchange.
     */
    public void onReceiveData (byte[] data)
      {
        int deviceNameLen;
        int blockLen;
        DeviceInfo deviceInfo;

        if (data != null)
          {
            /*
             * data格式 | 帧头（2字节） | 长度（1字节） | 数据（可变） |
             */
            LogUtil.logDebug (TAG, "parseData data : " + HexUtil.toHexString (data));
            if (data.length < 3)
              {
                LogUtil.logDebug (TAG, "onReceiveData 数据长度错误 : " + data.length);
                BleConfigManager.getInstance ().notifyStatus (Constant.ConfigMessage.CONFIG_FAIL);
                return;
              }

            byte checksum = data[0];
            byte packetType = data[1];
            byte packetLength = data[2]; // 包长度

            switch (packetType)
              {
                case stepAck:
                  LogUtil.logDebug (TAG, "接收到 ack");
                  // Ack to the connect reply: either end, hand over for a model, or send the SSID.
                  if (state == stepConnectReply)
                    {
                      if (thirdPartyType == 1)
                        {
                          // Third-party type 1 stops here and reports a write failure instead of
                          // sending Wi-Fi data.
                          BleConfigManager.getInstance ().notifyWriteFailed ();
                        }
                      else if (repairNeeded && repairModelInfo == null)
                        {
                          // A model must be sent but none was supplied, so the device-reported
                          // model goes to the manager and state stays put; sendDeviceModelInfo
                          // resumes the flow by sending the SSID.
                          BleConfigManager.getInstance ().dispatchData (repairSsid);
                        }
                      else
                        {
                          LogUtil.logDebug (TAG, "发送ssid");
                          // State is advanced before sending so that notifyFailure, reached on a
                          // failed write, sees the step being attempted.
                          state = stepSsid;
                          byte[] bytes = createData (stepSsid);
                          sendData (bytes);
                        }
                    }
                  else if (state == stepSsid)
                    {
                      LogUtil.logDebug (TAG, "发送pwd");
                      state = stepPassword;
                      byte[] bytes = createData (stepPassword);
                      sendData (bytes);
                      // Without a model step the password is the last packet, so the fallback
                      // timer starts now in case its ack is lost.
                      if (!repairNeeded)
                        {
                          scheduleConfigSuccess ();
                        }
                    }
                  else if (state == stepPassword)
                    {
                      if (repairNeeded)
                        {
                          LogUtil.logDebug (TAG, "发送设备信息包");
                          state = stepDeviceModel;
                          byte[] bytes = createData (stepDeviceModel);
                          sendData (bytes);
                          // The model packet is now the last one, so the fallback timer covers its
                          // ack.
                          scheduleConfigSuccess ();
                        }
                      else
                        {
                          LogUtil.logDebug (TAG, "发送数据完成");
                          // Final ack in the flow without a model step; setting the flag keeps the
                          // pending timer from reporting success a second time.
                          configSuccess = true;
                          BleConfigManager.getInstance ().notifyStatus (Constant.ConfigMessage.CONFIG_SUCCESS);
                        }
                    }
                  else if (state == stepDeviceModel)
                    {
                      LogUtil.logDebug (TAG, "发送数据完成");
                      configSuccess = true;
                      BleConfigManager.getInstance ().notifyStatus (Constant.ConfigMessage.CONFIG_SUCCESS);
                    }
                  break;

                case stepConnect:
                  LogUtil.logDebug (TAG, "接收到 连接确认包，发送连接确认回复");
                  // A connect packet starts a new round, so any earlier success flag is cleared.
                  configSuccess = false;
                  // Bytes 3 and 4 need a data length of at least 2. A shorter packet is still
                  // answered with a connect reply but leaves the types and repair flag untouched.
                  if (packetLength >= 2 && data.length > 4)
                    {
                      configType = data[3]; // 配置类型
                      encryptType = data[4]; // 加密类型
                      boolean isHasSsid = false;
                      StringBuilder stringBuilder = new StringBuilder ();
                      // Bytes 5 to 9 carry a five-character model. All-zero bytes mean none, and
                      // each byte becomes one character.
                      if (packetLength >= 7 && data.length >= 10)
                        {
                          for (int m = 0; m < 5; m++)
                            {
                              if (data[m + 5] != 0)
                                {
                                  isHasSsid = true;
                                  break;
                                }
                            }
                          if (isHasSsid)
                            {
                              for (int m = 5; m < 10; m++)
                                {
                                  stringBuilder.append ((char) data[m]);
                                }
                            }
                          if (packetLength >= 8)
                            {
                              // 数据区的最后一个字节
                              int index = packetLength + 3 - 1;
                              // Data starts at byte 3, so its last byte is at packetLength + 2; a
                              // length of 8 reads byte 10, and only when the array reaches it. A
                              // shorter packet leaves thirdPartyType at its previous value.
                              if (index < data.length)
                                {
                                  thirdPartyType = data[index]; // 第三方设类型
                                }
                            }
                        }
                      LogUtil.logDebug (TAG, "配置类型，加密类型，第三方型号, mGotSsid：" + configType + "," + encryptType + "," + stringBuilder.toString () + "," + thirdPartyType);
                      LogUtil.logDebug (TAG, "mRepairModelInfo，mNeedThirdDeviceModel：" + repairModelInfo + "," + needThirdDeviceModel);
                      // For configuration type 1, repairNeeded comes from the first source that
                      // applies. First is a real model from the device, where the text 00000
                      // counts as none; next a model set through setRepairModelInfo; last the
                      // needThirdDeviceModel flag. In the first and last cases repairModelInfo may
                      // be null, which makes the ack handler call dispatchData.
                      if (configType == 1)
                        {
                          if (isHasSsid && !"00000".equals (stringBuilder.toString ()))
                            {
                              // 补发第三方设备型号
                              repairNeeded = true;
                              repairSsid = stringBuilder.toString ();
                              deviceModelInfo = repairModelInfo;
                            }
                          else if (repairModelInfo != null)
                            {
                              // 补发第三方设备型号
                              repairNeeded = true;
                              deviceModelInfo = repairModelInfo;
                            }
                          else if (needThirdDeviceModel)
                            {
                              repairNeeded = true;
                              repairSsid = "";
                            }
                        }

                      // The device gets a connect reply carrying the current MTU, and state waits
                      // for its ack.
                      state = stepConnectReply;
                      byte[] bytes = createData (stepConnectReply);
                      sendData (bytes);
                    }
                  else
                    {
                      state = stepConnectReply;
                      byte[] bytes = createData (stepConnectReply);
                      sendData (bytes);
                    }
                  break;

                case stepReport:
                  /*
                   格式：类型 | 包长度 | 名称长度 | 名称 | 型号长度 | 型号 | 3字节 | pin长度 | pin
                   */
                  LogUtil.logDebug (TAG, "接收到 设备发现回复");
                  // A discovery reply is accepted only after sendDeviceSearch has set state to
                  // stepSearch.
                  if (state == stepSearch)
                    {
                      deviceNameLen = data[2]; // 包长度
                      if (data.length < deviceNameLen + 3)
                        {
                          LogUtil.logDebug (TAG, "包长度错误");
                          break;
                        }
                      // Fields are length-prefixed. With a 2-byte name and 3-byte model: name
                      // length at 3, name at 4-5, model length at 6, model at 7-9, three skipped
                      // bytes at 10-12, PIN length at 13, PIN from 14. Each bound check stops
                      // parsing with a log line rather than throwing.
                      int startIndex = 3; // 数据起始位置
                      if (startIndex >= data.length)
                        {
                          LogUtil.logDebug (TAG, "包长度错误");
                          break;
                        }
                      deviceNameLen = data[startIndex] & 0xFF;
                      if (startIndex + deviceNameLen + 1 >= data.length)
                        {
                          LogUtil.logDebug (TAG, "包长度错误");
                          break;
                        }
                      // Name and model bytes are decoded with the platform default charset.
                      String deviceName = new String (data, startIndex + 1, deviceNameLen);
                      startIndex = startIndex + deviceNameLen;
                      blockLen = data[startIndex + 1] & 0xFF; // DeviceModel
                      if (startIndex + 2 + blockLen > data.length)
                        {
                          LogUtil.logDebug (TAG, "包长度错误");
                          break;
                        }
                      String deviceModel = new String (data, startIndex + 2, blockLen);
                      // startIndex + 1 is now the last model byte, so the skipped bytes sit at +2
                      // to +4 and the PIN length at +5.
                      startIndex = startIndex + blockLen;
                      if (startIndex + 5 >= data.length)
                        {
                          LogUtil.logDebug (TAG, "包长度错误");
                          break;
                        }
                      blockLen = data[startIndex + 5] & 0xFF; // PinCode
                      if (startIndex + 6 + blockLen > data.length)
                        {
                          LogUtil.logDebug (TAG, "包长度错误");
                          break;
                        }
                      byte[] pinCodeByte = new byte[blockLen];
                      System.arraycopy (data, startIndex + 6, pinCodeByte, 0, blockLen);
                      // The PIN bytes are kept as hex text with any spaces removed.
                      String pinCode = HexUtil.toHexString (pinCodeByte).replaceAll (" ", "");
                      deviceInfo = new DeviceInfo ();
                      deviceInfo.setDeviceId (deviceName);
                      deviceInfo.setDeviceModel (deviceModel);
                      deviceInfo.setKey (pinCode);
                      if (searchInfo != null)
                        {
                          // The timestamp field receives the id sent in the search request, not a
                          // value read from this packet.
                          deviceInfo.setTimestamp (searchInfo.getDeviceId ());
                        }
                      LogUtil.logDebug (TAG, "接收到的设备信息 ： " + deviceInfo.toString ());
                      BleConfigManager.getInstance ().notifyConfigResult (deviceInfo);
                    }
                  break;

                case stepStatus:
                  blockLen = data[2]; // 包长度
                  // Needs at least one data byte. The status is reported only from the password
                  // step onward, by numeric comparison of state, and values other than 0, 1 and 2
                  // are ignored.
                  if (blockLen >= 1 && data.length > 3)
                    {
                      int status = data[3];
                      LogUtil.logDebug (TAG, "接收到 设备连接状态 : " + status);
                      if (state >= stepPassword)
                        {
                          if (status == 0)
                            {
                              BleConfigManager.getInstance ().notifyStatus (Constant.ConfigMessage.DEVICE_CONNING_WIFI);
                            }
                          else if (status == 1)
                            {
                              BleConfigManager.getInstance ().notifyStatus (Constant.ConfigMessage.DEVICE_CONNING_SERVER);
                            }
                          else if (status == 2)
                            {
                              BleConfigManager.getInstance ().notifyStatus (Constant.ConfigMessage.DEVICE_CONN_SERVER_SUCCESS);
                            }
                        }
                    }
                  break;

                default:
                  break;
              }
          }
        else
          {
            LogUtil.logDebug (TAG, "onReceiveData 数据为空");
          }
      }

    /**
     * 通知结束配网
     */
    public void requestDisconnect ()
      {
        // Sends the three-byte finish packet and leaves state unchanged.
        byte[] data = createData (stepFinish);
        sendData (data);
      }

    /**
     * 创建发送的蓝牙数据包
     *
     * @param step 发送步骤
     */
    public byte[] createData (int step)
      {
        byte[] retData = null;
        switch (step)
          {
            // 连接确认回复，携带mtu
            case stepConnectReply:
              retData = new byte[headerLength];
              retData[0] = (byte) 0x80;// command
              retData[1] = 0x02;// command
              retData[2] = 0x01;// content length
              // The cast keeps only the low eight bits of the MTU.
              retData[3] = (byte) BleConfigManager.getInstance ().getMtu ();// content
              break;

            case stepSsid:
              if (!TextUtils.isEmpty (ssid))
                {
                  byte[] ssidBytes = null;
                  try
                    {
                      LogUtil.logDebug (TAG, "createData mSSID " + " : " + ssid);
                      ssidBytes = ssid.getBytes ("utf-8");
                    }
                  catch (Exception e)
                    {
                      LogUtil.logError (TAG, "createData PT_SSID_DATA error : " + e.getMessage ());
                      ssidBytes = ssid.getBytes ();
                    }
                  // The length byte is the encoded byte count, so an SSID of three Chinese
                  // characters counts 9 bytes and yields a 12-byte packet.
                  retData = new byte[3 + ssidBytes.length];
                  retData[0] = (byte) 0x80;// command
                  retData[1] = 0x03;// command
                  retData[2] = (byte) ssidBytes.length;// content length
                  System.arraycopy (ssidBytes, 0, retData, 3, ssidBytes.length);
                  LogUtil.logDebug (TAG, "createData mSSID retData : " + HexUtil.toHexString (retData));
                }
              else
                {
                  LogUtil.logDebug (TAG, "createData ssid 为空");
                  BleConfigManager.getInstance ().notifyStatus (Constant.ConfigMessage.CONFIG_FAIL);
                }
              break;

            case stepPassword:
              if (!TextUtils.isEmpty (password))
                {
                  byte[] passwordBytes = null;
                  try
                    {
                      passwordBytes = password.getBytes ("utf-8");
                    }
                  catch (Exception e)
                    {
                      LogUtil.logError (TAG, "createData PT_PSW_DATA error : " + e.getMessage ());
                      passwordBytes = password.getBytes ();
                    }
                  retData = new byte[3 + passwordBytes.length];
                  retData[0] = (byte) 0x80;// command
                  retData[1] = 0x04;// command
                  retData[2] = (byte) passwordBytes.length;// content length
                  System.arraycopy (passwordBytes, 0, retData, 3, passwordBytes.length);
                  LogUtil.logDebug (TAG, "createData pd retData : " + retData.length);
                }
              else
                {
                  // A null or empty password still yields a packet with content length 0, so the
                  // exchange goes on to the next ack.
                  retData = new byte[3];
                  retData[0] = (byte) 0x80;// command
                  retData[1] = 0x04;// command
                  retData[2] = 0x00;// content length
                }
              break;

            case stepDeviceModel: // 发送第三方设备型号
              if (deviceModelInfo != null)
                {
                  String deviceModel = deviceModelInfo.getDeviceModel ();
                  String devicePin = deviceModelInfo.getDevicePin ();
                  if (!TextUtils.isEmpty (deviceModel) && !TextUtils.isEmpty (devicePin))
                    {
                      // Model and PIN are joined without a separator, and the length byte is their
                      // combined character count. A 4-character model with a 4-character PIN gives
                      // length 8 and an 11-byte packet.
                      retData = new byte[3 + deviceModel.length () + devicePin.length ()];
                      retData[0] = (byte) 0x80;// command
                      retData[1] = 0x05;// command
                      retData[2] = (byte) (deviceModel.length () + devicePin.length ());// content
                      System.arraycopy (deviceModel.getBytes (), 0, retData, 3, deviceModel.length ());
                      System.arraycopy (devicePin.getBytes (), 0, retData, 3 + deviceModel.length (), devicePin.length ());
                      LogUtil.logDebug (TAG, "createData deviceModel retData : " + deviceModel + "," + devicePin);
                    }
                  else
                    {
                      LogUtil.logDebug (TAG, "deviceModel 或者 devicePin为空");
                      BleConfigManager.getInstance ().notifyStatus (Constant.ConfigMessage.CONFIG_FAIL);
                    }
                }
              else
                {
                  LogUtil.logDebug (TAG, "mDeviceModelInfo为空");
                  BleConfigManager.getInstance ().notifyStatus (Constant.ConfigMessage.CONFIG_FAIL);
                }
              break;

            case stepFinish:
              retData = new byte[3];
              retData[0] = (byte) 0x80;// command
              retData[1] = 0x06;// command
              retData[2] = 0x00;// content length
              break;

            case stepSearch:
              if (searchInfo != null)
                {
                  /*
                   格式：类型 | 包长度 | 名称长度 | 名称 | 设备id（4字节） | flags（2字节）
                   */
                  String deviceName = searchInfo.getDeviceName ();
                  int gatewayDeviceId = searchInfo.getDeviceId ();
                  short model = searchInfo.getFlags ();
                  int contentLen;
                  if (!TextUtils.isEmpty (deviceName))
                    {
                      // Content is a name-length byte, the name, a 4-byte id and 2 flag bytes; a
                      // 2-character name gives 9 content bytes and a 12-byte packet. Without a
                      // name only the zero length byte, id and flags remain, 7 bytes.
                      contentLen = 1 + deviceName.length () + 4 + 2;
                    }
                  else
                    {
                      contentLen = 1 + 4 + 2;
                    }
                  retData = new byte[3 + contentLen];
                  retData[0] = (byte) 0x80;// command
                  retData[1] = 0x07;// command
                  retData[2] = (byte) contentLen;// content length
                  int tempPos = 3;
                  if (!TextUtils.isEmpty (deviceName))
                    {
                      retData[tempPos] = (byte) deviceName.length (); // name content length
                      tempPos = tempPos + 1;
                      System.arraycopy (deviceName.getBytes (), 0, retData, tempPos, deviceName.length ());// content
                      tempPos = tempPos + deviceName.length ();
                      System.arraycopy (HexUtil.intToBytes (gatewayDeviceId), 0, retData, tempPos, 4);// content
                      // Flags are written high byte first.
                      retData[tempPos + 4] = (byte) (model >> 8 & 0x00ff);
                      retData[tempPos + 5] = (byte) (model & 0x00ff);
                    }
                  else
                    {
                      retData[tempPos] = 0; // name content length
                      tempPos = tempPos + 1;
                      System.arraycopy (HexUtil.intToBytes (gatewayDeviceId), 0, retData, tempPos, 4);// content
                      retData[tempPos + 4] = (byte) (model >> 8 & 0x00ff);
                      retData[tempPos + 5] = (byte) (model & 0x00ff);
                    }
                }
              break;

            default:
              break;
          }
        return retData;
      }

    /**
     * Resumes the exchange held at dispatchData. It stores the supplied model and PIN for the
     * later model packet and sends the SSID, after which acks proceed as usual.
     */
    public void sendDeviceModelInfo (ConfigCallback2 callback2)
      {
        LogUtil.logDebug (TAG, "sendDeviceModelInfo 发送ssid");
        deviceModelInfo = callback2;
        state = stepSsid;
        byte[] bytes = createData (stepSsid);
        sendData (bytes);
      }

    /**
     * Stores the search data, switches to stepSearch so a discovery reply is accepted, and sends
     * the search packet. The argument must be non-null, since it is read for logging first.
     */
    public void sendDeviceSearch (DeviceSearchInfo searchInfo)
      {
        LogUtil.logDebug (TAG, "发送设备搜索 : " + searchInfo.getDeviceName () + "," + searchInfo.getDeviceId ());
        this.searchInfo = searchInfo;
        state = stepSearch;
        byte[] bytes = createData (stepSearch);
        sendData (bytes);
      }

    /**
     * Expands a short UUID into the Bluetooth base UUID form. A 4-character value is prefixed with
     * 0000, so A00A becomes 0000A00A-0000-1000-8000-00805f9b34fb. An 8-character value only gets
     * the suffix, and null or any other length yields an empty string.
     */
    public String toFullUuid (String strUUID)
      {
        if (strUUID == null)
          {
            return "";
          }
        if (strUUID.length () == 4)
          {
            return uuidPrefix + strUUID + uuidSuffix;
          }
        else if (strUUID.length () == 8)
          {
            return strUUID + uuidSuffix;
          }
        else
          {
            return "";
          }
      }

    /**
     * 发送数据
     */
    public void sendData (byte[] data)
      {
        // Null is ignored, which is how a packet createData could not build gets absorbed.
        if (data == null)
          {
            return;
          }
        int mtu = BleConfigManager.getInstance ().getMtu ();
        // Data that fits the MTU is written in one piece, and a reported write failure goes to
        // notifyFailure; longer data is split and handed to sendChunks.
        if (data.length <= mtu)
          {
            boolean ret = BleConfigManager.getInstance ().writeData (data);
            if (ret == false)
              {
                LogUtil.logDebug (TAG, "sendData失败");
                notifyFailure ();
              }
          }
        else
          {
            // 数据长度大于mtu长度需要分成多个小包
            BleConfigManager.getInstance ().sendChunks (splitPackets (data, mtu));
          }
      }

    /**
     * 分包处理
     */
    private List<byte[]> splitPackets (byte[] data, int mtu)
      {
        // Only reached for data longer than the MTU. The first packet is the first mtu bytes
        // unchanged. Each later packet starts with a sequence byte and holds up to mtu - 1 data
        // bytes, which is why the loop steps by mtu - 1.
        List<byte[]> packets = new ArrayList ();
        byte[] firstPacket = new byte[mtu];
        System.arraycopy (data, 0, firstPacket, 0, mtu);
        packets.add (firstPacket); // 第一个子包

        // With MTU 20 and 45 bytes, chunks start at 0, 20 and 39 with sequence numbers 1 and 2.
        int subPacketSequence = 1;
        for (int i = mtu; i < data.length; i += mtu - 1)
          {
            packets.add (createSubPacket (data, i, subPacketSequence++, mtu)); // 其他子包
          }
        return packets;
      }

    /**
     * 创建子包
     */
    private byte[] createSubPacket (byte[] data, int offset, int subPacketSequence, int mtu)
      {
        // The sequence number fills the low five bits of the first byte, so numbers above 31 get
        // no packet and null is returned. The last packet is sized to the remaining bytes plus
        // that header byte.
        if (subPacketSequence > 31)
          {
            LogUtil.logDebug (TAG, "子包序号超出 ：" + subPacketSequence);
            return null;
          }
        int remaining = data.length - offset; // 剩余字节数
        int packetMtu = remaining >= mtu - 1 ? mtu : remaining + 1; // 每个子包的mtu
        byte[] packet = new byte[packetMtu];
        packet[0] = (byte) (subPacketSequence & 0x1F);
        System.arraycopy (data, offset, packet, 1, packet.length - 1);

        return packet;
      }

    /**
     * Extracts a Wi-Fi MAC from advertisement data, given the device's Bluetooth MAC. From some
     * start index it expects 18 bytes: the device MAC in either byte order, six further bytes,
     * then the Wi-Fi MAC. The Wi-Fi MAC is returned as hex text without spaces, or null when
     * inputs are missing or nothing matches.
     */
    public String getWifiMac (byte[] data, String mac)
      {
        String wifiMac = null;
        if (data != null && mac != null && data.length > 0)
          {
            String macNew = mac.replace (":", "").replace (" ", "");
            String macReverse = reverseMacPairs (macNew);
            LogUtil.logDebug (TAG, "getWifiMac deviceMac reverse : " + macNew + "," + macReverse);
            int acIndex = 0;
            // Advertisement data is a run of length-prefixed structures whose second byte is the
            // type. The walk jumps from length byte to length byte and stops at type 0xFF,
            // manufacturer-specific data, whose payload starts two bytes later. A zero length byte
            // advances by one.
            for (int i = 0; i < data.length; i += (data[i] & 0xFF) + 1)
              {
                if (i + 1 < data.length)
                  {
                    if (data[i + 1] == (byte) 0xff)
                      {
                        acIndex = i + 2;
                        break;
                      }
                  }
              }
            int index = acIndex;
            // index is above 0 only when a 0xFF structure was found, and 18 bytes must follow it.
            if (index > 0 && index + 18 <= data.length)
              {
                byte[] deviceMac = new byte[6];
                System.arraycopy (data, index, deviceMac, 0, deviceMac.length);
                String deviceMacString = HexUtil.toHexString (deviceMac).replaceAll (" ", "");
                if (deviceMacString.equalsIgnoreCase (macReverse) || deviceMacString.equalsIgnoreCase (macNew))
                  {
                    byte[] tempMac = new byte[6];
                    // Skip the device MAC and the next six bytes to reach the Wi-Fi MAC.
                    index = index + 6 + 6;
                    System.arraycopy (data, index, tempMac, 0, tempMac.length);
                    wifiMac = HexUtil.toHexString (tempMac).replaceAll (" ", "");
                    LogUtil.logDebug (TAG, "getWifiMac 1 : " + wifiMac);
                  }
              }

            // Fallback when the structure walk finds no match: search the hex text of all the data
            // for the MAC in either order and apply the same 18-byte layout from there.
            if (wifiMac == null)
              {
                String macReceived = HexUtil.toHexString (data).replaceAll (" ", "");
                int rIndex = -1;
                if (macReceived.toUpperCase ().contains (macReverse.toUpperCase ()))
                  {
                    rIndex = macReceived.indexOf (macReverse.toUpperCase ());
                  }
                else if (macReceived.toUpperCase ().contains (macNew.toUpperCase ()))
                  {
                    rIndex = macReceived.indexOf (macNew.toUpperCase ());
                  }
                // rIndex is a position in the hex text, two chars per byte, so it is halved to
                // get a byte index.
                if (rIndex != -1 && rIndex / 2 + 18 <= data.length)
                  {
                    byte[] tempMac = new byte[6];
                    rIndex = rIndex / 2 + 6 + 6;
                    System.arraycopy (data, rIndex, tempMac, 0, tempMac.length);
                    wifiMac = HexUtil.toHexString (tempMac).replaceAll (" ", "");
                    LogUtil.logDebug (TAG, "getWifiMac 2 : " + wifiMac);
                  }
              }
          }
        if (wifiMac == null)
          {
            LogUtil.logDebug (TAG, "getWifiMac 数据错误");
          }
        return wifiMac;
      }

    /**
     * Reverses the order of two-character pairs while keeping each pair intact, so AABBCC becomes
     * CCBBAA, turning a colon-free MAC into reversed byte order. Null or empty input gives null.
     */
    private String reverseMacPairs (String toReverse)
      {
        if (TextUtils.isEmpty (toReverse))
          {
            return null;
          }
        StringBuilder macBuilder = new StringBuilder ();
        for (int i = toReverse.length () - 1; i >= 0; i -= 2)
          {
            char c = toReverse.charAt (i - 1);
            macBuilder.append (c);
            c = toReverse.charAt (i);
            macBuilder.append (c);
          }
        return macBuilder.toString ();
      }

    public void reset ()
      {
        // State -1 matches no ack branch. repairModelInfo, thirdPartyType, configSuccess, ssid and
        // password are kept across reset.
        state = -1;
        repairNeeded = false;
        deviceModelInfo = null;
        searchInfo = null;
        needThirdDeviceModel = false;
        if (scheduler != null)
          {
            if (!scheduler.isShutdown ())
              {
                scheduler.shutdownNow ();
              }
            scheduler = null;
          }
      }

    /**
     * Two seconds later, reports CONFIG_SUCCESS if the final ack has not set configSuccess and
     * thirdPartyType is 0. State must still be the final step: stepDeviceModel when repairNeeded,
     * stepPassword otherwise. A new executor is made when none exists or reset shut the old one
     * down.
     */
    private void scheduleConfigSuccess ()
      {
        if (scheduler == null || scheduler.isShutdown ())
          {
            scheduler = new ScheduledThreadPoolExecutor (1);
          }
        scheduler.schedule (new Runnable ()
          {
            @Override
            public void run ()
              {
                LogUtil.logDebug (TAG, "sendConfigSuccessDelay schedule run 1");
                if (thirdPartyType == 0)
                  {
                    if (!configSuccess)
                      {
                        LogUtil.logDebug (TAG, "sendConfigSuccessDelay schedule run 2");
                        if (repairNeeded)
                          {
                            if (state == stepDeviceModel)
                              {
                                BleConfigManager.getInstance ().notifyStatus (Constant.ConfigMessage.CONFIG_SUCCESS);
                              }
                          }
                        else
                          {
                            if (state == stepPassword)
                              {
                                BleConfigManager.getInstance ().notifyStatus (Constant.ConfigMessage.CONFIG_SUCCESS);
                              }
                          }
                      }
                  }
              }
          }, 2, TimeUnit.SECONDS);
      }

    /**
     * Restarts configuration through the manager when a write fails before the final step. Callers
     * set state before sending, so a failed write of the final packet finds state already final
     * and causes no restart.
     */
    public void notifyFailure ()
      {
        if (repairNeeded)
          {
            if (state < stepDeviceModel)
              {
                BleConfigManager.getInstance ().restartConfig ();
              }
          }
        else
          {
            if (state < stepPassword)
              {
                BleConfigManager.getInstance ().restartConfig ();
              }
          }
      }

    /**
     * Stored for the next connect packet of configuration type 1; reset does not clear it.
     */
    public void setRepairModelInfo (ConfigCallback2 callback2)
      {
        this.repairModelInfo = callback2;
      }
  }
