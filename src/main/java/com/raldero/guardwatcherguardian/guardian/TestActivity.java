/*
 * Screen that drives GuardwatcherService calls by hand: five buttons each send one request with
 * fixed arguments, and completed results are shown as text in the log view. The service is built
 * in onCreate with the callback handler, which receives connect, disconnect and completion
 * messages; the two other messages are only logged.
 */
package com.raldero.guardwatcherguardian.guardian;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.observer.protocol.ServiceCallbackHandler;
import com.raldero.guardwatcherguardian.protocol.ServiceResponse;
import com.raldero.guardwatcherguardian.service.GuardwatcherService;
import com.raldero.guardwatcherguardian.util.Log;

public class TestActivity extends Activity  {
	private GuardwatcherService gService;
	private Button btnNoti;
	private Button btnAuth;
	private Button btnRegi;
	private Button btnRegiForm;
	private Button btnIntro;
	private Button btnList;
	private Button btnUpload;
	private TextView tvlog;
	/**
	 * Handler passed to the service; only the completion message updates the screen, writing the
	 * response's result into tvlog.
	 */
	ServiceCallbackHandler mServiceCB = new ServiceCallbackHandler() {
		
		@Override
		public void processServiceDisconnectedMessage() {
			Log.d("YSK", "processServiceDisconnectedMessage");
			
		}
		
		@Override
		public void processServiceConnectedMessage() {
			Log.d("YSK", "processServiceConnectedMessage");
			
		}
		
		@Override
		public void processServiceCompletedMessage(ServiceResponse service_response) {
			Log.d("YSK", "processServiceCompletedMessage");
			// tvlog is assigned in onCreate before the service exists, so it is set when a result
			// arrives.
			tvlog.setText(service_response.getResult());
			
		}
	};
	/**
	 * One listener serves every button and picks the request by view id.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			getSharedPreferences("GuardianPrefs", MODE_PRIVATE).getString("access_token", "");
			
			switch (v.getId()) {
			case R.id.btnnotice:
				// Arguments are fixed test values, so each press repeats the same request.
				gService.requestLiveStream("video", "glive", "1111", "tester@mail.example");
				break;
			case R.id.btnauth:
				gService.requestLocationGet("location", "list", "1", null, "20130201100000", "20130220100000", null);
				break;
			case R.id.btnregiform:
				gService.videoList("video", "list", "1111", "tester@mail.example", "20130201100000", "20130220100000");
				break;
			case R.id.btnregi:
				gService.videoFileStart("video", "file", "1", "aaa");
				break;
			case R.id.btnintro:
				gService.videoFileStop("video", "stop", "1", "aaa");
				break;
			case R.id.btnlist:
				
				break;
			case R.id.btnupload:

				break;
				
			default:
				break;
			}
		}
	};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_muca_server);
		btnNoti = (Button) findViewById(R.id.btnnotice);		
		btnNoti.setOnClickListener(mClickListener);
	
		btnAuth = (Button) findViewById(R.id.btnauth);
		btnAuth.setOnClickListener(mClickListener);

		btnRegiForm = (Button) findViewById(R.id.btnregiform);
		btnRegiForm.setOnClickListener(mClickListener);
		
		btnRegi = (Button) findViewById(R.id.btnregi);
		btnRegi.setOnClickListener(mClickListener);
		
		btnIntro = (Button) findViewById(R.id.btnintro);
		btnIntro.setOnClickListener(mClickListener);
		
		btnList = (Button) findViewById(R.id.btnlist);
		btnList.setOnClickListener(mClickListener);
		
		btnUpload = (Button) findViewById(R.id.btnupload);
		btnUpload.setOnClickListener(mClickListener);

		
		tvlog = (TextView) findViewById(R.id.serverlog);
	
		// Assigned before onCreate returns, so gService is set before any click can be delivered.
		gService = new GuardwatcherService(this, mServiceCB);
		
		
	}



}
