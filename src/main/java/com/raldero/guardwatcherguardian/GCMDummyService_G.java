/*
 * Handles push-message intents for the guardian side and turns each one into UI messages,
 * broadcasts, stored observer changes or queued content requests. onHandleIntent copies the intent
 * extras into instance fields and parses the pipe-delimited "type" string into a gcmData with
 * parseGCM. It then stops with a toast unless CheckServiceJobForGCM accepts the command. The first
 * stage runs only while GuardWatcherApp.nowProgressing is set: it routes responses for the
 * observer that has a request in flight to the application Handler, or marks the request as
 * stack-only. The second stage dispatches on the parsed header, on list contents (stacked or
 * executed through GCMStackManager), on stop commands, or opens a viewer. The static
 * GuardWatcherApp.nowProgressing* fields and each Observer's main and sub transaction IDs are the
 * state shared with the rest of the app.
 */
package com.raldero.guardwatcherguardian;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import com.raldero.guardwatcherguardian.common.ContentsRunnigManager;
import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.common.Observer;
import com.raldero.guardwatcherguardian.common.Requestor;
import com.raldero.guardwatcherguardian.guardian.ViewPagerMainActivity;
import com.raldero.guardwatcherguardian.protocol.CheckServiceJobForGCM;
import com.raldero.guardwatcherguardian.util.GuardWatcherApp;
import com.raldero.guardwatcherguardian.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.util.GuardianDialog;
import com.raldero.guardwatcherguardian.util.Log;

/**
 * IntentService delivers intents one at a time on a single worker thread, so the instance fields
 * below hold only the state of the intent being handled and are overwritten when the next intent
 * arrives.
 */
public class GCMDummyService_G extends IntentService{
	public static final String LOGTAG = "GCMDummyService_G";
	/**
	 * Assigned only on the valid-command path; the viewer branches read getObserver_list() from it
	 * to tell whether the open viewer belongs to the requesting observer.
	 */
	private GuardianManager mManager;
	/* onlyput : STOP 이나 다른 observer 의 동작에 대해서는 동작하는 수행은 무시하고 stack 에 put  */
	boolean onlyput=false;
	/**
	 * Read from the "onlyput_from_keyguards" extra. In several branches this flag, rather than
	 * onlyput, decides whether a request that was just stacked is also executed at once.
	 */
	boolean onlyput_from_keyguards=false;
	boolean request_result=false;
	Observer mobserver = null;
	/**
	 * Zero means "no transaction". Every equality test against
	 * GuardWatcherApp.nowProgressing_transaction_id also requires a non-zero value, so two zero
	 * IDs never count as the same transaction.
	 */
	int transaction_id=0;
	/**
	 * Set only in the in-progress branch, when the push matches the work already running. The
	 * stacking branches then skip their own putGCM so the same content is not queued twice.
	 */
	boolean receive_during_request=false;  // 이미 동작 중인 observer 에 서비스 요청 중 같은 observer로 두번 이상 async Stack잡히는 것을 방지
	/**
	 * Shared by several branches and also overwritten by getTransactionAvailable, so its value
	 * depends on which of those ran last.
	 */
	Observer obs = null;
	/**
	 * Turned into an empty string when the extra is missing, so the equals comparisons with the
	 * account email never run on null.
	 */
	String masterGuardian = null;

	/**
	 * Compared with the stored "account_email"; a relationship-disconnect push is applied only
	 * when the two are equal.
	 */
	String relationship_disconnect_receiver = null;
	/**
	 * When this equals "requestor", a relationship request also brings ViewPagerMainActivity to
	 * the front.
	 */
	String start_type_only_requestor = null;
	/**
	 * Copied into gcmData.countryCode before an Observer or Requestor is built from a relationship
	 * push, because parseGCM never fills that field.
	 */
	String relationship_countrycode = null;
	/**
	 * Identifier used to look up the Observer for every action in this intent; it is also sent as
	 * the "observer_list" extra of the stop broadcasts.
	 */
	String request_observer;
	/**
	 * Raw command string. It is parsed by parseGCM and also matched directly, as a plain list or
	 * stop command, when parsing yields no header.
	 */
	String request_contents;
	/**
	 * Matched with regular expressions against the viewer activity names to decide whether a
	 * request can be shown at once.
	 */
	String top_activity;  // 현재 top activity가 무엇인지
	Bundle tempBundle;
	private ContentsRunnigManager runManager;

	/**
	 * Passed unchanged to every GCMStackManager.putGCM call.
	 */
	boolean doAlarm=false;

	/**
	 * The name is passed to IntentService, which uses it for its worker thread.
	 */
	public GCMDummyService_G(String name) {
		super(name);
	}
	/**
	 * No-argument constructor; Android needs one to create a service declared in the manifest.
	 */
	public GCMDummyService_G() {
		super("GCMDummyService_G");
	}

