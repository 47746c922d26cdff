/*
 * Lets the user compose a post with a title, body text and optional pictures, and can stamp a
 * saved watermark image into each picture before sending. Pictures from the album picker or the
 * camera are added as file paths to `list`, which TWAdapter shows in the grid. The publish button
 * checks both text fields, disables itself, and posts `runnable` to the handler 100 ms later. The
 * runnable resolves the receivers, watermarks and compresses the pictures, uploads all of them at
 * once, and publishes through XHDBizProxy.publishTw after every upload has returned a value. The
 * chosen watermark path is stored as JSON in a per-user cache directory, so the next launch reuses
 * it.
 */
package com.symelio.babyschool.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbAppUtil;
import com.ab.util.AbStrUtil;
import com.ab.view.ioc.AbIocView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.adapter.TWAdapter;
import com.symelio.babyschool.biz.AfterInvoker;
import com.symelio.babyschool.biz.XHDBaseApplication;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.dbutil.VOList;
import com.symelio.babyschool.dialog.NiftyDialogBuilder;
import com.symelio.babyschool.dialog.PhotoFileNamePop;
import com.symelio.babyschool.entity.ImageItem;
import com.symelio.babyschool.entity.PhotoFileEntity;
import com.symelio.babyschool.util.Bimp;
import com.symelio.babyschool.util.DeviceInfo;
import com.symelio.babyschool.util.SpUtil;
import com.symelio.babyschool.util.ToastUtil;
import com.symelio.babyschool.util.Tools;
import com.symelio.babyschool.util.XhdUtil;
import com.symelio.babyschool.viewcomponent.MyGridView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TWActivity extends BaseActivity {

	Context context;
	@AbIocView(click="OnClick",id=R.id.back_iv)
	ImageView back_iv;
	@AbIocView(click="OnClick",id=R.id.right_iv1)
	TextView ok_iv;// 发布
	@AbIocView(id=R.id.title_tv)
	TextView title;
	
	@AbIocView(id=R.id.gridView)
	MyGridView gridView;
	TWAdapter adapter;
	
	@AbIocView(id=R.id.filelayout)
	RelativeLayout filelayout;
	@AbIocView(id=R.id.name_et)
	EditText name_et;
	@AbIocView(id=R.id.content_et)
	EditText content_et;
	
	/**
	 * The dialog is built once and reused for both the watermark progress and the upload progress.
	 * Its text changes only through `name`.
	 */
	NiftyDialogBuilder dialog;
	View view;
	String sessionId;
 	TextView name;
 	PhotoFileNamePop pop;
 	
 	JSONObject sjson;
 	//水印
 	@AbIocView(click="OnClick",id=R.id.addsy)
	ImageView addsy;
 	@AbIocView(click="OnClick",id=R.id.choice_sy)
	ImageView choice_sy;
 	/**
 	 * Directory of the "json" record whose "imapath" key stores the cached watermark file.
 	 */
 	String SYJSONPath;
	String sjsonStr;
	/**
	 * Absolute path of the cached watermark image that doodle draws onto each picture.
	 */
	String syPath;
	String cacheFilePath;
	
	JSONObject json;
	JSONArray array,fArray,iArray;
	
	
	//用来存放图片路径
	List<String> list = new ArrayList<String>();
	List<PhotoFileEntity> pfs = new ArrayList<PhotoFileEntity>();
	/**
	 * Comes from the intent extra "id". When it is null or empty, the runnable fetches the
	 * receivers from the session instead.
	 */
	String receiverId = "";
	boolean is_sy = false;//是否使用水印
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tw_activity);
		// The album picker fills this shared static list, and onResume drains it. Clearing it here
		// means only picks made on this screen are added.
		Bimp.tempSelectBitmap.clear();//重新发的图文，把之前选的图片清零
		context = this;
		sessionId = getIntent().getStringExtra("sessionId");
		receiverId = getIntent().getStringExtra("id");
		title.setText("图文发布");
		ok_iv.setText("发布");
		ok_iv.setVisibility(View.VISIBLE);
		back_iv.setVisibility(View.VISIBLE);
		

		ok_iv.setTextColor(this.getResources().getColor(R.color.right_c));
		ok_iv.setBackgroundResource(R.drawable.ima_ok_select);
		ok_iv.setClickable(true);

		// For user 42 this gives <recFilesPath>tw/sy/42/, with the record in .../42/json/. The
		// watermarked copies are named .../42/jsyjsy0.png, because the prefix has no slash.
		cacheFilePath = XHDBaseApplication.getMyRecFilesPath() + "tw/" + "sy/" + SpUtil.getUserId()+ "/";
		SYJSONPath = cacheFilePath + "json/";
		jsyimaFilePath = cacheFilePath+"jsy";//缓存文件
		
		// A null or empty record means no watermark was saved, so watermarking stays off.
		String sy = XhdUtil.read("json", SYJSONPath);
		if(!"".equals(sy)&&sy!=null){
			syPath = JSONObject.parseObject(sy).getString("imapath");
			if(!AbStrUtil.isEmpty(syPath)){
				setSyIma(syPath);
				is_sy=true;
				changeSY();//默认使用
			}
		}
		

		adapter = new TWAdapter(context,list);
		adapter.setOnChoiceClickListener(new TWAdapter.OnChoiceClickListener() {
			
			@Override
			public void onClick(int position) {
				// The grid has one extra tile after the last picture. With 3 pictures, tapping
				// position 3 opens the album (request 103), and positions 0–2 open the viewer.
				if(position==list.size()){//添加照片
					Intent intent = new Intent(context, ClassPhotoAlbumActivity.class);
					startActivityForResult(intent, 103);
				}else{//查看照片
					// The viewer returns under request 101 with the indices of the pictures to
					// remove.
					Intent intent = new Intent(context, ClassPhotoGalleryAC.class);
					intent.putStringArrayListExtra("list", (ArrayList<String>) list);
					intent.putExtra("pos", position);
					startActivityForResult(intent, 101);
				}
			}
		});
		gridView.setAdapter(adapter);

		/*****************遮罩层********************/
		view = View.inflate(context, R.layout.dialog_cusuploadim, null);
		name = (TextView) view.findViewById(R.id.tv);
		
		/********************Dialog********************/
		dialog = NiftyDialogBuilder.getInstance(context);
		dialog.setTitle("上传图片");
		dialog.setCustomView(view, context);
		dialog.setNegativeButton("取消", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ok_iv.setTextColor(TWActivity.this.getResources().getColor(R.color.right_c));
				ok_iv.setBackgroundResource(R.drawable.ima_ok_select);
				ok_iv.setClickable(true);
			}
		});
	}
	
	/**
	 * Decodes the watermark file and shows it in the preview image beside the toggle.
	 */
	private void setSyIma(String imaPath){
		Bitmap bitmap = XhdUtil.readImageBitmap(imaPath, false);
		addsy.setImageBitmap(bitmap);
	}
	
	/**
	 * Moves pictures picked on other screens from the shared static list into `list`, then clears
	 * the shared list so each pick is added once. With 2 pictures present and 3 newly picked, the
	 * grid shows 5.
	 */
	@Override
	protected void onResume() {

		ArrayList<ImageItem> temp = new ArrayList<ImageItem>();
		if (Bimp.tempSelectBitmap.size() != 0) {
			temp.addAll(Bimp.tempSelectBitmap);
			Bimp.tempSelectBitmap.clear();
			String[] files = new String[temp.size()]; 
			for(int i = 0 ; i < temp.size() ; i++){
				files[i] = temp.get(i).getImagePath();
			}
			for(int i = 0;i<files.length;i++){
				list.add(files[i]);
			}
			adapter.setList(list);
		}
		super.onResume();
	}
	
	/**
	 * Sets the checkbox icon to match is_sy.
	 */
	private void changeSY(){
		if(is_sy){
 			choice_sy.setImageResource(R.drawable.check_sys);
		}else{
 			choice_sy.setImageResource(R.drawable.check_sy);
		}
	}

	public void OnClick(View v) {
		switch (v.getId()) {

		case R.id.back_iv:
			finish();
			break;
		case R.id.right_iv1:
			System.out.println("AAAA:"+System.currentTimeMillis());
			// The title is checked before the content. Only an exact empty string is rejected, so
			// text made only of spaces passes.
			if("".equals(name_et.getText().toString())){
				ToastUtil.showLong(context, "请输入标题");
				break;
			}else if("".equals(content_et.getText().toString())){
				ToastUtil.showLong(context, "请输入内容");
				break;
			}else{
			// Disabling the button first stops a second tap from queuing another publish while
			// this one runs.
			ok_iv.setTextColor(this.getResources().getColor(R.color.right_c_u));
			ok_iv.setBackgroundResource(R.drawable.rightu);
			ok_iv.setClickable(false);
				
			// 使用水印且有图片时，先显示加载框
			if(is_sy&&list.size()>0){
				if (dialog.isShowing()) {
					name.setText("正在处理水印…");
				} else {
					if (dialog.negativeButton != null)
						dialog.negativeButton.setVisibility(View.VISIBLE);
					name.setText("正在处理水印…");
					System.out.println("AABB:"+System.currentTimeMillis());
					dialog.show();
					System.out.println("AAcc:"+System.currentTimeMillis());
				}
			}
			// The runnable runs on the thread that created the handler. The delay gives the dialog
			// shown above a chance to appear before the watermark work starts.
			handler.postDelayed(runnable, 100);//此处单独上传图片
			}
			break;
		case R.id.addsy:
			Intent intent = new Intent(context,SYAlbumActivity.class);
			startActivityForResult(intent, 102);
			break;
		case R.id.choice_sy:
			is_sy = !is_sy;
			changeSY();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hides the keyboard before finishing, and sets no result.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AbAppUtil abAppUtil = new AbAppUtil();
			abAppUtil.closeSoftInput(context);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK returns are handled. A cancelled picker, viewer or camera leaves the
		// state unchanged.
		if(resultCode==RESULT_OK){
			if(requestCode==101){
				// Paths are collected before anything is removed, because the indices refer to the
				// list as it was. For example, indices [0,2] on [a,b,c] leave [b].
				ArrayList<Integer> ints = data.getIntegerArrayListExtra("list");
				List<String> lslist = new ArrayList<String>();
				int i = 0;
				for(i = 0;i<ints.size();i++){
					lslist.add(list.get(ints.get(i)));
				}
				for(i = 0;i<lslist.size();i++){
					list.removeAll(lslist);
				}
				adapter.setList(list);
			}else if(requestCode==102){//选择水印图片
				String path = data.getStringExtra("path");
				if(!AbStrUtil.isEmpty(path)){
					// Keeps the source extension: "/x/logo.png" becomes "sy.png", and a path with
					// no dot gives plain "sy".
					int idx = path.lastIndexOf(".");
					String cacheFileName = "sy";
					if(idx > 0){
						cacheFileName = cacheFileName + path.substring(idx);
					}
					File fDir = new File(cacheFilePath);
					if (!fDir.exists()) {
						fDir.mkdirs(); // 如果目标文件夹不存在，则生成该文件夹
					}
					try {
						// syPath and the stored record point at this cached copy, not at the
						// picked source file.
						copyFile(path,cacheFilePath+cacheFileName);
						setSyIma(cacheFilePath+cacheFileName);
						JSONObject sjson = new JSONObject();
						syPath = cacheFilePath+cacheFileName;
						sjson.put("imapath", syPath);
						XhdUtil.save(sjson.toString(), "json", SYJSONPath);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Watermarking is switched on for any OK return from this picker, even when no
				// path came back.
				is_sy = true;//默认使用
				changeSY();
			}else if(requestCode == 103){// 相册添加照片
				// An OK return from the album screen launches the camera.
				callCaptrueMethod();
			}else if(requestCode == 104){// 相机
				System.out.println("相机确定");
				Intent intent1 = new Intent();
				if(data==null){
					intent1 = new Intent();
				}
				// The camera wrote to imageTemplePath. The preview screen returns under request
				// 105 with "type".
				intent1 = new Intent(context, ShowImageActivity1.class);
				intent1.putExtra("path", imageTemplePath);
				startActivityForResult(intent1, 105);
			}else if(requestCode == 105){// 查看图片
				int type = data.getIntExtra("type", 0);
				// Only type 1 adds the camera file to the picture list.
				if(type==1){
					list.add(imageTemplePath);
					adapter.setList(list);
				}
			}else{
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	
	
	/**
	 * Fixed camera output file, temp.jpg at the SD root. It is null when DeviceInfo reports no SD
	 * path.
	 */
	String imageTemplePath = DeviceInfo.getSDPath() == null ? null : DeviceInfo.getSDPath() + "/temp.jpg";
	public void callCaptrueMethod() {
		// When the SD status check fails, nothing is launched and no request code returns.
		if (DeviceInfo.getSDStatus(this)) {
			Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			mIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + imageTemplePath));
			startActivityForResult(mIntent, 104);
		}
	}
	
	/**
	 * 复制f文件
	 * 
	 * @param sourceFile
	 *            源文件绝对路径
	 * @param targetFile
	 *            目的地文件绝对路径
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	protected static void copyFile(String sourceFile, String targetFile)
			throws FileNotFoundException, IOException {
		// Reads the whole source into a single array sized by available(), then writes it out,
		// replacing the target. A missing source, or one that is a directory, is silently skipped.
		File f = new File(sourceFile);
		if (f.exists() && f.isFile()) {
			FileInputStream fi = new FileInputStream(sourceFile);
			int len = fi.available();
			byte[] bts = new byte[len];
			fi.read(bts);
			fi.close();
			FileOutputStream fo = new FileOutputStream(new java.io.File(targetFile));
			fo.write(bts);
			fo.flush();
			fo.close();
		}
	}
	
	/**
	 * Filename prefix for the watermarked copies. It is set in onCreate.
	 */
	String jsyimaFilePath;
	/**
	 * 处理水印相关
	 */
	public Bitmap doodle(String sourceFile,String waterMarkFile) throws Exception {
		// Decodes the picture, draws the watermark on a mutable ARGB_8888 copy at alpha 80, 10 px
		// from the right and bottom edges, and returns the copy. On a 1000x800 picture, a 100x80
		// watermark lands at (890,710).
		BitmapFactory.Options opts = new BitmapFactory.Options();
		InputStream is = new FileInputStream(sourceFile);
		Bitmap org = BitmapFactory.decodeStream(is,null,opts);
		is.close();
		//复制一份可编辑的原图，供画画用
		Bitmap src = org.copy(Bitmap.Config.ARGB_8888, true);
		// Only the mutable copy is drawn on and returned, so the decoded original is released
		// straight away.
		org.recycle();
		
		Paint vPaint = new Paint();
		vPaint.setStyle(Paint.Style.STROKE);
		vPaint.setAlpha(80);
		// 设置画板,将画的内容输出到指定的bitmap对象中
		Canvas canvas = new Canvas(src);
		canvas.drawBitmap(src, 0, 0, null); // 背景图
		//水印按原图十分之一缩放，只缩放一次
		if(watermark==null){
			int wmW = src.getWidth()/10;
			int wmH = src.getHeight()/10;
			watermark = resizeBitMapImage(waterMarkFile,wmW,wmH);
		}
		canvas.drawBitmap(watermark,
				src.getWidth() - watermark.getWidth() - 10,
				src.getHeight() - watermark.getHeight() - 10, vPaint); // 在右下角画水印
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return src;
	}
	
	
	/**
	 * Deletes any existing file, then writes the bitmap as PNG. PNG is lossless, so the quality
	 * value has no effect.
	 */
	private void saveBitmap(Bitmap bitmap,String filePath) throws IOException {
		 File file = new File(filePath);
		 if (file.exists()) {
		   file.delete();
		  }
		 try {
		   FileOutputStream out = new FileOutputStream(file);
		   if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
		     out.flush();
		     out.close();
		   }
		  } catch (FileNotFoundException e) {
		   e.printStackTrace();
		  } catch (IOException e) {
		   e.printStackTrace();
		  }
		}
	/**
	 * Holds the scaled watermark shared by the doodle calls in one publish. The runnable recycles
	 * it and sets it back to null afterwards.
	 */
	private Bitmap watermark = null;
	/**
	* 这个函数可以指定大小
	* @param filePath
	* @return
	* @throws Exception
	*/
	public static Bitmap resizeBitMapImage(String filePath, int targetWidth,
	   int targetHeight) throws Exception {
		 // The first decode reads only the image size. The sample size is then the average of the
		 // width and height ratios, with a minimum of 1. A 1200x900 file with a 100x80 target
		 // gives (12+11)/2 = 11, which BitmapFactory rounds down to 8. A target width or height of
		 // 0 throws ArithmeticException.
		 BitmapFactory.Options newOpts = new BitmapFactory.Options();
		 //先只读取图片尺寸
		 newOpts.inJustDecodeBounds = true;
		 FileInputStream is = new FileInputStream(filePath);
		 Bitmap bitmap = BitmapFactory.decodeStream(is,null,newOpts);
		 is.close();
		 newOpts.inJustDecodeBounds = false;
		 int w = newOpts.outWidth;
		 int h = newOpts.outHeight;
		 int STANDARD_HEIGHT = targetHeight;
		 int STANDARD_WIDTH = targetWidth;
		 int be = (w / STANDARD_WIDTH + h / STANDARD_HEIGHT) / 2;
		 if (be <= 0)
		  be = 1;
		 newOpts.inSampleSize = be;//设置采样率
		 
		 //开始读入一张图片，此时需要把inJustDecodeBounds 设回false
		 FileInputStream is1 = new FileInputStream(filePath);
		 bitmap=BitmapFactory.decodeStream(is1,null,newOpts);
		 is1.close();
		 return bitmap;
	}

	
	
	/************************【发布图文】*********************************/
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				array =  new JSONArray();
				json = new JSONObject();
				//做一个简单判断如果为空就重新获取，而不是免的每次都去获取收件人
				String receivers = receiverId;
				if(receivers==null){
					receivers = "";
				}
				
				String[] nms = null;
				String[] accs = null;
				// Runs only when no receiver id was passed in. The session members fill the accs
				// and nms arrays and a comma-joined id string, so ids A, B, C give "A,B,C". With a
				// receiver id, accs and nms stay null.
				if("".equals(receivers)){
					VOList lst = XHDBizProxy.listSessionReceivers(sessionId);
					if(lst!=null&&lst.count()>=0){
						nms = new String[lst.count()];
						accs = new String[lst.count()];
						for(int i = 0;i<lst.count();i++){
							accs[i] = lst.get(i).getString("MEMBERID");
							nms[i] = lst.get(i).getString("MEMBERNAME");
						}
					}
					for (int i = 0; i < lst.count(); i++) {
						if(i<lst.count()-1)
							receivers += lst.get(i).getString("MEMBERID") + ",";
						else
							receivers += lst.get(i).getString("MEMBERID");
					}
				}
				json.put("receivers", receivers);
				
				final JSONObject tiObject = new JSONObject();
				tiObject.put("title", name_et.getText().toString());
				// Spaces in the content are sent as "&nbsp;".
				String cnt = content_et.getText().toString().replaceAll(" ", "&nbsp;");
				tiObject.put("cnt", cnt);
				final JSONArray imArray =  new JSONArray();
				//没有图片
				if(list.size()==0){
					tiObject.put("images", imArray);
					array.add(tiObject);
					json.put("list", array);
					XHDBizProxy.publishTw(context, json.toString(),accs,nms,new AfterInvoker(){
						@Override
						protected void afterInvoker(int retVal, Object ret) {
							ok_iv.setTextColor(TWActivity.this.getResources().getColor(R.color.right_c));
							ok_iv.setBackgroundResource(R.drawable.ima_ok_select);
							ok_iv.setClickable(true);
							// Only retVal 1 closes the screen, returning RESULT_OK with retVal and
							// ret as a string. Any other value leaves the screen open with the
							// button enabled again.
							if(retVal==1){
								AbAppUtil abAppUtil = new AbAppUtil();
								abAppUtil.closeSoftInput(context);
								Intent intent = getIntent();
								intent.putExtra("retVal", retVal);
								intent.putExtra("ret", ret.toString());
								setResult(RESULT_OK, intent);
								finish();
							}
						}
					});
				}else if(list.size()>0){
					//处理水印
					if(is_sy){
						// Each picture is copied to jsy<i>.png, compressed, swapped into `list`,
						// watermarked and saved over the same file. The progress text counts from
						// zero, so 3 pictures show 0/3, 1/3 and 2/3.
						for(int i = 0;i<list.size();i++){
 							if (dialog.isShowing()) {
								name.setText("正在处理水印"+i+"/"+list.size()+"...");
							}
							try {
								String abc = jsyimaFilePath+"jsy"+i+".png";
								// When a picture already is its watermarked copy, it is skipped,
								// so a second publish on the same screen does not stamp it twice.
								if(list.get(i).equals(abc)) continue;
								XHDBizProxy.copyFile(list.get(i),abc);
								Tools.compressImage(abc,100,600);//这里做一下压缩
								// The path is swapped before drawing. If doodle or saveBitmap
								// throws, the exception is swallowed and the compressed copy is
								// uploaded without a watermark.
								list.set(i,abc);//设置新的路径
								Bitmap bitmap = doodle(abc,syPath);
								saveBitmap(bitmap, abc);
							} catch (Exception e) {
							}
						}
					}
					
					// Releasing the cache makes the next publish size its watermark from its own
					// first picture.
					if(watermark!=null){
						watermark.recycle();
						watermark = null;
					}
					while(imArray.size()<list.size()) imArray.add(null);
					for(int i = 0;i<list.size();i++){
						// The first iteration sets the counter to 1 and makes sure the dialog is
						// visible before the uploads begin.
						if(i==0){
							up_pos = i + 1;
							name.setText("正在上传图片"+up_pos+"/"+list.size()+"...");
							if (dialog.isShowing()) {
							} else {
								if (dialog.negativeButton != null)
									dialog.negativeButton.setVisibility(View.VISIBLE);
								dialog.show();
							}
						}
						// Effectively final copies of the receiver arrays, for use inside the
						// upload callbacks.
						final String[] tmpAccs = accs, tmpMns = nms;
						final int idx = i;
						// All uploads start at once. Each success stores its returned value at
						// its image's index in imArray, and the post is published once every
						// slot is filled. up_pos only drives the progress text.
						XHDBizProxy.uploadFile(context, list.get(i),new AfterInvoker() {
							@Override
							protected void afterInvoker(final int retVal, final Object ret) {
								if(retVal == 1){
									// The counter stops at the list size, so the text never shows
									// more than n/n.
									if (up_pos != list.size()) {
										up_pos++;
 										if(dialog.isShowing()){
											name.setText("正在上传图片"+up_pos+"/"+list.size()+"...");
										}else{
											if (dialog.negativeButton != null)
												dialog.negativeButton.setVisibility(View.VISIBLE);
											dialog.show();
										}
									}
									// Uploads can finish in any order. With 3 pictures finishing
									// 2nd, 1st, then 3rd, the slots fill in that order and
									// publishing starts on the third callback.
									imArray.set(idx, ret.toString());
									if(!imArray.contains(null)){
										try {
											tiObject.put("images", imArray);
											array.add(tiObject);
											json.put("list", array);
											
											XHDBizProxy.publishTw(context, json.toString(),tmpAccs,tmpMns,new AfterInvoker() {
												
												@Override
												protected void afterInvoker(int retVal, Object ret) {
													dialog.dismiss();
													ok_iv.setTextColor(TWActivity.this.getResources().getColor(R.color.right_c));
													ok_iv.setBackgroundResource(R.drawable.ima_ok_select);
													ok_iv.setClickable(true);
													if(retVal==1){
														AbAppUtil abAppUtil = new AbAppUtil();
														abAppUtil.closeSoftInput(context);
														Intent intent = getIntent();
														intent.putExtra("retVal", retVal);
														intent.putExtra("ret", ret.toString());
														setResult(RESULT_OK, intent);
														finish();
													}
												}
											});
										} catch (Exception e) {
											dialog.dismiss();
											ok_iv.setTextColor(TWActivity.this.getResources().getColor(R.color.right_c));
											ok_iv.setBackgroundResource(R.drawable.ima_ok_select);
											ok_iv.setClickable(true);
											e.printStackTrace();
										}
									}
								}else{
  									if(dialog.isShowing()){
										dialog.dismiss();
										ok_iv.setTextColor(TWActivity.this.getResources().getColor(R.color.right_c));
										ok_iv.setBackgroundResource(R.drawable.ima_ok_select);
										ok_iv.setClickable(true);
									}
								}
							}
						},true);
					}
				}
			} catch (Exception e) {
				ToastUtil.showLong(context, e.toString());
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				ok_iv.setTextColor(TWActivity.this.getResources().getColor(R.color.right_c));
				ok_iv.setBackgroundResource(R.drawable.ima_ok_select);
				ok_iv.setClickable(true);
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Holds -1 until the first upload starts. After that it counts the progress shown in the
	 * dialog.
	 */
	int up_pos = -1;
}
