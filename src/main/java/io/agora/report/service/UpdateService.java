/*
 * Downloads an APK from a URL given in the start intent, writes it to a tourist folder on external
 * storage and shows the progress in a custom notification. onStartCommand reads the file name and
 * the URL, createFile prepares the target in the static updateFile, createNotification posts the
 * notification, and createThread starts a worker that runs downloadUpdateFile. The worker posts
 * DOWN_OK or DOWN_ERROR to a Handler. On success the Handler turns the notification's tap action
 * into an install prompt, or on failure it shows a failure title, and then it stops the service.
 * Every notify reuses notification_id, so each update replaces the same notification.
 */
package io.agora.report.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import io.agora.openvcall.R;
import io.agora.report.ui.TabMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service{
	private int notification_id=52012;//notificationID
	private NotificationManager notificationManager;
	RemoteViews contentView;
	private Notification notification;
	private PendingIntent pendingIntent;//任务
	//下载失败信息
	private static final int DOWN_ERROR=0;
	//下载完成
	private static final int DOWN_OK=1;
	/**
	 * 100,000 milliseconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT=100*1000;//连接超时
	/**
	 * Static, so it is shared across instances and overwritten by each onStartCommand.
	 */
	private static String down_url="";
	public static File updateDir = null;//文件目录
	/**
	 * Set only by createFile when storage is mounted; otherwise it keeps its earlier value (null
	 * on a first run), and a null here makes the worker end with DOWN_ERROR.
	 */
	public static File updateFile = null;//下载文件的名字
	private Intent updateIntent;
	private String app_name;
	
	
	//在SD卡创建文件
	public static void createFile(String savePath)
	{
		if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState()))
		{
			updateDir = new File(getSDPath()+ "/tourist/");
			// For savePath "tourist_app" this gives <sd path>/tourist/tourist_app.apk.
			updateFile = new File(updateDir + "/"+savePath+".apk");
			if (!updateDir.exists()){
				updateDir.mkdirs();
			}
			if (!updateFile.exists()){
				// An existing file is left as is here; downloadUpdateFile later opens it with
				// append false, which truncates it.
				try{updateFile.createNewFile();}catch (IOException e){e.printStackTrace();}
			}
		}
	}
	//获取SD卡目录路径，没有外存卡时返回空串
	@SuppressLint("NewApi") 
    public static String getSDPath(){ 
        boolean sdCardExist = Environment.getExternalStorageState().equals( 
        android.os.Environment.MEDIA_MOUNTED);// 判断是否有外存卡 
        if(sdCardExist) 
        {                                
            File file = Environment.getExternalStorageDirectory();
            if(file == null){
            	return Environment.getExternalStorageDirectory().getPath();
            }
            return file.getPath();
        }   
         
        // The empty string marks missing storage; createFile checks the same state itself before
        // building paths from this.
        return ""; 
    }
	
	// 创建下载进度通知
	public void createNotification(){
		//先定义NotificationManager 再定义Nofitication
		notificationManager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		  //定义notification 赋值
		notification=new Notification();
		notification.icon=R.mipmap.icon_new;//图标
		notification.tickerText="开始下载";//通知到达时在状态栏显示的提示
		//客户端处理显示内容，需要定义一个UI布局文件RemoteViews
		contentView=new RemoteViews(getPackageName(),R.layout.zsystem_activity_notification_update_item); //创建自定义的通知栏
		contentView.setTextViewText(R.id.notificationTitle, "正在下载"); // 设置标题
		contentView.setTextViewText(R.id.notificationPercent, "0%");
		contentView.setProgressBar(R.id.notificationProgress, 100, 0, false); // 设置进度条
		// The bar starts at 0 of 100; downloadUpdateFile updates these same views and notifies
		// again.
		notification.contentView=contentView;
		//点击通知后跳转activity
		updateIntent=new Intent(this, TabMainActivity.class);
		updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Until the download ends, tapping the notification brings up TabMainActivity.
		pendingIntent=PendingIntent.getActivity(this, 0, updateIntent, 0);
		notification.contentIntent=pendingIntent;
		//显示通知栏信息
		notificationManager.notify(notification_id,notification);
	}
	public void createThread(){
		// Created in createThread, which onStartCommand calls on the service's main thread, so
		// handleMessage runs on that thread's looper and not on the worker.
		final Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case DOWN_OK:
						// 安装文件
						Uri uri = Uri.fromFile(updateFile);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(uri, "application/vnd.android.package-archive");
						// On success the tap action becomes an ACTION_VIEW of the APK with the
						// package-archive MIME type, which opens the system installer;
						// FLAG_AUTO_CANCEL removes the notification once it is tapped.
						pendingIntent = PendingIntent.getActivity(UpdateService.this, 0, intent, 0);
						notification.flags = Notification.FLAG_AUTO_CANCEL;
						notification.contentIntent = pendingIntent;
						notification.contentView.setTextViewText(R.id.notificationTitle, "下载完成");
						// 点击通知后执行安装提示
						notification.flags = Notification.FLAG_AUTO_CANCEL;
						notificationManager.notify(notification_id, notification);
						stopService(updateIntent);
						// The notification posted through NotificationManager stays visible after
						// the service stops.
						stopSelf();
						break;
					case DOWN_ERROR:
						notification.flags = Notification.FLAG_AUTO_CANCEL;
						notification.contentView.setTextViewText(R.id.notificationTitle, "下载失败");
						notification.flags = Notification.FLAG_AUTO_CANCEL;
						notificationManager.notify(notification_id, notification);
						stopSelf();
						break;
					default:
						stopService(updateIntent);
						break;
					}
				}
			};
		// One Message is built up front and sent once from whichever branch the worker reaches.
		final Message message = new Message(); 
		new Thread(new Runnable() {
			public void run() {
				try{
					//下载函数 downd:下载地址 filepath:保存文件路径及名字
					long downloadSize = downloadUpdateFile(down_url,updateFile.toString());
					// A zero byte count, such as from an empty body, is reported as a failure just
					// like an exception.
					if (downloadSize > 0) {
						// 下载成功
						message.what = DOWN_OK;
						handler.sendMessage(message);
					} else {
						// an empty file is a failed download
						message.what = DOWN_ERROR;
						handler.sendMessage(message);
					}
				}catch(Exception e){
					e.printStackTrace();
					// 下载失败
					message.what = DOWN_ERROR;
					handler.sendMessage(message);
				}
			}
		}).start();
	}
	
	/**
	 * Streams downloadUrl into path in 1024-byte chunks and returns the number of bytes written,
	 * which the worker treats as failure when it is 0.
	 */
	public long downloadUpdateFile(String downloadUrl, String path)throws Exception {
		int downloadCount = 0;
		long totalSize = 0;
		int updateTotalSize = 0;	
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		OutputStream fos = null;
		
		URL url = new URL(downloadUrl);
		httpConnection = (HttpURLConnection) url.openConnection();
		httpConnection.setConnectTimeout(TIMEOUT);
		httpConnection.setReadTimeout(TIMEOUT);
		updateTotalSize = httpConnection.getContentLength(); //文件总大小
		// Only 404 is turned into an exception here; other error statuses make getInputStream
		// throw an IOException, which the worker also reports as DOWN_ERROR.
		if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
			throw new Exception("fail!");
		}
		is = httpConnection.getInputStream();
		fos = new FileOutputStream(path, false);
		byte buffer[] = new byte[1024];
		int readsize = 0;
		while ((readsize = is.read(buffer)) != -1) {
			fos.write(buffer, 0, readsize);
			totalSize += readsize;
			// 为了防止频繁的通知导致应用吃紧，百分比增加5才通知一次
			if ((downloadCount == 0) || (int) (totalSize * 100 / updateTotalSize) - 5 >= downloadCount) {
				downloadCount += 5;
				contentView.setTextViewText(R.id.notificationPercent, downloadCount + "%");
				contentView.setProgressBar(R.id.notificationProgress, 100, downloadCount, false);
				notificationManager.notify(notification_id, notification);
			}
		}
		if (httpConnection != null) {
			httpConnection.disconnect();
		}
		is.close();
		fos.close();
		
		return totalSize;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding, so the service runs only through startService.
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// A null intent throws here, and the catch stops the service before any notification
			// is shown.
			app_name = intent.getStringExtra("app_name");
			down_url = intent.getStringExtra("updatepath");// 下载地址
			createFile(app_name);//用要保存的APK的名字创建保存文件
			createNotification();
			createThread();
		} catch (Exception e) {
			e.printStackTrace();
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
