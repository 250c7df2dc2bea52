/*
 * Client-side wrapper around a bound music service: it binds to MusicService, turns the returned
 * binder into a MusicConnect proxy and forwards playback calls to it. When there is no proxy, or a
 * RemoteException occurs, each call returns a fixed fallback (false, 0, -1, 1 or null). Service
 * callbacks and a one-second progress timer are reposted to a main-thread Handler and then sent to
 * every listener registered by cookie. It also keeps an ongoing notification whose play/pause and
 * next buttons broadcast intents back to a receiver registered in init. A playlist, play mode and
 * a pending path or index set before the connection completes are replayed in onServiceConnected,
 * and exit undoes what init set up.
 */
package com.minolix.aodplayer.impl;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.minolix.aodplayer.IOnServiceConnectComplete;
import com.minolix.aodplayer.MusicConnect;
import com.minolix.aodplayer.MusicConnectListener;
import com.minolix.aodplayer.MusicService;
import com.minolix.aodplayer.R;
import com.minolix.aodplayer.api.IAodPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MediaPlayerImpl implements IAodPlayer {
	private static final String TAG = "ServiceManager";
	/**
	 * INVALID Cookie
	 * 无效的cookie 输入时请使用该常量
	 * */
	public static final long INVALID_COOKIE = 0;

	/**
	 * Static, so the cookie counter is shared by every instance of this class in the process.
	 */
	private static long mInitCookie = 1;

	/**
	 * Notified only on disconnect, by the ServiceConnection built in defaultParam.
	 */
	private IOnServiceConnectComplete mIOnServiceConnectComplete;

	private ServiceConnection mServiceConnection;

	/**
	 * Callbacks arrive on the main thread: progress once a second from MyTimeTask, and file and
	 * state changes relayed from the service.
	 */
	public interface MusicPlayerListener {
		void onProgressChanged(String filePath, int totalTime, int curTime);
		void onPlayFileChanged(String filePath);
		void onPlayStateChanged(int playState);
	}

	private MusicConnectListener musicConnectListener;

	/**
	 * Forwards the listener at once if a proxy exists; otherwise it is only stored, and
	 * onServiceConnected later registers the internal mMusicConnectListener instead.
	 */
	@Override
	public void setMusicConnectListener(MusicConnectListener musicConnectListener) {
		this.musicConnectListener = musicConnectListener;
		if(mMusicConnect != null) {
			try {
				mMusicConnect.setMusicConnectListener(musicConnectListener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created lazily by the first attachListener; while it is null, the Fire methods treat that as
	 * having no listeners. HashMap gives no fixed notification order.
	 */
	private Map<Long, MusicPlayerListener> mListenerMap;


	/**
	 * Progress fan-out, invoked from the main-thread runnable posted by MyTimeTask.
	 */
	private void FireEvent(String filePath, int totalTime, int curTime) {
		if (mListenerMap != null) {
			for (Map.Entry<Long, MusicPlayerListener> entry: mListenerMap.entrySet()) {
				entry.getValue().onProgressChanged(filePath, totalTime, curTime);
			}
		}
	}

	/**
	 * Overload that reports a newly playing file, chosen by the single argument.
	 */
	private void FireEvent(String filePath) {
		if (mListenerMap != null) {
			for (Map.Entry<Long, MusicPlayerListener> entry: mListenerMap.entrySet()) {
				entry.getValue().onPlayFileChanged(filePath);
			}
		}
	}

	private void FirePlayStateChanged(int playState) {
		if (mListenerMap != null) {
			for (Map.Entry<Long, MusicPlayerListener> entry: mListenerMap.entrySet()) {
				entry.getValue().onPlayStateChanged(playState);
			}
		}
	}
	
	/**
	 * Returns the current counter value, then increments it: the first call returns 1, the second
	 * 2. Attaching the same listener twice yields two cookies and two calls per event.
	 */
	@Override
	public long attachListener(MusicPlayerListener listener) {
		if (mListenerMap == null)
			mListenerMap = new HashMap<Long, MusicPlayerListener>();
		long cookie = mInitCookie;
		mListenerMap.put(cookie, listener);
		mInitCookie++;
		return cookie;
	}

	/**
	 * Unknown or already removed cookies, including INVALID_COOKIE, are ignored.
	 */
	@Override
	public void removeListener(long cookie) {
		if (mListenerMap == null)
			return;
		if (!mListenerMap.containsKey(cookie))
			return;
		mListenerMap.remove(cookie);
	}
	
	private MusicConnect mMusicConnect;
	/**
	 * Boxed Boolean that defaultParam sets to false before connectService unboxes it; reading it
	 * before that point would throw a NullPointerException.
	 */
	private Boolean mConnectComplete;

	private Timer mTimer = null;
	private TimerTask mTimerTask;
	/**
	 * Bound to the main looper, so listener callbacks and notification updates coming from binder
	 * threads and the timer thread all run on the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private final static int NOTIIFY_ID_MUSIC_PLAYER = 888;

	/**
	 * Notification button states: START shows the play image, PAUSE shows the pause image.
	 */
	private final static int BTN_STATE_START = 1;
	private final static int BTN_STATE_PAUSE = 2;
	/**
	 * The receiver registered in init handles only start/pause and next; the close action is
	 * public and is not handled in this class.
	 */
	private final static String ACTION_MUSIC_PLAYER_START_PAUSE = "com.zenribex.airdiskpro.MUSIC_PLAYER_ACTION";
	private final static String ACTION_MUSIC_PLAYER_NEXT = "com.zenribex.airdiskpro.MUSIC_PLAYER_NEXT";
	public final static String ACTION_MUSIC_PLAYER_CLOSE = "com.zenribex.airdiskpro.MUSIC_PLAYER_CLOSE";

	private Context mContext;

	/**
	 * Starts at 1 and is sent to the service on every connection.
	 */
	private int mCurPlayMode;
	{
		mCurPlayMode = 1;
	}

	/**
	 * Callback object passed to the service; its methods may run on binder threads, so work that
	 * touches listeners or the notification is posted to mHandler.
	 */
	private MusicConnectListener mMusicConnectListener = new MusicConnectListener() {

		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public void onPlayStateChanged(final int state)
				throws RemoteException {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					FirePlayStateChanged(state);
					// State 2 sets the pause image and 3 sets the play image; any other state only
					// notifies listeners.
					if (state == 2) {
						updateNotificationPlayBtnState(BTN_STATE_PAUSE);
					} else if (state == 3) {
						updateNotificationPlayBtnState(BTN_STATE_START);
					}
				}
			});
		}

		@Override
		public void onLoopStop(int totalTime, String finishPath)
				throws RemoteException {
		}

		// Only logs the flag and returns false.
		@Override
		public boolean onError(int flag, int msg) throws RemoteException {
			Log.e(TAG, "onError what = " + flag);
			return false;
		}

		@Override
		public boolean onCompletion() throws RemoteException {
			Log.d(TAG, "onCompletion");
			return false;
		}

		@Override
		public void onFileChanged(final String filePath) throws RemoteException {
			Log.d(TAG, "onFileChanged filePath = " + filePath);
			// A null path is logged but neither sent to listeners nor shown.
			if (filePath != null) {
				mHandler.post(new Runnable() {
					public void run() {
						FireEvent(filePath);
						StringBuilder musicInfo = new StringBuilder();
						int lastIndex = filePath.lastIndexOf("/", filePath.lastIndexOf("?" + "token="));
						try {
							if (filePath.contains("?" + "token=")) {
								musicInfo.append(filePath.substring(lastIndex < 0 ? 0 : lastIndex + 1, filePath.lastIndexOf("?" + "token=")));
							} else {
								musicInfo.append(filePath);
							}
						} catch(Exception e) {

						}
						updateNotificationPlayInfo(musicInfo.toString());
					}
				});
			}
		}
	};

	/**
	 * Calls init immediately, so the receiver, the timer and the bind all start in the
	 * constructor.
	 */
	public MediaPlayerImpl(Context context) {
		mContext = context;
		init(context);
	}

	private boolean mInited = false;
	private boolean mServericeOK = false;
	/**
	 * mInited makes repeated calls do nothing until exit clears it. Any earlier timer is cancelled
	 * first, so only one progress task stays alive across exit/init cycles.
	 */
	public void init(Context context) {
		if (mInited) {
			return;
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_MUSIC_PLAYER_START_PAUSE);
		intentFilter.addAction(ACTION_MUSIC_PLAYER_NEXT);
		if (context != null) {
			context.registerReceiver(mReceiver, intentFilter);
		}

		if (mTimer != null) {
			mTimer.cancel();
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
		mTimerTask = new MyTimeTask();
		mTimer = new Timer();
		// First run after 1000 ms, then every 1000 ms; until connected, the task reads 0 for both
		// duration and position.
		mTimer.schedule(mTimerTask, 1000, 1000);

		mInited = true;


		bindMusicService();
	}
	
	/**
	 * defaultParam must run first, because it creates mServiceConnection and sets
	 * mConnectComplete, both of which connectService reads.
	 */
	private void bindMusicService() {
		Log.d(TAG, "bindMusicService()");
		defaultParam();
		connectService();
	}

	/**
	 * Only stored and returned here; setPlayList and setPlayListAndHeaders reset it to null.
	 */
	public String removeName;

	/**
	 * Local copy of the playlist, resent to the service on every new connection; startPlay(String)
	 * looks up positions in it.
	 */
	private ArrayList<String> fileList = new ArrayList<String>();
	/**
	 * -1 means no index is pending; onServiceConnected plays a pending index and resets it.
	 */
	private int mIndex = -1;
	/**
	 * Runs on a new thread, so the notification and the remote call happen off the caller's
	 * thread. The index must lie within fileList, as get is called without a range check.
	 */
	void startPlay(int index) {
		if(fileList != null && fileList.size() != 0){
			Log.d(TAG, "startPlay() " + index);
			final int finaltion = index;
			new Thread(){
				public void run() {
					String playFilePath = fileList.get(finaltion);
					showProgressNotify(playFilePath);
					play(playFilePath);
				};
			}.start();
		}
	}

	/**
	 * Stores the path's position in fileList (-1 when absent) in mIndex, shows the notification,
	 * then plays. If not yet connected, play records the path in mPlayPath. On connect, a listed
	 * path is replayed by index (which clears mPlayPath) and an unlisted one by path.
	 */
	@Override
	public boolean startPlay(String filePath) {
		String playFilePath = filePath;
		 int index = fileList.indexOf(playFilePath);
		 mIndex = index;
		 showProgressNotify(playFilePath);
		 return play(playFilePath);
	 }

	/**
	 * Builds a fresh notification with the pause image and keeps it in mMusicPlayerNotification
	 * for later updates, deriving the title the same way onFileChanged does.
	 */
	private void showProgressNotify(String filePath) {
		Log.d(TAG, "showProgressNotify()");
		StringBuilder musicInfo = new StringBuilder();
		int lastIndex = filePath.lastIndexOf("/", filePath.lastIndexOf("?" + "token="));
		try {
			if(filePath.contains("?" + "token=")){
				 musicInfo.append(filePath.substring(lastIndex < 0 ? 0 : lastIndex + 1 , filePath.lastIndexOf("?"+"token=")));
			}else{
				 musicInfo.append(filePath);
			}

		} catch(Exception e) {

		}
		
		mMusicPlayerNotification = getNotification(musicInfo.toString(), BTN_STATE_PAUSE);
		// FLAG_NO_CLEAR keeps a clear-all from removing it; clearMusicNotification cancels it.
		mMusicPlayerNotification.flags |= Notification.FLAG_NO_CLEAR;
		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify (NOTIIFY_ID_MUSIC_PLAYER, mMusicPlayerNotification);
	}
	
	/**
	 * Changes the stored notification's RemoteViews and re-posts it under the same id; does
	 * nothing before showProgressNotify has run.
	 */
	private void updateNotificationPlayBtnState(int playState) {
		if (mMusicPlayerNotification == null) {
			return;
		}
		RemoteViews contentView = mMusicPlayerNotification.contentView;
		if (playState == BTN_STATE_START) {
			contentView.setImageViewResource(R.id.player_start_pause, R.drawable.nofification_play_normal);
		} else if (playState == BTN_STATE_PAUSE) {
			contentView.setImageViewResource(R.id.player_start_pause, R.drawable.nofification_pause_normal);
		}
		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(NOTIIFY_ID_MUSIC_PLAYER, mMusicPlayerNotification);
	}
	
	/**
	 * Each button gets a broadcast PendingIntent with request code 0. Their different actions keep
	 * them distinct, and FLAG_UPDATE_CURRENT reuses any existing one.
	 */
	private Notification getNotification(String musicInfo, int playState) {
		RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.music_player_notification);
		
		Intent startPauseIntent = new Intent(ACTION_MUSIC_PLAYER_START_PAUSE);
		Intent nextIntent = new Intent(ACTION_MUSIC_PLAYER_NEXT);
		Intent playCloseIntent = new Intent(ACTION_MUSIC_PLAYER_CLOSE);
		
		PendingIntent startPausePendingIntent = PendingIntent.getBroadcast(mContext, 0, startPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		contentView.setOnClickPendingIntent(R.id.player_start_pause, startPausePendingIntent);
		PendingIntent nextPendingIntent = PendingIntent.getBroadcast(mContext, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		contentView.setOnClickPendingIntent(R.id.player_next, nextPendingIntent);
		PendingIntent closePendingIntent = PendingIntent.getBroadcast(mContext, 0, playCloseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		contentView.setOnClickPendingIntent(R.id.player_close, closePendingIntent);

		if (playState == BTN_STATE_START) {
			contentView.setImageViewResource(R.id.player_start_pause, R.drawable.nofification_play_normal);
		} else if (playState == BTN_STATE_PAUSE) {
			contentView.setImageViewResource(R.id.player_start_pause, R.drawable.nofification_pause_normal);
		}


		contentView.setImageViewResource(R.id.music_poster, R.drawable.ic_launcher); //设置播放icon
		contentView.setTextViewText(R.id.music_progress, musicInfo);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext);
		notificationBuilder.setSmallIcon(R.drawable.ic_launcher).
				setContent(contentView).
				setAutoCancel(false).
				setContentIntent(createPendingIntent(0, musicInfo)).
				setOngoing(true).                       //设置ongoing属性为true
				setOnlyAlertOnce(true);
		return notificationBuilder.build();
	}

	/**
	 * Both parameters are ignored; the activity to open is mIntent, which comes from setIntent.
	 */
	private PendingIntent createPendingIntent(int playState, String musicInfo) {
		return PendingIntent.getActivity(mContext, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	
	/**
	 * Changes only the text and keeps the current button image.
	 */
	private void updateNotificationPlayInfo(String musicInfo) {
		if (mMusicPlayerNotification == null) {
			return;
		}
		RemoteViews contentView = mMusicPlayerNotification.contentView;
		contentView.setTextViewText(R.id.music_progress, musicInfo);
		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(NOTIIFY_ID_MUSIC_PLAYER, mMusicPlayerNotification);
	}

	/**
	 * Cancelling an id that is not shown has no effect.
	 */
	public void clearMusicNotification() {
		if (mContext != null) {
			NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(NOTIIFY_ID_MUSIC_PLAYER);
		}
	}

	private Notification mMusicPlayerNotification;

		
	/**
	 * Start/pause asks the service whether it is playing and sets the opposite image right away,
	 * without waiting for onPlayStateChanged.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_MUSIC_PLAYER_START_PAUSE)) {
				boolean isPlaying = getIsPlaying();
				if (isPlaying) {
					pause();
					updateNotificationPlayBtnState(BTN_STATE_START);
				} else {
					rePlay();
					updateNotificationPlayBtnState(BTN_STATE_PAUSE);
				}
			} else if (action.equals(ACTION_MUSIC_PLAYER_NEXT)) {
				playNext();
			}
		}
	};
	
	/**
	 * Duration and position are read over binder on the Timer thread; only the dispatch, including
	 * the getCurPlayPath call, runs on the main thread.
	 */
	private class MyTimeTask extends TimerTask {

		@Override
		public void run() {
			final int totalTime = getDuration();
			final int curTime = getCurPosition();
			mHandler.post(new Runnable() {
				public void run() {
					FireEvent(getCurPlayPath(), totalTime, curTime);
				}
			});
		}
	}
	
	/**
	 * Builds the connection callbacks and resets the connection state; bindMusicService calls it
	 * before connectService.
	 */
	private void defaultParam() {
		mServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				if (mIOnServiceConnectComplete != null) {
					mIOnServiceConnectComplete.onServiceDisconnected();
				}
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// asInterface returns null for a null binder, in which case nothing below runs.
				mMusicConnect = MusicConnect.Stub.asInterface(binder);
				if (mMusicConnect != null) {
					mServericeOK = true;
					// Must follow setting mServericeOK, because setPlayMode forwards only while
					// that flag is true.
					setPlayMode(mCurPlayMode);
					// Registers the internal callback object, not the listener kept in
					// musicConnectListener.
					setMusicConnectListener(mMusicConnectListener);
					if(fileList != null && mMusicConnect != null) {
						try {
							// A non-empty headers map selects refreshMusicList1; a null or empty
							// map uses refreshMusicList, the same rule setPlayListAndHeaders
							// applies.
							if (mHeaders != null && mHeaders.size() > 0) {
								mMusicConnect.refreshMusicList1(fileList, mHeaders);
							} else {
								mMusicConnect.refreshMusicList(fileList);
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					// A pending index, for example one set by startPlay(String) before binding,
					// takes priority and also discards any pending path.
					if(mIndex >= 0){
						startPlay(mIndex);
						mIndex = -1;
						mPlayPath = null;
					}
					
					if(mPlayPath != null){
						play(mPlayPath);
						mPlayPath = null;
					}
				}
			}
		};

	      // Runs before connectService reads mConnectComplete, and drops any previous proxy.
	      mConnectComplete = false;
	      mMusicConnect = null;
	}
	
	/**
	 * Path given to play while no proxy existed; consumed once on connect.
	 */
	private String mPlayPath;
	/**
	 * Kept so the headers are resent with the list on each connection.
	 */
	private HashMap<String, String> mHeaders;

    
    /**
     * mConnectComplete means a bind was requested, not that onServiceConnected has run; a second
     * call does nothing and returns true. Returns false only when mContext is null.
     */
    public boolean connectService() {
        if(!mConnectComplete) {
        	if (mContext != null) {
	            Intent intent = new Intent(mContext, MusicService.class);
	            mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	            mConnectComplete = true;
	        } else {
	        	return false;
	        }
        }
        
        return true;
    }
    
    /**
     * Mirrors connectService: unbinds once and clears the proxy, and returns true when nothing was
     * bound.
     */
    public boolean disconnectService() {
        if(mConnectComplete) {
        	if (mContext != null) {
	            mContext.unbindService(mServiceConnection);
	            mMusicConnect = null;
	            mConnectComplete = false;
	        } else {
	        	return false;
	        }
        }
        
        return true;
    }
    
    /**
     * Resets mInited so init can run again, and tells the service to exit before unbinding.
     */
    @Override
    public void exit() {
    	mServericeOK = false;
    	mInited = false;
    	if (mTimerTask != null) {
    		mTimerTask.cancel();
    		mTimerTask = null;
    	}
    	if (mTimer != null) {
    		mTimer.cancel();
    		mTimer = null;
    	}
    	clearMusicNotification();
    	if (mContext != null) {
    		mContext.unregisterReceiver(mReceiver);
    	}
		if (mConnectComplete) {
			try {
				if(mMusicConnect != null)
					mMusicConnect.exit();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			disconnectService();
		}
    }
    
    /**
     * Asks the service to exit but keeps the binding, the timer and the receiver; errors are
     * ignored.
     */
    public void reset() {
    	if(mConnectComplete && mMusicConnect != null){
    		try {
				mMusicConnect.exit();
			} catch (RemoteException e) {

			}
    	}
    }

    
    public void setOnServiceConnectComplete(IOnServiceConnectComplete IServiceConnect) {
    	mIOnServiceConnectComplete = IServiceConnect;
    }
    
    /**
     * The new list is passed to the service's getFileList and then returned; when not connected it
     * comes back empty.
     */
    @Override
	public List<String> getFileList(){
    	List<String> list = new ArrayList<String>();
    	 if(mMusicConnect != null){
    		 try {
				mMusicConnect.getFileList(list);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
    	 }
    	 return list;
    }

    @Override
    public boolean rePlay() {
    	if(mMusicConnect != null){
			try {
				return mMusicConnect.rePlay();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
    	return false;
    }
    
   /**
    * When disconnected, only the most recent path is kept in mPlayPath, and the method returns
    * false.
    */
   public boolean play(String param){
   	if(mMusicConnect != null){
  	    System.out.println("test123 zhenbofangle");

   		try {
			return mMusicConnect.play(param);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
   	}else{
  	    System.out.println("test123 jiabofangle");
  	    mPlayPath = param;

   	}
		return false;
   	
   }
   
   @Override
   public boolean pause(){
   	if(mMusicConnect != null){
   		try {
			return mMusicConnect.pause();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
   	}
		return false;
    
   }
   
   /**
    * The notification is cleared only when a proxy exists, just before the remote stop.
    */
   @Override
   public boolean stop(){
   	if(mMusicConnect != null){
   		try {
   			clearMusicNotification();
			return mMusicConnect.stop();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
   	}
		return false;
   	
   }
   
   @Override
   public boolean playNext(){
   	if(mMusicConnect != null){
   		try {
			return mMusicConnect.playNext();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
   	}
		return false;
   	
   }
   
   @Override
   public boolean playPre(){
   	if(mMusicConnect != null){
   		try {
			return mMusicConnect.playPre();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
   	}
		return false;
  }
   
   @Override
   public boolean seekTo(int param){
   	
   	if(mMusicConnect != null){
   		try {
			return mMusicConnect.seekTo(param);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
   	}
   	return false;
   	
   }
    
    @Override
    public int getCurPosition(){
   		if(mMusicConnect != null){
   			try {
  		  	return mMusicConnect.getCurPosition();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
  		}
     
    	return 0;
    }
    
    @Override
    public int getDuration(){
    	if(mMusicConnect != null){
    		try {
   		 	 return mMusicConnect.getDuration();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
   		}
    	
    	return 0;
    	
    }
    
    /**
     * Returns -1 when disconnected or when the call fails.
     */
    @Override
    public int getPlayState(){
    	if(mMusicConnect != null){
			try {
				return mMusicConnect.getPlayState();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
    	return -1;
    	
    }
    
    @Override
    public void setPlayMode(int param){
    	// The mode is always stored in mCurPlayMode, which onServiceConnected sends once a
    	// connection exists.
    	mCurPlayMode = param;
    	if(mMusicConnect != null){
    		if(mServericeOK){
        		try {
       			mMusicConnect.setPlayMode(param);
   			} catch (RemoteException e) {
   				e.printStackTrace();
   			}
    		}
    	}
    }
    
    /**
     * Same as setPlayListAndHeaders with no headers.
     */
    @Override
    public void setPlayList(List<String> playlist){
    	Log.d(TAG, "setPlayList()");
    	removeName = null;
    	setPlayListAndHeaders(playlist, null);
    }
    
    /**
     * Always replaces the local copy, so a later connection resends it; the list is pushed to the
     * service only once mServericeOK is set. A null playlist makes addAll throw.
     */
    @Override
    public void setPlayListAndHeaders(List<String> playlist, HashMap<String, String> headers){
		removeName = null;
		mHeaders = headers;
    	fileList.clear();
       	fileList.addAll(playlist);
    	if(mServericeOK && mMusicConnect != null){
    		try {
    			if(headers != null && headers.size() > 0){
    				mMusicConnect.refreshMusicList1(playlist, headers);
    			}else{
    				mMusicConnect.refreshMusicList(playlist);
    			}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
    	}
    }

    @Override
    public void initErrorVal(){
    	if(mMusicConnect != null){
       		try {
       			mMusicConnect.initErrorVal();
   			} catch (RemoteException e) {
   				e.printStackTrace();
   			}
    	}
    }
    
    @Override
    public void showNotification(){
    	if(mMusicConnect != null){
    		try {
    			mMusicConnect.showNotifiction();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
    	}
    }
    
    @Override
    public void setServiceStopForeGround(){
    	if(mMusicConnect != null){
    		try {
    			mMusicConnect.setServiceStopForeGround();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
    	}
    }
    
    @Override
    public String getCurPlayPath(){
    	String curPath = null;
    	if(mMusicConnect != null){
    		try {
    			curPath = mMusicConnect.getCurPlayPath();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
    	}
    	return curPath;
    }

    /**
     * Returns 0 when disconnected, which is also a valid first index.
     */
    @Override
    public int getCurIndex(){
    	int curIndex = 0;
    	if(mMusicConnect != null){
    		try {
    			curIndex = mMusicConnect.getCurIndex();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
    	}
    	return curIndex;
    }

    /**
     * The fallback is a fixed 1, not the stored mCurPlayMode.
     */
    @Override
    public int getPlayMode(){
    	if(mMusicConnect != null){
    		try {
				return mMusicConnect.getPlayMode();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
    	}
    	return 1;
    	
    }
    
    @Override
    public boolean getIsPlaying(){
    	if(mMusicConnect != null){
    		try {
				return mMusicConnect.getIsPlaying();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
    	}
    	return false;
    }

    @Override
    public void sendPlayStateBrocast(){
    	if(mMusicConnect != null){
    		try {
    			mMusicConnect.sendPlayStateBrocast();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
    	}
    }

    @Override
    public boolean removeUrl(String url){
    	if(mMusicConnect != null){
    		try {
    			return  mMusicConnect.removeUrl(url);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
    	}
    	return false;
    }
    
    /**
     * Activity intent used as the notification's content intent by createPendingIntent.
     */
    public Intent mIntent;
    @Override
    public void setIntent(Intent intent){
    	mIntent = intent;
    }

	/**
	 * Only stores the name; getRemovePartOfName returns it until the next playlist is set.
	 */
	@Override
	public void removePartOfName(String mName) {
		removeName = mName;
	}

	@Override
	public String getRemovePartOfName() {
		return removeName;
	}
}
