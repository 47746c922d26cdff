/*
 * Composes a new message to the recipients held in the static selectList, then hands the result
 * back to the calling chat screen. If there are no recipients, ChoseActivity is opened first.
 * Text, voice, photo, video, album images, a survey or a picture-text item each end in back().
 * back() opens a session through XHDBizProxy.tryNewSession with a placeholder line for the type,
 * puts the session id and content in the result Intent, and finishes. Recipients picked later
 * arrive through Constantss.selectList and are merged in onRestart; album picks arrive through
 * Bimp.tempSelectBitmap in onResume. Voice recording runs two Handler loops: one counts seconds
 * toward max_time, the other polls amplitude for the mic image.
 */
package com.symelio.babyschool.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.util.AbAppUtil;
import com.ab.view.ioc.AbIocView;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.adapter.NewBuildAdapter;
import com.symelio.babyschool.app.Constantss;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.entity.FriendEntity;
import com.symelio.babyschool.entity.ImageItem;
import com.symelio.babyschool.util.AmrRecord;
import com.symelio.babyschool.util.Bimp;
import com.symelio.babyschool.util.CommonUtils;
import com.symelio.babyschool.util.DeviceInfo;
import com.symelio.babyschool.util.FileUtils;
import com.symelio.babyschool.util.ToastUtil;
import com.symelio.babyschool.util.VoicePlayClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The annotated view fields are used right after setContentView in onCreate, so they must be bound
 * by then. Clicks reach OnClick and grid item taps reach itemClick by those names.
 */
public class NewBuildActivity extends BaseActivity{

	
	@AbIocView(click = "OnClick", id = R.id.back_iv)
	private ImageView back_iv;
	
	@AbIocView(click = "OnClick", id = R.id.send_iv)
	private ImageView send_iv;
	
	@AbIocView(click = "OnClick", id = R.id.add_iv)
	private ImageView add_iv;
	
	@AbIocView(click = "OnClick", id = R.id.iv1)
	private ImageView iv1;
	
	@AbIocView(click = "OnClick", id = R.id.iv2)
	private ImageView iv2;
	
	@AbIocView(click = "OnClick", id = R.id.iv3)
	private ImageView iv3;
	
	@AbIocView(click = "OnClick", id = R.id.iv4)
	private ImageView iv4;
	
	@AbIocView(click = "OnClick", id = R.id.iv5)
	private ImageView iv5;
	
	@AbIocView(click = "OnClick", id = R.id.iv6)
	private ImageView iv6;
	
	@AbIocView(click = "OnClick", id = R.id.right_iv1)
	private ImageView home_add_iv;
	
	@AbIocView(id = R.id.yuyin_tv)
	private TextView yuyin_tv;
	
	@AbIocView(id = R.id.title_tv)
	private TextView title;
	
	@AbIocView(id = R.id.send_et)
	private EditText send_et;
	
	@AbIocView(id = R.id.daojishi_tv)
	private TextView daojishi_tv;
	
	@AbIocView(id = R.id.gridView, itemClick = "itemClick")
	private GridView gridView;
	
	@AbIocView(id = R.id.add_image_layout)
	private LinearLayout add_image_layout;
	
	@AbIocView(id = R.id.add_image_layout2)
	private LinearLayout add_image_layout2;
	
	@AbIocView(id = R.id.add_line)
	private RelativeLayout add_line;
	
	@AbIocView(id = R.id.add_text_layout)
	private LinearLayout add_text_layout;
	
	@AbIocView(id = R.id.add_text_layout2)
	private LinearLayout add_text_layout2;
	
	/**照相获取图片*/
	private static final int REQUEST_CODE_CAPTURE = 1;
	private String imageTemplePath;
	/**选择本地图片*/
	private static final int REQUEST_CODE_PICTURE = 2;
	/**摄像*/
	private static final int REQUEST_CODE_VIDEO = 3;
	/**显示照片*/
	private static final int ShowImageActivity1Code = 4;
	/**录像返回*/
	private static final int ShowShiPinCode = 5;
	/**相片选择*/
	private static final int addImaCode = 6;
	/**选择好友*/
	private static final int ChoiceCode = 7;
	/**调查*/
	private static final int dcCode = 8;
	/**图文*/
	private static final int twCode = 9;
	
