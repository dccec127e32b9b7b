/*
 * Tracks a device's reservations as 48 half-hour slots of a day and acts on them according to the
 * type attribute. The refresh type decodes one 8-slot record into the slots, caches them per
 * device and publishes the reserved ranges as JSON. The add, del and edit types change a copy and
 * publish it through updateValue as two packed numbers, while isAppointTime and nextAppointTime
 * answer queries. Each branch places its answer in value and then calls ActionUtil.performAction
 * with the condition and name. The slot state is loaded from the per-device cache, which only
 * refresh writes.
 */
package com.garrevan.view.action;

import android.content.Context;
import android.text.TextUtils;

import com.garrevan.base.util.Log;
import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.domain.Condition;
import com.garrevan.view.util.ActionUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约Action
 */
public class AppointAction extends BaseAction {

    /**
     * Set through setAttribute: type picks the branch, data is the raw input passed to
     * getRealValue, and index is the 1-based record number used by refresh.
     */
    private String type, data, index;

    private String tempData;

    private Condition condition;

    /**
     * Slot i covers minutes i*30 up to i*30+30, and 1 means reserved; slot 0 starts at 00:00 and
     * slot 47 at 23:30.
     */
    private int[] appointInts = new int[48];

    /**
     * Static, so every instance shares it: it maps a device id to its 48 slots as a
     * comma-separated string of 0s and 1s.
     */
    private static Map<String, String> map = new HashMap<String, String>();

