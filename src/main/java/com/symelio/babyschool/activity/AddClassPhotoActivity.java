/*
 * Builds a class photo album: the user picks images from the album screen, the camera or the
 * preview screen, names the album or picks an existing folder, then publishes. On publish, each
 * image is copied into a per-class cache folder and uploaded one at a time, and the album is then
 * sent to the server. The draft lives in sjson and is saved as "json" in that folder, so an
 * unfinished publish can be resumed on the next launch. list holds source paths, fArray holds the
 * cached copy paths, and iArray holds upload results whose size counts the files already uploaded.
 */
package com.symelio.babyschool.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbStrUtil;
import com.ab.view.ioc.AbIocView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.adapter.AddClassPhotoAdapter;
import com.symelio.babyschool.biz.AfterInvoker;
import com.symelio.babyschool.biz.XHDBaseApplication;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.dialog.NiftyDialogBuilder;
import com.symelio.babyschool.dialog.PhotoFileNamePop;
import com.symelio.babyschool.entity.ImageItem;
import com.symelio.babyschool.entity.MyClassEntity;
import com.symelio.babyschool.entity.PhotoFileEntity;
import com.symelio.babyschool.util.Bimp;
import com.symelio.babyschool.util.DeviceInfo;
import com.symelio.babyschool.util.ToastUtil;
import com.symelio.babyschool.util.XhdUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 说明：添加班级相册
 */
public class AddClassPhotoActivity extends BaseActivity {
	// 标题
	@AbIocView(id = R.id.title_tv)
	TextView title;
	// 返回按钮
	@AbIocView(id = R.id.back_iv, click = "OnClick")
	ImageView back_iv;
	// 右侧按钮
	@AbIocView(id = R.id.right_iv1, click = "OnClick")
	TextView ok_iv;
	// 相册名称
	@AbIocView(id = R.id.name_et)
	EditText name_et;
	// 选择文件夹
	@AbIocView(id = R.id.down_iv, click = "OnClick")
	ImageView down_iv;
	// 选择文件夹布局
	@AbIocView(id = R.id.filelayout)
	RelativeLayout filelayout;
	// 班级ID
	String clzid;
	// 班级相册JSON字符串对象
	JSONObject sjson;
	String sjsonStr;
	// 上传的图片JSON数组对象
	JSONArray iArray;
	// 拷贝的文件路径数组对象
	JSONArray fArray;
	// 上下文
	Context context;
	// 图片网格
	@AbIocView(id = R.id.gridView)
	GridView gridView;
	// 适配器
	AddClassPhotoAdapter adapter;
	// 原始图片路径的数组
	List<String> list = new ArrayList<String>();

	// 相册名称列表数组
	List<PhotoFileEntity> pfs = new ArrayList<PhotoFileEntity>();
	// 选择文件夹
	PhotoFileNamePop pop;
	// 提示上传文件用的
	NiftyDialogBuilder dialog;
	/**
	 * Text line inside the upload dialog's custom view; uploadFile writes the progress count into
	 * it.
	 */
	TextView name;
	View view;
	// 缓存拷贝的图片文件夹路径
	String cacheFilePath;
	// 选中的文件名列表位置
	int pfpos = -1;
	// 拍照
	String imageTemplePath = DeviceInfo.getSDPath() == null ? null
			: DeviceInfo.getSDPath() + "/temp.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addclassphoto_activity);
		context = this;

		// 每次进入初始化本地已选中的图片组
		Bimp.tempSelectBitmap.clear();

		title.setText("新建相册");
		ok_iv.setText("发布");
		ok_iv.setVisibility(View.VISIBLE);
		back_iv.setVisibility(View.VISIBLE);

		// Publish starts disabled; the text watcher, onResume and the callbacks below re-enable it
		// once the name field has text.
		ok_iv.setTextColor(this.getResources().getColor(R.color.white));
		ok_iv.setBackgroundResource(R.drawable.rightu);
		ok_iv.setClickable(false);