	/**
	 * Runs on the worker thread. Each path ends either by returning early or by sending Handler
	 * messages, broadcasts, preference writes or GCMStackManager calls; no value is returned.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		// These fields outlive a single intent, so they are cleared before the new extras are
		// read; otherwise a previous intent's onlyput or duplicate guard would leak into this one.
		onlyput=false;
		receive_during_request=false;
		tempBundle=null;
		// An intent with no extras leaves tempBundle null, and the first getString below then
		// throws.
		tempBundle = intent.getExtras();

		request_observer = tempBundle.getString("observer");
		request_contents = tempBundle.getString("type");
		top_activity = tempBundle.getString("top");
		// Bundle.getBoolean returns false when the key is absent, so a missing flag means "execute
		// normally".
		onlyput = tempBundle.getBoolean("onlyput");
		onlyput_from_keyguards = tempBundle.getBoolean("onlyput_from_keyguards");
		start_type_only_requestor = tempBundle.getString("start_type");
		String temp_transaction_id = tempBundle.getString("transaction_id");
		masterGuardian = tempBundle.getString("masterGuardian");
		relationship_disconnect_receiver = tempBundle.getString("relationship_disconnect_receiver");
		relationship_countrycode = tempBundle.getString("relationship_countrycode");
		doAlarm = tempBundle.getBoolean("doAlarm", false); // 알림이 필요한 경우에만 주는 alarm
		Log.d(LOGTAG, "start_type_only_requestor : "+start_type_only_requestor+"    temp_transaction_id : "+temp_transaction_id);

		// Stored globally before any branch runs, so other code that reads the top activity sees
		// the value that came with this push.
		GuardWatcherUtil.setTopActivity(top_activity); // 현재 top activity 설정

		runManager = ContentsRunnigManager.getInstance(getApplicationContext());
		if(masterGuardian==null)
			masterGuardian="";
		// While the app runs any service of its own, every request in this intent may only be
		// queued and is not started at once.
		if(runManager.getAppRunService()!=runManager.NOT_SERVICE_RUNNING)
			onlyput=true;

		// If the extra is absent, transaction_id keeps whatever value it already holds. The
		// literal "null" maps to 0; any other text goes to Integer.parseInt, so "12" becomes 12
		// and non-numeric text throws NumberFormatException.
		if(temp_transaction_id!=null){
			if(temp_transaction_id.equals("null"))
				transaction_id=0;
			else
				transaction_id=Integer.parseInt(temp_transaction_id);
		}

		Log.d(LOGTAG, "masterGuardian : "+masterGuardian+"    temp_transaction_id : "+temp_transaction_id);

		// Parsed before validation so the invalid-command toast can name the sender. data is null
		// for plain commands such as "video-list" and for unknown headers.
		gcmData data = parseGCM(request_contents);

		// 서비스 감시 Push 요청 gcm 명령인지 검사
		boolean validGCM = CheckServiceJobForGCM.isValid_GCM_CMD(request_contents);

		// A rejected command only produces a toast that is formatted with the parsed name, or with
		// null when parsing failed; nothing else happens.
		if(validGCM==false){
			String format = getResources().getString(R.string.txt_invalid_GCM_in_App);
			GuardianDialog.showToast(GCMDummyService_G.this, String.format(format, data != null ? data.getName() : null));
		}
		else{
			mManager = GuardianManager.getInstance(GCMDummyService_G.this);
			// Rebuilds the observer list before any getObserverItem lookup below.
			GuardWatcherUtil.makeObserverList(this);
			SharedPreferences mPreferences = getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
			// The account email; an empty string if none is stored. Comparing it with
			// masterGuardian decides whether this device becomes the master for the content.
			String my_email=mPreferences.getString("account_email", "");
			Log.i(LOGTAG,"REQEUST OBSERVER :  "+request_observer+" "+GuardWatcherApp.nowProgressing_observer);
			Log.i(LOGTAG,"REQEUST GUARDIAN :  "+masterGuardian);
			Log.i(LOGTAG,"nowProgressing_transaction_id :  "+GuardWatcherApp.nowProgressing_transaction_id);

			// Null when no observer matches request_observer; only some of the later branches test
			// for that.
			obs = GuardWatcherUtil.getObserverItem(GCMDummyService_G.this,request_observer);

			if(obs!=null){
				Log.i(LOGTAG,"getMainTransactionID : "+obs.getMainTransactionID(GCMDummyService_G.this));
				Log.i(LOGTAG,"getSubTransactionID : "+obs.getSubTransactionID(GCMDummyService_G.this));
			}

			// 새 감시용 GCM이 오고, 이미 어떤 동작을 하는 중
			Log.i("Guardian_GCM","GCM DummyActivity START!");
			// A request is already in flight. Only pushes for that same observer are examined
			// closely; a push for any other observer is reduced to stack-only at the outer else.
			if(GuardWatcherApp.nowProgressing==true){
				Log.i(LOGTAG,"GuardWatcherApp.nowProgressing==true");
				request_result=true;
				//위에 요청했던 observer가 맞는 경우 (guardian 상태 : service 요청 후 반응 전 상황)
				if(GuardWatcherApp.nowProgressing_observer.equals(request_observer)){
					Log.i(LOGTAG,"GuardWatcherApp.nowProgressing_observer.equals(request_observer)==true");
					// When the in-flight request has been cut off, the push is dropped with no
					// message and no stacking.
					if(GuardWatcherApp.nowProgressing_cutoff){
						return;
					}
					// A cycle-service push counts as matching when the in-flight work string
					// contains its service. For example, work "picture-list" and service "picture"
					// give cycleServiceContents "picture-list".
					boolean iscycleService=false;
					String cycleServiceContents = "";
					if(data !=null && data.getHeader().equals("s-g-cycle-service")){
						Log.e(LOGTAG,"data.getService() : "+data.getService());
						Log.e(LOGTAG,"GuardWatcherApp.nowProgressing_work : "+GuardWatcherApp.nowProgressing_work);
						if(GuardWatcherApp.nowProgressing_work.contains(data.getService())){
							cycleServiceContents = data.getService()+"-list";
							iscycleService=true;
						}
					}
					// The push matches the running work either by its list content or as a cycle
					// service; cycle services are handled alone whatever the content comparison
					// says.
					if(GuardWatcherApp.nowProgressing_work.equals(getExcuteString(request_contents))
							|| iscycleService){ // 감시 Content change(isCycleService) 의 경우 단독으로 항상 처리한다
						Log.i(LOGTAG,"GuardWatcherApp.nowProgressing_transaction_id : " +
								GuardWatcherApp.nowProgressing_transaction_id);

						// Only a transaction that the observer owns (main or sub) and a non-zero
						// in-flight ID dismiss the waiting dialog and set the master flag.
						if(getTransactionAvailable(transaction_id,request_observer) && GuardWatcherApp.nowProgressing_transaction_id!=0){
							Log.i(LOGTAG,"DummyActivity : popup dismiss !!");
							Message stop = ((GuardWatcherApp)getApplicationContext()).makeMessage(GuardWatcherApp.MSG_DISMISS_WAITING, 0, 0,
									((GuardWatcherApp)getApplicationContext()).getRequestStruct(GCMDummyService_G.this, request_observer, getExcuteString(request_contents),0));
							((GuardWatcherApp)getApplicationContext()).getHandler().sendMessage(stop);

							Observer mobs = GuardWatcherUtil.getObserverItem(GCMDummyService_G.this, request_observer);
							String content;
							if(iscycleService)
								content = cycleServiceContents;
							else
								content = getExcuteString(request_contents);
							Log.d(LOGTAG, "content : "+content);
							Log.d(LOGTAG, "iscycleService : "+iscycleService);
							Log.d(LOGTAG, "my_email.equals(masterGuardian) : "+my_email.equals(masterGuardian));
							Log.d(LOGTAG, "content.equals(ServiceJob.CMD_PUSH_TYPE_VIDEO_LIST) : "+content.equals("video-list"));
							Log.d(LOGTAG, "content.equals(ServiceJob.CMD_PUSH_TYPE_AUDIO_LIST) : "+content.equals("audio-list"));
							// This device becomes master only when its account is the master
							// guardian and the content is a cycle service, "video-list" or
							// "audio-list". A plain "picture-list" request always stores false.
							if((my_email.equals(masterGuardian)&&iscycleService)
									||(my_email.equals(masterGuardian)&&content.equals("video-list"))
									||(my_email.equals(masterGuardian)&&content.equals("audio-list"))){
								mobs.setmIsMaster(GCMDummyService_G.this,true,transaction_id,content);
							}else{
								mobs.setmIsMaster(GCMDummyService_G.this,false,transaction_id,content);
							}
						}
						else if(transaction_id==0){
							Log.i(LOGTAG,"transaction_id == 0");
							onlyput=true;
						}
						// Set for every matching push, whichever of the branches above ran, so the
						// second stage does not queue this content again.
						receive_during_request=true;
					}else{
						// Any of the four reject commands ends processing here, whether or not a
						// reject message is sent.
						if(request_contents.equals("reject-video-list")||
								request_contents.equals("reject-audio-list")||
								request_contents.equals("reject-picture-list")||
								request_contents.equals("reject-location-list")){

							// The reject goes out only when it carries the in-flight transaction.
							// That transaction must be the observer's sub ID, or the main ID while
							// no sub ID is pending.
							if(GuardWatcherApp.nowProgressing_transaction_id==transaction_id && transaction_id!=0){
								if((transaction_id==obs.getSubTransactionID(GCMDummyService_G.this)) ||
										(transaction_id==obs.getMainTransactionID(GCMDummyService_G.this)
										&& obs.getSubTransactionID(GCMDummyService_G.this)==0)){
									Message stop = ((GuardWatcherApp)getApplicationContext()).makeMessage(GuardWatcherApp.MSG_REJECT, 0, 0,
											((GuardWatcherApp)getApplicationContext()).getRequestStruct(GCMDummyService_G.this, request_observer, request_contents,0));
									((GuardWatcherApp)getApplicationContext()).getHandler().sendMessage(stop);
									((GuardWatcherApp)getApplication()).stopPolling(request_observer);
								}
							}
							return;
						}

						Log.i(LOGTAG,"GCMdata");
						// When parsing failed, this block is skipped and the second stage still
						// runs with onlyput unchanged.
						if(data != null){
							Log.i(LOGTAG,"receive new GCM! : "+data.getHeader());
							// Every header except these two closes the waiting dialog. A
							// cycle-service push also marks this device as master for
							// "<service>-list", e.g. "location-list".
							if(!data.getHeader().equals("o-g-activate-observer") &&
									!data.getHeader().equals("s-g-service-stop")){
								Message sendMessage = ((GuardWatcherApp)getApplicationContext()).makeMessage(GuardWatcherApp.MSG_DISMISS_WAITING, 0, 0,
										((GuardWatcherApp)getApplicationContext()).getRequestStruct(GCMDummyService_G.this, request_observer, getExcuteString(request_contents),0));
								((GuardWatcherApp)getApplicationContext()).getHandler().sendMessage(sendMessage);
								if(data.getHeader().equals("s-g-cycle-service")){
									Observer mobs = GuardWatcherUtil.getObserverItem(GCMDummyService_G.this, request_observer);
									if(mobs!=null)
										mobs.setmIsMaster(GCMDummyService_G.this,true,transaction_id,data.getService()+"-list");
								}
							}
							// 반응 gcm 인경우는 해당 반응 GCM을 전달
							if(data.getHeader().equals("o-g-check-service-normal-response")){

								if(data.getResult().equals("fail") &&  data.getReason().equals("notstartservice")){
									Message sendMessage = ((GuardWatcherApp)getApplicationContext()).makeMessage(GuardWatcherApp.MSG_ERROR_TEXT, 0, 0,
											String.format(getResources().getString(R.string.request_service_fail_response_dialog_msg),
													GuardWatcherUtil.getObserverName(request_observer),
													GuardWatcherUtil.getContentNameFromToServiceName(GCMDummyService_G.this,data.getService())));
									((GuardWatcherApp)getApplicationContext()).getHandler().sendMessage(sendMessage);
									return;
								}else{
									Log.i(LOGTAG,"receive new GCM! : "+data.getHeader());
									// The observer reports another request in progress when the
									// guardian list is the single placeholder "null" or "DEFAULT",
									// or when it contains this account. Otherwise the response
									// goes to the Handler with arg1 1.
									if( (data.getGuardianList().length==1 && ((data.getGuardianList()[0]).equals("null") || (data.getGuardianList()[0]).equals("DEFAULT"))) || isAlreadyReceive(data.getGuardianList())){
										int num=0;
										// arg1 of the error message encodes the service: picture
										// 1, location 2, video 3, audio 4, and 0 for any other
										// value.
										if(data.getService().equals("picture"))
											num=1;
										else if(data.getService().equals("location"))
											num=2;
										else if(data.getService().equals("video"))
											num=3;
										else if(data.getService().equals("audio"))
											num=4;
										Message sendMessage = ((GuardWatcherApp)getApplicationContext()).makeMessage(GuardWatcherApp.MSG_ERROR_TEXT, num, 0, String.format(getResources().getString(R.string.txt_other_request_progressing),
												GuardWatcherUtil.getContentNameFromToServiceName(GCMDummyService_G.this,data.getService())));
										((GuardWatcherApp)getApplicationContext()).getHandler().sendMessage(sendMessage);
									}else{
										Message sendMessage = ((GuardWatcherApp)getApplicationContext()).makeMessage(GuardWatcherApp.MSG_CHECK_SERVICE_RESPONSE, 1, 0, data);
										((GuardWatcherApp)getApplicationContext()).getHandler().sendMessage(sendMessage);
									}
								}

							}else if(data.getHeader().equals("o-g-check-service-force-response")){
								if(data.getResult().equals("fail") && data.getReason().equals("notstartservice")){
									Message sendMessage = ((GuardWatcherApp)getApplicationContext()).makeMessage(GuardWatcherApp.MSG_ERROR_TEXT, 0, 0,
											String.format(getResources().getString(R.string.request_service_fail_response_dialog_msg),
													GuardWatcherUtil.getObserverName(request_observer),
													GuardWatcherUtil.getContentNameFromToServiceName(GCMDummyService_G.this,data.getService())));
									((GuardWatcherApp)getApplicationContext()).getHandler().sendMessage(sendMessage);
									return;
								}else if(data.getResult().equals("fail") && data.getReason().equals("busycall")){
									Message sendMessage = ((GuardWatcherApp)getApplicationContext()).makeMessage(GuardWatcherApp.MSG_ERROR_TEXT, 0, 0,
											String.format(getResources().getString(R.string.request_busy_call_response_dialog_msg),
													GuardWatcherUtil.getObserverName(request_observer),
													GuardWatcherUtil.getContentNameFromToServiceName(GCMDummyService_G.this,data.getService())));
									((GuardWatcherApp)getApplicationContext()).getHandler().sendMessage(sendMessage);
									return;
								}
								else{
									Log.i(LOGTAG,"receive new GCM! : "+data.getHeader());
									if( (data.getGuardianList().length==1 && ((data.getGuardianList()[0]).equals("null") || (data.getGuardianList()[0]).equals("DEFAULT"))) || isAlreadyReceive(data.getGuardianList())){
										GuardWatcherApp app = (GuardWatcherApp)getApplicationContext();
										// getListContents maps the service, e.g. "video" to
										// "video-list". The "in progress" error is shown only when
										// that equals the work this guardian has in flight;
										// otherwise the response goes to the Handler with arg1 0.
										if(app.nowProgressing_work.equals(getListContents(data.getService()))){
											int num=0;
											if(data.getService().equals("picture"))
												num=1;
											else if(data.getService().equals("location"))
												num=2;
											else if(data.getService().equals("video"))
												num=3;
											else if(data.getService().equals("audio"))
												num=4;
											Message sendMessage = ((GuardWatcherApp)getApplicationContext()).makeMessage(GuardWatcherApp.MSG_ERROR_TEXT, num, 0, String.format(getResources().getString(R.string.txt_other_request_progressing),
													GuardWatcherUtil.getContentNameFromToServiceName(GCMDummyService_G.this,data.getService())));
											((GuardWatcherApp)getApplicationContext()).getHandler().sendMessage(sendMessage);
										}else{
											Message sendMessage = ((GuardWatcherApp)getApplicationContext()).makeMessage(GuardWatcherApp.MSG_CHECK_SERVICE_RESPONSE, 0, 0, data);
											((GuardWatcherApp)getApplicationContext()).getHandler().sendMessage(sendMessage);
										}

									}else{
										Message sendMessage = ((GuardWatcherApp)getApplicationContext()).makeMessage(GuardWatcherApp.MSG_CHECK_SERVICE_RESPONSE, 2, 0, data);
										((GuardWatcherApp)getApplicationContext()).getHandler().sendMessage(sendMessage);
									}
								}
							}
							/**
							 * Observer app 카메라변경request, 에대한 결과입니다.
							 */
							else if(data.getHeader().equals("o-g-override-service-force-response")){
								// Forwarded unchanged; parseGCM fills this header only for a
								// "fail" result.
								Message sendMessage = ((GuardWatcherApp)getApplicationContext()).makeMessage(GuardWatcherApp.MSG_OVERRIDE_RESPONSE, 0, 0, data);
								((GuardWatcherApp)getApplicationContext()).getHandler().sendMessage(sendMessage);
							}
							else if(data.getHeader().equals("s-c-relationship-response")) {

								Log.e(LOGTAG,"CMD_PUSH_HEADER_RELATIONSHIP_RESPONSE ~ ");

								// getRelationRequestResult is the fifth part of the push; only the
								// exact string "true" adds the observer.
								String result = data.getRelationRequestResult();
								data.countryCode = relationship_countrycode;
								Log.e(LOGTAG,"result : "+result+", countrycode["+ relationship_countrycode +"]");
								if(result.equals("true")) {

									// An observer who is already known is not added again, but the
									// list broadcasts below are still sent.
									if(GuardWatcherUtil.getObserverItem(GCMDummyService_G.this, data.email) == null)
									{
										Log.e(LOGTAG,"in added data");

										StringBuilder newReqList = new StringBuilder();

										Observer obs = new Observer(data.name,data.email,data.phonenumber);
										// New observers take the cutoff visibility stored under
										// "relationship_cutoff", false by default.
										obs.setCutoffVisible(mPreferences.getBoolean("relationship_cutoff", false));
										// When no country code came with the intent, "82" is
										// stored instead, and the national number below is derived
										// from it.
										if(data.countryCode != null)
											obs.setmCountrycode(data.countryCode);
										else
											obs.setmCountrycode("82");
										String nationalPhoneNumber = obs.changemPNumbertomNationalPNumber(obs.getmPNumber(),obs.getmCountrycode());
										obs.setmNationalPNumber(nationalPhoneNumber);

										String list = mPreferences.getString("observer_list", "");
										// The first observer ever added also becomes the default
										// request target, and its email and name are saved as
										// "request_to_observer" and "request_to_observer_name".
										boolean firstObserver = list.equals("");

										GuardWatcherUtil.setObserverAddArrlist(obs);

										if(firstObserver)
										{
											GuardWatcherUtil.setInstance_reqObserver(GCMDummyService_G.this, obs);

											SharedPreferences.Editor edit=mPreferences.edit();
											edit.putString("request_to_observer", GuardWatcherUtil.getInstance_reqObserver(GCMDummyService_G.this).getmEmail());
											edit.putString("request_to_observer_name", GuardWatcherUtil.getInstance_reqObserver(GCMDummyService_G.this).getmName());
											edit.commit();

											// Each entry holds eight comma-separated fields and
											// ends with ';'. Missing optional fields are written
											// as the text "null" by string concatenation.
											String addData = data.getEmail()+","+data.getPhonenumber()+","+data.getName()+","+
													data.getProfilePath()+","+data.getLatitude()+","+data.getLongitude()+","+data.getTimestamp()+","+
													data.getAcurracy()+";";
											newReqList.append(addData);

										}else{
											// A separator is put in front only when the stored
											// list does not already end with ';'. For example
											// "a,b,c" becomes "a,b,c;" followed by the new entry.
											if(!mPreferences.getString("observer_list", "").endsWith(";")) {
												String obslist = mPreferences.getString("observer_list", "");
												String addData = ";"+ data.getEmail()+","+data.getPhonenumber()+","+data.getName()+","+
														data.getProfilePath()+","+data.getLatitude()+","+data.getLongitude()+","+data.getTimestamp()+","+
														data.getAcurracy() +";";
												newReqList.append(obslist);
												newReqList.append(addData);
											}else {
												String obslist = mPreferences.getString("observer_list", "");
												String addData = data.getEmail()+","+data.getPhonenumber()+","+data.getName()+","+
														data.getProfilePath()+","+data.getLatitude()+","+data.getLongitude()+","+data.getTimestamp()+","+
														data.getAcurracy()+";";
												newReqList.append(obslist);
												newReqList.append(addData);
											}
										}

										// The whole list string is rewritten. commit writes
										// synchronously, which fits the worker thread this runs
										// on.
										SharedPreferences.Editor ed = mPreferences.edit();
										ed.putString("observer_list", newReqList.toString());
										ed.commit();

										String format = getResources().getString(R.string.txt_add_siggu_accepted);
										GuardianDialog.showToast(GCMDummyService_G.this, String.format(format, data.getName()));
									}else
									{
										Log.e(LOGTAG,"out added data");
									}

									// Sent for every accepted response, so list screens reload and
									// expand the first group even when no observer was added.
									Intent oblist = new Intent();
									oblist.setAction("com.raldero.guardwatcherguardian.SET_OBSERVER_LIST");
									sendBroadcast(oblist);

									Intent expand = new Intent();
									expand.setAction("com.raldero.guardwatcherguardian.ACTION_RECEIVE_OBSERVER_EXPAND_LIST");
									expand.putExtra("expand", true);
									expand.putExtra("position", 0);
									sendBroadcast(expand);
								}
								else {
									String format = getResources().getString(R.string.txt_add_siggu_rejected);
									GuardianDialog.showToast(GCMDummyService_G.this, String.format(format, data.getName()));
								}
							}
							else if(data.getHeader().equals("o-g-camera-change-response")){
							}

