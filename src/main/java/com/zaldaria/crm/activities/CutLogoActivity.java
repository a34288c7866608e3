/*
 * Lets the user take or pick a picture, crop it, preview the crop and upload it as the account's
 * header image. onCreate binds the views and opens the camera or gallery at once. The returned
 * image is scaled and shown in the clip view, and if no image comes back the activity finishes.
 * The upload button crops into clippedBitmap and shows a confirmation popup, and its OK button
 * shrinks, saves and uploads that bitmap through ImageUploadTask. The server reply arrives in
 * onResult. onDestroy recycles both bitmaps.
 */
package com.zaldaria.crm.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaldaria.crm.R;
import com.zaldaria.crm.activities.base.BaseActivity;
import com.zaldaria.crm.application.ZaldaRiaApplication;
import com.zaldaria.crm.prefs.AccountPrefs;
import com.zaldaria.crm.prefs.ConfigPrefs;
import com.zaldaria.crm.util.ImageUploadTask;
import com.zaldaria.crm.util.ImageUtils;
import com.zaldaria.crm.util.PromptUtil;
import com.zaldaria.crm.util.ResultCallback;
import com.zaldaria.crm.util.ViewUtil;
import com.zaldaria.crm.widgets.ClipImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CutLogoActivity extends BaseActivity implements View.OnClickListener, ResultCallback {
	private Button uploadButton;
	private TextView cancelButton;
	private ClipImageView clipView;
	private DisplayMetrics displayMetrics;
	private Bitmap pickedBitmap;
	Bitmap clippedBitmap;
	private PopupWindow uploadPopup;
	private ImageView previewImage;
	View pictureContainer;
	/**
	 * 0 means camera and any other value means gallery. It is also the request code, and
	 * onActivityResult handles only codes 0 and 1.
	 */
	private int pickSource;

	private void bindViews() {
		cancelButton = (TextView) findViewById(R.id.logo_cancel_btn);
		uploadButton = (Button) findViewById(R.id.logo_upload_btn);
		clipView = (ClipImageView) findViewById(R.id.src_pic);
		pictureContainer = findViewById(R.id.dialog_picture_view);
		previewImage = (ImageView) findViewById(R.id.current_choose_pic);
		cancelButton.setOnClickListener(this);
		uploadButton.setOnClickListener(this);
	}

	/**
	 * The popup is built once. A background drawable together with outside touch lets a tap
	 * outside the popup close it, which the dismiss listener then receives.
	 */
	private void initUploadPopup() {
		if (uploadPopup == null) {
			View view = getLayoutInflater().inflate(R.layout.popup_ok, null);
			uploadPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			uploadPopup.setAnimationStyle(R.style.pop_anim_style);
			uploadPopup.setFocusable(true);
			uploadPopup.setTouchable(true);
			uploadPopup.setBackgroundDrawable(new BitmapDrawable());
			uploadPopup.setOutsideTouchable(true);
			view.setFocusableInTouchMode(true);
			view.findViewById(R.id.popup_ok).setOnClickListener(this);
			uploadPopup.setOnDismissListener(new CutLogoDismissListener(this));
		}
	}

	// Source 0 takes a photo with the camera, anything else picks one from the gallery
	private void startPicker() {
		// When the caller passes no extra, the value defaults to 1, the gallery. Display metrics
		// are read here because onActivityResult needs them to fit the picked image to the screen.
		pickSource = getIntent().getIntExtra("GetLogoAction", 1);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		if (pickSource == 0) {
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes to image.jpg on external storage, and the camera branch of
			// onActivityResult decodes that same path.
			File dest = new File(Environment.getExternalStorageDirectory(), "image.jpg");
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(dest));
			startActivityForResult(cameraIntent, pickSource);
		} else {
			Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
			galleryIntent.setType("image/*");
			startActivityForResult(galleryIntent, pickSource);
		}
	}

	/**
	 * The order matters: the bitmap is shrunk first and then written to a cache file, and
	 * ImageUploadTask uploads that file path.
	 */
	private void uploadLogo() {
		String url = ConfigPrefs.getServerPath() + "index.php?c=qiye&a=change_header";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("usersId", AccountPrefs.getAccountId()));
		params.add(new BasicNameValuePair("screat", ConfigPrefs.getSecret()));
		params.add(new BasicNameValuePair("qiye_id", ConfigPrefs.getEnterpriseId()));
		compressClippedBitmap();
		String path = saveTempBitmap(clippedBitmap);
		ImageUploadTask uploadTask = new ImageUploadTask(this, url, path, params, "stream");
		uploadTask.setResultCallback(this);
		uploadTask.execute();
	}

	/**
	 * Encodes at full JPEG quality only to measure the size in KB. Above 400 KB, each side is
	 * divided by the square root of size/400, so the pixel count falls by that ratio. Example:
	 * 1600 KB gives r = 4, and width and height are halved.
	 */
	private void compressClippedBitmap() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		clippedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		byte[] bytes = bos.toByteArray();
		double len = bytes.length / 1024;
		if (len > 400) {
			double r = len / 400;
			clippedBitmap = ImageUtils.scaleBitmap(clippedBitmap, (int) (clippedBitmap.getWidth() / Math.sqrt(r)),
					(int) (clippedBitmap.getHeight() / Math.sqrt(r)));
		}
	}

	/**
	 * Always writes the same UserHead.jpg in the app cache folder at quality 80, replacing any
	 * earlier file. Returns an empty string if the folder or file cannot be written.
	 */
	public String saveTempBitmap(Bitmap bitmap) {
		String path = "";
		String tempPicPath = ZaldaRiaApplication.cacheDir + "cache/";
		File sdDir = new File(tempPicPath);
		try {
			if (!sdDir.exists()) {
				sdDir.mkdirs();
			}
			path = tempPicPath + "UserHead.jpg";
			File file = new File(path);
			FileOutputStream fos = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			path = "";
		}
		return path;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				ContentResolver resolver = getContentResolver();
				Uri originalUri = data.getData(); // 获得图片的uri
				try {
					Bitmap bm = MediaStore.Images.Media.getBitmap(resolver, originalUri);
					// Each side of the picked image is divided by 3 before computeFitSize fits it
					// to the display. The full-size source is recycled once the scaled copy
					// exists.
					int[] size = ImageUtils.computeFitSize(displayMetrics, bm.getWidth() / 3, bm.getHeight() / 3);
					pickedBitmap = ImageUtils.scaleBitmap(bm, size[0], size[1]);
					bm.recycle();
				} catch (Exception e) {
					System.out.println(e);
					PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.system_error_prompt);
				}
				break;
			case 0:
				// Reads back the file that the camera intent in startPicker was told to write.
				Bitmap b = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/image.jpg");
				int[] size = ImageUtils.computeFitSize(displayMetrics, b.getWidth() / 3, b.getHeight() / 3);
				pickedBitmap = ImageUtils.scaleBitmap(b, size[0], size[1]);
				b.recycle();
				break;
			}
			// pickedBitmap can still be null here if the gallery branch failed, and then the clip
			// view is left unchanged.
			if (pickedBitmap != null)
				clipView.setImageBitmap(pickedBitmap);
		} else
			finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.logo_cancel_btn:
			onBackPressed();
			break;
		case R.id.logo_upload_btn:
			// A new clip replaces clippedBitmap on every press, and it is what the preview
			// shows and what gets uploaded.
			clippedBitmap = clipView.clip();
			initUploadPopup();
			// If the popup is already showing, the new clip is stored but the preview and popup
			// are left as they are.
			if (!uploadPopup.isShowing()) {
				previewImage.setImageBitmap(clippedBitmap);
				pictureContainer.setVisibility(View.VISIBLE);
				uploadPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.popup_ok:
			uploadLogo();
			break;
		}
	}

	/**
	 * Status 1 means success: the new photo URL is stored, a download of it is started for the
	 * account, the popup is closed and the activity finishes. Any other status, or a reply that
	 * cannot be parsed, shows an error toast and leaves the popup open so the user can try again.
	 */
	@Override
	public void onResult(String result) {
		try {
			JSONObject data = new JSONObject(result);
			int status = data.optInt("Status");
			if (1 == status) {
				PromptUtil.showIconToast(PromptUtil.iconRemind, R.string.upload_icon_success);
				AccountPrefs.setPhoto(data.optString("userPhoto"));
				ViewUtil.startIconDownload(AccountPrefs.getPhoto(), AccountPrefs.getAccountId());
				if (uploadPopup != null && uploadPopup.isShowing())
					uploadPopup.dismiss();
				finish();
			} else {
				PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.upload_icon_error);
			}
		} catch (JSONException e) {
			System.out.println(e);
			PromptUtil.showIconToast(PromptUtil.iconPrompt, R.string.upload_icon_error);
		}
	}

	@Override
	protected void onDestroy() {
		// Both bitmaps are checked for null and for being recycled already, because either may
		// never have been created.
		if (pickedBitmap != null && !pickedBitmap.isRecycled()) {
			pickedBitmap.recycle();
			pickedBitmap = null;
		}
		if (clippedBitmap != null && !clippedBitmap.isRecycled()) {
			clippedBitmap.recycle();
			clippedBitmap = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo_cutting);
		bindViews();
		startPicker();
	}

}
