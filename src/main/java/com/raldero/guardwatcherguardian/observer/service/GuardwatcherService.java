/*
 * Builds request jobs for a remote service and hands them all to one background worker thread.
 * Most public methods fill an Android Bundle in the same way: routing keys (service_type,
 * service_connection, method, postmethod), their own arguments, the shared serviceTimeIndex and a
 * response format. They wrap that Bundle in a ServiceJob under a string key and pass it, with the
 * shared ServiceCallbackHandler, to the inner pool. The pool keeps a single ServiceThread, builds
 * a new one if the old one has terminated, and counts jobs in flight; mThreadHandler lowers that
 * count when the worker sends a message back. A constructor or setServiceCallBack creates the pool
 * and context, and setServiceTimeIndex must run before any request that should carry a non-null
 * time index.
 */
package com.raldero.guardwatcherguardian.observer.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.raldero.guardwatcherguardian.observer.protocol.ServiceCallbackHandler;
import com.raldero.guardwatcherguardian.observer.protocol.ServiceJob;
import com.raldero.guardwatcherguardian.observer.protocol.ServiceThread;
import com.raldero.guardwatcherguardian.util.Log;

public class GuardwatcherService {

	/**
	 * Tag passed to Log.d by both constructors.
	 */
	public static final String TAG = "GuardwatcherService";
	/**
	 * Null until a constructor or setServiceCallBack creates it. Each method that queues a job
	 * dereferences it, so queueing before then throws NullPointerException.
	 */
	protected threadPool mThreadPool = null;
	/**
	 * Passed along with every queued job. Jobs use the value this field holds when the request
	 * method runs, so setting it later affects only later jobs.
	 */
	public ServiceCallbackHandler mServiceCallbackHandler;

	/**
	 * Handed to usePool on each dispatch. The pool uses it only when it has to build a new
	 * ServiceThread.
	 */
	public Context mContext=null;

	/**
	 * Read when each request Bundle is built and stored under "servicetimeindex". It stays null
	 * until setServiceTimeIndex runs, and a later change does not touch Bundles already queued.
	 */
	private String serviceTimeIndex=null;

	/**
	 * Despite its name, holds exactly one worker thread plus a counter of dispatched jobs the
	 * worker has not yet reported back through mThreadHandler.
	 */
	private class threadPool {
		/**
		 * Threshold for the counter. The check is strict, so once the incremented count reaches 5,
		 * jobs take the simpler branch of usePool.
		 */
		public static final int POOL_LIMIT = 5;
		/**
		 * The single worker that every job is put into. usePool swaps it for a new instance only
		 * when it is null or in state TERMINATED.
		 */
		protected ServiceThread mThreadInstnace;

		/**
		 * The pool's own copy of the context, used only by initPool. usePool builds replacement
		 * threads from the context its caller passes in.
		 */
		private Context mContext;
		/**
		 * Raised by one in each usePool call and lowered by one in each releasePool call. initPool
		 * resets it to zero.
		 */
		private int mThreadCount = 0;

		public threadPool(Context context) {
			mContext = context;
		}

		/**
		 * Must run before usePool, because usePool's at-limit branch calls put on mThreadInstnace
		 * without a null check. The worker is built with the two-argument constructor, so it has
		 * no callback until the first below-limit dispatch sets one.
		 */
		public void initPool() {
			mThreadInstnace = new ServiceThread(mContext, mThreadHandler);

			// Priority is set before start(). Thread.MAX_PRIORITY is 10, the highest value the
			// Thread API allows.
			mThreadInstnace.setPriority(Thread.MAX_PRIORITY);
			mThreadInstnace.start();

			// Zeroing here means a re-initialised pool starts with all POOL_LIMIT slots free.
			mThreadCount = 0;
		}

		/**
		 * Passes clear() on to the worker. It resets neither mThreadCount nor the worker
		 * reference.
		 */
		public void clear()
		{
			mThreadInstnace.clear();
		}

