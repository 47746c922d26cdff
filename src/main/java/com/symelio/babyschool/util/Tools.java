/*
 * Static helpers for an Android app: network checks, a cached device ID, image downscaling with
 * EXIF rotation and JPEG recompression, status-bar notifications, zero-padded string sorting,
 * phone-number checks, recursive file deletion and a list of ringtone choices. State is shared in
 * three places. A one-thread executor runs background work. A static Handler batches requests to
 * clear notifications. SpUtil holds the device ID, the notification counter and the chosen push
 * ring, and the notification methods read and update these values.
 */
package com.symelio.babyschool.util;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import com.symelio.babyschool.R;
import com.symelio.babyschool.dbutil.CommonVO;
import com.symelio.babyschool.dbutil.VOList;
import com.symelio.babyschool.engine.OpenProxyInvoker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Tools{

	public final static String RING_XIAOJI="xiaoji";
	public final static String RING_DEFAULT="default";
	public final static String RING_SILENT="silent";
	/**
	 * With a single worker thread, tasks given to asychInvoke run one at a time, in the order they
	 * were submitted.
	 */
	private final static ExecutorService thrs =Executors.newFixedThreadPool(1);

	/**
	 * Returns true only when the active network is Wi-Fi or mobile. It returns false when there is
	 * no active network or when the network is any other type.
	 */
	public static boolean isNetworkAvailable(Context cnt) {
		final ConnectivityManager cm = (ConnectivityManager) cnt.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkINfo = cm.getActiveNetworkInfo();
		
		return networkINfo != null && (networkINfo.getType() == ConnectivityManager.TYPE_WIFI|| networkINfo.getType() == ConnectivityManager.TYPE_MOBILE);
	}

	public static boolean inWifi(Context cnt) {
		final ConnectivityManager cm = (ConnectivityManager) cnt.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkINfo = cm.getActiveNetworkInfo();
		return networkINfo != null&& networkINfo.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static String getDeviceID(Context cnt) {
		String deviceId=SpUtil.getDeviceId();
		if(deviceId==null || "".equals(deviceId)){
    		TelephonyManager tm = (TelephonyManager) cnt.getSystemService(Context.TELEPHONY_SERVICE);  
    		if(tm!=null){
    			deviceId = tm.getDeviceId();  
    		}
    		if ((deviceId == null || "".equals(deviceId))) {
    			deviceId=System.currentTimeMillis()+"@ad";
    		}
			try {
				deviceId=Digest.md5(deviceId);
			} catch (CipherException e) {
			}
    		SpUtil.setDeviceId(deviceId);
		}
		return deviceId;
	}

	public static String getVersion(Context cnt) {
		return cnt.getResources().getString(R.string.version);
	}

	public static void asychInvoke(Runnable run){
		thrs.submit(run);
	}
	
	/**
	 * Converts the EXIF orientation tag to clockwise degrees. Any other tag value, an unreadable
	 * file or any exception gives 0.
	 */
	public static int readPictureDegree(String path) {
	    int degree  = 0;
	    try {
	            ExifInterface exifInterface = new ExifInterface(path);
	            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
	            switch (orientation) {
	                    case ExifInterface.ORIENTATION_ROTATE_90:
	                            degree = 90;
	                            break;
	                    case ExifInterface.ORIENTATION_ROTATE_180:
	                            degree = 180;
	                            break;
	                    case ExifInterface.ORIENTATION_ROTATE_270:
	                            degree = 270;
	                            break;
	            }
	    } catch (Exception e) {
	    	// ignore
	    }
	    return degree;
	}
	
	/**
	 * For chat images, aims for at most 150 KB, with 900 px as the sampling width.
	 */
	public static String compressImage4Chat(String imageFile) throws Exception{		
		return compressImage(imageFile, 150, 900);
	}

	/**
	 * Returns the pixel bytes, which are row bytes times rows. For example, 100 rows at 400 bytes
	 * per row give 40000.
	 */
	protected static int getBitmapSize(Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
	
	/**
	 * Overwrites imageFile in place with the downscaled, rotated JPEG and always returns the same
	 * path.
	 */
	@SuppressWarnings("deprecation")
	public static String compressImage(String imageFile, int maxSize, int max_width) throws Exception{	
		int degree=readPictureDegree(imageFile);
		
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		FileInputStream is=new FileInputStream(imageFile);
		Bitmap bitmap1 = BitmapFactory.decodeStream(is, null, newOpts);
		is.close();
		// Must be reset here, or the second decode would also return no pixels.
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		int STANDARD_HEIGHT=(int)(max_width*1.5);
		int STANDARD_WIDTH=max_width;
		// Averages the integer width and height ratios against a max_width by 1.5×max_width box.
		// Example: for a 3600x4800 image with max_width 900, the box is 1350 high, so the result
		// is (4 + 3) / 2 = 3.
		int be = ((w/ STANDARD_WIDTH)+(h / STANDARD_HEIGHT)) / 2;
		// Images smaller than the box give 0, which is clamped to 1 so the image is decoded at
		// full size.
		if (be <= 0){
			be = 1;
		}
		newOpts.inSampleSize = be;
		
		// 重新读入图片，读取缩放后的bitmap，注意与上面的的bitmap区别
		is=new FileInputStream(imageFile);
		try {
			bitmap1 = BitmapFactory.decodeStream(is, null, newOpts);
		} finally {
			is.close();
		}
		// Exceptions from compressImage2 are swallowed, and the path is returned either way, so
		// callers cannot tell whether the file was rewritten.
		try {
			boolean ok = compressImage2(bitmap1, imageFile, maxSize, degree);
			if(ok){
				bitmap1.recycle();
				return imageFile;
			}
		}catch (Exception e) {
		}
		// Recycling on both paths frees the decoded bitmap's pixel memory.
		bitmap1.recycle();
		return imageFile;
	}
	
	/**
	 * Rotates the bitmap, then encodes it as JPEG starting at quality 100 and steps down by 10
	 * while the result is still over maxSize KB. It never goes below quality 50, then writes the
	 * bytes to outFile. For example, a bitmap still too large at every step is written at quality
	 * 50.
	 */
	@SuppressWarnings("deprecation")
	protected static boolean compressImage2(Bitmap bitmap1, String outFile,
			int maxSize, int degree) throws Exception {
		Bitmap bitmap2=bitmap1;
		// Only a positive degree causes a rotation. For 90 or 270, the new bitmap has width and
		// height swapped.
		if(degree>0){
			Matrix matrix=new Matrix();
			matrix.postRotate(degree);
			bitmap2=Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), matrix,true);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		bitmap2.compress(Bitmap.CompressFormat.JPEG, options, baos);
		// Size is in whole KB rounded down. For example, 153599 bytes gives 149, which counts as
		// within a limit of 150.
		int size=baos.toByteArray().length / 1024;
		while ( size > maxSize && options > 50) { //循环判断如果压缩后图片是否大于maxSize kb,大于继续压缩
			baos.reset();//重置baos即清空baos
			options -= 10;//每次都减少10
			bitmap2.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
			size=baos.toByteArray().length / 1024;
		}
		//output
		FileOutputStream fos=new FileOutputStream(outFile);
		try {
			fos.write(baos.toByteArray());
			fos.flush();
		} finally {
			fos.close();
		}
		return true;
	}

	public static void showDebugInfo(Context cnt, String msg) {
		ToastUtil.showLong(cnt, msg);
	}

	/**
	 * Checks only the most recent task, and returns true when its top activity belongs to this
	 * app's package.
	 */
	public static boolean isVisible(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (!taskInfo.isEmpty()) {
                ComponentName topActivity = taskInfo.get(0).topActivity;
                if (topActivity.getPackageName().equals(context.getPackageName())) {
                        return true;
                }
        }
        return false;
	}

	/**
	 * Clears notifications only while the app is in the foreground.
	 */
	public static void clearNotifications(Context context) {
		if(isVisible(context)){
	    	clearNotificationsEx(context);
		}
	}
	
	/**
	 * The static handler is bound to the Looper of the thread that first initialises this class.
	 */
	private static class ClearNFHandler extends Handler{
		private final static Handler handler=new ClearNFHandler();
		
		public static void post(Context cnt){
			// While a clear is pending, further posts are dropped. A burst of requests therefore
			// becomes one clear, three seconds after the first request, using the first request's
			// Context.
			if(!handler.hasMessages(1)){
				Message msg=handler.obtainMessage(1, cnt);
				handler.sendMessageDelayed(msg, 3000);//3 seconds later
			}
		}
		
		@Override
		public void handleMessage(Message msg) {
			Context context=(Context)msg.obj;
			if(context!=null){
	    		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    		if(mNotificationManager!=null){
	    			// Cancels all of the app's notifications. It also resets the SpUtil counter,
	    			// so the badge numbers in showNotifycation start again.
	    			mNotificationManager.cancelAll();
	    			SpUtil.resetNotifies();
	    		}
			}
		}
	};
	
	
	public static void clearNotificationsEx(Context context) {
		ClearNFHandler.post(context);
	}


	/**
	 * Only an empty title is replaced with the app name plus a suffix; a null title is passed
	 * through unchanged.
	 */
	public static void showNotifycation(Context context,String title,String content,boolean isRing) {
		NotificationManager mNotificationManager = (NotificationManager) context  
				.getSystemService(Context.NOTIFICATION_SERVICE);  
		
		if(mNotificationManager!=null){
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder( context);  
			mBuilder.setSmallIcon(R.drawable.icon);  
			String title2=title;
			if("".equals(title2)) title2=context.getResources().getString(R.string.app_name)+"新信息";
			mBuilder.setContentTitle(title2);  
			mBuilder.setContentText(content);  
			mBuilder.setWhen(java.util.Calendar.getInstance().getTimeInMillis());
			
			// Plays the default sound when isRing is set and the stored ring is anything other
			// than RING_SILENT, including null.
			if(isRing){
				String ring=SpUtil.getPushRing();
				if(!RING_SILENT.equals(ring)){
					mBuilder.setDefaults(Notification.DEFAULT_SOUND);
				} 
			}
			// The badge number comes from the SpUtil counter, which rises with each notification
			// until it is cleared.
			mBuilder.setNumber(SpUtil.incNotifies()); 
			mBuilder.setAutoCancel(true); 
			  
			// Tapping the notification opens the app's launch activity. Request code 0 with
			// FLAG_UPDATE_CURRENT reuses one PendingIntent and updates its extras.
			Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,  
					i, PendingIntent.FLAG_UPDATE_CURRENT);  
			mBuilder.setContentIntent(pendingIntent); 
			// The fixed ID 100 replaces whatever is already in that slot, including the ongoing
			// notification from showOnNotifycation.
			mNotificationManager.notify(100, mBuilder.getNotification());  
		}
	}

	/**
	 * Shows an ongoing, non-cancellable idle notification with count 0 and a gray icon in slot
	 * 100. The next call to showNotifycation replaces it.
	 */
	public static void showOnNotifycation(Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context  
				.getSystemService(Context.NOTIFICATION_SERVICE);  
		
		if(mNotificationManager!=null){
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder( context);  
			mBuilder.setSmallIcon(R.drawable.icon_gray);  
			mBuilder.setContentTitle(context.getResources().getString(R.string.app_name)+"为您时刻准备着");  
			mBuilder.setContentText("暂时没有新信息!");  
			mBuilder.setWhen(java.util.Calendar.getInstance().getTimeInMillis());
			
			mBuilder.setNumber(0); 
			mBuilder.setAutoCancel(false); 
			mBuilder.setOngoing(true);//set it on
			  
			Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,  
					i, PendingIntent.FLAG_UPDATE_CURRENT);  
			mBuilder.setContentIntent(pendingIntent); 
			mNotificationManager.notify(100, mBuilder.getNotification());  
		}
	}

	public static boolean isScreenLocked(Context context){ 
		KeyguardManager mKeyguardManager=(KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE); 
	    return mKeyguardManager.inKeyguardRestrictedInputMode(); 
	    } 
    
    /**
     * patch zero on header of the string
     */
    public static String patchZeroHeader(String tmp,int maxLen){
    	StringBuffer buf=new StringBuffer();
    	int len2=maxLen;
    	if(tmp!=null) len2=maxLen-tmp.length();
		
		if(len2>0){
			for(int i=0;i<len2;i++) buf.append("0");
		}
		
		if(tmp!=null) buf.append(tmp);
		
		return buf.toString();
    }
	
	/**
	 * Sorts in place. Padding both strings to 20 characters makes digit strings of up to 20 digits
	 * sort by numeric value. For example, "9" becomes "…09" and "10" becomes "…10", so 9 comes
	 * first. If either side is null, the pair compares as equal.
	 */
	public static void sortList(List<String> list) {
		Collections.sort(list,new Comparator<String>() {
			public int compare(String lhs, String rhs) {
				int delta=0;
				if(lhs!=null && rhs!=null){
					String st1=lhs.toString();
					String st2=rhs.toString();
					
					st1=patchZeroHeader(st1,20);
					st2=patchZeroHeader(st2,20);
					
					delta=st1.compareTo(st2);
				}
				return delta;
			}
		});
	}

	/**
	 * Keeps only the last 11 characters of the line number, so a 14-character number loses its
	 * first 3. A null number becomes "".
	 */
	public static String getThePhone(Context con) {
		TelephonyManager telephonyManager = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
	    String phone = telephonyManager.getLine1Number();
	    if(phone==null) phone="";
	    else{
	    	if(phone.length()>11) phone=phone.substring(phone.length()-11);
	    }
	    return phone;
	}
	
	/**
	 * Matches only .jpg or .png, ignoring case.
	 */
	public static boolean isImageFile(String fileName){
		boolean is=false;
		if(fileName != null){
			String lwFileName=fileName.toLowerCase();
			if(lwFileName.endsWith(".jpg")|| lwFileName.endsWith(".png")){
				is=true;
			}
		}
		return is;
	}
	
	/**
	 * Returns "i" for an image, "v" for .mp4, "a" for .amr and "l" for anything else.
	 */
	public static String getFileType(String fileName){
		if(fileName != null){
			fileName=fileName.toLowerCase();
		}
		return isImageFile(fileName)?"i":(fileName.endsWith(".mp4")?"v":(fileName.endsWith(".amr")?"a":"l"));
	}

	/**
	 * Deletes depth-first, removing children before their directory, because a non-empty directory
	 * cannot be deleted. Results of delete are ignored. A path that is neither a file nor a
	 * directory is left alone.
	 */
	public static void delete(File file) 
	{ 
		if (file.isFile()) 
		{ 
			file.delete(); 
		return; 
		} 
		
		if(file.isDirectory()) 
		{ 
			File[] childFiles = file.listFiles(); 
			if (childFiles == null || childFiles.length == 0) 
		{ 
			file.delete(); 
			return; 
		} 
		
		for (int i = 0; i < childFiles.length; i++) 
		{ 
			delete(childFiles[i]); 
		} 
		file.delete(); 
		} 
	} 
	
	/**
	 * Returns true only for exactly 11 ASCII digits where the first digit is 1.
	 */
	public static boolean isMobile(String phone){
		boolean isok=false;
		if(phone!=null && phone.length()==11 && phone.startsWith("1")){
			isok=true;
			for(int i=0;i<phone.length();i++){
				String tmp=phone.substring(i, i+1);
				if("0".equals(tmp) || "1".equals(tmp) || 
				   "2".equals(tmp) || "3".equals(tmp) || 
				   "4".equals(tmp) || "5".equals(tmp) || 
				   "6".equals(tmp) || "7".equals(tmp) || 
				   "8".equals(tmp) || "9".equals(tmp)){
				}else{
					isok=false;
					break;
				}
			}
		}
		return isok;
	}

	/**
	 * Builds two entries, silent and phone default. Exactly one gets "seled" set to "1": silent
	 * when the stored ring is RING_SILENT, and the default entry for any other value, including
	 * null.
	 */
	public static VOList listRings(Context context) {
		String st=SpUtil.getPushRing();
		VOList lst=new VOList();
		CommonVO jy=new CommonVO();
		jy.setString("id", Tools.RING_SILENT);
		jy.setString("label","静音");
		if(Tools.RING_SILENT.equals(st)) jy.setString("seled", "1");
		lst.add(jy);
		
		CommonVO df=new CommonVO();
		df.setString("id",Tools.RING_DEFAULT);
		df.setString("label","随手机提示音");
		if(!Tools.RING_SILENT.equals(st)) df.setString("seled", "1");
		lst.add(df);
		
		return lst;
	}

	/**
	 * A null agentType is treated as "ad", which does not end with ".pad", so the result is false.
	 */
	public static boolean isPad() {
		String agentType=OpenProxyInvoker.agentType;
		if(agentType==null) agentType="ad";
		return agentType.endsWith(".pad");
	}
}
