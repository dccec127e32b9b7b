/*
 * Lists a fixed set of demo devices that are built in code rather than loaded. processLogic
 * creates four virtual Device objects, each with an id, a drawable resource id stored as its pin,
 * and a JSON status. For each one, addDeviceItem inflates a row, adds a preview when one exists,
 * registers the device as pending with DeviceManager, and runs its status through a
 * DeviceQueryMessage. Tapping a row opens ShowDevice for H5 devices or DeviceActivity otherwise.
 * The navigating flag blocks repeated taps until onResume clears it, and onDestroy flushes the
 * pending devices.
 */
package com.torsarel.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsarel.R;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.Util;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.message.bind.DeviceQueryMessage;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.view.core.DeviceViewManager;
import com.garrevan.view.domain.DeviceView;
import com.garrevan.view.util.ViewGlobal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 虚拟设备列表
 */
public class VirtualActivity extends BaseActivity implements View.OnClickListener {
    private View                    backImg;
    private LinearLayout 			visualLayout;
    
    /**
     * Set true by the first tap on any row and reset in onResume, so quick repeated taps open only
     * one screen.
     */
    private boolean					navigating = false;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.virtual_device_list);
    }

    @Override
    protected void findViewById() {
        backImg = findViewById(R.id.back_img);
        visualLayout = (LinearLayout)findViewById(R.id.visual_layout);
    }


    @Override
    protected void setListener() {
        backImg.setOnClickListener(this);
    }

    /**
     * The row's layout params are read only after addView, because it is inflated with a null
     * parent and gets LinearLayout params from the layout it is added to.
     */
    private void addDeviceItem(final Device device) {
        FrameLayout deviceItem = (FrameLayout)View.inflate(this,R.layout.device_list_item, null);
        RelativeLayout preview = (RelativeLayout)deviceItem.findViewById(R.id.preview_layout);
        TextView textView = (TextView) deviceItem.findViewById(R.id.title_txt);
        textView.setText(device.getName());
        ImageView virtualImg = (ImageView)deviceItem.findViewById(R.id.virtual_img);
        virtualImg.setVisibility(View.VISIBLE);

        // The pin holds a drawable resource id as a decimal string, set in processLogic, and is
        // parsed back here; a non-numeric pin would make Integer.valueOf throw.
        Drawable imageDrawable = getResources().getDrawable(Integer.valueOf(device.getPin()));
        // 调用setBounds方法，将图片大小进行设置
        int iconSize = Util.dp2px(this, 32);
        // setCompoundDrawables draws with the bounds the drawable already has, so they are set
        // here to a 32 dp square.
        imageDrawable.setBounds(0, 0, iconSize, iconSize);
        // 通过setCompoundDrawables讲图片对象设置出去
        textView.setCompoundDrawables(imageDrawable, null, null, null);

        preview.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
                if(!navigating){
                    navigating = true;

                    Intent intent;
                    if(device.isH5()){
                        intent = new Intent(VirtualActivity.this,ShowDevice.class);
                    }
                    else{
                        intent = new Intent(VirtualActivity.this,DeviceActivity.class);
                    }
                    // Only the device id is passed to the opened screen.
                    intent.putExtra("deviceId", device.getId());
                    startActivity(intent);
                }
			}
        });

        visualLayout.addView(deviceItem);
        ((LinearLayout.LayoutParams)deviceItem.getLayoutParams()).topMargin = Util.dp2px(this, 5);
        DeviceView deviceView = DeviceViewManager.loadPreviewView(device);
        // When no preview view is returned, or it has no preview, the preview area stays empty but
        // the row still responds to taps.
        if (deviceView != null && deviceView.hasPreview()) {
            preview.addView(deviceView.getPreview());
            deviceView.showPreview();
        }

        // The device is marked online and registered as pending before its status is handled
        // below.
        device.setOnline(true);
        DeviceManager.getInstance().addPendingDevice(device);

        try {
            // A JSONException is printed and the row stays in the list.
            new DeviceQueryMessage(device.getId()).handle(device.getStatus());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
	protected void processLogic() throws Exception {
		super.processLogic();

        // Every virtual device is set up the same way: firm, product, model and id strings, a name
        // from resources, a drawable id as its pin, and a literal JSON status. An invalid status
        // literal would throw JSONException out of processLogic.
        Device nanoAC = new Device();
        nanoAC.setIsVirtual(true);
        nanoAC.setModelId("nanoac");
        nanoAC.setFirm("WJL");
        nanoAC.setProduct("001");
        nanoAC.setModel("A25");
        nanoAC.setId("WJL_001_A25");
        nanoAC.setName(Util.getString(R.string.virtual_name_rr));
        nanoAC.setPin(String.valueOf(R.drawable.logo_rr));
        nanoAC.setStatus(new JSONObject("{\"as\":{\"1\":4,\"2\":69599242,\"3\":1,\"4\":1,\"5\":0,\"6\":[{'s':120,'e':240},{'s':300,'e':480},{'s':540,'e':600},{'s':1020,'e':1380}],\"7\":35390040,\"8\":70780080,\"9\":1020,\"250\":0,\"68\":0,\"69\":20,\"70\":0,\"71\":1,\"72\":16,\"73\":14,\"74\":0,\"75\":0,\"0\":3,\"254\":-49,\"32\":0.2,\"33\":0,\"34\":1,\"35\":0,\"36\":0,\"37\":0,\"38\":1000,\"39\":0,\"46\":0,\"47\":0,\"48\":0,\"49\":0.3,\"50\":0,\"51\":0,\"52\":0,\"53\":0,\"54\":12,\"55\":9,\"56\":3,\"57\":0,\"58\":20,\"59\":0,\"60\":1,\"61\":16,\"62\":14,\"63\":6,\"64\":20,\"10\":1,\"17\":255,\"18\":20,\"24\":4,\"25\":18,\"26\":0,\"27\":20,\"28\":38,\"29\":0,\"30\":6,\"31\":16},\"247\":2,\"1002\":0}}"));
        // Devices are added one by one, so rows appear in the order they are built here.
        addDeviceItem(nanoAC);

        Device vermillionDR = new Device();
        vermillionDR.setIsVirtual(true);
        vermillionDR.setModelId("virm02");
        vermillionDR.setFirm("WJL");
        vermillionDR.setProduct("008");
        vermillionDR.setModel("D01");
        vermillionDR.setId("WJL_008_D01");
        vermillionDR.setName(Util.getString(R.string.virtual_name_dr));
        vermillionDR.setPin(String.valueOf(R.drawable.logo_dr));
        vermillionDR.setStatus(new JSONObject("{\"as\":{\"1\":1,\"2\":2,\"3\":1,\"4\":46,\"5\":1,\"6\":1171,\"7\":889,\"8\":0,\"9\":0,\"10\":30,\"11\":28,\"12\":0,\"0\":3,\"254\":-17}}"));
        addDeviceItem(vermillionDR);

        Device diningChairs = new Device();
        diningChairs.setIsVirtual(true);
        diningChairs.setModelId("abwwlr");
        diningChairs.setFirm("WJL");
        diningChairs.setProduct("002");
        diningChairs.setModel("JGQ");
        diningChairs.setId("WJL_002_JGQ");
        diningChairs.setName(Util.getString(R.string.virtual_name_bgl));
        diningChairs.setPin(String.valueOf(R.drawable.logo_bgl));
        diningChairs.setStatus(new JSONObject("{\"as\":{\"101\":1,\"104\":1,\"106\":40,\"107\":40,\"108\":60,\"109\":60,\"110\":3,\"111\":5,\"112\":0,\"114\":60,\"115\":4,\"116\":10,\"117\":0,\"133\":110,\"149\":130,\"150\":20,\"151\":0,\"1002\":1,\"999\":\"[{'startTime':7200,'endTime':14400},{'startTime':18000,'endTime':28800},{'startTime':32400,'endTime':36000},{'startTime':61200,'endTime':82800}]\"}}"));
        addDeviceItem(diningChairs);

        Device airPurifier = new Device();
        airPurifier.setIsVirtual(true);
        airPurifier.setModelId("abwwlr");
        airPurifier.setFirm("WJL");
        airPurifier.setProduct("042");
        airPurifier.setModel("MHV");
        airPurifier.setId("WJL_042_MHV");
        airPurifier.setName(Util.getString(R.string.virtual_name_rqz));
        airPurifier.setPin(String.valueOf(R.drawable.logo_rqz));
        airPurifier.setStatus(new JSONObject("{\"as\":{\"101\":1,\"102\":1,\"103\":0,\"105\":0,\"106\":\"0\",\"107\":1,\"108\":0,\"109\":0,\"110\":0,\"111\":0,\"112\":0}}"));
        addDeviceItem(airPurifier);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Records this activity as ViewGlobal.currentPage each time it comes to the front.
        ViewGlobal.currentPage = this;

        // Cleared here so rows respond to taps again after returning from a device screen.
        navigating = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Flushes the devices that addDeviceItem registered as pending.
        DeviceManager.getInstance().flushPendingDevices();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_img:
                finish();
                break;
        }
    }

}
