/*
 * Settings screen that shows the version, the push registration status and the current
 * notification sound, and offers clearing sessions and logging out. onCreate builds the sound list
 * from Tools.listRings, remembers the entry flagged "seled" as pos, and creates a SetSoundDialog.
 * That dialog's callback asks XHDBizProxy to change the sound and commits pos and sound_tv only on
 * a return value of 1. Clicks on the annotated views are routed to OnClick, which dispatches by
 * view id; clearing and logout each go through a NiftyDialogBuilder1 confirmation.
 */
package com.symelio.babyschool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.biz.AfterInvoker;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.dbutil.VOList;
import com.symelio.babyschool.dialog.NiftyDialogBuilder1;
import com.symelio.babyschool.dialog.SetSoundDialog;
import com.symelio.babyschool.entity.SoundEntity;
import com.symelio.babyschool.util.SpUtil;
import com.symelio.babyschool.util.ToastUtil;
import com.symelio.babyschool.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置界面。
 */
public class SetActivity extends BaseActivity {

	Context context;

	@AbIocView(id = R.id.title_tv)
	private TextView title;

	/**
	 * The click attribute names OnClick as the handler, so renaming that method detaches every
	 * view that uses it.
	 */
	@AbIocView(id = R.id.back_iv, click = "OnClick")
	ImageView back_iv;

	/**
	 * 清空消息列表
	 */
	@AbIocView(id = R.id.remove_layout, click = "OnClick")
	private RelativeLayout remove_layout;

	/**
	 * 安全退出
	 */
	@AbIocView(id = R.id.tuichu_layout, click = "OnClick")
	private RelativeLayout tuichu_layout;

	@AbIocView(id = R.id.sound_layout, click = "OnClick")
	private RelativeLayout sound_layout;

	@AbIocView(id = R.id.msg_layout, click = "OnClick")
	private RelativeLayout msg_layout;

	@AbIocView(id = R.id.verson_tv)
	TextView verson_tv;

	@AbIocView(id = R.id.msg_flag_tv)
	TextView msg_flag_tv;

	@AbIocView(id = R.id.sound_tv)
	TextView sound_tv;
	SetSoundDialog dialog;

	boolean is_sound;

	List<SoundEntity> list = new ArrayList<SoundEntity>();
	/**
	 * Index into list of the selected sound; it stays -1 when no ring is flagged.
	 */
	int pos = -1;
	/**
	 * True when push registration succeeded; OnClick opens TsycActivity from msg_layout only when
	 * this is false.
	 */
	boolean tszc = true;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_set);
		title.setText("设置");
		back_iv.setVisibility(View.VISIBLE);

		verson_tv.setText(getResources().getString(R.string.version));

		if (SpUtil.isPushReged()) {
			msg_flag_tv.setText("正常");
			msg_flag_tv.setTextColor(getResources().getColor(R.color.gaye5));
			tszc = true;
		} else {
			// On failure, the stored push return code is appended to the text, which is shown in
			// bold and a different colour.
			msg_flag_tv.setText("异常" + SpUtil.getPushRetCode());
			msg_flag_tv.setTextColor(getResources().getColor(R.color.violet1));
			TextPaint tp = msg_flag_tv.getPaint();
			tp.setFakeBoldText(true);
			tszc = false;
		}

		VOList volist = Tools.listRings(context);
		// Example: three rings with the second flagged "1" give pos 1 and show its label. If none
		// is flagged, pos stays -1 and sound_tv keeps its layout text; if several are flagged, the
		// last one wins.
		for (int i = 0; i < volist.count(); i++) {
			SoundEntity entity = new SoundEntity();
			entity.setName(volist.get(i).getString("label"));
			entity.setId(volist.get(i).getString("id"));
			if ("1".equals(volist.get(i).getString("seled"))) {
				sound_tv.setText(volist.get(i).getString("label"));
				pos = i;
			}
			list.add(entity);

		}
		dialog = new SetSoundDialog(context, list, pos);
		dialog.setOnDialogClickListener(new SetSoundDialog.OnDialogClickListener() {
			@Override
			public void onClick(final int position) {
				try {
					// Any exception from the call is printed, and pos and sound_tv stay unchanged.
					XHDBizProxy.setSysMsgSound(list.get(position).getId(), context, new AfterInvoker() {
						@Override
						protected void afterInvoker(int retVal, Object ret) {
							if (retVal == 1) {
								pos = position;
								sound_tv.setText(list.get(position).getName());
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	public void OnClick(View v) throws Exception {
		switch (v.getId()) {
			case R.id.back_iv:
				finish();
				break;

			case R.id.sound_layout:// 设置声音
				if (dialog != null && !dialog.isShowing()) {
					// Passes the current pos so the dialog opens on the committed choice, not the
					// one from construction.
					dialog.show(pos);
				}

				break;
			case R.id.msg_layout:// 推送异常

				if (!tszc) {
					Intent intent = new Intent(context, TsycActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.remove_layout:// 清空消息列表
				showCleanDialog();
				break;

			case R.id.tuichu_layout:// 安全退出
				showTuichuDialog();
				break;

			default:
				break;
		}
	}

	// 清空消息列表
	public void showCleanDialog() {
		final NiftyDialogBuilder1 dialogBuilder = NiftyDialogBuilder1.getInstance(context);
		// The positive slot carries the "取消" label and only dismisses; the negative slot, labelled
		// "确定", performs the clear.
		dialogBuilder.setTitle("清空信息列表").setMessage("您确定要清空信息列表吗？")
				.setPositiveButtonText("取消")
				.setNegativeButtonText("确定").setPositiveButtonClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialogBuilder.dismiss();
			}
		}).setNegativeButtonClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogBuilder.dismiss();
				try {
					// The toast appears only if clearing throws nothing; a failure is just
					// printed.
					XHDBizProxy.clearAllSessions();
					ToastUtil.showLong(context, "清除成功");
				} catch (Exception e) {
					e.printStackTrace();
				}


			}
		}).show();

	}

	// 退出登录
	public void showTuichuDialog() {
		final NiftyDialogBuilder1 dialogBuilder = NiftyDialogBuilder1.getInstance(context);
		dialogBuilder.setTitle("退出").setMessage("你确定要退出吗？")
				.setPositiveButtonText("取消").setNegativeButtonText("确定")
				.setPositiveButtonClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).setNegativeButtonClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {

					dialogBuilder.dismiss();
					// Logs out, opens LoginActivity, finishes MainActivity through its static
					// context and nulls that context, then finishes this screen. Any exception
					// shows "退出失败", and the dialog is already dismissed by then.
					XHDBizProxy.logout(context, 0);

					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
					if (MainActivity.getContext() != null) {
						((MainActivity) MainActivity.getContext()).finish();
						MainActivity.context = null;
					}
					finish();
				} catch (Exception e) {
					ToastUtil.showShort(context, "退出失败");
					e.printStackTrace();
				}
			}
		}).show();

	}

}
