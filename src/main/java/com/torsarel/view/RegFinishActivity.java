/*
 * Final registration step: collects a nickname, a password and an optional avatar, then sends a
 * User together with the phone number and verification token passed in from the previous screen.
 * The avatar takes several activity results. A camera capture or gallery pick is resolved to a
 * file, and cropPhoto asks a system crop activity to write a 150x150 image into cropFile. The crop
 * result is then JPEG-compressed, size-checked and kept as Base64 for the submit. File locations
 * depend on the Android version, with API 30 and up using the public Pictures directory. Server
 * replies arrive as messages 1019 and 1020.
 */
package com.torsarel.view;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.torsarel.R;
import com.garrevan.base.domain.User;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.PermissionUtil;
import com.garrevan.base.util.Util;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.service.ServiceRequests;
import com.garrevan.view.custom.LinearLayoutView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Step3 : input name and passwd
 * 输入密码和昵称
 */
public class RegFinishActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private EditText nickEdit;
    private EditText passwordEdit;
    private ImageView showHideImage;
    private View submitButton;
    private LinearLayoutView mainLayout;//根布局
    private String mobilePhone;
    private String password;
    private View headPhotoView;//头像
    private TextView titleText;
    /**
     * Base64 JPEG of the cropped avatar; it stays null until a crop result of at most 102400 bytes
     * is accepted, and is sent as-is on submit.
     */
    private String headPhotoBase64;
    /**
     * Matched in onRequestPermissionsResult; any other permission request code there is treated as
     * the camera permission.
     */
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 1;// 读权限
    private static final int CAMERA_REQUEST_CODE=0;//相机权限
    /**
     * Activity request codes go to onActivityResult and permission codes to
     * onRequestPermissionsResult, so sharing value 1 with the storage permission code does not
     * clash.
     */
    private static final int SEL_IMG_REQUEST_CODE=1;
    private static final int CROP_ZOOM_IMG_REQUEST_CODE=2;
    private View backView;
    private String valCodeToken;
    /**
     * cropFile is the target the crop activity writes to, and cropImagePath is the same location
     * read back when the crop result arrives.
     */
    private File cropFile;//裁剪后的文件
    private String cropImagePath;//裁剪后的照片路径
    private View topView;//状态栏
    /**
     * Set by openCamera; after a capture this file, not the returned Intent, is what gets cropped.
     */
    private File cameraFile;//相机拍照得到的文件
    private Uri cameraUri; // 调用系统相机返回的更新结果

	@Override
	protected void handleOtherMsg(Message msg) {
		switch (msg.what) {
		// Closes the progress dialog opened on submit before leaving the screen.
		case 1019://注册成功回调
			closeDialog();
			finish();
			break;
		case 1020:
			closeDialog();
			String error = (String) msg.obj;
			if(error != null){
				Util.showToast(error);
			}
			break;

		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_reg_finish);
	}

	@Override
	protected void findViewById() {
		backView = (View) findViewById(R.id.back_img);
		nickEdit = (EditText) findViewById(R.id.nick_edit);
		passwordEdit = (EditText) findViewById(R.id.set_pwd_edit);
		showHideImage = (ImageView) findViewById(R.id.hide_show_img);
		submitButton = findViewById(R.id.reg_finish_btn);
		mainLayout = (LinearLayoutView) findViewById(R.id.main_layout);
		headPhotoView = findViewById(R.id.head_photo);
		titleText = (TextView) findViewById(R.id.title);
		topView=(View)findViewById(R.id.top);
	}

	@Override
	protected void setListener() {
		backView.setOnClickListener(this);
		showHideImage.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		passwordEdit.addTextChangedListener(this);
		nickEdit.addTextChangedListener(this);
		headPhotoView.setOnClickListener(this);
	}

	@Override
	protected void processLogic() throws Exception {
		ImmersionBar.setTitleBar(this,topView);
		// 准备裁剪后的图片
		Intent intent = getIntent();
		mobilePhone = intent.getStringExtra("mobilePhone");
		valCodeToken = intent.getStringExtra("valCodeToken");
		// The toggle starts at "0", so the first tap on the eye icon masks the password.
		passwordEdit.setTag("0");
		// 安卓版本号大于等于11时，需要重新设置路径
		if (Build.VERSION.SDK_INT < 30) {
			// Below API 30 the crop target lives in the app cache directory and is recreated
			// empty.
			cropImagePath = getImageCacheDir(RegFinishActivity.this) + "/crop_image.jpg";
			cropFile = getOrCreateFile(new File(getImageCacheDir(RegFinishActivity.this)), "crop_image.jpg");
		} else {
			//对于安卓版本11及以上版本，图片保存在公共图片目录
			File cropImageFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			// Any earlier crop file at this path is deleted and a fresh empty one created; if
			// creation throws, cropFile is set to null.
			cropImagePath = cropImageFile.getPath() + File.separator +"wjl_crop_image.jpg";
			cropFile = new File(cropImagePath);
			if (cropFile.exists()) {
				cropFile.delete();
			}
			try {
				cropFile.createNewFile();
			} catch (Exception e) {
				Log.e("ImageCapture", "startPhotoZoom : " + e.getMessage());
				cropFile = null;
			}
		}
		titleText.setText(R.string.reg_finish);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.head_photo://头像
			// Without read-storage permission a request is made instead of showing the chooser.
			if (!PermissionUtil.checkPermission(RegFinishActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
				PermissionUtil.verifyStoragePermissions(RegFinishActivity.this);
			} else {
				showHeadPhotoDialog();
			}
			break;
		case R.id.hide_show_img:
			// The tag records the toggle state: "0" switches to masked and becomes "1", and "1"
			// switches to plain text and becomes "0"; the cursor is kept at the end either way.
			String tag = (String) passwordEdit.getTag();
			if (!TextUtils.isEmpty(tag) && "0".equals(tag)) {
				passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				passwordEdit.setTag("1");
				Util.setCursorPosition(passwordEdit);
				showHideImage.setImageResource(R.drawable.pwd_off);
			} else if(!TextUtils.isEmpty(tag) && "1".equals(tag)) {
				passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				passwordEdit.setTag("0");
				Util.setCursorPosition(passwordEdit);
				showHideImage.setImageResource(R.drawable.pwd_on);
			}
			break;
		case R.id.reg_finish_btn://注册完成
			if (!NetworkUtil.isNetworkAvailable(this)) {
				Util.showToast(R.string.tip_network_unavailable);
				return;
			}
			// Only a password accepted by Util.checkPassWord sends the request. The user name is
			// derived from the phone number, and the avatar is null when none was chosen. The
			// result comes back as message 1019 or 1020.
			password = passwordEdit.getText().toString();
			boolean checkPassWord = Util.checkPassWord(password);//密码校验
			if (checkPassWord) {
				String userName = Util.createUserNameByPhone(mobilePhone);
				String nickName = nickEdit.getText().toString();
				User user = new User();
				user.setUsername(userName);
				user.setNickname(nickName);
				user.setTelephone(mobilePhone);
				user.setPassword(password);
				user.setHeadPhoto(headPhotoBase64);//图片压缩后的base64编码
				user.setPhotoName("faceImage.png");//图片名称
				showDialog(getResources().getString(R.string.tip_register_waiting));
				ServiceRequests.sendUserRequest(user, valCodeToken);
			}else{
				Util.showToast(R.string.app_password_rule_2);
			}
			// The eye icon is shown or hidden according to whether the password field currently
			// carries an error.
			if(passwordEdit.getError() != null){
				showHideImage.setVisibility(View.GONE);
			}else{
				showHideImage.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	//弹出底部对话框
	private void showHeadPhotoDialog(){
		// Item 0 takes a photo after checking camera permission; item 1 opens any image picker
		// through ACTION_GET_CONTENT. The positions follow the order of R.array.photo_from.
		dialog = DialogUtil.createDialog(this, 3);
		dialog.setListviewAdapter(getResources().getStringArray(R.array.photo_from));
		dialog.setTitle(R.string.head_photo);
		dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				switch (position) {
				case 0://从相机中获取
					if (!PermissionUtil.checkPermission(RegFinishActivity.context, Manifest.permission.CAMERA)) {
						PermissionUtil.requestPermission(RegFinishActivity.this, Manifest.permission.CAMERA);
					}else {
						openCamera();
					}
					break;
				case 1://从相册中获取
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intent, SEL_IMG_REQUEST_CODE);
					break;
				}

			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * 权限申请回调方法
	 *
	 * @param requestCode  请求码
	 * @param permissions  权限
	 * @param grantResults 授权状态
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first grant result is checked, and every request code other than the storage
		// one is handled as the camera request.
		if (requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE) {
			// 读sdCard权限授权成功
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 进行后续操作 读取图像
				showHeadPhotoDialog();
			} else {
				Util.showToast(getString(R.string.not_get_store_permission));
			}
		}else{
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {//拍照权限授权成功
				openCamera();
			} else {
				Util.showToast(getString(R.string.not_get_camera_permission));
			}
		}
	}

	/**
	 * 打开照相机
	 */
	private void openCamera() {
		//创建照相的意图
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断当前Android版本，对其进行相应的处理
		if (Build.VERSION.SDK_INT >= 24) {
			// 授予第三方应用读取权限
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// 设置照相的缓存路径
			// 对于安卓版本11及以上版本，图片保存在公共图片目录
			if (Build.VERSION.SDK_INT >= 30) {
				// On API 30 and up, the capture file sits in the public Pictures directory, and a
				// MediaStore row inserted for its path supplies the content URI the camera writes
				// to.
				File cameraImageFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "wjl_camera_output_image.jpg");
				cameraFile = cameraImageFile;
				if (cameraImageFile.exists()) {
					cameraImageFile.delete();
				}
				try {
					cameraImageFile.createNewFile();
				} catch (Exception e) {
					Log.e("ImageCapture", "" + e.getMessage());
					e.printStackTrace();
				}
				ContentValues contentValues = new ContentValues();
				contentValues.put(MediaStore.Images.ImageColumns.DATA, cameraImageFile.getAbsolutePath());
				contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "wjl_camera_output_image.jpg");
				contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
				cameraUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
			} else {
				cameraFile = getOrCreateFile(new File(getImageCacheDir(RegFinishActivity.this)), "output_image.jpg");
				cameraUri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", cameraFile);
			}
		} else {
			cameraFile = getOrCreateFile(new File(getImageCacheDir(RegFinishActivity.this)), "output_image.jpg");
			cameraUri = Uri.fromFile(cameraFile);
		}
		// 将拍照结果保存至cameraUri
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		// 启动拍照的意图
		startActivityForResult(intent, CAMERA_REQUEST_CODE);
	}


	/**
	 * 选择图片或者拍完照后返回的结果
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不等于取消时候
		if (resultCode != RESULT_CANCELED) {
			// Any result other than cancel is processed; the camera and crop branches read their
			// files directly rather than using data.
			switch (requestCode) {
				// 处理照相后的图片
				case CAMERA_REQUEST_CODE:
					cropPhoto(cameraFile);
					break;
				// 对从图库中选择的照片进行裁剪处理
				case SEL_IMG_REQUEST_CODE:
					// API 19 and up resolve document URIs through getRealPathFromUri, and cropping
					// is skipped when no path is found.
					if (Build.VERSION.SDK_INT >= 19) {
						String realPath = getRealPathFromUri(data.getData());
						if (realPath == null) {
							break;
						}
						File photoFile1 = new File(realPath);
						cropPhoto(photoFile1);
					} else {
						String queryPath = queryDataColumn(data.getData(), null);
						File photoFile2 = new File(queryPath);
						cropPhoto(photoFile2);
					}
					break;

				case CROP_ZOOM_IMG_REQUEST_CODE: // 从两个图库获取到照片后经过裁剪处理获得数据

					try {
						// The crop activity wrote to cropFile, so the result is decoded from
						// cropImagePath rather than from the returned Intent.
						Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.fromFile(new File(cropImagePath))));
						if (bitmap != null) {
							BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
							// 将图片的数据进行压缩处理并且将数据转换为Byte形式
							ByteArrayOutputStream baos = new ByteArrayOutputStream();// 建立一个字节数据输出流的对象
							// 将数据放入输出流
							bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
							// 将输出流转换为Byte数组
							byte[] bytes = baos.toByteArray();
							int len = bytes.length;
							// An encoded image over 102400 bytes is rejected with a toast and the
							// previous avatar is kept; returning here also skips
							// super.onActivityResult.
							if (len > 102400) {
								Util.showToast(R.string.avatar_max_size);
								return;
							}
							// Base64.DEFAULT inserts line breaks into the output, and the string
							// is sent in that form.
							headPhotoBase64 = Base64.encodeToString(bytes, Base64.DEFAULT);
							Util.setBackgroundCompatible(headPhotoView, drawable);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	private String getRealPathFromUri(Uri uri) {
		String imagePath = null;
		// A media document id has the form type:number, and the number after the colon is used as
		// the _ID in a MediaStore query.
		if (DocumentsContract.isDocumentUri(this, uri)) {
			//如果是document类型的uri，则用document的id处理
			String docId = DocumentsContract.getDocumentId(uri);
			if ("com.android.providers.media.documents".equals(uri.getAuthority())) { //MediaProvider
				String id = docId.split(":")[1];
				String selection = MediaStore.Images.Media._ID + "=" + id;
				imagePath = queryDataColumn(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
			} else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) { //DownloadsProvider
				// The downloads document id is parsed as a long; a non-numeric id leaves
				// imagePath null.
				try {
					// The numeric download id is appended to the public downloads URI, and the
					// _data column is read from that row.
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId).longValue());
					imagePath = queryDataColumn(contentUri, null);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			//不是document类型的一般方法
			imagePath = queryDataColumn(uri, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			//如果是File类型的一般方法
			imagePath = uri.getPath();
		}
		// Stays null for any other authority or scheme, which makes the caller skip cropping.
		return imagePath;
	}

	/**
	 * Reads the _data column of the first matching row as a filesystem path, giving null when the
	 * cursor is null or empty; it returns early without read-storage permission.
	 */
	private String queryDataColumn(Uri uri, String selection) {
		if (!PermissionUtil.checkPermission(RegFinishActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
			return "";
		}
		String data = null;
		Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return data;
	}

	/**
	 * 调用系统图库对图片进行裁剪处理
	 * @param file
	 */
	private void cropPhoto(File file) {
		Log.d("ImageCapture", "startPhotoZoom 666666");
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			if (Build.VERSION.SDK_INT >= 24) {
				// 授予读写权限
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}
			//照片文件去创建uri
			Uri imageUri = getImageContentUri(this, file);
			intent.setDataAndType(imageUri, "image/*");
			// crop为true是设置在开启的图片剪取Intent界面设置
			// 是否可裁剪
			intent.putExtra("crop", "true");
			// 设置放大框的比例，根据需要调整
			intent.putExtra("aspectX", 1);
			// A 1:1 frame, with output scaled to 150x150 pixels.
			intent.putExtra("aspectY", 1);
			// 输出图片的宽高，根据需要调整
			intent.putExtra("outputX", 150);
			intent.putExtra("outputY", 150);
			intent.putExtra("scale", true);
			// 不进行数据切割, 改为保存图片到uri中
			intent.putExtra("return-data", false);
			// With return-data false, the cropped image is written to this output URI instead of
			// being returned in the Intent, which is why the crop result is read from
			// cropImagePath.
			intent.putExtra("output", Uri.fromFile(cropFile));
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true);
			// 开启一个带有返回值的Activity，请求码为2
			startActivityForResult(intent, CROP_ZOOM_IMG_REQUEST_CODE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 转换 content:// uri
	 *
	 * @param context
	 * @param imageFile
	 * @return
	 */
	public static Uri getImageContentUri(Context context, File imageFile) {
		// If a MediaStore row already exists for the absolute path, a content URI is built from
		// its id. Otherwise a row is inserted for an existing file, and null is returned when the
		// file is absent.
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			Uri baseUri = Uri.parse("content://media/external/images/media");
			return Uri.withAppendedPath(baseUri, "" + id);
		} else {
			if (imageFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, filePath);
				return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				return null;
			}
		}
	}

	/**
	 * 用于获取保存图片的缓存目录
	 * 优先选择外部缓存目录
	 *
	 * @param context
	 * @return
	 */
	private String getImageCacheDir(Context context) {
		String cachePath;
		// The external cache is used when storage is mounted or not removable; otherwise the
		// internal cache is used.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
			cachePath = context.getExternalCacheDir().getPath();
		} else {
			cachePath = context.getCacheDir().getPath();
		}
		return cachePath;
	}

	/**
	 * 创建文件
	 *
	 * @param dir
	 * @param filename
	 * @return
	 */
	private File getOrCreateFile(File dir, String filename) {
		// Always starts from an empty file: an existing one is deleted first, and a creation
		// failure is only printed while the File is still returned.
		File file = new File(dir, filename);
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}


	@Override
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

		// Whichever field has focus is passed through Util.stringFilter, mode 0 for the nickname
		// and 1 for the password. When filtering changes the text, it is rewritten with the cursor
		// at the end, and that setText calls this watcher again.
		String nick = Util.getText(nickEdit);
		Util.getText(passwordEdit);
		if (nickEdit.hasFocus()) {
			if (!TextUtils.isEmpty(nick)) {
				String afterString = Util.stringFilter(nick, 0);
				if (!nick.equals(afterString)) {
					nickEdit.setText(afterString);
					nickEdit.setSelection(afterString.length());
				}
			}
		} else if (passwordEdit.hasFocus()) {
			if (!TextUtils.isEmpty(arg0.toString())) {
				String afterString = Util.stringFilter(arg0.toString(), 1);
				if (!arg0.toString().equals(afterString)) {
					passwordEdit.setText(afterString);
					passwordEdit.setSelection(afterString.length());
				}
			}
		}
		// Submit is enabled only while both the password and the nickname are non-empty.
		if (!TextUtils.isEmpty(Util.getText(passwordEdit)) && !TextUtils.isEmpty(Util.getText(nickEdit))) {
			submitButton.setEnabled(true);
		} else {
			submitButton.setEnabled(false);
		}

	}

	@Override
	protected void initImmersionBar() {
		// Dark status-bar text on the app's status bar color, with keyboardEnable adjusting the
		// layout for the soft keyboard using the given mode.
		mImmersionBar = ImmersionBar.with(this);
		mImmersionBar.statusBarDarkFont(true)
				.statusBarColor(R.color.status_bar_color)
				.keyboardEnable(true, 51)
				.init();
	}
}