    @Override
    public boolean perform(XmlContainer xml, Context context, Object... obj) {
        // Without a type or data nothing happens and false is returned.
        if (!TextUtils.isEmpty(type) && data != null) {

            // 当前已预约时段
            String appointTemp = map.get(xml.getDevice().getId());
            // A cached string with a different number of entries is ignored, and the slots keep
            // their current contents.
            if (null != appointTemp) {
                String[] appointStr = appointTemp.split(",");
                if (appointStr.length == appointInts.length) {
                    for (int i = 0; i < appointStr.length; i++) {
                        appointInts[i] = Integer.parseInt(appointStr[i]);
                    }
                }
            }
            // The default 0 and the direction down are passed on to calcExpress.
            tempData = getRealValue(xml, data, "0", "down", obj);
            Log.i("ccj ", "perform tempData2: " + tempData);
            if ("refresh".equals(type)) {
                refreshBytes(xml);
            } else if ("del".equals(type)) {
                // The data is start_end in minutes, and slots from start/30 up to but not
                // including end/30 are cleared; for example, 60_120 clears slots 2 and 3. Input
                // without exactly two parts is ignored.
                String[] delStr = tempData.split("_");
                if (delStr.length == 2) {
                    int[] array = new int[48];
                    // The work happens on a copy, so appointInts and the cache stay unchanged
                    // until a later refresh.
                    System.arraycopy(appointInts, 0, array, 0, 48);
                    int startIndex = Integer.valueOf(delStr[0]) / 30;
                    int endIndex = Integer.valueOf(delStr[1]) / 30;
                    for (int i = startIndex; i < endIndex; i++) {
                        array[i] = 0;
                    }
                    updateValue(xml, array);
                }
            } else if ("add".equals(type)) {
                String[] addStr = tempData.split("_");
                if (addStr.length == 2) {
                    int[] array = new int[48];
                    System.arraycopy(appointInts, 0, array, 0, 48);
                    int startIndex = Integer.valueOf(addStr[0]) / 30;
                    int endIndex = Integer.valueOf(addStr[1]) / 30;
                    // 预约时间不能重叠
                    for (int i = startIndex; i < endIndex; i++) {
                        // The first slot that is already reserved aborts the add: value becomes
                        // error, the condition runs, and false is returned with the copy
                        // discarded. For example, with slot 3 taken, adding 60_150 fails at slot
                        // 3.
                        if (array[i] == 0) {
                            array[i] = 1;
                        } else {
                            value = "error";
                            ActionUtil.performAction(xml, condition, name);
                            return false;
                        }
                    }
                    updateValue(xml, array);
                }
            }
            // 编辑预约
            else if ("edit".equals(type)) {
                // The data is the old range and the new range joined by T, as
                // delStart_delEndTaddStart_addEnd. For example, 60_120T90_150 clears slots 2 and 3
                // and then reserves 3 and 4, so the new range may overlap the one it replaces.
                String[] editStr = tempData.split("T");
                if (editStr.length == 2) {
                    int[] array = new int[48];
                    String[] delStr = editStr[0].split("_");
                    String[] addStr = editStr[1].split("_");
                    if (delStr.length == 2 && addStr.length == 2) {
                        System.arraycopy(appointInts, 0, array, 0, 48);
                        int delStartIndex = Integer.valueOf(delStr[0]) / 30;
                        int delEndIndex = Integer.valueOf(delStr[1]) / 30;
                        int addStartIndex = Integer.valueOf(addStr[0]) / 30;
                        int addEndIndex = Integer.valueOf(addStr[1]) / 30;
                        for (int i = delStartIndex; i < delEndIndex; i++) {
                            array[i] = 0;
                        }
                        // 预约时间不能重叠
                        for (int i = addStartIndex; i < addEndIndex; i++) {
                            if (array[i] == 0) {
                                array[i] = 1;
                            }
                            else {
                                value = "error";
                                ActionUtil.performAction(xml, condition, name);
                                return false;
                            }
                        }
                        updateValue(xml, array);
                    }
                }
            }
            /** 当前时间是否在预约时段 */
            else if ("isAppointTime".equals(type)) {
                // The time is in minutes since midnight, and the slot is twice the hour plus one
                // for the second half hour. For example, 95 gives 1*2+1, which is slot 3; inputs
                // from 0 to 1439 map to slots 0 to 47.
                int time = Integer.parseInt(tempData);
                int index = 0;
                if (time % 60 >= 30) {
                    index = time / 60 * 2 + 1;
                }
                else {
                    index = time / 60 * 2;
                }
                if (appointInts[index] == 1) {
                    value = "true";
                }
                else {
                    value = "false";
                }
                ActionUtil.performAction(xml, condition, name);
            }
            /** 当前或下一预约时段 */
            else if ("nextAppointTime".equals(type)) {
                int time = Integer.parseInt(tempData);
                int index = 0;
                if (time % 60 >= 30) {
                    index = time / 60 * 2 + 1;
                }
                else {
                    index = time / 60 * 2;
                }
                // Inside a reservation, the code walks back to the slot after the nearest free
                // one, or to slot 0, and forward to the first free slot, or to 48 when the run
                // reaches the end of the day. For example, with slots 3 to 5 reserved, time 95
                // gives 90_180.
                if (appointInts[index] == 1) {
                    int startIndex = 0;
                    int endIndex = 0;
                    for (int i = index; i >= 0; i--) {
                        if (i == 0 && appointInts[0] == 0) {
                            startIndex = i + 1;
                            break;
                        }
                        else if (i != 0 && appointInts[i] == 0) {
                            startIndex = i + 1;
                            break;
                        }
                    }
                    for (int i = index; i < appointInts.length; i++) {
                        if (i == appointInts.length - 1) {
                            if (appointInts[appointInts.length - 1] == 0) {
                                endIndex = appointInts.length - 1;
                                break;
                            }
                            else {
                                endIndex = appointInts.length;
                                break;
                            }
                        }
                        if (appointInts[i] == 0) {
                            endIndex = i;
                            break;
                        }
                    }

                    value = startIndex * 30 + "_" + endIndex * 30;
                    Log.i("ccj", "value change1: " + value);
                }
                else {
                    // Outside a reservation, it finds the next run from this slot on. A run
                    // starting at slot 47 ends at 48, and a run still open at the end is given 48
                    // below. With no later run both indices stay 0, so value is 0_0.
                    int startIndex = 0;
                    int endIndex = 0;
                    boolean startIndexFlag = false;
                    for (int i = index; i < appointInts.length; i++) {
                        if (appointInts[i] == 1) {
                            if (!startIndexFlag) {
                                if (i == appointInts.length - 1) {
                                    startIndex = appointInts.length - 1;
                                    endIndex = appointInts.length;
                                    break;
                                }
                                startIndex = i;
                                startIndexFlag = true;
                            }
                        }
                        else if (appointInts[i] == 0 && startIndexFlag) {
                            endIndex = i;
                            break;
                        }
                    }
                    if (startIndexFlag && endIndex == 0) {
                        endIndex = appointInts.length;
                    }
                    value = startIndex * 30 + "_" + endIndex * 30;
                    Log.i("ccj", "value change2: " + value);
                }
                ActionUtil.performAction(xml, condition, name);
            }
            return true;
        }
        return false;
    }