		// The class id comes from a MyClassEntity extra if present, else from a plain "id" string
		// extra; it names the cache folder, for id 42 the record files path plus "42/".
		MyClassEntity entity = (MyClassEntity) getIntent()
				.getSerializableExtra("entity");
		if (entity == null) {
			clzid = getIntent().getStringExtra("id");
		} else {
			clzid = entity.getId();
		}
		cacheFilePath = XHDBaseApplication.getMyRecFilesPath() + clzid + "/";
		// A non-empty saved draft here means an earlier publish did not finish.
		String sj = XhdUtil.read("json", cacheFilePath);
		adapter = new AddClassPhotoAdapter(context, list);
		adapter.setOnChoiceClickListener(new AddClassPhotoAdapter.OnChoiceClickListener() {

			@Override
			public void onClick(int position) {
				// A position one past the last image opens the album picker (request 103); any
				// other position opens the preview with the whole list and the tapped index
				// (request 101).
				if (position == list.size()) {
					Intent intent = new Intent(context,
							ClassPhotoAlbumActivity.class);
					startActivityForResult(intent, 103);
				} else {
					Intent intent = new Intent(context,
							ClassPhotoGalleryAC.class);
					intent.putStringArrayListExtra("list",
							(ArrayList<String>) list);
					intent.putExtra("pos", position);
					startActivityForResult(intent, 101);

				}
			}
		});
		gridView.setAdapter(adapter);

