package com.evderio.app.andriod.qrcode;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.evderio.app.andriod.BaseActivity;
import com.evderio.app.andriod.R;

/**
 * 扫一扫: the camera is a device and is not rebuilt here; the page takes a picture of a QR code
 * from the album and hands it to CapturedHandlePageActivity, with "from".
 */
public class CaptureActivity extends BaseActivity implements View.OnClickListener {

	private static final int REQUEST_PICTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		findViewById(R.id.photo_gallery).setOnClickListener(this);
	}

	@Override
	public void resumeData() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.photo_gallery) {
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICTURE);
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW, data.getData());
			intent.setClassName(this, CapturedHandlePageActivity.class.getName());
			intent.putExtra("from", getIntent().getStringExtra("from"));
			startActivity(intent);
			finish();
		}
	}
}