    /**
     * 按记录号刷新预约时段,每条记录8个时段
     */
    private void refreshBytes(XmlContainer xml) {
        Log.i("ccj", "tempData: " + tempData + " index: " + index);
        // Without a record number nothing changes and performAction is not called.
        if(TextUtils.isEmpty(index)){
            return;
        }
        // The record number is 1-based and must be 1 to 6: record 1 fills slots 0 to 7 and record
        // 6 fills slots 40 to 47.
        int recordNo = Integer.parseInt(index);
        // The number is cast to a byte, so only its low 8 bits count, and they go into the slots
        // most significant first. For example, 192 for record 1 reserves slots 0 and 1, giving
        // [{"s":0,"e":60}].
        byte dataByte = (byte) Integer.parseInt(tempData);
        int[] bits = byteToBits(dataByte);
        for (int i = 0; i < 8; i++) {
            appointInts[(recordNo - 1) * 8 + i] = bits[i];
        }
        JSONArray jArray = new JSONArray();
        int startIndex = 0;
        boolean startIndexFlag = false;
        // 遍历预约数组,找出连续的预约时段
        try {
            // Builds a JSON array of {s, e} minute ranges for runs of reserved slots; a run still
            // open at slot 47 ends at 1440 minutes.
            for (int i = 0; i < appointInts.length; i++) {
                if (appointInts[i] == 1) {
                    if (!startIndexFlag) {
                        if (i == appointInts.length - 1) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("s", (appointInts.length - 1) * 30);
                            jsonObject.put("e", appointInts.length * 30);
                            jArray.put(jsonObject);
                        }
                        else {
                            Log.i("ccj", "start i : " + i);
                            startIndex = i;
                            startIndexFlag = true;
                        }
                    }
                }
                else if (appointInts[i] == 0 && startIndexFlag) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("s", startIndex * 30);
                    jsonObject.put("e", i * 30);
                    jArray.put(jsonObject);
                    startIndexFlag = false;
                    Log.i("ccj", "end i : " + i);
                }
            }
            if (startIndexFlag) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("s", startIndex * 30);
                jsonObject.put("e", appointInts.length * 30);
                jArray.put(jsonObject);
            }
            Log.i("ccj", "jArray.toString(): " + jArray.toString());

            value = jArray.toString();
            Log.i("ccj", "value change3: " + value);
            // Caches all 48 slots, so later perform calls for this device start from them.
            StringBuffer strBuff = new StringBuffer();
            for (int i = 0; i < appointInts.length; i++) {
                strBuff.append(appointInts[i]);
                strBuff.append(",");
            }
            strBuff.deleteCharAt(strBuff.length() - 1);
            map.put(xml.getDevice().getId(), strBuff.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ActionUtil.performAction(xml, condition, name);
    }

    /**
     * 删除\添加预约后更新预约时段
     */
    private void updateValue(XmlContainer xml, int[] array) {
        // Any length other than 48 is ignored and nothing is sent.
        if (array.length != 48) {
            return;
        }
        int[] bits0 = new int[8];
        int[] bits1 = new int[8];
        int[] bits2 = new int[8];
        int[] bits3 = new int[8];
        int[] bits4 = new int[8];
        int[] bits5 = new int[8];

        // 这里需要拆分数组
        System.arraycopy(array, 0, bits0, 0, 8);
        System.arraycopy(array, 8, bits1, 0, 8);
        System.arraycopy(array, 16, bits2, 0, 8);
        System.arraycopy(array, 24, bits3, 0, 8);
        System.arraycopy(array, 32, bits4, 0, 8);
        System.arraycopy(array, 40, bits5, 0, 8);
        Log.i("ccj ", "decodeBinaryString(bits0) " + decodeBinaryString(bits0));
        for (int i = 0; i < bits0.length; i++) {
            Log.i("ccj ", "decodeBinaryString i： " + bits0[i]);
        }
        Log.i("ccj ", "decodeBinaryString(bits1) " + decodeBinaryString(bits1));
        Log.i("ccj ", "decodeBinaryString(bits2) " + decodeBinaryString(bits2));

        // Groups 0 to 2, each read as a byte most significant first, fill bits 31 to 8, with 85 in
        // the low byte; long arithmetic keeps this above the int range. For example, with only
        // slots 0 and 1 reserved, 192*0x01000000+85 gives 3221225557.
        value = "" + (decodeBinaryString(bits0) * 0x01000000 + decodeBinaryString(bits1) * 0x00010000 + decodeBinaryString(bits2)
                * 0x00000100 + 85);
        Log.i("ccj", "value change before 12: " + value);
        // Each half is sent by its own performAction call, first half first, and value is
        // reassigned in between.
        ActionUtil.performAction(xml, condition, name);

        // Groups 3 to 5, covering slots 24 to 47, are packed the same way, with 170 in the low
        // byte.
        value = "" + (decodeBinaryString(bits3) * 0x01000000 + decodeBinaryString(bits4) * 0x00010000 + decodeBinaryString(bits5)
                * 0x00000100 + 170);
        Log.i("ccj", "value change after 12: " + value);

        ActionUtil.performAction(xml, condition, name);
    }

    /**
     * byte[]转long
     */
    private long bytesToLong(byte[] bytes) {
        return ((bytes[0] & 0xff) << 24) + 0L + ((bytes[1] & 0xff) << 16) + ((bytes[2] & 0xff) << 8) + (bytes[3] & 0xff);
    }

    /**
     * byte转换成8位bit数组
     */
    private int[] byteToBits(byte b) {
        // Bit 7 goes to index 0 and bit 0 to index 7; a negative byte still yields its 8 bits,
        // because only the lowest bit of each shift is kept. For example, (byte) 0xC0 gives
        // 1,1,0,0,0,0,0,0.
        int[] array = new int[8];
        for (int i = 7; i >= 0; i--) {
            array[array.length - i - 1] = b >> i & 1;
        }
        return array;
    }

    /**
     * 二进制位数组转换成数值
     */
    private long decodeBinaryString(int[] bits) {
        // This is the inverse of byteToBits, with index 0 as the most significant bit. For
        // example, 1,1,0,0,0,0,0,0 gives 128+64, which is 192.
        long result = 0;
        for (int i = 0; i < bits.length; i++) {
            result += bits[bits.length - 1 - i] * Math.pow(2, i);
            Log.i("ccj", "result: " + result);
        }
        Log.i("ccj", "result All: " + result);
        return result;
    }

    public void setCondition(Condition condtion) {
        this.condition = condtion;
    }

    @Override
    public String getValue() {
        Log.i("ccj", "getValue: " + value);
        return value;
    }

}
