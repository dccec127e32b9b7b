/*
 * Collects the after-sales service contact (name, phone, region and detail address) and saves it.
 * processLogic pre-fills the fields from the first entry of Global.sServiceContactList, starts
 * location and loads provinces, either from SessionCache or by request. Replies arrive as messages
 * in handleOtherMsg and run a province, city, district chain. Each step picks ids into userRegion,
 * using the located names where they match. pickRegion opens the three-column picker at once or
 * requests the missing list, and showListPending makes the district handler open the dialog when
 * the chain completes. Submit finishes without a request when nothing changed; otherwise it sends
 * editContact and copies it back into the global list on success.
 */
package com.torsarel.view;

import android.app.Dialog;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.torsarel.R;
import com.torsarel.util.RegionLocator;
import com.garrevan.base.domain.ServiceContactBean;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.lib.category.PageInfo;
import com.garrevan.lib.category.StatusInfo;
import com.garrevan.lib.category.Size;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.service.ServiceRequests;
import com.garrevan.lib.util.SessionCache;

import java.util.List;

/**
 * 售后服务联系人信息
 */
public class SailedServiceInfoActivity extends BaseActivity implements
        TextWatcher, View.OnClickListener
{
    private String logTag = SailedServiceInfoActivity.class.getSimpleName();

    private View backImg;
    private TextView tiTleTxt;
    private View topView;
    private EditText contactEdit;
    private EditText phoneEdit;
    private TextView areaTxt;
    private View imgInAreaTo;
    private EditText detailAddressEdit;
    private View submitButton;

    /**
     * Set when the user asks for the picker and a list still has to load. onDistrictList opens the
     * dialog and clears it. While it is set, the list handlers show a toast when a load fails.
     */
    private boolean showListPending = false;

    /**
     * Display arrays parallel to provinceList, cityList and districtList, rebuilt by the list
     * handlers; row i of a picker is element i of the matching list.
     */
    private String[] provinceNames;
    private String[] cityNames;
    private String[] districtNames;
    private NumberPickerView provincePicker;
    private NumberPickerView cityPicker;
    private NumberPickerView districtPicker;
    private NumberPickerView.OnValueChangeListener provinceListener;
    private NumberPickerView.OnValueChangeListener cityListener;
    private List<Size> provinceList;
    private List<PageInfo> cityList;
    private List<StatusInfo> districtList;
    /**
     * Picker start rows computed in initRegionPickers from userRegion; applyPickedRegion also
     * writes them after a confirm.
     */
    private int provinceIndex = -1;
    private int cityIndex = -1;
    private int districtIndex = -1;
    private int mProvinceCurrentIndex = -1;
    private int mCIndex = -1;
    private int pendingDistrictIndex = -1;
    /**
     * The chosen region ids: count is the province id, priority the city id and mode the district
     * id. 0 means not chosen yet, so each list handler fills in a located or first-entry default
     * only while its id is 0.
     */
    private StatusInfo userRegion = new StatusInfo();
    /**
     * Null until the picker is first opened; the list handlers check isShowing to decide whether
     * to refresh the pickers or only chain the next request.
     */
    private Dialog regionDialog;

    /**
     * The contact that is submitted; its region comes from the stored contact, from a confirmed
     * picker choice, or from userRegion as a fallback at submit.
     */
    private ServiceContactBean editContact = new ServiceContactBean();

    @Override
    protected void loadViewLayout()
    {
        setContentView(R.layout.activity_sailed_service_info);
    }

    @Override
    protected void findViewById()
    {
        backImg = findViewById(R.id.back_img);
        tiTleTxt = (TextView) findViewById(R.id.title);
        topView = findViewById(R.id.top);
        contactEdit = (EditText) findViewById(R.id.contact_edit);
        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        areaTxt = (TextView) findViewById(R.id.tv_in_area);
        imgInAreaTo = findViewById(R.id.img_in_area_to);
        detailAddressEdit = (EditText) findViewById(R.id.detail_address_edit);
        submitButton = findViewById(R.id.bt_submit);
    }

    @Override
    protected void setListener()
    {
        backImg.setOnClickListener(this);
        contactEdit.addTextChangedListener(this);
        phoneEdit.addTextChangedListener(this);
        // The area text is watched too, so the submit button reacts when the region text is set
        // from code rather than typed.
        areaTxt.addTextChangedListener(this);
        areaTxt.setOnClickListener(this);
        imgInAreaTo.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void processLogic() throws Exception
    {
        ImmersionBar.setTitleBar(this, topView);
        tiTleTxt.setText(R.string.sailed_info);

        // Only the first stored contact is used. The region text and ids are copied only when all
        // three names are non-empty, so a partial stored region leaves areaTxt empty and
        // editContact's region unset.
        if (!Global.sServiceContactList.isEmpty()) {
            ServiceContactBean serviceContact = Global.sServiceContactList.get(0);
            String provinceName = serviceContact.getProvinceName();
            String cityName = serviceContact.getCityName();
            String districtName = serviceContact.getDistrictName();
            if (!TextUtils.isEmpty(provinceName) && !TextUtils.isEmpty(cityName)
                    && !TextUtils.isEmpty(districtName)) {
                areaTxt.setText(provinceName + cityName + districtName);
                editContact.setProvinceName(provinceName);
                editContact.setCityName(cityName);
                editContact.setDistrictName(districtName);

                editContact.setProvinceId(serviceContact.getProvinceId());
                editContact.setCityId(serviceContact.getCityId());
                editContact.setDistrictId(serviceContact.getDistrictId());
            }
            contactEdit.setText(serviceContact.getRealName());
            phoneEdit.setText(serviceContact.getTelephone());

            if (!TextUtils.isEmpty(serviceContact.getAddress())) {
                detailAddressEdit.setText(serviceContact.getAddress());
            }
        }

        RegionLocator.startLocation(this);
        provinceList = SessionCache.groupList;

        // A cached list is handled at once, which also requests the cities; otherwise the reply
        // reaches onProvinceList through handleOtherMsg.
        if (provinceList != null) {
            onProvinceList(provinceList, null);
        } else {
            ServiceRequests.requestProvinceList();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;

            // Tapping the area text or its arrow opens the picker.
            case R.id.tv_in_area:
            case R.id.img_in_area_to:
                pickRegion();
                break;

            case R.id.bt_submit:
                submitContact();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Enables submit only when contact, phone and area are all non-empty; the detail address
        // is not required. It runs on every change to any of the three watched fields.
        if (TextUtils.isEmpty(Util.getText(contactEdit))
                || TextUtils.isEmpty(Util.getText(phoneEdit))
                || TextUtils.isEmpty(Util.getText(areaTxt))) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }

    @Override
    protected void handleOtherMsg(Message msg)
    {
        // Each pair of list codes feeds one handler: either obj is the loaded list and the error
        // is null, or the list is null and obj is the error text. The remaining codes fill the
        // default region or report the save result.
        switch (msg.what) {
            case 9039:
                onProvinceList((List<Size>) msg.obj, null);
                break;

            case 9040:
                onProvinceList(null, (String) msg.obj);
                break;

            case 9041:
                onCityList((List<PageInfo>) msg.obj, null);
                break;

            case 9042:
                onCityList(null, (String) msg.obj);
                break;

            case 9043:
                onDistrictList((List<StatusInfo>) msg.obj, null);
                break;

            case 9044:
                onDistrictList(null, (String) msg.obj);
                break;

            case 9045:
                fillDefaultRegion();
                break;

            case 9048:
                onSaveResult(true);
                break;

            case 9049:
                onSaveResult(false);
                break;
        }
    }

    @Override
    protected void initImmersionBar()
    {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(true)
                .statusBarColor(R.color.status_bar_color).keyboardEnable(true, 51).init();
    }

    /**
     * Requests only the first missing link of the chain. It requests provinces if none are loaded,
     * and cities if cityList is absent or belongs to a province other than userRegion's. It
     * requests districts if districtList doesn't match both userRegion's province and city. The
     * dialog opens at once only when all three match. Example: with userRegion province 5, city 7,
     * cityList from province 5 and districtList from city 9, only districts for (5, 7) are
     * requested, and onDistrictList then opens the dialog.
     */
    private void pickRegion() {

        if (NetworkUtil.isNetworkAvailable(this)) {
            // Set before any request so whichever handler completes the chain opens the dialog. It
            // is cleared again when everything is already loaded.
            showListPending = true;
            if (provinceList == null) {
                ServiceRequests.requestProvinceList();
            } else if (cityList != null && cityList.get(0).getProvinceId() == userRegion.getCount()) {
                if (districtList != null && districtList.get(0).getProvinceId() == userRegion.getCount() && districtList.get(0).getCityId() == userRegion.getPriority()) {
                    showListPending = false;
                    showRegionDialog();
                } else {
                    ServiceRequests.requestDistrictList(userRegion.getCount(), userRegion.getPriority());
                }
            } else {
                ServiceRequests.requestCityList(userRegion.getCount());
            }
        } else {
            Util.showToast(R.string.tip_network_unavailable);
        }
    }

    private void fillDefaultRegion() {
        // Writes the located names only into an empty area, so a pre-filled contact or a confirmed
        // choice is not overwritten.
        if (areaTxt != null && TextUtils.isEmpty(areaTxt.getText())) {
            areaTxt.setText(RegionLocator.location.getProvinceName() + RegionLocator.location.getCityName() + RegionLocator.location.getDistrictName());
            // Lists loaded before the location chose default ids, so they are matched again
            // against the location through the province, city and district chain.
            if (districtList != null) {
                // Zero is the "not chosen" marker each handler checks, so clearing all three lets
                // every handler take the located id again.
                userRegion.setCount(0);
                userRegion.setPriority(0);
                userRegion.setMode(0);
                onProvinceList(provinceList, null);
                // onProvinceList requests cities only while cityList is null, and here it is
                // already set, so the city request has to be made explicitly.
                ServiceRequests.requestCityList(userRegion.getCount());
            }
        }
    }

    /**
     * Builds a new dialog on each call. The pickers are kept in fields so that the list handlers
     * can refresh them while it is showing.
     */
    private void showRegionDialog() {

        regionDialog = new Dialog(this, R.style.all_dialog);
        regionDialog.setContentView(R.layout.dialog_region_select);
        TextView cancel = (TextView) regionDialog.findViewById(R.id.cancel);
        TextView confirm = (TextView) regionDialog.findViewById(R.id.confirm);
        provincePicker = (NumberPickerView) regionDialog.findViewById(R.id.number_picker_province);
        cityPicker = (NumberPickerView) regionDialog.findViewById(R.id.number_picker_city);
        districtPicker = (NumberPickerView) regionDialog.findViewById(R.id.number_picker_district);

        initRegionPickers();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regionDialog.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is applied only while the network is available, but the dialog is
                // dismissed either way.
                if (NetworkUtil.isNetworkAvailable(Global.context)) {
                    applyPickedRegion();
                }
                regionDialog.dismiss();
            }
        });

        // show the dialog full width at the bottom of the screen
        Window dialogWindow = regionDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.y = 0;
        dialogWindow.setAttributes(params);
        regionDialog.show();
    }

    /**
     * Choosing a province requests its cities, and onCityList then refreshes the city picker and
     * requests the districts of the new list's first city. Choosing a city requests its districts
     * directly. No listener is set on the district picker; its row is read only at confirm.
     */
    private void initRegionPickers() {
        //初始化事件监听器
        provinceListener = new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                Log.d(logTag, "current province index:" + newVal);
                // Guards the row index against the current provinceList before it is used to look
                // up an id.
                if (newVal < 0 || newVal >= provinceList.size()) {
                    return;
                }

                mProvinceCurrentIndex = newVal;
                int provinceId = provinceList.get(newVal).getProvinceId();
                Log.d(logTag, "current provinceId:" + provinceId);

                if (NetworkUtil.isNetworkAvailable(Global.context)) {
                    ServiceRequests.requestCityList(provinceId);
                } else {
                    Util.showToast(R.string.tip_network_unavailable);
                }
            }
        };

        cityListener = new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                Log.d(logTag, "current city index:" + newVal);
                if (newVal < 0 || newVal >= cityList.size()) {
                    return;
                }

                mCIndex = newVal;
                int provinceId = cityList.get(newVal).getProvinceId();
                int cityId = cityList.get(newVal).getCityId();
                Log.d(logTag, "current provinceId,cityId:" + provinceId + "," + cityId);

                if (NetworkUtil.isNetworkAvailable(Global.context)) {
                    ServiceRequests.requestDistrictList(provinceId, cityId);
                } else {
                    Util.showToast(R.string.tip_network_unavailable);
                }
            }
        };

        // Reset to the first row, so any id not found in its list opens the picker at the top.
        provinceIndex = 0;
        cityIndex = 0;
        districtIndex = 0;

        // Each picker starts at the row whose id equals userRegion's: province by count, city by
        // priority, district by mode. Example: province id 3 with provinceList ids [1, 3, 8] gives
        // provinceIndex 1.
        if (provinceList != null) {
            for (int i = 0; i < provinceList.size(); i++) {
                if (userRegion.getCount() == provinceList.get(i).getProvinceId()) {
                    provinceIndex = i;
                    break;
                }
            }
        }
        if (cityList != null) {
            for (int i = 0; i < cityList.size(); i++) {
                if (userRegion.getPriority() == cityList.get(i).getCityId()) {
                    cityIndex = i;
                    break;
                }
            }
        }
        if (districtList != null) {
            for (int i = 0; i < districtList.size(); i++) {
                if (userRegion.getMode() == districtList.get(i).getDistrictId()) {
                    districtIndex = i;
                    break;
                }
            }
        }

        provincePicker.setDisplayedValues(provinceNames, provinceIndex, false);
        cityPicker.setDisplayedValues(cityNames, cityIndex, false);
        districtPicker.setDisplayedValues(districtNames, districtIndex, false);
        provincePicker.setOnValueChangedListener(provinceListener);
        cityPicker.setOnValueChangedListener(cityListener);
    }

    /**
     * The district row decides the result. Its entry carries all three ids, and the names are then
     * looked up by id in the three lists. A name whose id is not found stays an empty string.
     */
    private void applyPickedRegion() {
        if (TextUtils.isEmpty(cityPicker.getContentByCurrValue()) ||
                TextUtils.isEmpty(districtPicker.getContentByCurrValue())) {
            Log.d(logTag, "setUserRegion no value");
            return;
        }
        if (provinceList == null || cityList == null || districtList == null) {
            Log.e(logTag, "setUserRegion mProvinceList or mCityList or mDistrictList is null");
            return;
        }

        String provinceName = "";
        String cityName = "";
        String districtName = "";

        int provinceId = -1;
        int cityId = -1;
        int districtId = -1;

        int districtPos = districtPicker.getValue();

        // An out-of-range row leaves the ids at -1, and the check below then returns without
        // changing the contact or the area text.
        if (districtPos >= 0 && districtPos < districtList.size()) {
            provinceId = districtList.get(districtPos).getProvinceId();
            cityId = districtList.get(districtPos).getCityId();
            districtId = districtList.get(districtPos).getDistrictId();
        }

        if ((provinceId == -1) || (cityId == -1) || (districtId == -1)) {
            Log.d(logTag, "setUserRegion provinceId,cityId,districtId:" + provinceId + "," + cityId + "," + districtId);
            return;
        }

        for (int i = 0; i < provinceList.size(); i++) {
            if (provinceList.get(i).getProvinceId() == provinceId) {
                provinceIndex = i;
                provinceName = provinceList.get(i).getProvinceName();
                break;
            }
        }
        for (int i = 0; i < cityList.size(); i++) {
            if (cityList.get(i).getCityId() == cityId) {
                cityIndex = i;
                cityName = cityList.get(i).getCityName();
                break;
            }
        }
        for (int i = 0; i < districtList.size(); i++) {
            if (districtList.get(i).getDistrictId() == districtId) {
                districtIndex = i;
                districtName = districtList.get(i).getDistrictName();
                break;
            }
        }

        editContact.setProvinceName(provinceName);
        editContact.setCityName(cityName);
        editContact.setDistrictName(districtName);

        editContact.setProvinceId(provinceId);
        editContact.setCityId(cityId);
        editContact.setDistrictId(districtId);

        // Keeping userRegion in step lets the next pickRegion find matching lists and reopen the
        // picker at this choice.
        userRegion.setCount(provinceId);
        userRegion.setPriority(cityId);
        userRegion.setMode(districtId);
        // Setting the text also fires onTextChanged, which re-checks the submit button.
        areaTxt.setText(provinceName + cityName + districtName);
    }

    private void submitContact() {
        if (TextUtils.isEmpty(contactEdit.getText())) {
            Util.showToast(R.string.please_input_contact);
            return;
        }

        if (TextUtils.isEmpty(phoneEdit.getText())) {
            Util.showToast(R.string.login_telephone);
            return;
        }

        // Each empty required field stops the submit with its own toast, checked in order:
        // contact, phone, area.
        if (TextUtils.isEmpty(areaTxt.getText())) {
            Util.showToast(R.string.tip_input_area);
            return;
        }

        ServiceContactBean oldContact = null;
        if (!Global.sServiceContactList.isEmpty()) {
            oldContact = Global.sServiceContactList.get(0);
        }
        String contact = contactEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        String address = detailAddressEdit.getText().toString();

        editContact.setRealName(contact);
        editContact.setTelephone(phone);
        editContact.setAddress(address);

        // If any region id in editContact is 0, nothing was stored or confirmed, so the ids come
        // from userRegion, the located or first-entry default. If those are also 0, the area is
        // cleared, which also disables submit, and the user is asked to choose again.
        if ((editContact.getProvinceId() == 0)
                || (editContact.getCityId() == 0)
                || (editContact.getDistrictId() == 0)) {
            if ((userRegion.getCount() == 0) || (userRegion.getPriority() == 0) || (userRegion.getMode() == 0)) {
                Log.d(logTag, "当前所选区域id为0，定位的区域id也为0");
                Util.showToast(R.string.tip_input_area);
                areaTxt.setText("");
                return;
            }
            editContact.setProvinceId(userRegion.getCount());
            editContact.setCityId(userRegion.getPriority());
            editContact.setDistrictId(userRegion.getMode());
        }

        // True only when a stored contact has a non-empty name, phone and address and every
        // compared field is equal. A stored contact with an empty address therefore always goes to
        // the server.
        boolean nothingChange = oldContact != null
                && !TextUtils.isEmpty(oldContact.getRealName())
                && !TextUtils.isEmpty(oldContact.getTelephone())
                && !TextUtils.isEmpty(oldContact.getAddress())
                && editContact.getProvinceId() == oldContact.getProvinceId()
                && editContact.getCityId() == oldContact.getCityId()
                && editContact.getDistrictId() == oldContact.getDistrictId()
                && oldContact.getRealName().equals(contact)
                && oldContact.getTelephone().equals(phone)
                && oldContact.getAddress().equals(address);
        if (nothingChange) {
            Util.showToast(R.string.modify_success);
            finish();
        } else {
            // The progress dialog stays open until onSaveResult closes it.
            showDialog(getString(R.string.tip_wait));
            ServiceRequests.updateServiceConnect(editContact);
        }
    }

    /**
     * On success it copies editContact into the first global contact so the next opening pre-fills
     * it, requests the contact list again and finishes. On failure the activity stays open with
     * the entered values.
     */
    private void onSaveResult(boolean succ) {
        closeDialog();
        if (succ) {
            Util.showToast(R.string.modify_success);
            if (!Global.sServiceContactList.isEmpty()) {
                Global.sServiceContactList.get(0).copy(editContact);
            }
            ServiceRequests.requestServiceConnect();
            finish();
        } else {
            Util.showToast(R.string.modify_fail);
        }
    }

    /**
     * Empty or failed results only show a toast when the user is waiting for the picker. Otherwise
     * this builds provinceNames and picks the located province id, falling back to the first
     * entry's id.
     */
    private void onProvinceList(List<Size> list, String errMsg) {
        if (list == null || list.isEmpty()) {
            if (showListPending) {
                if (TextUtils.isEmpty(errMsg)) {
                    Util.showToast(R.string.get_data_fail);
                } else {
                    Util.showToast(errMsg);
                }
            }
            return;
        }
        int idMatch = list.get(0).getProvinceId();
        String location = null;
        String location_little = null;
        if (RegionLocator.location != null) {
            location = RegionLocator.location.getProvinceName();
        }
        provinceNames = new String[list.size()];
        boolean positionValid = false;
        for (int i = 0; i < list.size(); ++i) {
            provinceNames[i] = list.get(i).getProvinceName();
            // Matching stops at the first hit; positionValid guards every later pass of the loop.
            if (!positionValid && location != null && location.length() > 0) {
                // If the located name ends with the R.string.province text, that last character is
                // dropped. A list entry matches either the full name or the shortened one.
                String lastChar = location.substring(location.length() - 1, location.length());
                if (getString(R.string.province).equals(lastChar)) {
                    location_little = location.substring(0, location.length() - 1);
                }
                if (location.equals(list.get(i).getProvinceName()) ||
                        list.get(i).getProvinceName().equals(location_little)) {
                    idMatch = list.get(i).getProvinceId();
                    Log.d(logTag, "found location province id : " + idMatch);
                    positionValid = true;
                }
            }
        }

        provinceList = list;
        // An earlier province choice is kept; only an unset one takes the matched id.
        if (userRegion.getCount() == 0) {
            userRegion.setCount(idMatch);
        }
        // Cities are requested here only for the first load. Later reloads come from pickRegion,
        // fillDefaultRegion or the province picker.
        if (cityList == null) {
            ServiceRequests.requestCityList(userRegion.getCount());
        }
    }

    private void onCityList(List<PageInfo> list, String errMsg) {

        if (list == null || list.isEmpty()) {
            // With the picker open, the city and district columns are reduced to one blank row, so
            // they no longer show entries from the previous province.
            if (regionDialog != null && regionDialog.isShowing()) {
                cityPicker.updateDisplayedValues(new String[]{""});
                districtPicker.updateDisplayedValues(new String[]{""});
                if (TextUtils.isEmpty(errMsg)) {
                    Util.showToast(R.string.get_data_fail);
                } else {
                    Util.showToast(errMsg);
                }
            } else if (showListPending) {
                if (TextUtils.isEmpty(errMsg))
                    Util.showToast(R.string.get_data_fail);
                else
                    Util.showToast(errMsg);
            }
            return;
        }
        int idMatch = list.get(0).getCityId();
        String cityLocation = null;
        if (RegionLocator.location != null) {
            cityLocation = RegionLocator.location.getCityName();
        }
        cityNames = new String[list.size()];
        for (int i = 0; i < list.size(); ++i) {
            cityNames[i] = list.get(i).getCityName();
            // Unlike the province loop, this one has no stop, so the last city whose name equals
            // the located name wins.
            if ((cityLocation != null) && (cityLocation.equals(list.get(i).getCityName()))) {
                idMatch = list.get(i).getCityId();
                Log.d(logTag, "found location city id : " + idMatch);
            }
        }

        // Province and city are set together from this list's first entry and the matched city, so
        // the two ids always belong to the same list.
        if (userRegion.getPriority() == 0) {
            userRegion.setCount(list.get(0).getProvinceId());
            userRegion.setPriority(idMatch);
        }

        // With the picker open, the districts loaded are those of the new list's first city.
        // Otherwise they are the districts of userRegion's city, which is where a pending picker
        // request continues.
        if (regionDialog != null && regionDialog.isShowing()) {
            cityPicker.updateDisplayedValues(cityNames);
            ServiceRequests.requestDistrictList(list.get(0).getProvinceId(), list.get(0).getCityId());
        } else {
            ServiceRequests.requestDistrictList(userRegion.getCount(), userRegion.getPriority());
        }
        // Assigned only after the requests are sent; the city listener reads cityList to turn a
        // picker row into ids.
        cityList = list;
    }

    private void onDistrictList(List<StatusInfo> list, String errMsg) {

        if (list == null || list.isEmpty()) {
            if (regionDialog != null && regionDialog.isShowing()) {
                districtPicker.updateDisplayedValues(new String[]{""});
                if (TextUtils.isEmpty(errMsg)) {
                    Util.showToast(R.string.get_data_fail);
                } else {
                    Util.showToast(errMsg);
                }
            } else if (showListPending) {
                if (TextUtils.isEmpty(errMsg))
                    Util.showToast(R.string.get_data_fail);
                else
                    Util.showToast(errMsg);
            }
            return;
        }
        int idMatch = list.get(0).getDistrictId();
        String districtFullName = null;
        String districtLocation = null;
        if (RegionLocator.location != null) {
            districtLocation = RegionLocator.location.getDistrictName();
        }
        districtNames = new String[list.size()];
        for (int i = 0; i < list.size(); ++i) {
            districtNames[i] = list.get(i).getDistrictName();
            if ((districtLocation != null) && (districtLocation.equals(list.get(i).getDistrictName()))) {
                idMatch = list.get(i).getDistrictId();
                districtFullName = list.get(i).getFullDistrictName();
                Log.d(logTag, "found location district id : " + idMatch);
            }
        }

        // When no district is chosen, all three ids are taken from this list, with the located
        // district if found. The area text takes that entry's full name only if it is empty and a
        // located match exists.
        if (userRegion.getMode() == 0) {
            userRegion.setCount(list.get(0).getProvinceId());
            userRegion.setPriority(list.get(0).getCityId());
            userRegion.setMode(idMatch);
            if (areaTxt != null && TextUtils.isEmpty(areaTxt.getText()) && districtFullName != null) {
                areaTxt.setText(districtFullName);
            }
        }

        districtList = list;

        // A pending request opens the dialog now that all three lists are loaded; otherwise an
        // open picker only refreshes its district column.
        if (showListPending) {
            showListPending = false;
            showRegionDialog();
        } else if (regionDialog != null && regionDialog.isShowing()) {
            districtPicker.updateDisplayedValues(districtNames);
        }
    }
}
