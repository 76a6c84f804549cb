/*
 * Start screen that reads a URL from a text field and opens MainPlayerActivity for it, passing the
 * URL and a live flag as intent extras; the first button sends live as true and the second as
 * false.
 */
package com.ixsatro.streamingplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.seldaro.swxf.R;

public class MainActivity extends Activity {
	private static final String TAG = "MainActivity";

	private EditText mUrlET;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accept_users_ranking_list_layout);

		initControl();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initControl() {
		Button btnStartByLive = (Button) findViewById(R.dimen.avatar_size);
		btnStartByLive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnStart(true);
			}
		});

		Button btnStartByVod = (Button) findViewById(R.dimen.bbs_menu_devide_height);
		btnStartByVod.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnStart(false);
			}
		});
		
		mUrlET = (EditText) findViewById(R.dimen.activity_horizontal_margin);	
		
		mUrlET.setText("http://source.streaming.example/14398919200.17293106974102557");
        mUrlET.setText("http://media.streaming.example/recordings/z1.streamhub1.55b7373bd409d23893004bd0/1444815080--1444815360.mp4");
	}

	private void onBtnStart(boolean isLive) {

		// Trimming first means a field holding only spaces counts as blank, and a blank URL is
		// just logged while the screen stays open.
		String url = mUrlET.getText().toString().trim();
		if (url.equals("")) {
			Log.d(TAG, "url is blank");
		} else {
			Intent intent = new Intent(this, MainPlayerActivity.class);
			
			// MainPlayerActivity reads these extras by the same "url" and "live" keys, so a key
			// renamed on one side must be renamed on the other.
			intent.putExtra("url", url);
			intent.putExtra("live", isLive);
			
			startActivity(intent);
		}
	}
}