	Context context;
	
	/**
	 * Static, so it outlives this screen and is shared with any other instance and with
	 * NewBuildAdapter. onDestroy empties it, so a fresh screen starts with no recipients and opens
	 * the chooser.
	 */
	public static List<FriendEntity> selectList = new ArrayList<FriendEntity>();
	NewBuildAdapter adapter;
	private String vediopath = "";
	
	/**
	 * True while the hold-to-talk button replaces the text field; add_iv resets it to false.
	 */
	private boolean is_yuyin = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		
		// The chooser is started before the layout is set; its ChoiceCode result closes this
		// screen if the list is still empty.
		if(selectList.size() == 0){
			Intent intent = new Intent(context,ChoseActivity.class);
			startActivityForResult(intent, ChoiceCode);
		}
		setContentView(R.layout.activity_newmessage);
		
		title.setText("新建信息");
		
		adapter = new NewBuildAdapter(context, selectList);
		gridView.setAdapter(adapter);
		
		adapter.setonDeleteClickListener(new NewBuildAdapter.onDeleteClickListener() {
			@Override
			public void onClick(int position) {
				// Removes by the adapter position from the shared list, so the positions the
				// adapter reports must match selectList order.
				selectList.remove(position);
				adapter.setList(selectList);
			}
		});
		
		home_add_iv.setImageResource(R.drawable.home_add_select);
		home_add_iv.setVisibility(View.VISIBLE);
		back_iv.setVisibility(View.VISIBLE);
		send_et.addTextChangedListener(watcher);
		yuyin_tv.setOnTouchListener(new PressToSpeakListener());
		
		initVoice();
		// Emptied here so that onRestart merges only recipients picked after this screen opened.
		Constantss.selectList.clear();
		
