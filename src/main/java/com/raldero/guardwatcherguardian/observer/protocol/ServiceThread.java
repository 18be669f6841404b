package com.raldero.guardwatcherguardian.observer.protocol;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.raldero.guardwatcherguardian.common.GuardwatcherAPI;
import com.raldero.guardwatcherguardian.protocol.ServiceResponse;
import com.raldero.guardwatcherguardian.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 클래스    : ServiceThread
 * 설명      : 보호대상자 와 통신하기 위한 thread에 대한 정보가 있는 클래스
 */
public class ServiceThread extends Thread {

    public static final String TAG = "ServiceThread";
    /**
     * Unbounded queue, so put only waits if interrupted.
     */
    protected BlockingQueue<ServiceJob>     mPendingJobs = new LinkedBlockingQueue<ServiceJob>();
    protected Handler mHandler = null;
    protected boolean mSingleCmdThead = false;
    private boolean mRunning = true;
    private ServiceCallbackHandler mServiceCallbackHandler;

    /**
     * 생성자
     */
	public ServiceThread(){
        this.setName("GuardWatcher_Observer_Net");
	}
	
	/**
	 * 생성자
	 * @param context
	 * @param handler
	 */
    public ServiceThread(Context context, Handler handler) {
        mHandler = handler;
		this.setName("GuardWatcher_Observer_Net");
    }

    /**
     * 생성자
     * @param context
     * @param handler
     * @param servicecallbackhandler
     */
    public ServiceThread(Context context, Handler handler, ServiceCallbackHandler servicecallbackhandler) {
    	
        mHandler = handler;
        mServiceCallbackHandler = servicecallbackhandler;
		this.setName("GuardWatcher_Observer_Net");
    }
    
    /**
     * mPending 큐에 job 추가
     * @param job
     */
    public void put(ServiceJob job) {
        // If interrupted, the job is dropped without notice.
        try {
            mPendingJobs.put(job);
        } catch (InterruptedException e) {
        }
    }

    /**
     * mPending 큐 삭제
     */
    public void clear(){
        mPendingJobs.clear();
    }

    /**
     * 실행중인 쓰레드 중단
     */
    public void terminate() {
        // The flag is read only between jobs. A thread blocked on an empty queue stays waiting
        // until another job is put.
        mRunning = false;
    }

    /**
     * single 쓰레드  체크
     */
    public void setSingleCmdThread(boolean hasSingleCmd) {
        mSingleCmdThead = hasSingleCmd;
    }

    /**
     * 쓰레드 실행
     */
    public void run() {        
        Log.d(TAG, "run");
    	Looper.prepare();
    	
		try {
			/* 랭크 우선 순위를 중간이하로 해서 GUI 와의 끊김을 방지 한다*/
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
        
        while (mRunning) {
	        // Any exception from a job is swallowed, and the loop goes on to the next job.
	        try {
	            ServiceJob job = mPendingJobs.take();     
	            if(job!=null){
	                Log.i("thread_test" ,"mPendingJobs LIST EXCUTE ! ");
	                processPendingJob(job);
	            }else{
	                Log.i("thread_test" ,"JOB IS NULL!!");
	            }
	        }
	        catch (Exception e) {
	        }  
        }
    }

    /**
     * 작업명세를 분석
     * @param job
     */
    public void processPendingJob(ServiceJob job) {
        Log.d(TAG, "processPendingJob");
        // Needs a callback handler, given through the three-argument constructor or
        // setServiceCallbackHandler, before the first job. Messages go out as connected,
        // completed, disconnected.
        mServiceCallbackHandler.sendServiceConnectedMessage();

        // Every job id takes the same path.
        switch (job.getJobID()) {
            default:
            	processServiceResponse(job.getParams());
                break;

        }
        mServiceCallbackHandler.sendServiceDisconnectedMessage();  
        // An empty message (what 0) tells mHandler that one job finished. mHandler must be set,
        // which the no-argument constructor does not do.
        Message msg = new Message();
		mHandler.sendMessage(msg);
    }

    /**
     * 작업명세에 해당하는 요청을 보내고 응답을 처리
     * @param params
     */
    private void processServiceResponse(Bundle params){
    	ServiceResponse response = new ServiceResponse();  
        // Written into the caller's Bundle itself.
        params.putString("who", "observer");
        try
        {
        	/* GuardwatcherAPI 으로 간다. */
            response = GuardwatcherAPI.openUrl(params);
        }
        /* URL 이 잘못되었을 때 */
        catch (MalformedURLException e) {
            response.setResult(e.toString());            
        }
        catch (IOException e) 
        {
            response.setResult(e.toString());
            //SocketTimeoutException: Read timed out
            if(e.toString().contains("SocketTimeoutException"))
            {
            	Log.d("HUH", "SocketTimeoutException set -2!!!!!!!!!!!!" );
            	// A read timeout is marked with response code -2. It is detected by the exception
            	// text.
            	response.setResponseCode(-2);
            }
        }
        /* servicetimeindex 를 응답에 셋해주고 결과를 핸들러로 보낸다. */
        String timeindex= params.getString("servicetimeindex");        
        response.setTimeIndex(timeindex);
        mServiceCallbackHandler.sendServiceCompletedMessage(response);
    }


    /**
     * 결과를 전달받을 콜백 핸들러 설정
     * @param insertHandler
     */
    public void setServiceCallbackHandler(ServiceCallbackHandler insertHandler) {
        mServiceCallbackHandler = insertHandler;
    }    
}