							// A header string seldom contains a list name, so getExcuteString
							// usually returns null here and the comparison fails. Processing then
							// goes on to the second stage with onlyput set, and the request can
							// only be stacked there.
							if(!data.getHeader().equals("s-g-cycle-service")){
								if(GuardWatcherApp.nowProgressing_work.equals(getExcuteString(request_contents))){
									return;
								}
								Log.i(LOGTAG,"DummyActivity : CMD_PUSH_HEADER_CYCLE_SERVICE onlyput true !!");
								onlyput=true;
							}
						}
					}
				}else{
					// A push for an observer other than the one being served is never executed
					// now; at most it is stacked.
					Log.i(LOGTAG,"DummyActivity : onlyput true other observer !!");
					onlyput=true;
				}
			}

			// Second stage: the parsed header is checked first, then list contents that can be
			// stacked, then the two stop commands. Anything else opens a viewer.
			Log.i("Guardian_GCM","GCM DummyActivity ONLYPUT IS "+onlyput);
			if(data!=null){
				Log.i(LOGTAG,"data != null");
				Log.i(LOGTAG,"data.getHeader() : "+data.getHeader());
				// These three headers need no action in this stage.
				if(data.getHeader().equals("o-g-camera-change-response")){
				}
				else if(data.getHeader().equals("o-g-flash-control-response")){
				}
				else if(data.getHeader().equals("s-g-restart-service")){
				}
				else if(data.getHeader().equals("o-g-service-stop-response")){
					Log.i(LOGTAG,"receive CMD_PUSH_HEADER_SERVICE_STOP_RESPONSE : ");
					// Shows a toast formatted with data.getService(); parseGCM fills only the
					// header, result and reason for this header.
					GuardianDialog.showToast(getApplicationContext(),  String.format(this.getString(R.string.stop_fail_reponse_noti),data.getService()));

				}
				else if(data.getHeader().equals("s-g-service-stop")){
					obs = GuardWatcherUtil.getObserverItem(GCMDummyService_G.this,request_observer);
					// Periodic services (picture, location) clear their period info and master
					// flag and announce the stop. Video and voice instead switch off live state
					// and send their own stop broadcasts; all three stop polling.
					if(obs!=null && (data.getService().equals("picture") || data.getService().equals("location"))){
						String content = GuardWatcherUtil.getContentNameforViewType(this, (data.getService().equals("picture") ?"picture-list":"location-list"));
						obs.setRecentPeriodInfoClear();
						GuardWatcherUtil.getObserverItem(this, request_observer).setmIsMaster(this,false,-1,"");
						Intent observer_periodStop = new Intent("com.raldero.guardwatcherguardian.SERVICE_PERIOD_STOP");
						observer_periodStop.putExtra("observer_name", obs.getmName());
						observer_periodStop.putExtra("observer_list", obs.getmEmail());
						observer_periodStop.putExtra("service_content", content);
						getApplicationContext().sendBroadcast(observer_periodStop);

						((GuardWatcherApp)getApplication()).stopPolling(request_observer);
					}else if(obs!=null && data.getService().equals("video")){  // 통화 직접 보는 동작 forceStop
						// The stored event and live flag are written only when they are not
						// already in the stopped state.
						if( obs.isLive() || !obs.getmLastEvent().equals("video-stop")){
							obs.setmLastEvent("video-stop");
							obs.setLive(false,"");
						}

						Intent intent2 = new Intent();
						intent2.setAction("com.raldero.guardwatcherguardian.VIDEO_STOP");
						intent2.putExtra("observer_list", request_observer);
						getApplicationContext().sendBroadcast(intent2);

						Intent intent3 = new Intent();
						intent3.setAction("com.raldero.guardwatcherguardian.OBSERVERTAB_INFO_CHANGE");
						getApplicationContext().sendBroadcast(intent3);

						GuardWatcherUtil.getObserverItem(GCMDummyService_G.this, request_observer).setmIsMaster(GCMDummyService_G.this,false,-1,"");
						((GuardWatcherApp)getApplication()).stopPolling(request_observer);
					}else if(obs!=null && data.getService().equals("voice")){ // 통화 직접 듣는 동작 forceStop
						if( obs.isLive() || !obs.getmLastEvent().equals("audio-stop")){
							obs.setmLastEvent("audio-stop");
							obs.setLive(false,"");
						}

						Intent intent2 = new Intent();
						intent2.setAction("com.raldero.guardwatcherguardian.AUDIO_STOP");
						intent2.putExtra("observer_list", request_observer);
						getApplicationContext().sendBroadcast(intent2);

						Intent intent3 = new Intent();
						intent3.setAction("com.raldero.guardwatcherguardian.OBSERVERTAB_INFO_CHANGE");
						getApplicationContext().sendBroadcast(intent3);

						GuardWatcherUtil.getObserverItem(GCMDummyService_G.this,request_observer).setmIsMaster(GCMDummyService_G.this,false,-1,"");
						((GuardWatcherApp)getApplication()).stopPolling(request_observer);
					}
				}
				else if(data.getHeader().equals("o-g-activate-observer")){
					obs = GuardWatcherUtil.getObserverItem(GCMDummyService_G.this,request_observer);
					// Only an observer for which this device is master of the picture or location
					// list is terminated; when both flags are set, the picture list is the one
					// named.
					if(obs!=null && (obs.ismIsMaster(this, "picture-list") || obs.ismIsMaster(this, "location-list"))){
						String content = GuardWatcherUtil.getContentNameforViewType(this, (obs.ismIsMaster(this,"picture-list")?"picture-list":"location-list"));
						obs.setRecentPeriodInfoClear();
						GuardWatcherUtil.getObserverItem(this, request_observer).setmIsMaster(this,false,-1,"");
						Intent observer_termination = new Intent("com.raldero.guardwatcherguardian.SERVICE_TERMINATION");
						observer_termination.putExtra("observer_name", obs.getmName());
						observer_termination.putExtra("observer_list", obs.getmEmail());
						observer_termination.putExtra("service_content", content);
						getApplicationContext().sendBroadcast(observer_termination);
					}
				}
				else if(data.getHeader().equals("o-g-activate-device")){
				}else if(data.getHeader().equals("s-g-cycle-service")){
					// Any service other than "location" is treated as the picture list.
					String replace_contents ;
					if(data.getService().equals("location") ){
						replace_contents ="location-list";
					} else
						replace_contents ="picture-list";

					obs = GuardWatcherUtil.getObserverItem(GCMDummyService_G.this,request_observer);
					if(obs!=null){
						// All recent-period info is cleared before the current content is flagged,
						// so at most this one key stays set.
						obs.setRecentPeriodInfoClear();
						obs.setRecentPeriodInfoaboutKey(replace_contents, true);
					}

					// replace_contents is always a picture or location list, so isStackable
					// returns true here and always sends its start broadcast first.
					if(isStackable(replace_contents)){
						// A guardian that is not the master for this push drops any master flag it
						// held for the observer.
						if(!my_email.equals(masterGuardian)){
							Log.d(LOGTAG, "test 5");
							GuardWatcherUtil.getObserverItem(GCMDummyService_G.this,request_observer).setmIsMaster(GCMDummyService_G.this,false,-1,"");
						}

						Log.i(LOGTAG,"check sub tID");
						// Transaction promotion. With main 5 and sub 7, an incoming 7 makes 7 the
						// main ID and clears the sub ID. An incoming 5 while the sub is 7 only
						// clears the sub ID.
						if(obs.getSubTransactionID(GCMDummyService_G.this)==transaction_id && transaction_id!=0 ){
							obs.setMainTransactionID(GCMDummyService_G.this,transaction_id);
							obs.setSubTransactionID(GCMDummyService_G.this, 0);
							GuardWatcherApp.nowProgressing_transaction_id = transaction_id;
						}else if(obs.getMainTransactionID(GCMDummyService_G.this)==transaction_id  &&
								obs.getSubTransactionID(GCMDummyService_G.this)!=0  && transaction_id!=0){
							obs.setSubTransactionID(GCMDummyService_G.this, 0);
							GuardWatcherApp.nowProgressing_transaction_id = transaction_id;
						}
						// Any non-zero push resets the in-flight ID to the observer's main ID. An
						// incoming 9 that matches neither ID therefore leaves 5 in flight and
						// takes the different-transaction branches below.
						if(transaction_id!=0){
							GuardWatcherApp.nowProgressing_transaction_id=
									obs.getMainTransactionID(GCMDummyService_G.this);
							Log.i(LOGTAG,"FINAL EXCUTE PROGRESS TRANSACTION ID : "+GuardWatcherApp.nowProgressing_transaction_id);
						}
						// When a viewer is on top and belongs to this observer, content for that
						// viewer can run at once. Other content, or a viewer of another observer,
						// is stacked or handed to the Handler with onlyput true.
						if(top_activity.matches(".*guardwatcherguardian.viewer.*")){
							if(mManager.getObserver_list()!=null){
								if(mManager.getObserver_list().equals(request_observer)){
									if(top_activity.matches(".*guardwatcherguardian.viewer.PhotoViewer.*")
											&&replace_contents.matches(".*picture-list.*") ){

										// Same transaction as the one in flight: the Handler
										// executes at once, passing onlyput along.
										if(transaction_id==GuardWatcherApp.nowProgressing_transaction_id && GuardWatcherApp.nowProgressing_transaction_id!=0){
											Message sendMessage = ((GuardWatcherApp)getApplicationContext()).makeMessage(GuardWatcherApp.MSG_EXECUTE_NOW, 0, 0,
													((GuardWatcherApp)getApplicationContext()).getRequestStruct(GCMDummyService_G.this, request_observer, "picture-list", transaction_id, onlyput));
											((GuardWatcherApp)getApplicationContext()).getHandler().sendMessage(sendMessage);
										}else if(transaction_id==0){
											if(!receive_during_request){
												GCMStackManager.getInstance(GCMDummyService_G.this).putGCM(GCMDummyService_G.this,
														request_observer, "picture-list", doAlarm);
												if(!onlyput){
													GCMStackManager.getInstance(GCMDummyService_G.this).excuteGCM(GCMDummyService_G.this,
															request_observer, "picture-list");
												}
											}
										}else if(transaction_id!=GuardWatcherApp.nowProgressing_transaction_id){
											if(!masterGuardian.equals(my_email)){
												if(!receive_during_request){
													GCMStackManager.getInstance(GCMDummyService_G.this).putGCM(GCMDummyService_G.this,
															request_observer, "picture-list", doAlarm);
													if(!onlyput_from_keyguards){
														GCMStackManager.getInstance(GCMDummyService_G.this).excuteGCM(GCMDummyService_G.this,
																request_observer, "picture-list");
													}
												}else{
													GCMStackManager.getInstance(GCMDummyService_G.this).putGCM(GCMDummyService_G.this,
															request_observer, "picture-list", doAlarm);
												}
											}
										}

									}else if(top_activity.matches(".*guardwatcherguardian.viewer.MapViewer.*")
											&&replace_contents.matches(".*location-list.*") ){
										if(transaction_id==GuardWatcherApp.nowProgressing_transaction_id && GuardWatcherApp.nowProgressing_transaction_id!=0){
											Message sendMessage = ((GuardWatcherApp)getApplicationContext()).makeMessage(GuardWatcherApp.MSG_EXECUTE_NOW, 0, 0,
													((GuardWatcherApp)getApplicationContext()).getRequestStruct(GCMDummyService_G.this, request_observer, "location-list", transaction_id, onlyput));
											((GuardWatcherApp)getApplicationContext()).getHandler().sendMessage(sendMessage);
										}else if(transaction_id==0){
											if(!receive_during_request){
												GCMStackManager.getInstance(GCMDummyService_G.this).putGCM(GCMDummyService_G.this,
														request_observer, "location-list", doAlarm);
												if(!onlyput){
													GCMStackManager.getInstance(GCMDummyService_G.this).excuteGCM(GCMDummyService_G.this,
															request_observer, "location-list");
												}
											}
										}else if(transaction_id!=GuardWatcherApp.nowProgressing_transaction_id){
											if(!masterGuardian.equals(my_email)){
												if(!receive_during_request){
													GCMStackManager.getInstance(GCMDummyService_G.this).putGCM(GCMDummyService_G.this,
															request_observer, "location-list", doAlarm);
													if(!onlyput_from_keyguards){
														GCMStackManager.getInstance(GCMDummyService_G.this).excuteGCM(GCMDummyService_G.this,
																request_observer, "location-list");
													}
												}else{
													GCMStackManager.getInstance(GCMDummyService_G.this).putGCM(GCMDummyService_G.this,
															request_observer, "location-list", doAlarm);
												}
											}
										}

										((GuardWatcherApp)getApplication()).setMaxPollingCount(request_observer, 3600, false);
									}
									else{
										// Here onlyput is honored only when onlyput_from_keyguards
										// is also set; otherwise the Handler receives false.
										if(transaction_id==GuardWatcherApp.nowProgressing_transaction_id && GuardWatcherApp.nowProgressing_transaction_id!=0){
											Message sendMessage = ((GuardWatcherApp)getApplicationContext()).makeMessage(GuardWatcherApp.MSG_EXECUTE_NOW, 0, 0,
													((GuardWatcherApp)getApplicationContext()).getRequestStruct(GCMDummyService_G.this, request_observer, getExcuteString(replace_contents), transaction_id, onlyput_from_keyguards?onlyput:false));
											((GuardWatcherApp)getApplicationContext()).getHandler().sendMessage(sendMessage);
										}else if(transaction_id==0){
											if(!receive_during_request){
												GCMStackManager.getInstance(GCMDummyService_G.this).putGCM(GCMDummyService_G.this,
														request_observer, getExcuteString(replace_contents), doAlarm);
												if(!onlyput_from_keyguards){
													GCMStackManager.getInstance(GCMDummyService_G.this).excuteGCM(GCMDummyService_G.this,
															request_observer, getExcuteString(replace_contents));
												}
											}
										}else if(transaction_id!=GuardWatcherApp.nowProgressing_transaction_id){
											if(!masterGuardian.equals(my_email)){
												if(!receive_during_request){
													GCMStackManager.getInstance(GCMDummyService_G.this).putGCM(GCMDummyService_G.this,
															request_observer, getExcuteString(replace_contents), doAlarm);
													if(!onlyput_from_keyguards){
														GCMStackManager.getInstance(GCMDummyService_G.this).excuteGCM(GCMDummyService_G.this,
																request_observer, getExcuteString(replace_contents));
													}
												}else{
													GCMStackManager.getInstance(GCMDummyService_G.this).putGCM(GCMDummyService_G.this,
															request_observer, getExcuteString(replace_contents), doAlarm);
												}
											}
										}
									}
								}else if(transaction_id==GuardWatcherApp.nowProgressing_transaction_id && GuardWatcherApp.nowProgressing_transaction_id!=0){
									Message sendMessage = ((GuardWatcherApp)getApplicationContext()).makeMessage(GuardWatcherApp.MSG_EXECUTE_NOW, 0, 0,
											((GuardWatcherApp)getApplicationContext()).getRequestStruct(GCMDummyService_G.this, request_observer, getExcuteString(replace_contents), transaction_id, true));
									((GuardWatcherApp)getApplicationContext()).getHandler().sendMessage(sendMessage);
								}else{
									GCMStackManager.getInstance(GCMDummyService_G.this).putGCM(GCMDummyService_G.this,
											request_observer, getExcuteString(replace_contents), doAlarm);
								}
							}else if(transaction_id==GuardWatcherApp.nowProgressing_transaction_id && GuardWatcherApp.nowProgressing_transaction_id!=0){
								Message sendMessage = ((GuardWatcherApp)getApplicationContext()).makeMessage(GuardWatcherApp.MSG_EXECUTE_NOW, 0, 0,
										((GuardWatcherApp)getApplicationContext()).getRequestStruct(GCMDummyService_G.this, request_observer, getExcuteString(replace_contents), transaction_id, true));
								((GuardWatcherApp)getApplicationContext()).getHandler().sendMessage(sendMessage);
							}else if(transaction_id==0){
								GCMStackManager.getInstance(GCMDummyService_G.this).putGCM(GCMDummyService_G.this,
										request_observer, getExcuteString(replace_contents), doAlarm);
							}
						}else if(transaction_id==GuardWatcherApp.nowProgressing_transaction_id && GuardWatcherApp.nowProgressing_transaction_id!=0){
							Message sendMessage = ((GuardWatcherApp)getApplicationContext()).makeMessage(GuardWatcherApp.MSG_EXECUTE_NOW, 0, 0,
									((GuardWatcherApp)getApplicationContext()).getRequestStruct(GCMDummyService_G.this, request_observer, getExcuteString(replace_contents), transaction_id, onlyput));
							((GuardWatcherApp)getApplicationContext()).getHandler().sendMessage(sendMessage);
						}else if(transaction_id==0){
							GCMStackManager.getInstance(GCMDummyService_G.this).putGCM(GCMDummyService_G.this,
									request_observer, getExcuteString(replace_contents), doAlarm);
							if(!onlyput){
								GCMStackManager.getInstance(GCMDummyService_G.this).excuteGCM(GCMDummyService_G.this,
										request_observer, getExcuteString(replace_contents));
							}
						}else if(transaction_id!=GuardWatcherApp.nowProgressing_transaction_id){
							if(!masterGuardian.equals(my_email)){
								if(!receive_during_request){
									GCMStackManager.getInstance(GCMDummyService_G.this).putGCM(GCMDummyService_G.this,
											request_observer, getExcuteString(replace_contents), doAlarm);
									if(!onlyput_from_keyguards){
										GCMStackManager.getInstance(GCMDummyService_G.this).excuteGCM(GCMDummyService_G.this,
												request_observer, getExcuteString(replace_contents));
									}
								}else{
									GCMStackManager.getInstance(GCMDummyService_G.this).excuteGCM(GCMDummyService_G.this,
											request_observer, getExcuteString(replace_contents));
								}
							}
						}
					}
				}else if(data.getHeader().equals("s-c-withdraw-request")){
					Log.d(LOGTAG, "CMD_PUSH_HEADER_WITHDRAW");
					mPreferences=getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);

					Observer obsv = GuardWatcherUtil.getObserverItem(GCMDummyService_G.this,request_observer);

					if(obsv!=null){
						obsv.deleteTransactionID(GCMDummyService_G.this);
						obsv.setmIsMaster(GCMDummyService_G.this,false,-1,"");
					}
					if(GuardWatcherUtil.ObserverDelete(data.getEmail(),mPreferences, GCMDummyService_G.this))
					{
						GCMStackManager.getInstance(GCMDummyService_G.this).deleteSelect(GCMDummyService_G.this,data.getEmail());
						GuardianDialog.showToast(getApplicationContext(),
								String.format(getResources().getString(R.string.txt_remote_user_withdraw), data.getName()));
					}

					Intent oblist = new Intent();
					oblist.setAction("com.raldero.guardwatcherguardian.SET_OBSERVER_LIST");
					sendBroadcast(oblist);

					Intent expand = new Intent();
					expand.setAction("com.raldero.guardwatcherguardian.ACTION_RECEIVE_OBSERVER_EXPAND_LIST");
					expand.putExtra("expand", true);
					expand.putExtra("position", 0);
					sendBroadcast(expand);

					Intent refresh = new Intent();
					refresh.setAction("com.raldero.guardwatcherguardian.SERVICE_NOT_USED");
					sendBroadcast(refresh);

				}else if(data.getHeader().equals("s-c-relationship-request")){ // 가디언 추가 요청 받을 시
					data.countryCode = relationship_countrycode;
					// A relationship request from someone already listed as a requestor is
					// ignored.
					if(!GuardWatcherUtil.isRequestorItem(GCMDummyService_G.this, data.getEmail()))
					{
						Log.d(LOGTAG, "CMD_PUSH_HEADER_RELATIONSHIP_REQUEST");
						if(start_type_only_requestor!=null && start_type_only_requestor.equals("requestor")) {
							Intent oblist = new Intent(this, ViewPagerMainActivity.class);
							// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
							// from a service context, not from an activity.
							oblist.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							startActivity(oblist);
						}
						// Second duplicate check over the in-memory requestor list; a matching
						// email stops the add but not the broadcasts and toast.
						boolean exist = false;

						if(GuardWatcherUtil.getRequestorArrlist() != null)
						{
							for(int i =0 ; i < GuardWatcherUtil.getRequestorArrlist().size(); i++)
							{
								String email =GuardWatcherUtil.getRequestorItem(i).email;
								if(email.equals(data.getEmail())) {
									exist = true;
								}
							}
						}

						if(!exist){
							// profile_path is filled only when the push had more than ten parts,
							// so shorter requests create a Requestor with just email, phone and
							// name.
							if(data.getProfilePath() != null) {
								GuardWatcherUtil.setRequestorAddArrlist(new Requestor(data.getEmail(),data.getPhonenumber(),data.getName(),data.getProfilePath(),
										data.getLatitude(),data.getLongitude(),data.getTimestamp(),data.getAcurracy(),data.getCountryCode()));
							}else {
								GuardWatcherUtil.setRequestorAddArrlist(new Requestor(data.getEmail(),data.getPhonenumber(),data.getName()));
							}
						}
						// Runs whether or not a requestor was added above.
						GuardWatcherUtil.makeRequestorList_PreftoArray(GCMDummyService_G.this);

						Intent oblist = new Intent();
						oblist.setAction("com.raldero.guardwatcherguardian.SET_OBSERVER_LIST");
						sendBroadcast(oblist);

						Intent expand = new Intent();
						expand.setAction("com.raldero.guardwatcherguardian.ACTION_RECEIVE_OBSERVER_EXPAND_LIST");
						expand.putExtra("expand", true);
						expand.putExtra("position", 0);
						sendBroadcast(expand);

						Intent refresh = new Intent();
						refresh.setAction("com.raldero.guardwatcherguardian.SERVICE_NOT_USED");
						sendBroadcast(refresh);

						GuardianDialog.showToast(getApplicationContext(), getResources().getString(R.string.txt_arrive_invite_siggu));

						Log.d(LOGTAG, "CMD_PUSH_HEADER_RELATIONSHIP_REQUEST end");
					}
				} else if(data.getHeader().equals("s-c-relationship-disconnect")){

					Log.d(LOGTAG, "CMD_PUSH_HEADER_RELATIONSHIP_DISCONNECT");
					mPreferences=getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
					Observer obsv = GuardWatcherUtil.getObserverItem(GCMDummyService_G.this,request_observer);

					// 연결 해제 수신자가 현재 계정인 경우에만 반영한다.
					if(relationship_disconnect_receiver!=null && relationship_disconnect_receiver.equals(mPreferences.getString("account_email", "")))
					{
						if(obsv!=null)
						{
							obsv.deleteTransactionID(GCMDummyService_G.this);
							obsv.setmIsMaster(GCMDummyService_G.this,false,-1,"");

							// The observer is found by request_observer but deleted by the email
							// inside the push; stacked requests are dropped only when the delete
							// succeeds.
							if(GuardWatcherUtil.ObserverDelete(data.getEmail(),mPreferences, GCMDummyService_G.this))
							{
								GCMStackManager.getInstance(GCMDummyService_G.this).deleteSelect(GCMDummyService_G.this,data.getEmail());

								GuardianDialog.showToast(getApplicationContext(),
										String.format(getResources().getString(R.string.txt_connection_release_complete),data.getName()));
							}
						}

						/**
						 * 리스트에 반영하기 위함이다. 먼저 리스트 변경에 대한 intent를 날리고 List 전체를 다시 한번 변경해준다고 생각하면 된다.
						 */
						Intent oblist = new Intent();
						oblist.setAction("com.raldero.guardwatcherguardian.SET_OBSERVER_LIST");
						sendBroadcast(oblist);

						Intent expand = new Intent();
						expand.setAction("com.raldero.guardwatcherguardian.ACTION_RECEIVE_OBSERVER_EXPAND_LIST");
						expand.putExtra("expand", true);
						expand.putExtra("position",0);
						sendBroadcast(expand);

						Intent refresh = new Intent();
						refresh.setAction("com.raldero.guardwatcherguardian.SERVICE_NOT_USED");
						sendBroadcast(refresh);
					}
				}else if(data.getHeader().equals("s-c-relationship-response")){
					Log.e(LOGTAG,"CMD_PUSH_HEADER_RELATIONSHIP_RESPONSE ~ ");

					String result = data.getRelationRequestResult();
					data.countryCode = relationship_countrycode;
					Log.e(LOGTAG,"result : "+result);
					if(result.equals("true")){
						// Reached for a relationship response outside the in-progress path. The
						// entry written here holds only email, phone and name.
						if(GuardWatcherUtil.getObserverItem(GCMDummyService_G.this,data.email) == null) {
							Log.e(LOGTAG,"in added data");

							StringBuilder newReqList = new StringBuilder();
							String addData = "";
							Observer obs = new Observer(data.name,data.email,data.phonenumber);
							obs.setCutoffVisible(mPreferences.getBoolean("relationship_cutoff", false));
							if(data.countryCode != null)
								obs.setmCountrycode(data.countryCode);
							else
								obs.setmCountrycode("82");
							String nationalPhoneNumber = obs.changemPNumbertomNationalPNumber(obs.getmPNumber(),obs.getmCountrycode());
							obs.setmNationalPNumber(nationalPhoneNumber);

							String list = mPreferences.getString("observer_list", "");
							boolean firstObserver = list.equals("");

							GuardWatcherUtil.setObserverAddArrlist(obs);

							if(firstObserver)
							{
								GuardWatcherUtil.setInstance_reqObserver(GCMDummyService_G.this,obs);

								SharedPreferences.Editor edit=mPreferences.edit();
								edit.putString("request_to_observer", GuardWatcherUtil.getInstance_reqObserver(GCMDummyService_G.this).getmEmail());
								edit.putString("request_to_observer_name", GuardWatcherUtil.getInstance_reqObserver(GCMDummyService_G.this).getmName());
								edit.commit();
								// This path stores only email, phone and name, with ';' placed
								// before each entry (unless the list already ends with one) and
								// none after it. The in-progress path above stores eight fields
								// and ends each entry with ';'.
								addData = data.email+","+data.phonenumber+","+data.name;

								newReqList.append(addData);
							}
							else
							{
								String obslist = mPreferences.getString("observer_list", "");
								// For example, a stored "a,b,c;" gets "x,y,z" appended directly,
								// while "a,b,c" gets ";x,y,z".
								addData = (obslist.endsWith(";")?"":";")+data.email+","+data.phonenumber+","+data.name;
								newReqList.append(obslist);
								newReqList.append(addData);
							}
							SharedPreferences.Editor ed=mPreferences.edit();
							ed.putString("observer_list", newReqList.toString());
							ed.commit();

							GuardianDialog.showToast(GCMDummyService_G.this,
									String.format(getResources().getString(R.string.txt_add_siggu_accepted),data.getName()));

						}else{
							Log.e(LOGTAG,"out added data");
						}
						Intent oblist = new Intent();
						oblist.setAction("com.raldero.guardwatcherguardian.SET_OBSERVER_LIST");
						sendBroadcast(oblist);

						Intent expand = new Intent();
						expand.setAction("com.raldero.guardwatcherguardian.ACTION_RECEIVE_OBSERVER_EXPAND_LIST");
						expand.putExtra("expand", true);
						expand.putExtra("position", 0);
						sendBroadcast(expand);

					}else{
						GuardianDialog.showToast(GCMDummyService_G.this, String.format(getResources().getString(R.string.txt_add_siggu_rejected),data.getName()));
					}
				}
			}else if(isStackable(request_contents))
			{
				if(!my_email.equals(masterGuardian)){
					Log.d(LOGTAG, "test 6");
					GuardWatcherUtil.getObserverItem(GCMDummyService_G.this,request_observer).setmIsMaster(GCMDummyService_G.this,false,-1,"");
				}

				Log.i(LOGTAG,"check sub tID");
				// Same transaction promotion as in the cycle-service branch: a matching sub ID
				// becomes the main ID, and a matching main ID clears a pending sub ID.
				if(obs.getSubTransactionID(GCMDummyService_G.this)==transaction_id && transaction_id!=0 ){
					obs.setMainTransactionID(GCMDummyService_G.this,transaction_id);
					obs.setSubTransactionID(GCMDummyService_G.this, 0);
					GuardWatcherApp.nowProgressing_transaction_id = transaction_id;
				}else if(obs.getMainTransactionID(GCMDummyService_G.this)==transaction_id
						&& obs.getSubTransactionID(GCMDummyService_G.this)!=0 && transaction_id!=0 ){
					obs.setSubTransactionID(GCMDummyService_G.this, 0);
					GuardWatcherApp.nowProgressing_transaction_id = transaction_id;
				}

				if(transaction_id!=0){
					GuardWatcherApp.nowProgressing_transaction_id=
							obs.getMainTransactionID(GCMDummyService_G.this);
					Log.i(LOGTAG,"FINAL EXCUTE PROGRESS TRANSACTION ID : "+GuardWatcherApp.nowProgressing_transaction_id);
				}
				// Like the cycle-service branch, but with video and audio viewers added. In these
				// viewer cases, a push from another transaction is neither queued nor executed.
				if(top_activity.matches(".*guardwatcherguardian.viewer.*")){
					Log.i(LOGTAG,"VIEW IS TOP");
					if(mManager.getObserver_list()!=null){
						if(mManager.getObserver_list().equals(request_observer)){
							if(top_activity.matches(".*guardwatcherguardian.viewer.PhotoViewer.*")
									&&request_contents.matches(".*picture-list.*") ) {
								if(transaction_id==GuardWatcherApp.nowProgressing_transaction_id && GuardWatcherApp.nowProgressing_transaction_id!=0){
									Message sendMessage = ((GuardWatcherApp)getApplicationContext()).makeMessage(GuardWatcherApp.MSG_EXECUTE_NOW, 0, 0,
											((GuardWatcherApp)getApplicationContext()).getRequestStruct(GCMDummyService_G.this, request_observer, "picture-list", transaction_id, onlyput));
									((GuardWatcherApp)getApplicationContext()).getHandler().sendMessage(sendMessage);
								}else if(transaction_id==0 && !receive_during_request){
									GCMStackManager.getInstance(GCMDummyService_G.this).putGCM(GCMDummyService_G.this,
											request_observer, "picture-list", doAlarm);
									if(!onlyput){
										GCMStackManager.getInstance(GCMDummyService_G.this).excuteGCM(GCMDummyService_G.this,
												request_observer, "picture-list");
									}
								}

							}else if(top_activity.matches(".*guardwatcherguardian.viewer.VideoViewer.*")
									&&request_contents.matches(".*video-list.*") ){

								if(transaction_id==GuardWatcherApp.nowProgressing_transaction_id && GuardWatcherApp.nowProgressing_transaction_id!=0){
									Message sendMessage = ((GuardWatcherApp)getApplicationContext()).makeMessage(GuardWatcherApp.MSG_EXECUTE_NOW, 0, 0,
											((GuardWatcherApp)getApplicationContext()).getRequestStruct(GCMDummyService_G.this, request_observer, "video-list", transaction_id, onlyput));
									((GuardWatcherApp)getApplicationContext()).getHandler().sendMessage(sendMessage);
								}else if(transaction_id==0 && !receive_during_request){
									GCMStackManager.getInstance(GCMDummyService_G.this).putGCM(GCMDummyService_G.this,
											request_observer, "video-list", doAlarm);
									if(!onlyput){
										GCMStackManager.getInstance(GCMDummyService_G.this).excuteGCM(GCMDummyService_G.this,
												request_observer, "video-list");
									}
								}

								// Marks the observer live for video or audio content once the
								// request has been handed off.
								checkForLiveContent();

							}else if(top_activity.matches(".*guardwatcherguardian.viewer.AudioViewer.*")
									&&request_contents.matches(".*audio-list.*") ){

								if(transaction_id==GuardWatcherApp.nowProgressing_transaction_id  && GuardWatcherApp.nowProgressing_transaction_id!=0){
									Message sendMessage = ((GuardWatcherApp)getApplicationContext()).makeMessage(GuardWatcherApp.MSG_EXECUTE_NOW, 0, 0,
											((GuardWatcherApp)getApplicationContext()).getRequestStruct(GCMDummyService_G.this, request_observer, "audio-list", transaction_id, onlyput));
									((GuardWatcherApp)getApplicationContext()).getHandler().sendMessage(sendMessage);
								}else if(transaction_id==0 && !receive_during_request){
									GCMStackManager.getInstance(GCMDummyService_G.this).putGCM(GCMDummyService_G.this,
											request_observer, "audio-list", doAlarm);
									if(!onlyput){
										GCMStackManager.getInstance(GCMDummyService_G.this).excuteGCM(GCMDummyService_G.this,
												request_observer, "audio-list");
									}
								}

								checkForLiveContent();
							}else if(top_activity.matches(".*guardwatcherguardian.viewer.MapViewer.*")
									&&request_contents.matches(".*location-list.*") ){

								if(transaction_id==GuardWatcherApp.nowProgressing_transaction_id && GuardWatcherApp.nowProgressing_transaction_id!=0){
									Message sendMessage = ((GuardWatcherApp)getApplicationContext()).makeMessage(GuardWatcherApp.MSG_EXECUTE_NOW, 0, 0,
											((GuardWatcherApp)getApplicationContext()).getRequestStruct(GCMDummyService_G.this, request_observer, "location-list", transaction_id, onlyput));
									((GuardWatcherApp)getApplicationContext()).getHandler().sendMessage(sendMessage);
								}else if(transaction_id==0 && !receive_during_request){
									GCMStackManager.getInstance(GCMDummyService_G.this).putGCM(GCMDummyService_G.this,
											request_observer, "location-list", doAlarm);
									if(!onlyput){
										GCMStackManager.getInstance(GCMDummyService_G.this).excuteGCM(GCMDummyService_G.this,
												request_observer, "location-list");
									}
								}
							}else{
								// A viewer of this observer is open, but it is not the one that
								// shows this content. The request runs or is queued under the
								// keyguard flag, as in the cycle-service branch.
								checkForLiveContent();
								if(transaction_id==GuardWatcherApp.nowProgressing_transaction_id && GuardWatcherApp.nowProgressing_transaction_id!=0){
									Message sendMessage = ((GuardWatcherApp)getApplicationContext()).makeMessage(GuardWatcherApp.MSG_EXECUTE_NOW, 0, 0,
											((GuardWatcherApp)getApplicationContext()).getRequestStruct(GCMDummyService_G.this, request_observer, getExcuteString(request_contents), transaction_id, onlyput_from_keyguards?onlyput:false));
									((GuardWatcherApp)getApplicationContext()).getHandler().sendMessage(sendMessage);
								}else if(transaction_id==0 && !receive_during_request){
									GCMStackManager.getInstance(GCMDummyService_G.this).putGCM(GCMDummyService_G.this,
											request_observer, getExcuteString(request_contents), doAlarm);
									if(!onlyput_from_keyguards){
										GCMStackManager.getInstance(GCMDummyService_G.this).excuteGCM(GCMDummyService_G.this,
												request_observer,getExcuteString(request_contents));
									}
								}
							}
						}else{
							checkForLiveContent();
							if(transaction_id==GuardWatcherApp.nowProgressing_transaction_id && GuardWatcherApp.nowProgressing_transaction_id!=0){
								Message sendMessage = ((GuardWatcherApp)getApplicationContext()).makeMessage(GuardWatcherApp.MSG_EXECUTE_NOW, 0, 0,
										((GuardWatcherApp)getApplicationContext()).getRequestStruct(GCMDummyService_G.this, request_observer, getExcuteString(request_contents), transaction_id, true));
								((GuardWatcherApp)getApplicationContext()).getHandler().sendMessage(sendMessage);
							}else{
								GCMStackManager.getInstance(GCMDummyService_G.this).putGCM(GCMDummyService_G.this,
										request_observer, getExcuteString(request_contents), doAlarm);
							}
						}
					}else if(transaction_id==GuardWatcherApp.nowProgressing_transaction_id && GuardWatcherApp.nowProgressing_transaction_id!=0){
						Message sendMessage = ((GuardWatcherApp)getApplicationContext()).makeMessage(GuardWatcherApp.MSG_EXECUTE_NOW, 0, 0,
								((GuardWatcherApp)getApplicationContext()).getRequestStruct(GCMDummyService_G.this, request_observer, getExcuteString(request_contents), transaction_id, true));
						((GuardWatcherApp)getApplicationContext()).getHandler().sendMessage(sendMessage);
					}else if(transaction_id==0 && !receive_during_request){
						GCMStackManager.getInstance(GCMDummyService_G.this).putGCM(GCMDummyService_G.this,
								request_observer, getExcuteString(request_contents), doAlarm);
					}
				}else{
					// Without a viewer on top, the split is the same as for cycle services. In
					// this path a non-master guardian that already has the request running
					// executes it again without queueing it.
					Log.i(LOGTAG,"OTHER IS TOP : "+transaction_id+","+onlyput);
					if(transaction_id==GuardWatcherApp.nowProgressing_transaction_id && GuardWatcherApp.nowProgressing_transaction_id!=0){
						Message sendMessage = ((GuardWatcherApp)getApplicationContext()).makeMessage(GuardWatcherApp.MSG_EXECUTE_NOW, 0, 0,
								((GuardWatcherApp)getApplicationContext()).getRequestStruct(GCMDummyService_G.this, request_observer, getExcuteString(request_contents), transaction_id, onlyput));
						((GuardWatcherApp)getApplicationContext()).getHandler().sendMessage(sendMessage);
					}else if(transaction_id==0){
						GCMStackManager.getInstance(GCMDummyService_G.this).putGCM(GCMDummyService_G.this,
								request_observer, getExcuteString(request_contents), doAlarm);
						if(!onlyput){
							GCMStackManager.getInstance(GCMDummyService_G.this).excuteGCM(GCMDummyService_G.this,
									request_observer,getExcuteString(request_contents));
						}
					}else if(transaction_id!=GuardWatcherApp.nowProgressing_transaction_id){
						if(!masterGuardian.equals(my_email)){
							if(!receive_during_request){
								GCMStackManager.getInstance(GCMDummyService_G.this).putGCM(GCMDummyService_G.this,
										request_observer, getExcuteString(request_contents), doAlarm);
								if(!onlyput_from_keyguards){
									GCMStackManager.getInstance(GCMDummyService_G.this).excuteGCM(GCMDummyService_G.this,
											request_observer,getExcuteString(request_contents));
								}
							}else{
								GCMStackManager.getInstance(GCMDummyService_G.this).excuteGCM(GCMDummyService_G.this,
										request_observer,getExcuteString(request_contents));
							}
						}
					}
				}
			}else if(request_contents.equals("video-stop")){ // 통화 직접 보는 동작 forceStop

				Observer obs = GuardWatcherUtil.getObserverItem(this,request_observer);
				if(obs!= null && (obs.isLive() || !obs.getmLastEvent().equals("video-stop")))
				{
					obs.setmLastEvent("video-stop");
					obs.setLive(false,"");
				}

				Intent intent2 = new Intent();
				intent2.setAction("com.raldero.guardwatcherguardian.VIDEO_STOP");
				intent2.putExtra("observer_list", request_observer);
				getApplicationContext().sendBroadcast(intent2);

				Intent intent3 = new Intent();
				intent3.setAction("com.raldero.guardwatcherguardian.OBSERVERTAB_INFO_CHANGE");
				getApplicationContext().sendBroadcast(intent3);

				if(obs!=null)
					obs.setmIsMaster(this,false,-1,"");
				((GuardWatcherApp)getApplication()).stopPolling(request_observer);

			}else if(request_contents.equals("audio-stop")){ // 통화 직접 듣는 동작 forceStop
				// Audio counterpart of the video-stop command, sending AUDIO_STOP and resetting
				// the "audio-stop" last event.
				Observer obs = GuardWatcherUtil.getObserverItem(this,request_observer);
				if(obs!= null && (obs.isLive() || !obs.getmLastEvent().equals("audio-stop")))
				{
					obs.setmLastEvent("audio-stop");
					obs.setLive(false,"");
				}

				Intent intent2 = new Intent();
				intent2.setAction("com.raldero.guardwatcherguardian.AUDIO_STOP");
				intent2.putExtra("observer_list", request_observer);
				getApplicationContext().sendBroadcast(intent2);

				Intent intent3 = new Intent();
				intent3.setAction("com.raldero.guardwatcherguardian.OBSERVERTAB_INFO_CHANGE");
				getApplicationContext().sendBroadcast(intent3);

				if(obs!=null)
					obs.setmIsMaster(this,false,-1,"");
				((GuardWatcherApp)getApplication()).stopPolling(request_observer);

			}else{
				// Any other valid command opens the matching viewer through GuardianManager,
				// tagged "push_call", after setting the live state for video or audio.
				checkForLiveContent();

				mManager.onStartViewer(GCMDummyService_G.this,request_contents, request_observer,"push_call");
			}
		}
	}

	/**
	 * True only for a non-zero ID equal to the observer's main or sub transaction ID. It also
	 * replaces the shared obs field with the observer it looked up.
	 */
	public boolean getTransactionAvailable(int TransactionID,String observer){

		obs = GuardWatcherUtil.getObserverItem(this,observer);
		if((obs!=null && TransactionID==obs.getMainTransactionID(this) && TransactionID!=0)||
				(obs!=null && TransactionID==obs.getSubTransactionID(this) && TransactionID!=0))
			return true;
		else
			return false;
	}

	/**
	 * Maps a top-activity name to one of four viewer names by regex. Any other activity gives
	 * null.
	 */
	public String getCurrentView(String Viewer)
	{
		String contents=null;
		if(Viewer.matches(".*guardwatcherguardian.viewer.PhotoViewer.*") ){
			contents = "PhotoViewer";
		}else if(Viewer.matches(".*guardwatcherguardian.viewer.VideoViewer.*") ){
			contents = "VideoViewer";
		}else if(Viewer.matches(".*guardwatcherguardian.viewer.AudioViewer.*") ){
			contents = "AudioViewer";
		}else if(Viewer.matches(".*guardwatcherguardian.viewer.MapViewer.*") ){
			contents = "MapViewer";
		}

		return contents;

	}

	/**
	 * Decides whether content can be queued; null gives false. The two combined location lists and
	 * anything containing "reject" are excluded before the list patterns are tried. Picture and
	 * location matches also send a start broadcast as a side effect, so calling this method is not
	 * free of effects.
	 */
	public boolean isStackable(String gcm){
		boolean result=false;
		if(gcm==null)
			return result;
		if(!gcm.equals("video-location-list")&&
				!gcm.equals("audio-location-list")&&
				!gcm.matches(".*reject.*")){

			if(gcm.matches(".*video-list.*")){
				result = true;
			}else if(gcm.matches(".*audio-list.*")){
				result = true;
			}else if(gcm.matches(".*picture-list.*")){
				Intent inten =  new Intent("Observer_Picture_Service_Start");
				getApplicationContext().sendBroadcast(inten);
				result = true;
			}else if(gcm.matches(".*location-list.*")){
				Intent inten =  new Intent("Observer_Location_Service_Start");
				getApplicationContext().sendBroadcast(inten);
				result = true;
			}
		}
		return result;
	}

	/**
	 * Reduces a command to its bare list name by the first matching pattern, so "picture-list|x"
	 * gives "picture-list". Reject commands come back unchanged, and anything else, such as
	 * "video-stop", gives null. A null argument throws at the first matches call.
	 */
	public String getExcuteString(String gcm){

		// reject 요청은 그대로 반환한다
		if(gcm.matches(".*reject.*")){
			return gcm;
		}

		String contents = null;
		if(gcm.matches(".*video-list.*")){
			contents = "video-list";
		}else if(gcm.matches(".*audio-list.*")){
			contents = "audio-list";
		}else if(gcm.matches(".*picture-list.*")){
			contents = "picture-list";
		}else if(gcm.matches(".*location-list.*")){
			contents = "location-list";
		}
		return contents;

	}

	/**
	 * Uses the current request_contents field, so it must run after onHandleIntent has filled it.
	 */
	private void checkForLiveContent() {
		Log.d(LOGTAG, "request_contents : "+request_contents);
		String reqContent = getExcuteString(request_contents);
		if(reqContent!=null)
		{
			if(reqContent.equals("video-list") || reqContent.equals("audio-list"))
			{
				// Skipped when no observers are loaded. Otherwise the observer is marked live with
				// a tag chosen by the content type.
				int ObsListSize = GuardWatcherUtil.getObserversArrlist().size();
				if(ObsListSize>0)
				{
					GuardWatcherUtil.getObserverItem(this, request_observer).setLive(true,reqContent.equals("video-list")?"video":"auido");
				}
			}
		}
	}

	/**
	 * True when any non-null entry equals this device's account email; an empty array gives false.
	 */
	public boolean isAlreadyReceive(String[] arr){
		boolean result = false;
		SharedPreferences mPreferences = getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
		String sender_email = mPreferences.getString("account_email", "");

		for(int i=0;i< arr.length;i++){
			if(arr[i]!=null){
				if(arr[i].equals(sender_email))
				{
					result = true;
					break;
				}
			}

		}

		return result;
	}

	/**
	 * Maps location, picture, video and audio to their list names and any other value to null; a
	 * null argument throws.
	 */
	public String getListContents(String arg){
		return (arg.equals("location"))? "location-list" : (arg.equals("picture"))? "picture-list" : (arg.equals("video")) ? "video-list" : arg.equals("audio") ?"audio-list":null;
	}

	/**
	 * Returns null when contents is null, when the header is unknown, or when the header's minimum
	 * part count isn't met. For the *-response headers only "fail" payloads are filled in; any
	 * other result fills in no header and is returned as null too.
	 */
	private gcmData parseGCM(String contents) {
		// Parsing splits on '|'. Each known header checks its own minimum part count before
		// filling fields. For example, "s-g-cycle-service|picture|x" gives service "picture" and
		// force type "x".
		Log.d(LOGTAG,"contents : "+contents);
		if (contents == null)
			return null;
		gcmData result = new gcmData();

		// The bar is escaped because split takes a regular expression. Trailing empty parts are
		// dropped, so "a|b||" splits into two parts.
		String[] array = contents.split("\\|");

		Log.d(LOGTAG,"#######(parseGCM) length = " + array.length);
		// Only input made of bar characters alone, such as "||", splits into zero parts. An empty
		// string gives one empty part and later falls through to the unknown-header case.
		if (array.length == 0)
			return null;
		Log.d(LOGTAG,"#######(parseGCM) array[0]" + array[0]);

		if (array[0].equals("o-g-check-service-normal-response")) { // 실패일 경우 , 해당 reason전달
			if(array.length > 1 && array[1].equals("fail"))
			{
				if(array.length < 5)
					return null;
				result.header = array[0];
				result.resultType = array[1];
				result.serviceType = array[2];
				// The guardian list is split on ';'. A lone placeholder such as "null" gives a
				// one-element array, which the response handling treats as "no guardians".
				result.guardians = array[3].split(";");
				result.reason = array[4];
			}
		} else if (array[0].equals("o-g-check-service-force-response")) {// 실패일 경우 , 해당 reason전달
			if(array.length > 1 && array[1].equals("fail"))
			{
				if(array.length < 5)
					return null;
				result.header = array[0];
				result.resultType = array[1];
				result.serviceType = array[2];
				result.guardians = array[3].split(";");
				result.reason = array[4];
			}
		} else if (array[0].equals("o-g-override-service-force-response")) {
			if(array.length > 1 && array[1].equals("fail"))
			{
				if(array.length < 4)
					return null;
				result.header = array[0];
				result.resultType = array[1];
				result.serviceType = array[2];
				result.reason = array[3];
			}
		} else if (array[0].equals("o-g-camera-change-response")) {
			// Unlike the other responses, this header is filled for success too; the fourth part
			// is then stored as the camera type instead of a reason.
			if(array.length < 4)
				return null;
			if(array[1].equals("fail"))
			{
				result.header = array[0];
				result.resultType = array[1];
				result.serviceType = array[2];
				result.reason = array[3];
			}else{
				result.header = array[0];
				result.resultType = array[1];
				result.serviceType = array[2];
				result.cameraType = array[3];
			}
		} else if (array[0].equals("o-g-flash-control-response")) {
			if(array.length < 3)
				return null;
			if(array[1].equals("fail"))
			{
				result.header = array[0];
				result.resultType = array[1];
				result.reason = array[2];
			}else{
				result.header = array[0];
				result.resultType = array[1];
				result.flashMode =array[2];
			}
		} else if (array[0].equals("s-g-restart-service")) {
			if(array.length < 4)
				return null;
			// Part order for this header is service, reason, then the ';'-separated guardian list.
			result.header = array[0];
			result.serviceType = array[1];
			result.reason = array[2];
			result.guardians = array[3].split(";");

		} else if (array[0].equals("o-g-service-stop-response")) {
			if(array.length > 1 && array[1].equals("fail"))
			{
				if(array.length < 3)
					return null;
				result.header = array[0];
				result.resultType = array[1];
				result.reason = array[2];
			}
		} else if (array[0].equals("s-g-service-stop")) {
			if(array.length < 2)
				return null;
			result.header = array[0];
			result.serviceType = array[1];
		} else if (array[0].equals("o-g-activate-observer")) {
			// Only the header is kept; any further parts are ignored.
			result.header = array[0];
		} else if (array[0].equals("o-g-activate-device")) {
			result.header = array[0];
		} else if (array[0].equals("s-g-cycle-service")) {
			if(array.length < 3)
				return null;
			result.header = array[0];
			result.serviceType = array[1];
			result.forceType = array[2];
		}else if (array[0].equals("s-c-withdraw-request")){
			if(array.length < 4)
				return null;
			result.header= array[0];
			result.email=array[1];
			result.name=array[2];
			result.phonenumber=array[3];
			// Spaces are removed so the phone number is stored in one consistent form.
			result.phonenumber=result.phonenumber.replaceAll(" ", "");
		}else if (array[0].equals("s-c-relationship-request")){
			if(array.length < 4)
				return null;
			result.header= array[0];
			result.email=array[1];
			result.name=array[2];
			result.phonenumber=array[3];
			result.phonenumber=result.phonenumber.replaceAll(" ", "");
			// The profile and location parts sit where the response carries them.
			if(array.length > 9) {
				result.profile_path = array[5];
				result.latitude = array[6];
				result.longitude = array[7];
				result.timestamp = array[8];
				result.acurracy = array[9];
			}
		}
		else if (array[0].equals("s-c-relationship-disconnect")){
			if(array.length < 4)
				return null;
			result.header= array[0];
			result.email=array[1];
			result.name=array[2];
			result.phonenumber=array[3];
			result.phonenumber=result.phonenumber.replaceAll(" ", "");
		}else if (array[0].equals("s-c-relationship-response")){
			if(array.length < 5)
				return null;
			Log.e(LOGTAG,"ServiceJob.CMD_PUSH_HEADER_RELATIONSHIP_RESPONSE");
			result.header= array[0];
			result.email=array[1];
			result.name=array[2];
			result.phonenumber=array[3];
			result.phonenumber=result.phonenumber.replaceAll(" ", "");
			// The fifth part carries the answer; onHandleIntent adds the observer only when it is
			// exactly "true".
			result.relationrequestresult = array[4];
			if(array.length > 9) {
				result.profile_path = array[5]; // profile path 기입
				result.latitude = array[6];
				result.longitude = array[7];
				result.timestamp = array[8];
				result.acurracy = array[9];
			}
		}
		else {
			// Unknown headers and plain commands give null, which sends them to the list, stop or
			// viewer branches of onHandleIntent.
			result = null;
		}

		// A response header whose result was not "fail" leaves header null and is also returned as
		// null.
		return result != null && result.header != null ? result : null;
	}

	/**
	 * Field holder filled by parseGCM. Because it is a non-static inner class, each instance keeps
	 * a reference to the service that created it.
	 */
	public class gcmData{
		String header=null;
		String resultType=null;
		String serviceType=null;
		String cameraType=null;
		String flashMode=null;
		String reason=null;
		String[] guardians=null;
		String forceType=null;

		//for relation-request
		String name=null;
		String email=null;
		String phonenumber=null;
		//for relation-request-response
		String relationrequestresult=null;
		//for requestor List
		String profile_path=null;
		String latitude=null;
		String longitude=null;
		String timestamp=null;
		String acurracy=null;
		/**
		 * Never set by parseGCM; onHandleIntent copies it from the intent extra before building
		 * relationship records.
		 */
		String countryCode=null;

		public gcmData(){

		}

		public String getHeader(){
			return header;
		}
		public String getResult(){
			return resultType;
		}
		public String getService(){
			return serviceType;
		}
		public String getCamera(){
			return cameraType;
		}
		public String getFlash(){
			return flashMode;
		}
		public String getReason(){
			return reason;
		}
		/**
		 * Null except for the two check-service responses and restart-service, so callers must
		 * know the header before using it.
		 */
		public String[] getGuardianList(){
			return guardians;
		}
		public String getForceType(){
			return forceType;
		}
		public String getName(){
			return name;
		}
		public String getEmail(){
			return email;
		}
		public String getPhonenumber(){
			return phonenumber;
		}
		public String getRelationRequestResult() {
			return relationrequestresult;
		}
		public String getProfilePath()
		{
			return profile_path;
		}
		public String getLatitude() {
			return latitude;
		}
		public String getLongitude() {
			return longitude;
		}
		public String getTimestamp() {
			return timestamp;
		}
		public String getAcurracy() {
			return acurracy;
		}

		public String getCountryCode() {
			return countryCode;
		}
	}
}