		// Giving the text field focus hides all five attachment panel views, so the panel and
		// typing do not show together.
		send_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					add_image_layout.setVisibility(View.GONE);
					add_text_layout.setVisibility(View.GONE);
					add_image_layout2.setVisibility(View.GONE);
					add_text_layout2.setVisibility(View.GONE);
					add_line.setVisibility(View.GONE);
				}
			}
		});
	}
	
	public void itemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
		// A tap on any grid item flips delete mode for the whole grid; onRestart turns it off
		// again.
		adapter.edit = !adapter.edit;
		adapter.notifyDataSetChanged();
	}
	
	private TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Compares the raw text, so a single space already counts as content and swaps add_iv
			// for send_iv.
			if(send_et.getText().toString().equals("")){
				add_iv.setVisibility(View.VISIBLE);
				send_iv.setVisibility(View.INVISIBLE);
			}else{
				add_iv.setVisibility(View.GONE);
				send_iv.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * Sending and iv1 to iv4 first require at least one recipient; iv5 and iv6 go straight to
	 * back() without that check.
	 */
	public void OnClick(View v) throws Exception{
		switch (v.getId()) {
		case R.id.back_iv:
			Constantss.selectList.clear();
			finish();
			break;
		case R.id.right_iv1:
			// Started without a result code; the chosen friends come back through
			// Constantss.selectList and are merged in onRestart.
			Intent intent = new Intent(context,ChoseActivity.class);
			startActivity(intent);
			break;
		case R.id.send_iv:
			if(selectList.size() == 0){
				ToastUtil.showShort(context, "请添加收件人");
			}else{
				back("1", send_et.getText().toString(), "", null);
			}
			break;
		case R.id.add_iv:
			send_et.clearFocus();
			is_yuyin = false;
			AbAppUtil abAppUtil = new AbAppUtil();
			abAppUtil.closeSoftInput(context);
			
			// The panel toggle runs 200 ms later on the main thread, after the soft input has been
			// asked to close.
			handler.postDelayed(runnable, 200);
			break;
		case R.id.iv1:
			if(selectList.size() == 0){
				ToastUtil.showShort(context, "请添加收件人");
			}else{
				callCaptrueMethod();
			}
			break;
		case R.id.iv2:
			if(selectList.size() == 0){
				ToastUtil.showShort(context, "请添加收件人");
			}else{
				Intent intent1 = new Intent(context,AlbumActivity.class);
				// AlbumActivity returns nothing here; its picks are read from
				// Bimp.tempSelectBitmap when onResume runs.
				startActivity(intent1);
			}
			break;
		case R.id.iv3:
			if(selectList.size() == 0){
				ToastUtil.showShort(context, "请添加收件人");
			}else{
				Intent intent2 = new Intent(context,RecordActivity.class);
				startActivityForResult(intent2, ShowShiPinCode);
			}
			break;
		case R.id.iv4:
			if(selectList.size() == 0){
				ToastUtil.showShort(context, "请添加收件人");
			}else{
				// Each tap swaps between the hold-to-talk button and the text field.
				is_yuyin = !is_yuyin;
				if(is_yuyin){
					yuyin_tv.setVisibility(View.VISIBLE);
					send_et.setVisibility(View.GONE);
				}else{
					yuyin_tv.setVisibility(View.GONE);
					send_et.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.iv5:
			back("6", "", "", null);
			break;
		case R.id.iv6:
			back("7", "", "", null);
			break;
		}
	}

	private Handler handler = new Handler();
	
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// Only add_image_layout is checked; the other four views follow it, so all five stay
			// shown or hidden together.
			if(add_image_layout.getVisibility() == View.GONE){
				add_image_layout.setVisibility(View.VISIBLE);
				add_text_layout.setVisibility(View.VISIBLE);
				add_line.setVisibility(View.VISIBLE);
				add_image_layout2.setVisibility(View.VISIBLE);
				add_text_layout2.setVisibility(View.VISIBLE);
			}else{
				add_image_layout.setVisibility(View.GONE);
				add_text_layout.setVisibility(View.GONE);
				add_line.setVisibility(View.GONE);
				add_image_layout2.setVisibility(View.GONE);
				add_text_layout2.setVisibility(View.GONE);
			}
			
			// Opening or closing the panel always returns from voice mode to the text field, but
			// is_yuyin is only reset by add_iv itself.
			if(yuyin_tv.getVisibility() == View.VISIBLE){
				yuyin_tv.setVisibility(View.GONE);
				send_et.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * Hold-to-talk: ACTION_DOWN starts recording, a move above the view's top edge (y below 0)
	 * arms cancel, and ACTION_UP or ACTION_CANCEL stops the recording. Whether it is sent or
	 * discarded depends on where the finger is released and how long it was held.
	 */
	class PressToSpeakListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!CommonUtils.isExitsSdcard()) {
					Toast.makeText(context, "发送语音需要sdcard支持！", Toast.LENGTH_SHORT).show();
					// Returning false on ACTION_DOWN means this view gets no later events of the
					// same gesture.
					return false;
				}
				try {
					v.setPressed(true);
					// The screen-dim wake lock is held from press until release or timeout, so the
					// screen stays on while recording.
					wakeLock.acquire();
					if( VoicePlayClickListener.isPlaying )
						VoicePlayClickListener.currentPlayListener.stopPlayVoice();
					recordingContainer.setVisibility(View.VISIBLE);
					recordingHint.setText(getString(R.string.move_up_to_cancel));
					recordingHint.setBackgroundResource(0);
					micImage.setImageResource(R.drawable.record_back);
					
					// A new temporary AMR file name for each press; voiceFile is what upLoad sends
					// on release or at the time limit.
					voiceFile = FileUtils.getTempPath() + "/"+FileUtils.getTempAmrFile();
					
					boolean flag = AmrRecord.getInstance().startRecord(voiceFile);
					// The loops start only if recording started; otherwise recordTime stays 0 and
					// release sends nothing.
					if(flag){
						recordHandler.post(recordThread);
						micImageHandler.post(recordMicThread);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					v.setPressed(false);
					if (wakeLock.isHeld())
						wakeLock.release();
					recordingContainer.setVisibility(View.INVISIBLE);
					Toast.makeText(context, "失败", Toast.LENGTH_SHORT).show();
					return false;
				}

				return true;
			case MotionEvent.ACTION_MOVE: {
				if (event.getY() < 0) {
					recordingHint.setText(getString(R.string.release_to_cancel));
					recordingHint.setBackgroundResource(R.drawable.record_red_bg);
					micImage.setImageResource(R.drawable.record_back);
					// Stops the amplitude animation while cancel is armed; moving back below the
					// edge only resets the hint and does not restart it.
					micImageHandler.removeCallbacks(recordMicThread);
				} else {
					recordingHint.setText(getString(R.string.move_up_to_cancel));
					recordingHint.setBackgroundColor(0);
				}
				return true;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				recordingContainer.setVisibility(View.INVISIBLE);
				if (wakeLock.isHeld())
					wakeLock.release();
				
				AmrRecord.getInstance().stopRecord();
				recordHandler.removeCallbacks(recordThread);
				micImageHandler.removeCallbacks(recordMicThread);
				
				// Releasing above the button, or a gesture the system cancels, discards the
				// recording. Releasing anywhere else sends it, subject to the length check.
				if (event.getY() < 0 || event.getAction() == MotionEvent.ACTION_CANCEL) {
					// 放弃录音
					recordTime = 0;
					voiceFile = null;
				} else {
					// 录音成功
					
					try {
						// recordTime counts recordThread ticks, and the first tick runs right
						// after pressing. Released at 0.5 s, recordTime is 1 and the clip is too
						// short. Released at 2.5 s, the ticks at 0, 1 and 2 s give 3, so the clip
						// is sent.
						if (recordTime > 1){
							upLoad(voiceFile,2);
							recordTime = 0;
						}else if(recordTime == 0){
							//防止录音文件还没生成就下去
						}else {
							// 录音时间过短，则提示录音过短的提示
							Toast.makeText(getApplicationContext(), "录音时间太短", Toast.LENGTH_SHORT)
									.show();
							recordTime = 0;
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "发送失败，请检测服务器是否连接", Toast.LENGTH_SHORT).show();
					}
				}
				return true;
			default:
				return false;
			}
		}
	}
	
	Handler recordHandler = new Handler();
	private int recordTime = 0;
	private int max_time = 180;
	/**
	 * Ticks once per second, counting up and showing the seconds left. With max_time 180, the
	 * first tick shows 179. Reaching max_time stops the recording and sends it without waiting for
	 * release.
	 */
	Runnable recordThread = new Runnable() {
		
		@Override
		public void run() {
			if(recordTime!=max_time){
				++recordTime;
				daojishi_tv.setText(new StringBuilder().append(max_time-recordTime).toString());
				recordHandler.postDelayed(recordThread, 1000);
				// The amplitude is sent as the message code, and handleMessage uses it as the
				// index into the seven micImages, so it is expected to be 0 to 6.
				micImageHandler.sendEmptyMessage(AmrRecord.getInstance()
						.getMaxAmplitude());
			}else{
				recordingContainer.setVisibility(View.INVISIBLE);
				if (wakeLock.isHeld())
					wakeLock.release();
				
				AmrRecord.getInstance().stopRecord();
				recordHandler.removeCallbacks(recordThread);
				micImageHandler.removeCallbacks(recordMicThread);
				
				upLoad(voiceFile,2);
				recordTime = 0;
			}
		}
	};
	/**
	 * Refreshes the mic image every 300 ms from the current amplitude until its callbacks are
	 * removed.
	 */
	Runnable recordMicThread = new Runnable() {
		@Override
		public void run() {
			micImageHandler.sendEmptyMessage(AmrRecord.getInstance()
					.getMaxAmplitude());
			micImageHandler.postDelayed(recordMicThread, 300);
		}
	};
	/**
	 * 语音相关
	 */
	private View recordingContainer;
	private TextView recordingHint;
	ImageView micImage;
	private Drawable[] micImages;
	private PowerManager.WakeLock wakeLock;
	private String voiceFile;
	private Handler micImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 切换msg切换图片
			micImage.setImageDrawable(micImages[msg.what]);
		}
	};
	/**
	 * Must run after setContentView, since it looks up the recording views in the layout.
	 */
	private void initVoice(){
		
		recordingHint = (TextView) findViewById(R.id.recording_hint);
		recordingContainer = findViewById(R.id.recording_container);
		micImage = (ImageView) findViewById(R.id.mic_image);
		micImages = new Drawable[] { 
				getResources().getDrawable(R.drawable.record_animate_01),
				getResources().getDrawable(R.drawable.record_animate_02),
				getResources().getDrawable(R.drawable.record_animate_03),
				getResources().getDrawable(R.drawable.record_animate_04),
				getResources().getDrawable(R.drawable.record_animate_05),
				getResources().getDrawable(R.drawable.record_animate_06),
				getResources().getDrawable(R.drawable.record_animate_07), };
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "xhd");
	}
	
	/**
	 * 仅启动摄像头
	 */
	public void callCaptrueMethod() {
		// When no SD path is known the field becomes null. The camera writes to this file, and the
		// field holds the path until the result returns.
		imageTemplePath = DeviceInfo.getSDPath() == null ? null : (DeviceInfo
				.getSDPath() + "/temp.jpg");
		if (DeviceInfo.getSDStatus(this)) {
			Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			mIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.parse("file://" + imageTemplePath));
			startActivityForResult(mIntent, REQUEST_CODE_CAPTURE);
		}
	}
	/**
	 * 录像
	 */
	public void callCaptrueVideo() {
		// Quality 0 asks for low-quality video and the duration limit is 6 seconds; the file path
		// is kept in imageTemplePath for REQUEST_CODE_VIDEO.
		imageTemplePath = DeviceInfo.getSDPath() == null ? null : (DeviceInfo
				.getSDPath() + "/temp.mp4");
		if (DeviceInfo.getSDStatus(this)) {
			Intent intent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.parse("file://" + imageTemplePath));
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 6);
			startActivityForResult(intent, REQUEST_CODE_VIDEO);
		}
	}
	/**
	 * 调用相册
	 */
	public void callMethod() {
		if (DeviceInfo.getSDStatus(this)) {
			Intent mIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(mIntent, REQUEST_CODE_PICTURE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri mUri;
		// Only RESULT_OK is handled, so a cancelled chooser leaves the screen open even with no
		// recipients.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CAPTURE:
				System.out.println("相机确定");
				if(data == null){
					data = new Intent();
				}
				// The captured photo goes to ShowImageActivity1 for preview; it is sent only if
				// the preview returns type 1.
				Intent i1 = new Intent(context,ShowImageActivity1.class);
				i1.putExtra("path", imageTemplePath);
				startActivityForResult(i1, ShowImageActivity1Code);
				System.out.println();
				break;
			case REQUEST_CODE_PICTURE:
				System.out.println("图库点击确定");
				if (data == null) {
					data = new Intent();
					ToastUtil.showShort(this, "选择图片文件出错");
				}
				mUri = data.getData();
				if (mUri == null) {
					ToastUtil.showShort(this, "选择图片文件出错");
					return;
				}
				// Turns the picked content Uri into a file path through the DATA column; this case
				// stores the path but sends nothing.
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = this.getContentResolver().query(mUri, proj,
						null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					int column_index = cursor
							.getColumnIndex(proj[0]);
					imageTemplePath = cursor.getString(column_index);
					cursor.close();
				}
				break;
			case REQUEST_CODE_VIDEO:
				System.out.println("视频确定");
				if (data == null) {
					data = new Intent();
				}
				upLoad(imageTemplePath,4);
				break;
			case ShowImageActivity1Code:
				if(data.getIntExtra("type", 0) == 1){
					if(imageTemplePath == null) {
						// Rebuilt to the same temp.jpg location that callCaptrueMethod uses.
						imageTemplePath = DeviceInfo.getSDPath() == null ? null : (DeviceInfo.getSDPath() + "/temp.jpg");
					}
					upLoad(imageTemplePath,3);
				}
				break;
			case ShowShiPinCode:
				if(data.getIntExtra("type", 0) == 1){
					vediopath = data.getStringExtra("vediopath");
					if(vediopath != null){
						upLoad(vediopath, 4);
					}
				}
				break;
			case addImaCode:
				callCaptrueMethod();
				break;
			case ChoiceCode:
				// Closes the screen when the chooser comes back with no recipient added.
				if(selectList.size() == 0){
					finish();
				}
				break;
			case dcCode:
				
				break;
			case twCode:
				
				break;
			}
		}
	}
	
	/**
	 * Scales by the ratio of target to source on each axis. A 200×100 bitmap to 100×100 uses
	 * scales 0.5 and 1.0 and gives 100×100.
	 */
	public static Bitmap zoomImage(Bitmap bgimage,double newWidth, double newHeight) { 

		  float width = bgimage.getWidth(); 

		  float height = bgimage.getHeight(); 

		  Matrix matrix = new Matrix(); 

		  float scaleWidth = ((float) newWidth) / width; 

		  float scaleHeight = ((float) newHeight) / height; 

		  matrix.postScale(scaleWidth, scaleHeight); 

		  Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width, 

		  (int) height, matrix, true); 

		  return bitmap; 

	}
	
	/**
	 * Makes a thumbnail of the video, then fits it to width×height; the intermediate bitmap is
	 * recycled by OPTIONS_RECYCLE_INPUT.
	 */
	private Bitmap getVideoThumbnail(String videoPath, int width, int height,int kind) {
		 Bitmap bitmap = null;
		 bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind); 
		 System.out.println("w"+bitmap.getWidth());
		 System.out.println("h"+bitmap.getHeight());
		 bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,ThumbnailUtils.OPTIONS_RECYCLE_INPUT); 
		 return bitmap;
	 }
	
	public void setMaxTime(int time){
		max_time = time;
	}
	
	@Override
	protected void onRestart() {
		
		// Collects every new pick whose id matches an existing recipient, comparing only the part
		// before '@' when '@' is not the first character. For example, "123@host" and "123" match,
		// so that pick is dropped. Duplicates within the new picks themselves are not checked.
		List<FriendEntity> list = new ArrayList<FriendEntity>();
		
		adapter.edit = false;
		
		for (int i = 0; i < Constantss.selectList.size(); i++) {
			for (int j = 0; j < selectList.size(); j++) {
				String accoutId1 = Constantss.selectList.get(i).getPersonId();
				String accoutId2 = selectList.get(j).getPersonId();
				
				int index = accoutId1.indexOf("@");
				if (index > 0) {
					accoutId1 = accoutId1.substring(0, index);;
				}
				index = accoutId2.indexOf("@");
				if (index > 0) {
					accoutId2 = accoutId2.substring(0, index);;
				}
				if (accoutId1.equals(accoutId2)) {
					list.add(Constantss.selectList.get(i));
				}
				
			}

		}
		
		// Removal runs after the loops so the list being scanned is not changed mid-iteration.
		Constantss.selectList.removeAll(list);
		
		selectList.addAll(Constantss.selectList);
		Constantss.selectList.clear();
		adapter.setList(selectList);
		
		super.onRestart();
	}
	@Override
	protected void onResume() {
		// 有新图片选择返回
		ArrayList<ImageItem> temp = new ArrayList<ImageItem>();
		// Album picks are copied and then cleared, so each batch is sent once; every image path
		// goes into a single back() call as type 5.
		if(Bimp.tempSelectBitmap.size()!=0){
			temp.addAll(Bimp.tempSelectBitmap);
			Bimp.tempSelectBitmap.clear();
			String files[] = new String[temp.size()];
			
			for (int i = 0; i < temp.size(); i++) {
				files[i] = temp.get(i).getImagePath();
			}
			
			back("5", "", "", files);
		}
		super.onResume();
	}
	/**
	 * 选择文件后上传
	 * @param filepath  文件的路径
	 * @param type 2是录音，3是图片，4是视频
	 */
	private void upLoad(String filepath,int type){
		try {
			// The numeric type becomes its string code and the file goes in as path, with empty
			// text, so only type and path reach the result.
			back(type+"", "", filepath, null);
		} catch (Exception e) {
			ToastUtil.showShort(context, e.toString());
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens MainActivity; false is returned so the key is reported as not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(context, MainActivity.class);
			startActivity(intent);
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		// Clears both lists so that neither leftover recipients nor pending picks carry over to
		// the next compose screen.
		Constantss.selectList.clear();
		selectList.clear();
		super.onDestroy();
	}
	
	/**
	 * 发送，返回给聊天界面
	 * @param type 1是文字，2是录音，3是图片，4是视频，5添加图片，6是小调查，7是图文
	 * @param text 文字内容
	 * @param path 文件的路径
	 * @param files 选择的图片路径
	 */
	private void back(String type,String text,String path,String files[]){
		
		// The account and name arrays are parallel and in selectList order, so index i in both is
		// the same recipient.
		String accs[] = new String[selectList.size()];
		String nms[] = new String[selectList.size()];
		
		for (int i = 0; i < selectList.size(); i++) {
			accs[i] = selectList.get(i).getPersonId();
			nms[i] = selectList.get(i).getPersonName();
		}
		try {
			// Each type maps to a placeholder line for the session. An unknown type opens no
			// session but still builds a result and finishes.
			if("1".equals(type)){
				XHDBizProxy.tryNewSession(accs, nms,text);
			}else if("2".equals(type)){
				XHDBizProxy.tryNewSession(accs, nms,"[一段话]");
			}else if("3".equals(type)){
				XHDBizProxy.tryNewSession(accs, nms,"[图片]");
			}else if("4".equals(type)){
				XHDBizProxy.tryNewSession(accs, nms,"[视频]");
			}else if("5".equals(type)){
				XHDBizProxy.tryNewSession(accs, nms,"[图片]");
			}else if("6".equals(type)){
				XHDBizProxy.tryNewSession(accs, nms,"[小调查]");
			}else if("7".equals(type)){
				XHDBizProxy.tryNewSession(accs, nms,"[图文]");
			}
			// The session id is derived from the account ids alone, so the same recipients give
			// the same id.
			String sessionId = XHDBizProxy.calSessionId(accs);
			Intent i1 = new Intent();
			setResult(RESULT_OK, i1);
			i1.putExtra("sessionId", sessionId);
			i1.putExtra("flag", "newsend");
			// Extras are added only when present. Text is empty except for type 1, a path is set
			// only through upLoad (types 2 to 4), and only type 5 passes files.
			if(!"".equals(text)){
				i1.putExtra("text", text);
			}
			if(!"".equals(type)){
				i1.putExtra("type", type);
			}
			if(!"".equals(path)){
				i1.putExtra("path", path);
			}
			if(files !=null){
				i1.putExtra("files", files);
			}
			// finish is reached only when nothing above threw. On an exception the screen stays
			// open and an error toast is shown.
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showShort(context, "发送失败");
		}
	}
	
}