		/**
		 * The answer depends only on the counter, never on the job passed in. It returns true
		 * while fewer than POOL_LIMIT dispatches are outstanding.
		 */
		protected boolean hasUsingPoolJob(ServiceJob job) {
			if (POOL_LIMIT > mThreadCount) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Queues a job on the single worker. Below the limit, it first makes sure a runnable
		 * worker exists and refreshes its callback and single-command flag. At or above the limit,
		 * it only puts the job. Trace: after four unreleased dispatches, a fifth call raises the
		 * count to 5, and 5 > 5 is false, so it takes the short branch.
		 */
		public void usePool(Context context, ServiceJob job, ServiceCallbackHandler callback) {
			// The increment comes before the test, so the job being added counts against the
			// limit. A call made when the count is 0 sees 1, and 5 > 1 is true.
			mThreadCount += 1;

			if (hasUsingPoolJob(job) == true) {

				// A missing worker is built with the three-argument constructor, so it holds the
				// callback from the start, and it is started before the job is put.
				if (mThreadInstnace == null) {
					mThreadInstnace = new ServiceThread(context, mThreadHandler, callback);
					mThreadInstnace.start();
				}
				else	
				{
					// Every state except TERMINATED is only logged. The existing worker is kept,
					// and the job is added to it below.
					if (mThreadInstnace.getState() == Thread.State.WAITING) {
						Log.i("thread_test","Thread.State.WAITING");					
					} else if (mThreadInstnace.getState() == Thread.State.RUNNABLE) {
						Log.i("thread_test","Thread.State.RUNNABLE");
					} else if (mThreadInstnace.getState() == Thread.State.NEW) {
						Log.i("thread_test","Thread.State.NEW");
					} else if (mThreadInstnace.getState() == Thread.State.BLOCKED) {
						// A blocked thread is still alive and resumes once the monitor is free, so
						// it is kept and the job is added to it.
						Log.i("thread_test","Thread.State.BLOCKED");
					} else if (mThreadInstnace.getState() == Thread.State.TERMINATED) {
						// A Java thread that has finished cannot be started again, because a
						// second start() throws IllegalThreadStateException. So a terminated
						// worker is replaced rather than reused.
						Log.i("thread_test","Thread.State.TERMINATED");
						try {
							// join() on a terminated thread returns at once. If it is interrupted,
							// the stack trace is printed and the replacement still goes ahead.
							mThreadInstnace.join();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// The old reference is dropped before the new worker is built, so put
						// below goes to the fresh thread.
						mThreadInstnace = null;
						mThreadInstnace = new ServiceThread(context, mThreadHandler, callback);
						mThreadInstnace.start();
					} else if (mThreadInstnace.getState() == Thread.State.TIMED_WAITING) {
						Log.i("thread_test","Thread.State.TIMED_WAITING");
					}
					else
					{
						Log.i("thread_test","Thread.State. NOTHING!!");
					}
				}
				// Runs on every below-limit dispatch, so the worker always holds the handler from
				// the latest call. After that, the job is put and the single-command flag is set,
				// in that order.
				mThreadInstnace.setServiceCallbackHandler(callback);
				mThreadInstnace.put(job);
				mThreadInstnace.setSingleCmdThread(true);
			} else {
				// At or above the limit, the state check, the callback refresh and the
				// single-command flag are all skipped. This branch needs mThreadInstnace to be
				// non-null, as initPool leaves it.
				mThreadInstnace.put(job);
			}
		}

		/**
		 * Its only caller is mThreadHandler. Each message it receives lowers the count by exactly
		 * one, whatever the message holds.
		 */
		public void releasePool() {
			mThreadCount -= 1;
		}
	}

	// Callback from thread to serivce pool.
	Handler mThreadHandler = new Handler() {
		// The Handler is an instance field initializer, so it exists before the constructor body
		// passes it to initPool. Its no-argument constructor binds it to the Looper of the thread
		// that builds this service, so that thread needs a Looper and handleMessage runs on it.
		@Override
		public void handleMessage(Message msg) {
			// Any message from the worker frees one slot; msg.what and its data are never read.
			mThreadPool.releasePool();
		}
	};



	/**
	 * Without a callback, jobs carry a null ServiceCallbackHandler until setServiceCallBack fills
	 * the field. The pool is built and started before mContext is assigned; it keeps its own
	 * reference to the same context.
	 */
	public GuardwatcherService(Context context) {
		Log.d(TAG,"GuardwatcherService");
		mThreadPool = new threadPool(context);
		mThreadPool.initPool();
		mContext=context;
	}
	/**
	 * Same set-up as the one-argument constructor, plus storing the callback that every later
	 * request passes to usePool.
	 */
	public GuardwatcherService(Context context, ServiceCallbackHandler callback) {
		Log.d(TAG,"GuardwatcherService");
		mThreadPool = new threadPool(context);
		mThreadPool.initPool();
		mContext=context;
		mServiceCallbackHandler=callback;
	}

	/**
	 * Fills in only fields that are still null. A second call with a different callback or context
	 * keeps the first one, and an existing pool is never re-initialised here.
	 */
	public void setServiceCallBack(Context context, ServiceCallbackHandler callback) {

		if(mContext==null) 	  mContext = context;
		if(mServiceCallbackHandler==null) mServiceCallbackHandler = callback;
		if(mThreadPool==null)
		{
			mThreadPool = new threadPool(context);
			mThreadPool.initPool();
		}
	}
	//=============================================
	//request
	//=============================================
	/**
	 * login service for observer application
	 * @param service_type
	 * @param service_connection
	 * @param id
	 * @param passwd
	 * @param format
	 */
	@Deprecated
	public void authLogin(
			String service_type, String service_connection, 
			String id, String passwd, String format
			) {

		// The Javadoc's id argument travels under the "email" key. method is the lower-case
		// "post", while postmethod is "GET". format must be non-null, because isEmpty() is called
		// on it; an empty string becomes "xml".
		String key = "c-s-auth-login-request";
		Bundle param = new Bundle();

		String post_method="GET";

		param.putString("service_type", service_type);
		param.putString("service_connection", service_connection);
		param.putString("method", "post");
		param.putString("postmethod", post_method);

		param.putString("email", id);
		param.putString("password", passwd);

		// An empty format defaults to "xml". A null format throws NullPointerException from
		// isEmpty() before any job is queued.
		if(format.isEmpty())
			format = "xml";
		
		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", format);

		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * Sends only the access token, under the auth-user job key. format1 follows the same rule as
	 * format: non-null, and empty means "xml".
	 */
	@Deprecated
	public void authUser(
			String service_type, String service_connection, 
			String access_token, String format1
			) {

		String key = "c-s-auth-user-request";
		Bundle param = new Bundle();

		String post_method="GET";

		param.putString("service_type", service_type);
		param.putString("service_connection", service_connection);
		param.putString("method", "POST");
		param.putString("postmethod", post_method);

		param.putString("access_token", access_token);

		if(format1.isEmpty())
			format1 = "xml";

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", format1);

		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * Like authUser, but sends an email address instead of a token, under the auth-email job key.
	 */
	@Deprecated
	public void authEmail(
			String service_type, String service_connection, 
			String email, String format1
			) {

		String key = "c-s-auth-email-request";
		Bundle param = new Bundle();

		String post_method="GET";

		param.putString("service_type", service_type);
		param.putString("service_connection", service_connection);
		param.putString("method", "POST");
		param.putString("postmethod", post_method);

		param.putString("email", email);


		if(format1.isEmpty())
			format1 = "xml";

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", format1);

		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * Optional filters are added only when they are set: the ints only when positive, the strings
	 * only when non-empty. Every String argument must be non-null, since isEmpty() is called on
	 * each one. This request carries no access token.
	 */
	public void noticeList(
			String service_type, String service_connection, 
			int id, int count, String after, String before, String from, String to, String format
			) {

		String key = "c-s-notice-list-request";
		Bundle param = new Bundle();


		param.putString("service_type", service_type);
		param.putString("service_connection", service_connection);
		param.putString("method", "GET");
		param.putString("postmethod", "GET");

		// Example: id 0 and count 20 produce only "count" = "20". A non-positive id or count is
		// left out rather than sent as "0".
		if(id>0) param.putString("id", Integer.toString(id));
		if(count>0) param.putString("count", Integer.toString(count));

		if(!after.isEmpty()) param.putString("after", after);
		if(!before.isEmpty()) param.putString("before", before);
		if(!from.isEmpty()) param.putString("from", from);

		if(!to.isEmpty()) param.putString("to", to);

		if(format.isEmpty())
			format = "xml";

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", format);

		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * Same optional-filter rules as noticeList, plus a required access token and an optional
	 * observer. observer, after, before, from, to and format must all be non-null.
	 */
	public void videoList(
			String service_type, String service_connection, 
			String access_token, 
			int id, String observer, int count, String after, String before, String from, String to, String format
			) {

		String key = "c-s-video-list-request";
		Bundle param = new Bundle();


		param.putString("service_type", service_type);
		param.putString("service_connection", service_connection);
		param.putString("method", "POST");
		param.putString("postmethod", "GET");

		param.putString("access_token", access_token);

		if(!observer.isEmpty()) param.putString("observer", observer);

		if(id>0) param.putString("id", Integer.toString(id));
		if(count>0) param.putString("count", Integer.toString(count));

		if(!after.isEmpty()) param.putString("after", after);
		if(!before.isEmpty()) param.putString("before", before);
		if(!from.isEmpty()) param.putString("from", from);

		if(!to.isEmpty()) param.putString("to", to);

		if(format.isEmpty())
			format = "xml";

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", format);

		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * title and source are added only when non-empty, and both must be non-null. Both method and
	 * postmethod are "POST".
	 */
	public void videoAdd(
			String service_type, String service_connection, 
			String access_token, 
			String title, String source, String format
			) {

		String key = "c-s-video-add-request";
		Bundle param = new Bundle();


		param.putString("service_type", service_type);
		param.putString("service_connection", service_connection);
		param.putString("method", "POST");
		param.putString("postmethod", "POST");

		param.putString("access_token", access_token);

		if(!title.isEmpty()) param.putString("title", title);
		if(!source.isEmpty()) param.putString("source", source);

		if(format.isEmpty())
			format = "xml";

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", format);

		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}


	/**
	 * Mirrors videoList field for field under the voice-list job key.
	 */
	public void voiceList(
			String service_type, String service_connection, 
			String access_token, 
			int id, String observer, int count, String after, String before, String from, String to, String format
			) {

		String key = "c-s-voice-list-request";
		Bundle param = new Bundle();


		param.putString("service_type", service_type);
		param.putString("service_connection", service_connection);
		param.putString("method", "POST");
		param.putString("postmethod", "GET");

		param.putString("access_token", access_token);

		if(!observer.isEmpty()) param.putString("observer", observer);

		if(id>0) param.putString("id", Integer.toString(id));
		if(count>0) param.putString("count", Integer.toString(count));

		if(!after.isEmpty()) param.putString("after", after);
		if(!before.isEmpty()) param.putString("before", before);
		if(!from.isEmpty()) param.putString("from", from);

		if(!to.isEmpty()) param.putString("to", to);

		if(format.isEmpty())
			format = "xml";

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", format);

		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * Same fields as videoAdd under the voice-add job key. Here postmethod is "GET".
	 */
	public void voiceAdd(
			String service_type, String service_connection, 
			String access_token, 
			String title, String source, String format
			) {

		String key = "c-s-voice-add-request";
		Bundle param = new Bundle();


		param.putString("service_type", service_type);
		param.putString("service_connection", service_connection);
		param.putString("method", "POST");
		param.putString("postmethod", "GET");

		param.putString("access_token", access_token);

		if(!title.isEmpty()) param.putString("title", title);
		if(!source.isEmpty()) param.putString("source", source);

		if(format.isEmpty())
			format = "xml";

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", format);

		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * The String parameter named key picks which Bundle field receives needs. It is matched
	 * exactly against five names; any other value adds no filter, and a null key throws. The job
	 * key is the literal below, the same string stored under "protocol".
	 */
	public void picturesQuery(
			String service_type, String service_connection, 
			String key,String needs,
			String format) {

		Bundle param = new Bundle();

		param.putString("service_type", service_type);
		param.putString("service_connection", service_connection);

		param.putString("method", "POST");
		param.putString("postmethod", "POST");
		param.putString("protocol", "o-s-pictures-query-post-request");

		// Example: key "status" with needs "1" adds only "status" = "1". Key "name" matches no
		// branch, so the request carries just the routing keys, the time index and the format.
		if(key.equals("id"))
			param.putString("id", needs);
		else 
			if(key.equals("observer"))
				param.putString("observer", needs);
			else 
				if(key.equals("status"))
					param.putString("status", needs);
				else
					if(key.equals("filename"))
						param.putString("filename", needs);
					else
						if(key.equals("time_stamp"))
							param.putString("time_stamp", needs);



		if(format.isEmpty())
			format = "xml";

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", format);

		ServiceJob job = new ServiceJob("o-s-pictures-query-post-request", param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * provider, filename and format must be non-null. Coordinates are sent as Double.toString
	 * text, so 37.5 becomes "37.5". receiver and accuracy are stored even when null.
	 */
	public void pictureInsert(String service_type, String service_connection, String access_token, int status, int file_type,
			String filename,
			double latitude,
			double longitude,
			String receiver, String format, String provider,String accuracy) {




		Bundle param = new Bundle();

		param.putString("service_type", service_type);
		param.putString("service_connection", service_connection);

		param.putString("method", "POST");
		param.putString("postmethod", "POST");
		param.putString("protocol", "o-s-pictures-insert-post-request");


		param.putString("receiver", receiver);
		param.putString("access_token", access_token);

		param.putString("latitude", Double.toString(latitude));
		param.putString("longitude", Double.toString(longitude));
		param.putString("accuracy", accuracy);
		
		// Only the three exact names NETWORK_PROVIDER, GPS_PROVIDER and DEFAULT pass through; any
		// other value, for example "fused", is sent as "DEFAULT". A null provider throws here,
		// unlike requestLocationPosts, which checks for null first.
		if( provider.equals("NETWORK_PROVIDER") || provider.equals("GPS_PROVIDER") || provider.equals("DEFAULT") )
			 param.putString("provider", provider); 
		else 
			param.putString("provider", "DEFAULT"); 
	

		// The file name goes under "userfile", and only when non-empty.
		if(!filename.isEmpty()) param.putString("userfile", filename);

		if(format.isEmpty())
			format = "xml";

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", format);

		ServiceJob job = new ServiceJob("o-s-pictures-insert-post-request", param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * id is always sent as decimal text. The key parameter picks one of four fields to receive
	 * needs; "id" is not among them because the id is already fixed above. An unmatched key
	 * updates nothing.
	 */
	public void pictureUpdate(String service_type, String service_connection, int id, String key,String needs,String format) {
		Bundle param = new Bundle();

		param.putString("service_type", service_type);
		param.putString("service_connection", service_connection);

		param.putString("method", "POST");
		param.putString("postmethod", "POST");
		param.putString("id", Integer.toString(id));
		param.putString("protocol", "o-s-pictures-update-post-request");

		if(key.equals("observer"))
			param.putString("observer", needs);
		else 
			if(key.equals("status"))
				param.putString("status", needs);
			else
				if(key.equals("filename"))
					param.putString("filename", needs);
				else
					if(key.equals("time_stamp"))
						param.putString("time_stamp", needs);

		if(format.isEmpty())
			format = "xml";

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", format);

		ServiceJob job = new ServiceJob("o-s-pictures-update-post-request", param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * Sends just the numeric id, the routing keys, the time index and the format. An empty format
	 * becomes "xml".
	 */
	public void pictureDelete(String service_type, String service_connection, int id, String format) {
		Bundle param = new Bundle();

		param.putString("service_type", service_type);
		param.putString("service_connection", service_connection);

		param.putString("method", "POST");
		param.putString("postmethod", "POST");
		param.putString("id", Integer.toString(id));
		param.putString("protocol", "o-s-pictures-delete-post-request");

		if(format.isEmpty())
			format = "xml";

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", format);

		ServiceJob job = new ServiceJob("o-s-pictures-delete-post-request", param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * The smallest request here: no token and no arguments beyond routing. The format is fixed to
	 * "xml".
	 */
	public void requestAck(String service_type, String service_connection) {
		String key = "o-s-ack-get-request";
		Bundle param = new Bundle();

		param.putString("service_type", service_type);
		param.putString("service_connection", service_connection);
		param.putString("method", "POST");
		param.putString("postmethod", "GET");

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");

		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * Latitude and longitude arrive as strings and are stored unchanged. provider is normalised to
	 * the same three names, with null becoming "DEFAULT". guardian is added only when non-null.
	 */
	public void requestLocationPosts(String service_type, String service_connection, 
			String access_token, String lat, String lon, String type, String guardian, String provider,String accuracy) {
		String key = "o-s-location-post-request";
		Bundle param = new Bundle();




		param.putString("service_type", service_type);
		param.putString("service_connection", service_connection);
		param.putString("method", "POST");
		param.putString("postmethod", "POST");

		param.putString("access_token", access_token);

		param.putString("latitude", lat);
		param.putString("longitude", lon);
		param.putString("type", type);
		param.putString("accuracy", accuracy);

		// Example: "NETWORK_PROVIDER" is kept, while "network" or null is sent as "DEFAULT". So
		// the Bundle always holds a provider value.
		if(provider!=null)
		{
			if (provider.equals("NETWORK_PROVIDER") || provider.equals("GPS_PROVIDER") || provider.equals("DEFAULT"))
				param.putString("provider", provider); 
			else 
				param.putString("provider", "DEFAULT");
		}
		else 
			param.putString("provider", "DEFAULT"); 

		if (guardian != null)
			param.putString("guardian", guardian);

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");

		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * Optional fields here are tested for null, not for emptiness. An empty string is therefore
	 * still sent, while null omits the key.
	 */
	public void requestLocationGet(String service_type, String service_connection, 
			String access_token, String timestamp, String from, String to) {
		String key = "o-s-location-get-request";
		Bundle param = new Bundle();

		param.putString("service_type", service_type);
		param.putString("service_connection", service_connection);
		param.putString("method", "POST");
		param.putString("postmethod", "GET");

		param.putString("access_token", access_token);

		if (timestamp != null)
			param.putString("timestamp", timestamp);
		if (from != null)
			param.putString("from", from);
		if (to != null)
			param.putString("to", to);




		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");

		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}


	/**
	 * page is sent as decimal text. observer and access_token are stored even when null.
	 */
	public void requestLocationResultGet(String service_type, String service_connection, 
			String access_token, String observer, int page) {

		Bundle param = new Bundle();

		param.putString("service_type", service_type);
		param.putString("service_connection", service_connection);

		param.putString("method", "POST");
		param.putString("postmethod", "POST");
		param.putString("protocol", "g-s-location-result-list-get-request");


		param.putString("access_token", access_token);

		param.putString("page", Integer.toString(page));

		param.putString("observer", observer);



		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");

		ServiceJob job = new ServiceJob("g-s-location-result-list-get-request", param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * sender travels under "observer" and receiver under "receiver". transaction_id is added only
	 * when Tran_ID is non-null.
	 */
	public void requestPushFromObserver(String service_type, String service_connection, 
			String access_token, String sender, String receiver, String request_type, String Tran_ID, String transfer_type) {
		String key = "g-s-o-push-request";
		Bundle param = new Bundle();




		param.putString("service_type", service_type);
		param.putString("service_connection", service_connection);
		param.putString("method", "POST");
		param.putString("postmethod", "GET");
		param.putString("transfer_type", transfer_type);

		//sender is an observer
		param.putString("observer", sender);

		//receiver is an guardian
		param.putString("receiver", receiver);

		param.putString("requesttype", request_type);


		param.putString("access_token", access_token);

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");

		if(Tran_ID!=null)
			param.putString("transaction_id", Tran_ID);

		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * Mirror of requestPushFromObserver for the opposite direction. The sender goes under
	 * "guardian", and there is no transfer_type or transaction id.
	 */
	public void requestPushFromGuardian(String service_type, String service_connection, 
			String access_token, String sender, String receiver, String request_type) {
		String key = "s-g-guardian-request";
		Bundle param = new Bundle();




		param.putString("service_type", service_type);
		param.putString("service_connection", service_connection);
		param.putString("method", "POST");
		param.putString("postmethod", "GET");


		//sender is an guardian
		param.putString("guardian", sender);

		//receiver is an obsrever
		param.putString("receiver", receiver);

		param.putString("requesttype", request_type);


		param.putString("access_token", access_token);

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");

		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * The service_item argument is stored under "service_connection". sendertype and pushkey are
	 * passed through unchanged.
	 */
	public void requestSyncData(String service_type, String service_item, 
			String access_token, String sendertype, String pushkey) {

		String key = "c-s-sync-data-request";
		Bundle param = new Bundle();

		param.putString("service_type", service_type);
		param.putString("service_connection", service_item);
		param.putString("method", "POST");
		param.putString("postmethod", "GET");


		param.putString("sendertype", sendertype);
		param.putString("pushkey", pushkey);
		param.putString("access_token", access_token);

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");

		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}


	/**
	 * Empty body: calling it, or either of the two deprecated methods below, returns without
	 * building or queueing a job.
	 */
	@Deprecated
	public void requestDeviceStatusUpdate(String part, String access_token, String device_status) {

	}

	@Deprecated
	public void requestObserverDeviceStatusReport(String access_token, String id) {
	}

	@Deprecated
	public void requestGuardianDeviceStatusReport(String access_token, String id) {
	}

	/**
	 * The routing values are fixed rather than passed in: service_type "observer",
	 * service_connection "videoport", and GET for both method fields.
	 */
	public void requestObserverVideoPortInfo(String access_token, String observer) {
		String key = "c-s-port-video-request";
		Bundle param = new Bundle();


		param.putString("service_type","observer");
		param.putString("service_connection","videoport");
		param.putString("method","GET");
		param.putString("postmethod","GET");

		param.putString("observer",observer);
		param.putString("access_token", access_token);

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");

		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * Same as the video port query except for service_connection "audioport" and its own job key.
	 */
	public void requestObserverAudioPortInfo(String access_token, String observer) {
		String key = "c-s-port-audio-request";
		Bundle param = new Bundle();

		param.putString("service_type","observer");
		param.putString("service_connection","audioport");
		param.putString("method","GET");
		param.putString("postmethod","GET");

		param.putString("observer",observer);
		param.putString("access_token", access_token);

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");

		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * The caller supplies the routing values. accuracy and transfer_type are stored even when
	 * null.
	 */
	public void videoLiveStart(String service_type, String service_connection, 
			String access_token, String transfer_type, String accuracy) {
		String key = "o-s-video-live-request";
		Bundle param = new Bundle();




		param.putString("service_type", service_type);
		param.putString("service_connection", service_connection);

		param.putString("method", "POST");
		param.putString("postmethod", "POST");
		param.putString("access_token", access_token);
		param.putString("transfer_type", transfer_type);
		param.putString("accuracy", accuracy);

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");





		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * Carries no accuracy. Otherwise it matches videoLiveStart under the stop job key.
	 */
	public void videoLiveStop(String service_type, String service_connection, 
			String access_token, String transfer_type) {
		String key = "o-s-video-live-stop-request";
		Bundle param = new Bundle();



		param.putString("service_type", service_type);
		param.putString("service_connection", service_connection);

		param.putString("method", "POST");
		param.putString("postmethod", "POST");
		param.putString("transfer_type", transfer_type);

		param.putString("access_token", access_token);


		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml"); 





		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * Unlike the video variant, it also stores its job key under "protocol".
	 */
	public void audioLiveStart(String service_type, String service_connection, 
			String access_token, String transfer_type, String accuracy) {
		String key = "o-s-voice-live-request";
		Bundle param = new Bundle();

		param.putString("service_type", service_type);
		param.putString("service_connection", service_connection);
		param.putString("method", "POST");
		param.putString("postmethod", "POST");
		param.putString("transfer_type", transfer_type);
		param.putString("protocol", "o-s-voice-live-request");
		param.putString("access_token", access_token);

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");
		param.putString("accuracy", accuracy);



		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * Stores the job key under "protocol", as audioLiveStart does.
	 */
	public void audioLiveStop(String service_type, String service_connection, 
			String access_token, String transfer_type) {
		String key = "o-s-voice-live-stop-request";
		Bundle param = new Bundle();

		param.putString("service_type", service_type);
		param.putString("service_connection", service_connection);
		param.putString("transfer_type", transfer_type);
		param.putString("method", "POST");
		param.putString("postmethod", "POST");
		param.putString("protocol", "o-s-voice-live-stop-request");

		param.putString("access_token", access_token);

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");





		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * content_id identifies the file to act on. It is stored even when null.
	 */
	public void videoFileStart(String service_type, String service_connection, 
			String access_token, String content_id) {
		String key = "o-s-video-file-request";
		Bundle param = new Bundle();



		param.putString("service_type", service_type);
		param.putString("service_connection", service_connection);
		param.putString("method", "POST");
		param.putString("postmethod", "POST");

		param.putString("access_token", access_token);
		param.putString("content_id", content_id);

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");



		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}	


	/**
	 * Adds the fixed "type" = "file" marker, which videoFileStart does not send.
	 */
	public void videoFileStop(String service_type, String service_connection, 
			String access_token, String content_id) {
		String key = "o-s-video-file-stop-request";
		Bundle param = new Bundle();



		param.putString("service_type", service_type);
		param.putString("service_connection", service_connection);
		param.putString("method", "POST");
		param.putString("postmethod", "POST");

		param.putString("access_token", access_token);
		param.putString("content_id", content_id);
		param.putString("type", "file");

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");






		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}


	/**
	 * "protocol" is added only when service_type is exactly "voice". service_type must be
	 * non-null, because equals() is called on it.
	 */
	public void audioFileStart(String service_type, String service_connection, 
			String access_token, String content_id) {
		String key = "o-s-voice-file-request";
		Bundle param = new Bundle();

		param.putString("service_type", service_type);
		param.putString("service_connection", service_connection);
		param.putString("method", "POST");
		param.putString("postmethod", "POST");

		if(service_type.equals("voice"))
			param.putString("protocol", "o-s-voice-file-request");

		param.putString("access_token", access_token);
		param.putString("content_id", content_id);

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");





		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}	


	/**
	 * Combines the "voice"-only protocol rule of audioFileStart with the "type" = "file" marker of
	 * videoFileStop.
	 */
	public void audioFileStop(String service_type, String service_connection, 
			String access_token, String content_id) {
		String key = "o-s-voice-file-stop-request";
		Bundle param = new Bundle();

		param.putString("service_type", service_type);
		param.putString("service_connection", service_connection);
		param.putString("method", "POST");
		param.putString("postmethod", "POST");

		if(service_type.equals("voice"))
			param.putString("protocol", "o-s-voice-file-stop-request");

		param.putString("access_token", access_token);
		param.putString("content_id", content_id);
		param.putString("type", "file");

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");





		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * type is compared case-sensitively with "VOICE". Any other value, including "voice" or
	 * "Video", takes the video branch, so the Bundle's type is always "VOICE" or "VIDEO". A null
	 * type throws.
	 */
	public void contentFileLocationGet(String service_type, String service_connection, 
			String access_token, String observer, String content_id, String type) {

		Bundle param = new Bundle();

		param.putString("service_type", service_type);
		param.putString("service_connection", service_connection);
		param.putString("method", "POST");
		param.putString("postmethod", "POST");

		if(type.equals("VOICE"))
		{
			param.putString("protocol", "o-s-voice-file-location-request");
			param.putString("type", "VOICE");


		}
		else //video
		{
			param.putString("protocol", "o-s-video-file-location-request");

			param.putString("type", "VIDEO");
		}


		param.putString("access_token", access_token);
		param.putString("observer", observer);

		param.putString("content_id", content_id);



		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");




		ServiceJob job;
		// Repeats the same test so that the job key matches the protocol chosen above; the two
		// branches must change together.
		if(type.equals("VOICE"))
			job = new ServiceJob("o-s-voice-file-location-request", param);
		else //video
			job = new ServiceJob("o-s-video-file-location-request", param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * Builds a pipe-separated requesttype of five fields. Example: serviceType "video",
	 * guardianList "a,b", reason "busy" gives
	 * "o-g-check-service-normal-response|fail|video|a,b|busy". A null argument is appended by
	 * StringBuffer as the text "null", and a '|' inside any value adds an extra field.
	 */
	private void responsePushNormalServiceFail(String access_token, String observer, String receiver, 
			String resultType, String serviceType, String guardianList, String reason, String transaction_id,
			String transfer_type) {
		StringBuffer sb = new StringBuffer();

		String key = "g-s-o-push-request";
		Bundle param = new Bundle();




		// service_type and service_connection are fixed, so only requesttype tells the receiver
		// which response this is.
		param.putString("service_type", "push_from_observer");
		param.putString("service_connection", "request");
		param.putString("method", "POST");
		param.putString("postmethod", "GET");
		param.putString("observer", observer); //observer id
		param.putString("receiver", receiver);
		param.putString("transfer_type", transfer_type);
		param.putString("transaction_id", transaction_id);

		sb.append("o-g-check-service-normal-response");
		sb.append("|");
		sb.append(resultType);
		sb.append("|");
		sb.append(serviceType);
		sb.append("|");
		sb.append(guardianList);
		sb.append("|");
		sb.append(reason);

		param.putString("requesttype", sb.toString());

		param.putString("access_token", access_token);



		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml"); 





		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * Fixes resultType to "fail" and serviceType to "video"; the other three wrappers differ only
	 * in serviceType.
	 */
	public void responsePushNormalServiceVideoFail(String access_token, String observer, 
			String receiver, String guardianList, String reason, String transaction_id,
			String transfer_type) {
		responsePushNormalServiceFail(access_token, observer, receiver, "fail", "video", guardianList, reason, transaction_id,transfer_type);
	}

	public void responsePushNormalServiceAudioFail(String access_token, String observer, 
			String receiver, String guardianList, String reason, String transaction_id,
			String transfer_type) {
		responsePushNormalServiceFail(access_token, observer, receiver, "fail", "audio", guardianList, reason, transaction_id,transfer_type);
	}

	public void responsePushNormalServicePictureFail(String access_token, String observer, 
			String receiver, String guardianList, String reason, String transaction_id,
			String transfer_type) {
		responsePushNormalServiceFail(access_token, observer, receiver, "fail", "picture", guardianList, reason, transaction_id,transfer_type);
	}

	public void responsePushNormalServiceLocationFail(String access_token, String observer, 
			String receiver, String guardianList, String reason, String transaction_id,
			String transfer_type) {
		responsePushNormalServiceFail(access_token, observer, receiver, "fail", "location", guardianList, reason, transaction_id,transfer_type);
	}

	/**
	 * Identical in layout to responsePushNormalServiceFail; only the first requesttype segment
	 * differs, naming the force variant.
	 */
	private void responsePushForceServiceFail(String access_token, String observer, String receiver, 
			String resultType, String serviceType, String guardianList, String reason, String transaction_id,
			String transfer_type) {
		StringBuffer sb = new StringBuffer();

		String key = "g-s-o-push-request";
		Bundle param = new Bundle();

		param.putString("service_type", "push_from_observer");
		param.putString("service_connection", "request");
		param.putString("method", "POST");
		param.putString("postmethod", "GET");
		param.putString("observer", observer); //observer id
		param.putString("receiver", receiver);
		param.putString("transfer_type", transfer_type);
		param.putString("transaction_id", transaction_id);

		sb.append("o-g-check-service-force-response");
		sb.append("|");
		sb.append(resultType);
		sb.append("|");
		sb.append(serviceType);
		sb.append("|");
		sb.append(guardianList);
		sb.append("|");
		sb.append(reason);

		param.putString("requesttype", sb.toString());

		param.putString("access_token", access_token);


		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");





		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * Fixes resultType to "fail" and serviceType to "video" for the force variant. The next three
	 * wrappers change only serviceType.
	 */
	public void responsePushForceServiceVideoFail(String access_token, String observer, 
			String receiver, String guardianList, String reason, String transaction_id,
			String transfer_type) {
		responsePushForceServiceFail(access_token, observer, receiver, "fail", "video", guardianList, reason, transaction_id,transfer_type);
	}

	public void responsePushForceServiceAudioFail(String access_token, String observer, 
			String receiver, String guardianList, String reason, String transaction_id,
			String transfer_type) {
		responsePushForceServiceFail(access_token, observer, receiver, "fail", "audio", guardianList, reason, transaction_id,transfer_type);
	}

	public void responsePushForceServicePictureFail(String access_token, String observer, 
			String receiver, String guardianList, String reason, String transaction_id,
			String transfer_type) {
		responsePushForceServiceFail(access_token, observer, receiver, "fail", "picture", guardianList, reason, transaction_id,transfer_type);
	}

	public void responsePushForceServiceLocationFail(String access_token, String observer, 
			String receiver, String guardianList, String reason, String transaction_id,
			String transfer_type ) {
		responsePushForceServiceFail(access_token, observer, receiver, "fail", "location", guardianList, reason, transaction_id,transfer_type);
	}

	/**
	 * Builds four segments (name, result, service type, reason) and sends no transaction_id.
	 * Example: "o-g-override-service-force-response|fail|audio|busy".
	 */
	private void responsePushForceOverrideService(String access_token, String observer, String receiver, 
			String resultType, String serviceType, String reason, String transfer_type) {
		StringBuffer sb = new StringBuffer();

		String key = "g-s-o-push-request";
		Bundle param = new Bundle();


		param.putString("service_type", "push_from_observer");
		param.putString("service_connection", "request");
		param.putString("method", "POST");
		param.putString("postmethod", "GET");
		param.putString("observer", observer); //observer id
		param.putString("receiver", receiver);
		param.putString("transfer_type", transfer_type);

		// transaction 정보 없음 

		sb.append("o-g-override-service-force-response");
		sb.append("|");
		sb.append(resultType);
		sb.append("|");
		sb.append(serviceType);
		sb.append("|");
		sb.append(reason);

		param.putString("requesttype", sb.toString());

		param.putString("access_token", access_token);



		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml"); 





		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * Each of these four wrappers passes "fail" and its own media name, with failReason as the
	 * last segment.
	 */
	public void responsePushForceOverrideServiceVideoFail(String access_token, String observer, 
			String receiver, String failReason, String transfer_type) {
		responsePushForceOverrideService(access_token, observer, receiver, "fail", "video", failReason, transfer_type);
	}

	public void responsePushForceOverrideServiceAudioFail(String access_token, String observer, 
			String receiver, String failReason, String transfer_type) {
		responsePushForceOverrideService(access_token, observer, receiver, "fail", "audio", failReason, transfer_type);
	}

	public void responsePushForceOverrideServicePictureFail(String access_token, String observer, 
			String receiver, String failReason, String transfer_type) {
		responsePushForceOverrideService(access_token, observer, receiver, "fail", "picture", failReason, transfer_type);
	}

	public void responsePushForceOverrideServiceLocationFail(String access_token, String observer, 
			String receiver, String failReason, String transfer_type) {
		responsePushForceOverrideService(access_token, observer, receiver, "fail", "location", failReason, transfer_type);
	}

	/**
	 * Appends the camera and reason segments only when they are non-null, so a segment count of
	 * four can mean either one. Success example:
	 * "o-g-camera-change-response|success|video|<cameraType>". Failure example:
	 * "o-g-camera-change-response|fail|picture|<failReason>". No transfer_type or transaction id
	 * is sent.
	 */
	private void responsePushServiceChangeCamera(String access_token, String observer, String receiver, 
			String resultType, String serviceType, String cameraType, String failReason) {
		StringBuffer sb = new StringBuffer();

		String key = "g-s-o-push-request";
		Bundle param = new Bundle();


		param.putString("service_type", "push_from_observer");
		param.putString("service_connection", "request");
		param.putString("method", "POST");
		param.putString("postmethod", "GET");
		param.putString("observer", observer); //observer id
		param.putString("receiver", receiver);


		sb.append("o-g-camera-change-response");
		sb.append("|");
		sb.append(resultType);
		sb.append("|");
		sb.append(serviceType);
		if (cameraType != null) {
			sb.append("|");
			sb.append(cameraType);
		}
		if (failReason != null) {
			sb.append("|");
			sb.append(failReason);
		}
		
		param.putString("requesttype", sb.toString());

		param.putString("access_token", access_token);

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml"); 

		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * Success wrappers pass a null failReason, and failure wrappers pass a null cameraType, so
	 * each string ends in exactly one of the two.
	 */
	public void responsePushServiceChangeVideoCameraSuccess(String access_token, String observer, 
			String receiver, String cameraType) {
		responsePushServiceChangeCamera(access_token, observer, receiver, "success", "video", cameraType, null);
	}

	public void responsePushServiceChangeVideoCameraFail(String access_token, String observer, 
			String receiver, String failReason) {
		responsePushServiceChangeCamera(access_token, observer, receiver, "fail", "video", null, failReason);
	}

	public void responsePushServiceChangePictureCameraSuccess(String access_token, String observer, 
			String receiver, String cameraType) {
		responsePushServiceChangeCamera(access_token, observer, receiver, "success", "picture", cameraType, null);
	}

	public void responsePushServiceChangePictureCameraFail(String access_token, String observer, 
			String receiver, String failReason) {
		responsePushServiceChangeCamera(access_token, observer, receiver, "fail", "picture", null, failReason);
	}

	/**
	 * Produces three segments when exactly one of flashMode or failReason is set. Example: success
	 * with "on" gives "o-g-flash-control-response|success|on". If both are null, only name and
	 * result remain.
	 */
	private void responsePushServiceControlFlash(String access_token, String observer, String receiver, 
			String resultType, String flashMode, String failReason) {
		StringBuffer sb = new StringBuffer();

		String key = "g-s-o-push-request";
		Bundle param = new Bundle();

		param.putString("service_type", "push_from_observer");
		param.putString("service_connection", "request");
		param.putString("method", "POST");
		param.putString("postmethod", "GET");
		param.putString("observer", observer); //observer id
		param.putString("receiver", receiver);


		sb.append("o-g-flash-control-response");
		sb.append("|");
		sb.append(resultType);
		if (flashMode != null) {
			sb.append("|");
			sb.append(flashMode);
		}
		if (failReason != null) {
			sb.append("|");
			sb.append(failReason);
		}
		
		param.putString("requesttype", sb.toString());

		param.putString("access_token", access_token);



		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml"); 





		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * Passes the flash mode and no reason; the Fail wrapper below does the reverse.
	 */
	public void responsePushServiceControlFlashSuccess(String access_token, String observer, 
			String receiver, String flashMode) {
		responsePushServiceControlFlash(access_token, observer, receiver, "success", flashMode, null);
	}

	public void responsePushServiceControlFlashFail(String access_token, String observer, 
			String receiver, String failReason) {
		responsePushServiceControlFlash(access_token, observer, receiver, "fail", null, failReason);
	}

	/**
	 * The routing values are fixed to video/live. forcetype and location_address are added only
	 * when non-null, while transaction_id, accuracy and the camera settings are stored even when
	 * null. Coordinates become Double.toString text.
	 */
	public void requestStartVideoLiveService(String access_token, String cameraType, 
			String resolutionType, String bitrateType, double latitude, double longitude,String forceType,
			String transaction_id, String location_address,String transfer_type,String accuracy) {
		String key = "o-s-video-live-request";
		Bundle param = new Bundle();

		param.putString("service_type", "video");
		param.putString("service_connection", "live");

		param.putString("method", "POST");
		param.putString("postmethod", "POST");

		param.putString("transfer_type", transfer_type);
		param.putString("access_token", access_token);



		param.putString("cameratype", cameraType);
		param.putString("resolutiontype", resolutionType);
		param.putString("bitratetype", bitrateType);

		param.putString("latitude",Double.toString(latitude));
		param.putString("longitude",Double.toString(longitude));
		param.putString("accuracy",accuracy);
		param.putString("transaction_id", transaction_id);
		if(forceType!=null)	param.putString("forcetype",forceType);
		if(location_address!=null) param.putString("location_address",location_address);


		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");





		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * Audio counterpart of requestStartVideoLiveService. It has no camera settings and adds
	 * "protocol" with the job key.
	 */
	public void requestStartAudioLiveService(String access_token,double latitude, double longitude, 
			String forceType, String transaction_id, String location_address,String transfer_type,String accuracy) {
		String key = "o-s-voice-live-request";
		Bundle param = new Bundle();


		param.putString("service_type", "voice");
		param.putString("service_connection", "live");
		param.putString("method", "POST");
		param.putString("postmethod", "POST");
		param.putString("protocol", "o-s-voice-live-request");
		param.putString("access_token", access_token);


		if(forceType!=null)	param.putString("forcetype",forceType);
		param.putString("latitude",Double.toString(latitude));
		param.putString("longitude",Double.toString(longitude));
		param.putString("transaction_id", transaction_id);
		param.putString("transfer_type", transfer_type);
		param.putString("accuracy", accuracy);
		
		if(location_address!=null) param.putString("location_address",location_address);


		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");





		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * Uses the same job key as pictureInsert but with fixed routing values. receiver and forcetype
	 * are added only when non-null, and location_address only when sAddress is non-null. provider,
	 * filename and format must be non-null, because equals() and isEmpty() are called on them.
	 */
	public void requestStartPictureService(String access_token, String filename, 
			double latitude, double longitude, String receiver, String format,
			String provider,
			String cameraType, String resolutionType, String broadcastType, 
			String forceType, String transaction_id, String sAddress,String transfer_type,
			String accuracy) {
		String key = "o-s-pictures-insert-post-request";
		Bundle param = new Bundle();

		param.putString("service_type", "pictures");
		param.putString("service_connection", "insert");
		param.putString("method", "POST");
		param.putString("postmethod", "POST");
		param.putString("protocol", "o-s-pictures-insert-post-request");


		if(receiver!=null) param.putString("receiver", receiver);
		param.putString("access_token", access_token);



		param.putString("latitude", Double.toString(latitude));
		param.putString("longitude", Double.toString(longitude));
		
		param.putString("cameratype", cameraType);
		param.putString("resolutiontype", resolutionType);
		param.putString("broadcasttype", broadcastType);
		param.putString("transfer_type", transfer_type);
		param.putString("accuracy", accuracy);

		if(forceType!=null) param.putString("forcetype", forceType);



		if( provider.equals("NETWORK_PROVIDER") || provider.equals("GPS_PROVIDER") || provider.equals("DEFAULT") )
			 param.putString("provider", provider); 
		else 
			param.putString("provider", "DEFAULT"); 


		// A non-empty filename is sent under "userfile", as in pictureInsert.
		if(!filename.isEmpty()) param.putString("userfile", filename);

		if(format.isEmpty())
			format = "xml";

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", format);

		param.putString("transaction_id", transaction_id);
		if(sAddress!=null) param.putString("location_address",sAddress);


		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * Fixed routing location/list, with the same null-tolerant provider normalisation as
	 * requestLocationPosts. guardian, forcetype and location_address are optional. transaction_id
	 * is always stored.
	 */
	public void requestStartLocationService(String access_token, String lat, String lon, 
			String type, String guardian, String provider, String broadcastType, 
			String forceType, String transaction_id, String Address,String transfer_type,
			String accuracy) {
		String key = "o-s-location-post-request";
		Bundle param = new Bundle();

		param.putString("service_type", "location");
		param.putString("service_connection", "list");
		param.putString("method", "POST");
		param.putString("postmethod", "POST");

		param.putString("access_token", access_token);

		param.putString("latitude", lat);
		param.putString("longitude", lon);
		param.putString("type", type);	

		param.putString("transfer_type",transfer_type); 
		param.putString("accuracy",accuracy); 
		
		param.putString("broadcasttype", broadcastType);


		if(forceType!=null) param.putString("forcetype", forceType);

		if(provider!=null) 
		{
			if ( provider.equals("NETWORK_PROVIDER") || provider.equals("GPS_PROVIDER") || provider.equals("DEFAULT"))
				 param.putString("provider", provider); 
			else 
				param.putString("provider", "DEFAULT"); 
		}
		else 
			param.putString("provider", "DEFAULT"); 
		
		if(guardian!=null)	param.putString("guardian", guardian);

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");

		param.putString("transaction_id", transaction_id);
		if(Address!=null)	param.putString("location_address",Address);


		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * The three trailing fields are each sent only when non-null. The argument order ends with
	 * transaction id then transfer_type.
	 */
	public void requestStopVideoLiveService(String access_token, String guardianlist, String reason,String mTrID,String transfer_type) {
		String key = "o-s-video-live-stop-request";
		Bundle param = new Bundle();

		param.putString("service_type", "video");
		param.putString("service_connection", "stop");

		param.putString("method", "POST");
		param.putString("postmethod", "POST");
		param.putString("transfer_type", transfer_type);

		param.putString("access_token", access_token);

		if(guardianlist!=null)	param.putString("guardianlist", guardianlist);
		if(reason!=null)		param.putString("stopreason", reason);
		if(mTrID!=null)			param.putString("transaction_id", mTrID);

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");





		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * Same rules as requestStopVideoLiveService, plus a "protocol" entry. The argument order
	 * matches the video stop.
	 */
	public void requestStopAudioLiveService(String access_token, String guardianlist, String reason,String mTrID,String transfer_type) {
		String key = "o-s-voice-live-stop-request";
		Bundle param = new Bundle();

		param.putString("service_type", "voice");
		param.putString("service_connection", "stop");
		param.putString("transfer_type", transfer_type);
		param.putString("method", "POST");
		param.putString("postmethod", "POST");
		param.putString("protocol", "o-s-voice-live-stop-request");
		param.putString("access_token", access_token);


		if(guardianlist!=null)	param.putString("guardianlist", guardianlist);
		if(reason!=null)		param.putString("stopreason", reason);
		if(mTrID!=null)			param.putString("transaction_id", mTrID);


		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");





		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * The last two arguments here come in the order transfer_type then mTrID, the reverse of the
	 * video and audio stop methods. Callers must match this order.
	 */
	public void requestStopPictureService(String access_token, String guardianlist, String reason, String transfer_type,String mTrID) {
		String key = "o-s-picture-stop-request";
		Bundle param = new Bundle();

		param.putString("service_type", "pictures");
		param.putString("service_connection", "stop");
		param.putString("transfer_type", transfer_type);

		param.putString("method", "POST");
		param.putString("postmethod", "POST");

		param.putString("access_token", access_token);

		if(guardianlist!=null)	param.putString("guardianlist", guardianlist);
		if(reason!=null)		param.putString("stopreason", reason);
		if(mTrID!=null)			param.putString("transaction_id", mTrID);


		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");

		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * Same argument order as requestStopPictureService: transfer_type before the transaction id.
	 */
	public void requestStopLocationService(String access_token, String guardianlist, String reason, 
			String transfer_type,String mTrID) {
		String key = "o-s-location-stop-request";
		Bundle param = new Bundle();

		param.putString("service_type", "location");
		param.putString("service_connection", "stop");
		param.putString("transfer_type", transfer_type);

		param.putString("method", "POST");
		param.putString("postmethod", "POST");

		param.putString("access_token", access_token);

		if(guardianlist!=null)	param.putString("guardianlist", guardianlist);
		if(reason!=null)		param.putString("stopreason", reason);
		if(mTrID!=null)			param.putString("transaction_id", mTrID);


		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");





		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * requesttype always has three segments. Example: reason "timeout" gives
	 * "o-g-service-stop-response|fail|timeout".
	 */
	public void responsePushStopServiceFail(String access_token, String observer, String receiver,
			String reason, String transfer_type) {
		StringBuffer sb = new StringBuffer();

		String key = "g-s-o-push-request";
		Bundle param = new Bundle();


		param.putString("service_type", "push_from_observer");
		param.putString("service_connection", "request");
		param.putString("transfer_type", transfer_type);
		param.putString("method", "POST");
		param.putString("postmethod", "GET");
		param.putString("observer", observer); 
		param.putString("receiver", receiver);


		sb.append("o-g-service-stop-response");
		sb.append("|");
		sb.append("fail");
		sb.append("|");
		sb.append(reason);

		param.putString("requesttype", sb.toString());


		param.putString("access_token", access_token);


		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml"); 






		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * The Bundle deliberately holds a null "receiver". requesttype is a single token with no
	 * separators.
	 */
	public void requestPushDeviceActivate(String access_token, String observer) {
		StringBuffer sb = new StringBuffer();

		String key = "g-s-o-push-request";
		Bundle param = new Bundle();


		param.putString("service_type", "push_from_observer");
		param.putString("service_connection", "request");
		param.putString("method", "POST");
		param.putString("postmethod", "GET");
		param.putString("observer", observer); //observer id
		param.putString("receiver", null);


		sb.append("o-g-activate-device");


		param.putString("requesttype", sb.toString());


		param.putString("access_token", access_token);


		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml"); 



		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * Same shape as requestPushDeviceActivate, differing only in the requesttype token.
	 */
	public void requestPushObserverActivate(String access_token, String observer) {
		StringBuffer sb = new StringBuffer();

		String key = "g-s-o-push-request";
		Bundle param = new Bundle();


		param.putString("service_type", "push_from_observer");
		param.putString("service_connection", "request");
		param.putString("method", "POST");
		param.putString("postmethod", "GET");
		param.putString("observer", observer); //observer id
		param.putString("receiver", null);


		sb.append("o-g-activate-observer");

		param.putString("requesttype", sb.toString());

		param.putString("access_token", access_token);

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml"); 

		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * Needs no token. phone number, birthday and name identify the account, and "who" is fixed to
	 * "observer".
	 */
	public void requestLoginGetRegistedEmail(String phone_number, String birthday, String name) {

		String key = "c-emailinquery-request";
		Bundle param = new Bundle();


		param.putString("service_type", "help");
		param.putString("service_connection", "emailInquery");
		param.putString("method", "POST");
		param.putString("postmethod", "POST");

		param.putString("who","observer");
		param.putString("phonenumber", phone_number);
		param.putString("birthday", birthday);
		param.putString("name", name);

		param.putString("protocol", "c-emailinquery-request");

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");


		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * The smsPhone argument is stored under "phonenumber".
	 */
	public void requestLoginGetRandomCode(String email, String birthday, String name,String smsPhone) {

		String key = "c-pwinquery-request";
		Bundle param = new Bundle();


		param.putString("service_type", "help");
		param.putString("service_connection", "pwkeyInquery");
		param.putString("method", "POST");
		param.putString("postmethod", "POST");

		param.putString("who","observer");
		param.putString("email", email);
		param.putString("birthday", birthday);
		param.putString("name", name);

		param.putString("phonenumber", smsPhone);


		param.putString("protocol", "c-pwinquery-request");

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");


		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * The parameter named key is the code being checked and is stored under "key"; the job key
	 * lives in temp instead. updatePass travels under "password".
	 */
	public void requestLoginSendRandomCode(String email, String key, String updatePass,String smsNumber) {

		String temp = "c-pwinquery-isvalid-request";
		Bundle param = new Bundle();


		param.putString("service_type", "auth");
		param.putString("service_connection", "pwkey");
		param.putString("method", "POST");
		param.putString("postmethod", "POST");

		param.putString("who","observer");
		param.putString("email", email);
		param.putString("key", key);
		param.putString("password", updatePass); // for new Passowrd

		param.putString("phonenumber",smsNumber);

		param.putString("protocol", "c-pwinquery-isvalid-request");

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");


		ServiceJob job = new ServiceJob(temp, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}



	/**
	 * Sends just the email address with fixed help/emailkeyInquery routing.
	 */
	public void requestRegisterGetRandomCode(String email) {

		String key = "c-emailkeyinquery-request";
		Bundle param = new Bundle();


		param.putString("service_type", "help");
		param.putString("service_connection", "emailkeyInquery");
		param.putString("method", "POST");
		param.putString("postmethod", "POST");

		param.putString("who","observer");

		param.putString("protocol", "c-emailkeyinquery-request");
		param.putString("email", email);
		param.putString("servicetimeindex", serviceTimeIndex);

		param.putString("format", "xml");


		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * Sets no "postmethod" or "who", unlike the email-code request above.
	 */
	public void requestRegisterGetPhonenumberCode(String phonenumber, String email) {

		String key = "c-phonenumberkeyinquery-request";
		Bundle param = new Bundle();


		param.putString("service_type", "help");
		param.putString("service_connection", "phonenumberkeyInquery");
		param.putString("method", "POST");


		param.putString("phonenumber", phonenumber);
		param.putString("email", email);
		param.putString("servicetimeindex", serviceTimeIndex);

		param.putString("format", "xml");


		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * Same two inputs as the phone-number variant, routed to smskeyInquery.
	 */
	public void requestRegisterGetSmsCode(String phonenumber, String email) {

		String key = "c-smskeyinquery-request";
		Bundle param = new Bundle();

		param.putString("service_type", "help");
		param.putString("service_connection", "smskeyInquery");
		param.putString("method", "POST");


		param.putString("phonenumber", phonenumber);
		param.putString("email", email);
		param.putString("servicetimeindex", serviceTimeIndex);

		param.putString("format", "xml");


		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * Shares its job key with requestRegisterGetSmsCode. The two Bundles differ only in
	 * service_connection "sms2keyInquery", so code that handles results by job key alone sees them
	 * as one request.
	 */
	public void requestRegisterGetAuthCode(String phonenumber, String email) {

		String key = "c-smskeyinquery-request";
		Bundle param = new Bundle();


		param.putString("service_type", "help");
		param.putString("service_connection", "sms2keyInquery");
		param.putString("method", "POST");


		param.putString("phonenumber", phonenumber);
		param.putString("email", email);
		param.putString("servicetimeindex", serviceTimeIndex);

		param.putString("format", "xml");


		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * name is stored under "email", and the fixed "legal" entry marks the request. The routing
	 * reuses smskeyInquery and the job key is its own.
	 */
	public void requestRegisterGetlegalCode(String phonenumber, String name) {

		String key = "c-legalkeyinquery-request";
		Bundle param = new Bundle();

		param.putString("service_type", "help");
		param.putString("service_connection", "smskeyInquery");
		param.putString("method", "POST");


		param.putString("phonenumber", phonenumber);

		//email to name , key to legal
		param.putString("email", name);
		param.putString("legal", "legal");
		param.putString("servicetimeindex", serviceTimeIndex);

		param.putString("format", "xml");


		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * Stores its job key under "protocol", so the two always agree.
	 */
	public void requestRegisterSendRandomCode(String email, String key) {

		String temp = "c-emailkeyinquery-isvalid-request";
		Bundle param = new Bundle();

		param.putString("service_type", "auth");
		param.putString("service_connection", "emailkey");
		param.putString("method", "POST");
		param.putString("postmethod", "POST");

		param.putString("who","observer");
		param.putString("email", email);
		param.putString("key", key);

		param.putString("protocol", temp);

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");


		ServiceJob job = new ServiceJob(temp, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * Sends the phone number, email and code; "who" is fixed to "observer".
	 */
	public void requestRegisterSendPhonenumberCode(String phonenumber, String email, String key) {

		String temp = "c-phonenumberkeyinquery-isvalid-request";
		Bundle param = new Bundle();


		param.putString("service_type", "auth");
		param.putString("service_connection", "phonenumberkey");
		param.putString("method", "POST");

		param.putString("phonenumber", phonenumber);
		param.putString("email", email);

		param.putString("key", key);

		param.putString("who","observer");


		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");


		ServiceJob job = new ServiceJob(temp, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * Same fields as the phone-number check but without "who", and with smskey routing.
	 */
	public void requestRegisterSendSmsCode(String phonenumber, String email, String key) {

		String temp = "c-smskeyinquery-isvalid-request";
		Bundle param = new Bundle();


		param.putString("service_type", "auth");
		param.putString("service_connection", "smskey");
		param.putString("method", "POST");


		param.putString("phonenumber", phonenumber);
		param.putString("email", email);

		param.putString("key", key);

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");


		ServiceJob job = new ServiceJob(temp, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * Follows requestRegisterGetlegalCode's convention: name under "email", fixed "legal" marker,
	 * smskey routing, plus the code under "key".
	 */
	public void requestRegisterSendlegalCode(String phonenumber, String name, String key) {
		String temp = "c-legalkeyinquery-isvalid-request";
		Bundle param = new Bundle();

		param.putString("service_type", "auth");
		param.putString("service_connection", "smskey");
		param.putString("method", "POST");


		param.putString("phonenumber", phonenumber);

		//email to name , key to legal
		param.putString("email", name);
		param.putString("legal", "legal");

		param.putString("key", key);

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");


		ServiceJob job = new ServiceJob(temp, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * Every argument is stored as given, null included. The job key doubles as "protocol".
	 */
	public void requestRegisterMember(String email, String password, String name, String phonenumber, String birthday) {
		String key = "c-join-request";
		Bundle param = new Bundle();


		param.putString("service_type", "member");
		param.putString("service_connection", "join");
		param.putString("method", "POST");
		param.putString("postmethod", "POST");

		param.putString("who","observer");
		param.putString("email", email);
		param.putString("password", password);
		param.putString("name", name);

		param.putString("phonenumber", phonenumber);
		param.putString("birthday", birthday);


		param.putString("protocol", key);

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");


		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * Sends the same identity fields as registration, plus the access token.
	 */
	public void requestWithdrawMember(String email, String password, String name, String phonenumber, String birthday, String access_token) {
		String key = "c-withdraw-request";
		Bundle param = new Bundle();


		param.putString("service_type", "member");
		param.putString("service_connection", "withdraw");
		param.putString("method", "POST");
		param.putString("postmethod", "POST");

		param.putString("who", "observer");
		param.putString("email", email);
		param.putString("password", password);
		param.putString("name", name);

		param.putString("phonenumber", phonenumber);
		param.putString("birthday", birthday);


		param.putString("access_token", access_token);


		param.putString("protocol", key);

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");


		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * email, name and phonenumber are each added only when non-null, so any combination can narrow
	 * the lookup.
	 */
	public void requestGetRegistedGuardianMemberList(String email, String name, String phonenumber,String access_token) {

		String key = "o-guardian-lists-request";
		Bundle param = new Bundle();


		param.putString("service_type", "observer");
		param.putString("service_connection", "guardianlists");
		param.putString("method", "POST");
		param.putString("postmethod", "POST");


		param.putString("who", "observer");


		if(email!=null) param.putString("email", email);

		if(name!=null)  param.putString("name", name);
		if(phonenumber!=null) param.putString("phonenumber", phonenumber);
		param.putString("access_token", access_token);

		param.putString("protocol", "o-guardian-lists-request");
		param.putString("servicetimeindex", serviceTimeIndex);

		param.putString("format", "xml");

		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler); 
	}

	/**
	 * Only email is optional. name and phonenumber are always stored, even when null.
	 */
	public void requestConnectRelatiotionshipToGuardian(String email, String name, String phonenumber,String access_token) {

		String key = "o-guardian-add-request";
		Bundle param = new Bundle();


		param.putString("service_type", "observer");
		param.putString("service_connection", "addguardian");
		param.putString("method", "POST");
		param.putString("postmethod", "POST");


		param.putString("who","observer");
		if(email!=null)  param.putString("email", email);

		param.putString("name", name); 
		param.putString("phonenumber", phonenumber);
		param.putString("access_token", access_token);

		param.putString("protocol", "o-guardian-add-request");
		param.putString("servicetimeindex", serviceTimeIndex);

		param.putString("format", "xml");

		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler); 
	}

	/**
	 * All identity fields are stored unconditionally; the job key doubles as "protocol".
	 */
	public void requestDisconnectRelatiotionshipToGuardian(String email, String name, String phonenumber,String access_token) {
		String key = "o-guardiandelete-request";
		Bundle param = new Bundle();


		param.putString("service_type", "observer");
		param.putString("service_connection", "deleteguardian");
		param.putString("method", "POST");
		param.putString("postmethod", "POST");


		param.putString("who", "observer");
		param.putString("email", email);
		param.putString("name", name);
		param.putString("phonenumber", phonenumber);

		param.putString("access_token", access_token);



		param.putString("protocol", key);

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");


		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job,  mServiceCallbackHandler); 
	}

	/**
	 * Sends only routing, "who", a fixed client id, and the protocol.
	 */
	public void requestOauthSetup() {

		String key = "c-oauth-setup-request";
		Bundle param = new Bundle();


		param.putString("service_type", "oauth");
		param.putString("service_connection", "setup");
		param.putString("method", "POST");
		param.putString("postmethod", "POST");

		param.putString("who", "observer");
		param.putString("client_id", "YOUR_CLIENT_ID");

		param.putString("protocol", key);

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");


		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * username and password are passed through unchanged.
	 */
	public void requestOauthSignIn(String username, String password) {

		String key = "c-oauth-signin-request";
		Bundle param = new Bundle();


		param.putString("service_type", "oauth");
		param.putString("service_connection", "signin");
		param.putString("method", "POST");
		param.putString("postmethod", "POST");

		param.putString("who", "observer");

		param.putString("username", username); 
		param.putString("password", password);


		param.putString("protocol", key);

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");


		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);  
	}

	/**
	 * Carries no arguments beyond the fixed routing and "who".
	 */
	public void requestOauthAuthorise() {

		String key = "c-oauth-authorise-request";
		Bundle param = new Bundle();


		param.putString("service_type", "oauth");
		param.putString("service_connection", "authorise");
		param.putString("method", "POST");
		param.putString("postmethod", "POST");

		param.putString("who", "observer");

		param.putString("protocol", key);

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");


		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * code is the value exchanged in this request, alongside fixed client credentials.
	 */
	public void requestOauthAccessToken(String code) {

		String key = "c-oauth-accesstoken-request";
		Bundle param = new Bundle();


		param.putString("service_type", "oauth");
		param.putString("service_connection", "accesstoken");
		param.putString("method", "POST");
		param.putString("postmethod", "POST");

		param.putString("who", "observer");
		param.putString("client_id", "YOUR_CLIENT_ID");
		param.putString("client_secret", "YOUR_CLIENT_SECRET");

		param.putString("code", code);


		param.putString("protocol", key);

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");


		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * This overload adds "redirect_uri". The no-argument overload below uses the same job key and
	 * omits that field.
	 */
	public void requestOauthSignOut(String redirect_uri) {

		String key = "c-oauth-signout-request";
		Bundle param = new Bundle();


		param.putString("service_type", "oauth");
		param.putString("service_connection", "signout");
		param.putString("method", "POST");
		param.putString("postmethod", "POST");

		param.putString("who", "observer");


		param.putString("redirect_uri", redirect_uri);

		param.putString("protocol", key);

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");


		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * Identical to the one-argument overload except that no redirect_uri entry exists in the
	 * Bundle.
	 */
	public void requestOauthSignOut() {

		String key = "c-oauth-signout-request";
		Bundle param = new Bundle();


		param.putString("service_type", "oauth");
		param.putString("service_connection", "signout");
		param.putString("method", "POST");
		param.putString("postmethod", "POST");

		param.putString("who", "observer");



		param.putString("protocol", key);

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");


		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler); 
	}

	/**
	 * The new number goes under "phonenumber" with member/infomodify routing.
	 */
	public void requestChangePhonenumber(String phonenum, String access_token) {
		String key = "c-phonenumber-change-request";
		Bundle param = new Bundle();


		param.putString("service_type", "member");
		param.putString("service_connection", "infomodify");
		param.putString("method", "POST");
		param.putString("postmethod", "POST");

		param.putString("who", "observer");

		param.putString("phonenumber", phonenum);



		param.putString("protocol", key);

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("access_token", access_token);
		param.putString("format", "xml");


		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler); 
	}

	/**
	 * Only "method" is set here, with no "postmethod".
	 */
	public void requestTransactionStatus(String access_token, String transaction_id) {
		String key = "o-s-transaction-status-request";
		Bundle param = new Bundle();


		param.putString("service_type", "transaction");
		param.putString("service_connection", "status");
		param.putString("method", "POST");
		param.putString("access_token", access_token);


		param.putString("transaction_id", transaction_id);



		param.putString("protocol", key);

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");


		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * The Bundle matches requestTransactionStatus except for the job key and protocol, so only
	 * they tell the two requests apart.
	 */
	public void requestLocationTransactionStatus(String access_token, String transaction_id) {
		String key = "o-s-location-transaction-status-request";
		Bundle param = new Bundle();


		param.putString("service_type", "transaction");
		param.putString("service_connection", "status");
		param.putString("method", "POST");
		param.putString("access_token", access_token);


		param.putString("transaction_id", transaction_id);



		param.putString("protocol", key);

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");


		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * Routed to transaction/cancel and keyed by the transaction id.
	 */
	public void requestTransactionCancel(String access_token, String transaction_id) {
		String key = "o-s-transaction-cancel-request";
		Bundle param = new Bundle();


		param.putString("service_type", "transaction");
		param.putString("service_connection", "cancel");
		param.putString("method", "POST");
		param.putString("access_token", access_token);

		param.putString("transaction_id", transaction_id);


		param.putString("protocol", key);

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");


		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}




	/**
	 * Sends no "protocol". The address and location_id are stored as given.
	 */
	public void requestAddressUpdate(String access_token, String address, String location_id) {

		String key = "c-s-location-update-request";
		Bundle param = new Bundle();


		param.putString("service_type", "location");
		param.putString("service_connection", "update");
		param.putString("method", "POST");
		param.putString("access_token", access_token);


		param.putString("address", address); 
		param.putString("location_id", location_id);


		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");


		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * The "work" argument picks the job key, and "protocol" is set only after that choice, so the
	 * two always agree. Example: "remove" gives the remove key, "cancel" gives the cancel key, and
	 * anything else, such as "save", keeps the save key. A null work throws.
	 */
	public void requestKeepData(String access_token, String location_id, String work) {

		String key = "c-s-location-keep-save-request";
		Bundle param = new Bundle();


		param.putString("service_type", "location");
		param.putString("service_connection", "keep");
		param.putString("method", "POST");
		param.putString("access_token", access_token);


		param.putString("location_id", location_id); 
		param.putString("keep", work);


		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");


		// The raw work value is already stored under "keep" above, so the key choice does not
		// alter it.
		if(work.equals("remove"))
			key = "c-s-location-keep-remove-request";
		else if(work.equals("cancel"))
			key = "c-s-location-keep-cancel-request";

		param.putString("protocol", key);


		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * The "setReadTimeout" = "yes" entry is also sent by the point-info and cost-info requests
	 * below.
	 */
	public void requestPolling(String access_token, String sender) {

		String key = "c-s-polling-check-request";
		Bundle param = new Bundle();

		param.putString("service_type", "polling");
		param.putString("service_connection", "check");
		param.putString("method", "POST");
		param.putString("access_token", access_token);


		param.putString("sender", sender);
		param.putString("setReadTimeout", "yes");

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");


		ServiceJob job = new ServiceJob(key, param);

		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * The sender type is fixed to "observer"; only the token varies.
	 */
	public void requestGetProductInfo(String access_token) {
		String key = "c-s-billing-product-info-request";
		Bundle param = new Bundle();




		param.putString("service_type", "billing");
		param.putString("service_connection", "productinfo");
		param.putString("method", "POST");

		param.putString("access_token", access_token);

		param.putString("sendertype", "observer");

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");


		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * The purchasetime2 argument is stored under "purchaseState". The purchase fields use
	 * camelCase keys, unlike the rest of this file.
	 */
	public void requestSendPaymentResult(String access_token, 
			String product_code, String orderid, String packagename, 
			String productid, String purchasetime, String purchasetime2, String token) {

		String key = "c-s-billing-payment-result-request";
		Bundle param = new Bundle();




		param.putString("service_type", "billing");
		param.putString("service_connection", "paymentresult");
		param.putString("method", "POST");

		param.putString("access_token", access_token);
		param.putString("product_code", product_code);
		param.putString("sendertype", "observer");  
		param.putString("orderId", orderid);

		param.putString("packageName", packagename);
		param.putString("productId", productid);
		param.putString("purchaseTime", purchasetime);
		param.putString("purchaseState", purchasetime2);

		param.putString("purchaseToken", token);

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");


		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}


	/**
	 * The billing point query uses the same read-timeout flag as requestPolling.
	 */
	public void requestGetGWPointInfo(String access_token) {
		String key = "c-s-billing-user-point-info-request";
		Bundle param = new Bundle();




		param.putString("service_type", "billing");
		param.putString("service_connection", "gwpointinfo");
		param.putString("method", "POST");
		param.putString("access_token", access_token);
		param.putString("sendertype", "observer");
		param.putString("setReadTimeout", "yes");

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");

		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * forceType and serviceType are passed through, under lower-case keys "forcetype" and
	 * "servicetype".
	 */
	public void requestGetGWServiceCostInfo(String access_token, String forceType, String serviceType) {
		String key = "c-s-billing-service-cost-info-request";
		Bundle param = new Bundle();




		param.putString("service_type", "billing");
		param.putString("service_connection", "gwservicecostinfo");
		param.putString("method", "POST");

		param.putString("access_token", access_token);
		param.putString("forcetype", forceType);
		param.putString("servicetype", serviceType);

		param.putString("sendertype", "observer");
		param.putString("setReadTimeout", "yes");

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");


		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler); 
	}

	/**
	 * Affects only Bundles built after this call, because each request reads the field at build
	 * time.
	 */
	public void setServiceTimeIndex(String _index)
	{
		serviceTimeIndex=_index;
	}


	/**
	 * Sends only five entries: routing, method, sender type and format.
	 */
	public void requestSyncVersionInfo() { 

		String key = "c-s-sync-version-request";
		Bundle param = new Bundle();

		param.putString("service_type", "sync");
		param.putString("service_connection", "syncversion");
		param.putString("method", "POST");
		param.putString("sendertype", "observer");  
		param.putString("format", "xml");

		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * The flash mode is normalised: exactly "on" is kept and any other non-null value becomes
	 * "off". Example: "ON" gives "g-o-flash-control-request|off". A null mode leaves the string
	 * ending in the bare separator.
	 */
	public void requestPushServiceControlFlash(String access_token, String guardian, String recipient, String flashmode) {
		StringBuffer sb = new StringBuffer();

		String key = "s-g-guardian-request";
		Bundle param = new Bundle();

		param.putString("service_type", "push_from_guardian");
		param.putString("service_connection", "request");
		param.putString("method", "POST");
		param.putString("postmethod", "GET");
		
		//sender is an guardian
		param.putString("guardian", guardian); //guardian id 

		//receiver is an obsrever
		param.putString("receiver", recipient);
		sb.append("g-o-flash-control-request");
		sb.append("|");
		if (flashmode != null)
			sb.append((flashmode.equals("on")?flashmode:"off"));
		
		param.putString("requesttype", sb.toString());

		param.putString("access_token", access_token);

		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml"); 

		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

	/**
	 * result is stored with putBoolean, the only non-string entry in this file's Bundles, so
	 * readers must fetch it with getBoolean.
	 */
	public void acceptingRequest(String email, boolean result,String access_token) {

		String key = "o-g-addresult-request";
		Bundle param = new Bundle();


		param.putString("service_type", "observer");
		param.putString("service_connection", "addguardianresult");
		param.putString("method", "POST");


		param.putString("email", email);
		param.putBoolean("result", result);
		param.putString("access_token", access_token);

		param.putString("protocol", key);


		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");


		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job,  mServiceCallbackHandler);
	}

	/**
	 * The file name is always stored under "userfile", without the emptiness check the picture
	 * methods use.
	 */
	public void requestProfileService(String access_token, String filename) { 
		String key = "c-s-profile-request";
		Bundle param = new Bundle();

		param.putString("service_type", "pictures");
		param.putString("service_connection", "profile");
		param.putString("method", "POST");
		param.putString("postmethod", "POST");
		param.putString("protocol", key);  

		param.putString("access_token", access_token);


		param.putString("userfile", filename);


		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");




		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}
	
	
	/**
	 * Routed to location/background, with the same null-tolerant provider normalisation.
	 * location_address is optional, and no transfer_type or transaction id is sent.
	 */
	public void requestStartBackgroundService(String access_token, String lat, String lon, String type,
			 String provider, String Address,String accuracy) {
		String key = "c-s-background-location-post-request";
		Bundle param = new Bundle();

		param.putString("service_type", "location");
		param.putString("service_connection", "background");
		param.putString("method", "POST");

		param.putString("access_token", access_token);

		param.putString("latitude", lat);
		param.putString("longitude", lon);
		param.putString("type", type);	

		param.putString("accuracy", accuracy);
		
		
		if(provider!=null) 
		{
			if ( provider.equals("NETWORK_PROVIDER") || provider.equals("GPS_PROVIDER") || provider.equals("DEFAULT"))
				 param.putString("provider", provider); 
			else 
				param.putString("provider", "DEFAULT"); 
		}
		else 
			param.putString("provider", "DEFAULT"); 
		
		param.putString("servicetimeindex", serviceTimeIndex);
		param.putString("format", "xml");

		if(Address!=null)	param.putString("location_address",Address);
		
		ServiceJob job = new ServiceJob(key, param);
		mThreadPool.usePool(mContext, job, mServiceCallbackHandler);
	}

}