		// Resuming a draft: "images" holds results already uploaded, "files" holds the cached copy
		// paths, and clzid is rewritten with the current class id.
		if (!"".equals(sj) && sj != null) {
			sjson = JSONObject.parseObject(sj);
			iArray = sjson.getJSONArray("images");
			fArray = sjson.getJSONArray("files");
			String id = sjson.getString("id");
			sjson.put("clzid", clzid);
			String titlestr = sjson.getString("title");
			AbStrUtil.isEmpty(id);

			if (!AbStrUtil.isEmpty(titlestr)) {
				name_et.setText(titlestr);
				ok_iv.setTextColor(this.getResources().getColor(
						R.color.right_c_u));
				ok_iv.setBackgroundResource(R.drawable.ima_ok_select);
				ok_iv.setClickable(true);
			}
			// If the draft still lists cached files, the user is asked whether to continue it.
			if (fArray.size() > 0) {
				final NiftyDialogBuilder dialog = NiftyDialogBuilder
						.getInstance(context);
				dialog.setTitle("上传图片");
				dialog.setMessage("上次相册《" + sjson.getString("title")
						+ "》没有发布成功，是否要接着发布？");
				dialog.setNegativeButton("是", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The cached copies become the visible list, so index i lines up across
						// list, fArray and iArray.
						for (int i = 0; i < fArray.size(); i++) {
							list.add(fArray.getString(i));
						}
						adapter.setList(list);
						dialog.dismiss();
					}
				});
				dialog.setPositiveButton("否", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Deleting the folder also removes the saved draft file, so the next
						// launch starts empty.
						deleteDir(new File(cacheFilePath));
						sjson = new JSONObject();
						sjson.put("clzid", clzid);
						iArray = new JSONArray();
						fArray = new JSONArray();
						name_et.setText("");
						dialog.dismiss();
					}
				});
				dialog.show();
			}

		} else {
			sjson = new JSONObject();
			iArray = new JSONArray();
			fArray = new JSONArray();
			try {
				sjson.put("clzid", clzid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// pfs is filled asynchronously; until the reply arrives the folder dropdown shows whatever
		// pfs holds.
		initfileName();
		name_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// If the name is edited so it no longer matches the folder picked from the
				// dropdown, the stored title and folder id are cleared.
				if (pfpos != -1
						&& !pfs.get(pfpos).getTitle()
								.equals(name_et.getText().toString())) {
					try {
						sjson.put("title", "");
						sjson.remove("id");
						ok_iv.setTextColor(getResources().getColor(
								R.color.right_c));
						ok_iv.setBackgroundResource(R.drawable.ima_ok_select);
						ok_iv.setClickable(true);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				// Whatever the branch above did, an empty name then disables publish and any other
				// text enables it, so the final button state depends only on whether the field is
				// empty.
				if ("".equals(name_et.getText().toString())) {
					ok_iv.setTextColor(getResources()
							.getColor(R.color.right_c_u));
					ok_iv.setBackgroundResource(R.drawable.rightu);
					ok_iv.setClickable(false);
				} else {
					ok_iv.setTextColor(getResources().getColor(R.color.right_c));
					ok_iv.setBackgroundResource(R.drawable.ima_ok_select);
					ok_iv.setClickable(true);
				}

			}
		});
		// The progress dialog is built once and reused by uploadFile; Cancel only dismisses it and
		// re-enables publish, leaving iArray and the pending upload callback as they are.
		view = View.inflate(context, R.layout.dialog_cusuploadim, null);
		name = (TextView) view.findViewById(R.id.tv);
		dialog = NiftyDialogBuilder.getInstance(context);
		dialog.setTitle("上传图片");
		dialog.setCustomView(view, context);

		dialog.setNegativeButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ok_iv.setTextColor(getResources().getColor(R.color.right_c));
				ok_iv.setBackgroundResource(R.drawable.ima_ok_select);
				ok_iv.setClickable(true);
			}
		});

	}

	/**
	 * 加载文件夹名称
	 */
	private void initfileName() {
		try {
			// The reply is parsed as an array of objects with id and title; pfs is cleared first,
			// so a parse error leaves only the entries read before it.
			XHDBizProxy.listNewestClassXCES(context, clzid, new AfterInvoker() {

				@Override
				protected void afterInvoker(int retVal, Object ret) {
					pfs.clear();
					try {
						org.json.JSONArray array = new org.json.JSONArray(ret
								.toString());

						for (int i = 0; i < array.length(); i++) {
							org.json.JSONObject json = array.getJSONObject(i);
							PhotoFileEntity entity = new PhotoFileEntity();
							entity.setId(json.optString("id"));
							entity.setTitle(json.optString("title"));
							pfs.add(entity);
						}
					} catch (Exception e) {
						return;
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 依次上传图片，全部上传后发布
	 */
	void uploadFile(String path) {
		try {
			// upos is the count already uploaded and so the index of the next file in fArray.
			// Example: fArray of 3 and iArray of 1 uploads fArray[1] and shows "正在上传图片2/3...".
			final int upos = iArray.size();
			if (upos < fArray.size()) {
				int aa = upos + 1;
				name.setText("正在上传图片" + aa + "/" + list.size() + "...");
				if (dialog.isShowing()) {
					name.setText("正在上传图片" + aa + "/" + list.size() + "...");
				} else {
					if (dialog.negativeButton != null) {
						dialog.negativeButton.setVisibility(View.VISIBLE);
					}
					dialog.show();
				}

				XHDBizProxy.uploadFile(context, fArray.getString(upos),
						new AfterInvoker() {

							@Override
							protected void afterInvoker(int retVal, Object ret) {
								// On success the result is appended, and the recursive call
								// recomputes upos from the grown iArray.
								if (retVal == 1) {
									try {
										iArray.add(ret.toString());
										if (upos < fArray.size() - 1) {
											uploadFile(list.get(upos + 1));
										} else {
											sjson.put("clzid", clzid);
											sjson.put("files", fArray);
											sjson.put("images", iArray);
											sjson.put("title", name_et
													.getText().toString());
											// The draft is saved with every image before
											// publishing. If publish then fails, the next launch
											// reloads the list, copyFiles rebuilds fArray to the
											// same size as iArray, and publish is retried with no
											// re-upload.
											XhdUtil.save(sjson.toString(),
													"json", cacheFilePath);
											pubClassXC();
										}
									} catch (Exception e) {
										if (dialog.isShowing()) {
											dialog.dismiss();
											ok_iv.setTextColor(getResources()
													.getColor(R.color.right_c));
											ok_iv.setBackgroundResource(R.drawable.ima_ok_select);
											ok_iv.setClickable(true);
										}
										e.printStackTrace();
									}
								} else {
									// On failure iArray keeps the uploaded results, so the next
									// publish tap resumes at the first missing index.
									if (dialog.isShowing()) {
										dialog.dismiss();
										ok_iv.setTextColor(getResources()
												.getColor(R.color.right_c));
										ok_iv.setBackgroundResource(R.drawable.ima_ok_select);
										ok_iv.setClickable(true);
									}
									ToastUtil
											.showLong(context, "图片上传失败，请稍后重试！");
								}
							}
						}, true);
			} else {
				// Nothing left to upload, so the album goes straight to publishing.
				pubClassXC();
			}
		} catch (Exception e) {
			if (dialog.isShowing()) {
				dialog.dismiss();
				ok_iv.setTextColor(getResources().getColor(R.color.right_c_u));
				ok_iv.setBackgroundResource(R.drawable.ima_ok_select);
				ok_iv.setClickable(true);
			}
			e.printStackTrace();
		}
	}

	// 发布
	private void pubClassXC() {
		try {
			// Sends the whole draft: clzid, title or folder id, files and images.
			XHDBizProxy.pubClassXC(context, sjson.toString(),
					new AfterInvoker() {

						@Override
						protected void afterInvoker(int retVal, Object ret) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							ok_iv.setTextColor(getResources().getColor(
									R.color.right_c_u));
							ok_iv.setBackgroundResource(R.drawable.ima_ok_select);
							ok_iv.setClickable(true);
							// 1 deletes the cache, returns the server reply as "ret" on the
							// launching intent with RESULT_OK and closes; 0 only deletes the
							// cache; any other value keeps it for a later resume.
							if (retVal == 1) {
								deleteDir(new File(cacheFilePath));
								Intent intent = getIntent();
								intent.putExtra("ret", ret.toString());
								setResult(RESULT_OK, intent);
								finish();
							} else if (retVal == 0) {
								deleteDir(new File(cacheFilePath));
							}
						}
					});
		} catch (Exception e) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			ok_iv.setTextColor(getResources().getColor(R.color.right_c_u));
			ok_iv.setBackgroundResource(R.drawable.ima_ok_select);
			ok_iv.setClickable(true);
		}
	}

	/**
	 * 点击事件
	 */
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.right_iv1:
			// Names over 50 characters are rejected before anything is copied or sent.
			if (name_et.getText().toString().length() > 50) {
				ToastUtil.showLong(context, "相册名称不能超过50字");
			} else {
				// Publish is disabled until a callback or the cancel button turns it back on, so a
				// second tap cannot start another upload chain.
				ok_iv.setTextColor(getResources().getColor(R.color.right_c_u));
				ok_iv.setBackgroundResource(R.drawable.rightu);
				ok_iv.setClickable(false);
				// copyFiles rebuilds fArray from list, and the draft is saved before any upload so
				// an interrupted upload can be resumed.
				copyFiles();
				sjson.put("files", fArray);
				sjson.put("images", iArray);
				sjson.put("title", name_et.getText().toString());
				XhdUtil.save(sjson.toString(), "json", cacheFilePath);
				sjson.put("title", name_et.getText().toString());
				// Equal sizes mean every file is uploaded (zero and zero included), so the album
				// is published at once.
				if (fArray.size() == iArray.size()) {
					pubClassXC();
				} else if (fArray.size() > 0) {
					int upos = iArray.size();
					uploadFile(fArray.getString(upos));
				}
			}
			break;
		case R.id.down_iv:
			// The dropdown is rebuilt on each tap from the current pfs, as wide as the folder
			// layout.
			pop = new PhotoFileNamePop(context, pfs, filelayout.getWidth());
			pop.setOnPopClickListener(new PhotoFileNamePop.OnPopClickListener() {

				@Override
				public void onClick(int pos, String name) {
					// pfpos is set before setText, so the text watcher compares the new text with
					// the chosen folder and keeps its id; a stored id with an empty title targets
					// that existing folder.
					pfpos = pos;
					name_et.setText(name);
					try {
						sjson.put("id", pfs.get(pos).getId());
						sjson.put("title", "");
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onClick() {

				}
			});
			pop.showAsDropDown(name_et);
			break;
		}

	}

	@Override
	protected void onResume() {
		// The picker screens fill the static Bimp.tempSelectBitmap; it is drained into list here
		// and cleared, so coming back again adds nothing twice.
		ArrayList<ImageItem> temp = new ArrayList<ImageItem>();
		if (Bimp.tempSelectBitmap.size() != 0) {
			temp.addAll(Bimp.tempSelectBitmap);
			Bimp.tempSelectBitmap.clear();
			String[] files = new String[temp.size()];
			for (int i = 0; i < temp.size(); i++) {
				files[i] = temp.get(i).getImagePath();
			}

			for (int i = 0; i < files.length; i++) {
				list.add(files[i]);
			}
			if ("".equals(name_et.getText().toString())) {
				ok_iv.setTextColor(getResources().getColor(R.color.right_c_u));
				ok_iv.setBackgroundResource(R.drawable.rightu);
				ok_iv.setClickable(false);
			} else {
				ok_iv.setTextColor(getResources().getColor(R.color.right_c));
				ok_iv.setBackgroundResource(R.drawable.ima_ok_select);
				ok_iv.setClickable(true);
			}
			adapter.setList(list);
		}
		super.onResume();
	}

	/**
	 * 拷贝文件
	 */
	private void copyFiles() {
		// fArray is cleared and rebuilt from list on every publish tap. Each copy is named by its
		// index plus the source extension: i=2 with "a.jpg" gives "2.jpg", and a name without a
		// dot past the first character gives "2".
		fArray.clear();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				String sourceFile = list.get(i);
				// Empty or null entries are skipped, which shifts later fArray indexes away from
				// list indexes.
				if (!"".equals(sourceFile) && sourceFile != null) {
					int idx = sourceFile.lastIndexOf(".");
					String cacheFileName = i + "";
					if (idx > 0) {
						cacheFileName += sourceFile.substring(idx);
					}
					File fDir = new File(cacheFilePath);
					if (!fDir.exists()) {
						fDir.mkdirs();
					}
					String targetFile = cacheFilePath + cacheFileName;

					// The path is added before copying, so a failed copy still leaves its entry in
					// fArray.
					fArray.add(targetFile);

					try {
						AddClassPhotoActivity.copyFile(sourceFile, targetFile);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 拷贝文件
	 */
	protected static void copyFile(String sourceFile, String targetFile)
			throws FileNotFoundException, IOException {
		File f = new File(sourceFile);
		// A missing source or a directory is skipped silently and no target is written.
		if (!f.exists() || !f.isFile()) {
			return;
		}

		// The whole file is read into one buffer sized by available() and then written to the
		// target, replacing any existing contents.
		FileInputStream fi = new FileInputStream(sourceFile);
		int len = fi.available();
		byte[] bts = new byte[len];
		fi.read(bts);

		fi.close();
		FileOutputStream fo = new FileOutputStream(new File(targetFile));
		fo.write(bts);
		fo.flush();
		fo.close();
	}

	private static void doDeleteEmptyDir(String dir) {
		// Deletes the path once and prints whether that worked.
		boolean success = (new File(dir)).delete();
		if (success) {
			System.out.println("Successfully deleted empty directory: " + dir);
		} else {
			System.out.println("Failed to delete empty directory: " + dir);
		}
	}

	private static boolean deleteDir(File dir) {
		// Children are deleted depth-first; the first failure stops the walk and returns false,
		// leaving the remaining entries in place.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		// 目录此时为空，可以删除
		return dir.delete();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// Only RESULT_OK results are handled; a cancelled screen changes nothing.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 101:
				// The preview screen returns the positions to remove, in the order they were
				// unchecked. Each removal shifts the positions after it, so they are removed from
				// the highest down; a failure at one position is ignored so the rest are still tried.
				List<Integer> integers = data.getIntegerArrayListExtra("list");
				if (integers != null && integers.size() > 0) {
					// Example: positions [1, 3] become [3, 1], so removing 3 first leaves index 1
					// unchanged.
					Collections.sort(integers, Collections.reverseOrder());
					for (int i = 0; i < integers.size(); i++) {
						try {
							int p = integers.get(i).intValue();
							list.remove(p);
							// fArray and iArray lose the same index only when they reach it,
							// keeping all three lists aligned.
							if (fArray.size() > p) {
								fArray.remove(p);
							}
							if (iArray.size() > p) {
								iArray.remove(p);
							}
						} catch (Exception e) {
						}
					}
					adapter.setList(list);
				}
				super.onActivityResult(requestCode, resultCode, data);
				break;
			case 103:
				// The album picker's choices arrive through Bimp in onResume, which runs after
				// this; here the camera is launched.
				callCaptrueMethod();
				break;
			case 104:
				System.out.println("相机确定");

				Intent intent = null;
				if (data == null) {
					intent = new Intent();

				}
				// The camera wrote to imageTemplePath, which ShowImageActivity1 shows for
				// confirmation (request 105).
				intent = new Intent(context, ShowImageActivity1.class);
				intent.putExtra("path", imageTemplePath);
				startActivityForResult(intent, 105);
				break;
			case 105:
				int res = data.getIntExtra("type", 0);
				// Type 1 means the photo was accepted, and the temp path is added to list.
				if (res == 1) {
					list.add(imageTemplePath);
					adapter.setList(list);
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}

	/**
	 * 调用相机
	 */
	public void callCaptrueMethod() {
		// The camera opens only if the SD status check passes, and it is told to write to
		// imageTemplePath through a file URI.
		if (DeviceInfo.getSDStatus(this)) {
			Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			mIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.parse("file://" + imageTemplePath));
			startActivityForResult(mIntent, 104);
		}
	}

}
