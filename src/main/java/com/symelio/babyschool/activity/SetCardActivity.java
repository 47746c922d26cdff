/*
 * Lets the user bind door access cards to a child in one of that child's classes, list the cards
 * already bound and delete them. onCreate sets up the card and holder fields so the ok button is
 * enabled only when both have text. initData then loads the children, keeps only those with at
 * least one class, and selects the first. initClassData loads that child's classes and selects the
 * first, and initlistCards fetches the cards bound to the selected child and the class's school
 * number. familyEntity and myClassEntity hold the current selection, and every successful add or
 * delete reloads the list through initlistCards.
 */
package com.symelio.babyschool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbStrUtil;
import com.ab.view.ioc.AbIocView;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.adapter.CardsAdapter;
import com.symelio.babyschool.biz.AfterInvoker;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.dbutil.CommonVO;
import com.symelio.babyschool.dbutil.VOList;
import com.symelio.babyschool.dialog.ChildrenListPop;
import com.symelio.babyschool.dialog.ClassListPop;
import com.symelio.babyschool.dialog.NiftyDialogBuilder;
import com.symelio.babyschool.dialog.NiftyDialogBuilder1;
import com.symelio.babyschool.entity.FamilyEntity;
import com.symelio.babyschool.entity.MyClassEntity;
import com.symelio.babyschool.util.SpUtil;
import com.symelio.babyschool.util.ToastUtil;
import com.symelio.babyschool.viewcomponent.MyListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 *设置门禁卡
 */
public class SetCardActivity extends BaseActivity {
	@AbIocView(id = R.id.title_tv)
	TextView title_tv;
	@AbIocView(click = "OnClick", id = R.id.right_iv1)
	TextView ok_iv;
	@AbIocView(id = R.id.tishi1)
	TextView tishi1;
	@AbIocView(id = R.id.listView)
	MyListView listView;
	@AbIocView(id = R.id.px_et)
	EditText px_et;
	@AbIocView(id = R.id.card_et)
	EditText card_et;
	@AbIocView(click = "OnClick", id = R.id.back_iv)
	ImageView back_iv;
	@AbIocView(click = "OnClick", id = R.id.ok_layout)
	RelativeLayout ok_layout;
	@AbIocView(click = "OnClick", id = R.id.namelayout)
	RelativeLayout namelayout;
	@AbIocView(click = "OnClick", id = R.id.classlayout)
	RelativeLayout classlayout;
	@AbIocView(id = R.id.name_tv)
	TextView name_tv;
	@AbIocView(click = "OnClick", id = R.id.down_iv)
	ImageView down_iv;
	@AbIocView(id = R.id.class_tv)
	TextView class_tv;
	@AbIocView(id = R.id.bdjsk)
	TextView bjsjk;
	@AbIocView(click = "OnClick", id = R.id.down_iv2)
	ImageView down_iv2;
	@AbIocView(click = "OnClick", id = R.id.ok)
	Button ok;
	Context context;
	/**
	 * Currently selected child; it stays null when no child is loaded, and the add handlers then
	 * do nothing.
	 */
	FamilyEntity familyEntity;
	ClassListPop classListPop;
	ChildrenListPop childrenListPoppop;
	List<FamilyEntity> childrenlist = new ArrayList<FamilyEntity>();// 儿童列表
	List<MyClassEntity> classList = new ArrayList<MyClassEntity>();// 班级列表
	/**
	 * Currently selected class; its getNum value (SCHID) is sent when listing cards and its getId
	 * value when binding a card.
	 */
	MyClassEntity myClassEntity;
	/**
	 * Last card number read by either text watcher; it is only used for the enable check.
	 */
	String card;
	/**
	 * Cards bound to the current child and class; initlistCards replaces this list with a new one
	 * when cards come back, so the adapter is always handed the current instance through setList.
	 */
	List<String> cardlist = new ArrayList<String>();
	CardsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setcardac);
		// Keeps the soft keyboard hidden when the screen opens, even though the screen has text
		// fields.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		context = this;
		title_tv.setText("门禁卡设置");
		ok_iv.setVisibility(View.GONE);
		back_iv.setVisibility(View.VISIBLE);
		// Both watchers run the same check, so the ok button follows whichever field changed: it
		// gets the selected background and becomes clickable only when the card number and the
		// holder text are both non-empty.
		card_et.addTextChangedListener(new TextWatcher() {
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
				card = card_et.getText().toString();
				if (!"".equals(card)&&!"".equals(px_et.getText().toString())) {
					ok.setBackgroundResource(R.drawable.login_select);
					ok.setClickable(true);
				} else {
					ok.setBackgroundResource(R.drawable.login_u);
					ok.setClickable(false);
				}
			}
		});
		px_et.addTextChangedListener(new TextWatcher() {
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
				card = card_et.getText().toString();
				if (!"".equals(card)&&!"".equals(px_et.getText().toString())) {
					ok.setBackgroundResource(R.drawable.login_select);
					ok.setClickable(true);
				} else {
					ok.setBackgroundResource(R.drawable.login_u);
					ok.setClickable(false);
				}
			}
		});
		// Starts disabled because neither field has text yet and no watcher has fired.
		ok.setClickable(false);
		// The adapter is created before initData because initlistCards and its reply handler call
		// setList on it.
		adapter = new CardsAdapter(context, cardlist);
		initData();
	}

	/**
	 * 初始化数据 儿童列表
	 */
	private void initData() {
		// Any exception is reported with a toast. childrenlist may then stay empty, nothing is selected,
		// and the ok handlers do nothing because familyEntity stays null.
		try {
			VOList lst = XHDBizProxy.listMyChildren();
			if (lst != null) {
				childrenlist.clear();
				
				// 去掉没有加入任何班级的孩子
				for (int i = 0; i < lst.count(); i++) {
					
					// This costs one listChildClasses request per child, and initClassData asks
					// again for the child it selects.
					VOList list = XHDBizProxy.listChildClasses(lst.get(i).getString("CHILDID"));
					
					if(list.count()==0){
						// Deleting at i shifts the next child into slot i, so i is decremented to
						// check that slot again; e.g. with three children where the first has no
						// class, index 0 is checked twice.
						lst.delete(i);
						i--;
					}
				}
				for (int i = 0; i < lst.count(); i++) {
					CommonVO vo = lst.get(i);
					FamilyEntity entity = new FamilyEntity();
					entity.setId(vo.getString("CHILDID"));
					entity.setName(vo.getString("CHILDNAME"));
					childrenlist.add(entity);
				}
			}
		} catch (Exception e) {
			ToastUtil.showLong(context, "加载孩子列表失败，请稍后重试");
		}
		// With exactly one child the arrow is hidden, matching the namelayout handler, which opens
		// the picker only for more than one child; both branches select the first child and load
		// its classes.
		if (childrenlist.size() == 1) {
			down_iv.setVisibility(View.GONE);
			name_tv.setText(childrenlist.get(0).getName());
			familyEntity = childrenlist.get(0);
			initClassData(0);
		}
		if (childrenlist.size() > 1) {
			name_tv.setText(childrenlist.get(0).getName());
			familyEntity = childrenlist.get(0);
			initClassData(0);
		}

	}
	
	
	/**
	 * 根据选中的孩子 初始化班级数据
	 * 
	 * @param pos
	 */
	private void initClassData(int pos) {
		try {
			// Cleared first so that a failed request does not leave the previous child's classes
			// behind.
			classList.clear();
			VOList lst = XHDBizProxy.listChildClasses(childrenlist.get(pos)
					.getId());
			if (lst != null) {
				for (int i = 0; i < lst.count(); i++) {
					CommonVO vo = lst.get(i);
					MyClassEntity entity = new MyClassEntity();
					entity.setId(vo.getString("CLZID"));
					entity.setName(vo.getString("TITLE"));
					// The school id goes into num, which initlistCards sends when listing cards.
					entity.setNum(vo.getString("SCHID"));
					classList.add(entity);
				}
			}

			// One class hides the arrow; several classes show it again because an earlier child
			// may have hidden it. Either way the first class is selected and its cards are listed.
			if (classList.size() == 1) {
				down_iv2.setVisibility(View.GONE);
				class_tv.setText(classList.get(0).getName());
				myClassEntity = classList.get(0);
				
				initlistCards();
				
			} else if (classList.size() > 1) {
				down_iv2.setVisibility(View.VISIBLE);
				class_tv.setText(classList.get(0).getName());
				myClassEntity = classList.get(0);
				initlistCards();
			} else  {
				
				
				// With no classes, a user for whom SpUtil.isHz holds on the current user id is
				// offered to add the child to a class; any other user only gets a toast.
				if(SpUtil.isHz(SpUtil.getUserId())){
				
					final NiftyDialogBuilder dialog = NiftyDialogBuilder.getInstance(context);
					dialog.setTitle("添加孩子班级");
					dialog.setMessage("您的孩子还没有加入班级，现在是否加入？");
					// The negative button is labelled 是 and opens AddClassActivity with the
					// selected child; the positive button is labelled 否 and closes this screen.
					dialog.setNegativeButton("是", new android.view.View.OnClickListener() {

						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,AddClassActivity.class);
							intent.putExtra("entity", familyEntity);
							startActivity(intent);				
							dialog.dismiss();
						}
					});
					dialog.setPositiveButton("否", new android.view.View.OnClickListener() {
						
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
		
							finish();
						}
					});
					dialog.show();
					
				}else{
					ToastUtil.showLong(context, "您还没有添加小孩,请您联系您的您户主，添加孩子");
				}
			}

		} catch (Exception e) {
			System.out.println(e);
			ToastUtil.showLong(context, "加载班级列表失败，请稍后重试");
		}
	}
	
	
	/**
	 * 根据选中的孩子和班级 初始化已绑定的卡号
	 */
	private void initlistCards() {
		try {
			// The reply is a comma-separated string of card numbers for this child and the class's
			// school number; an empty string means no cards are bound.
			XHDBizProxy.listJsCards(context, familyEntity.getId(),
					myClassEntity.getNum(), new AfterInvoker() {

						@Override
						protected void afterInvoker(int retVal, Object ret) {
							System.out.println("ret:" + ret.toString());
							if ("".equals(ret.toString())) {
								bjsjk.setText("绑定门禁卡");
								tishi1.setTextColor(getResources().getColor(
										R.color.style_c));
								tishi1.setVisibility(View.VISIBLE);
								tishi1.setText("暂未设置门禁卡");
								// The list is cleared in place, or created if missing, and handed
								// to the adapter so the previous selection's cards disappear.
								if (cardlist != null) {
									cardlist.clear();
								} else {
									cardlist = new ArrayList<String>();
								}
								if(adapter !=null){
									adapter.setList(cardlist);
								}
							} else {
								bjsjk.setText("继续绑定门禁卡");
								tishi1.setVisibility(View.VISIBLE);
								tishi1.setTextColor(getResources().getColor(
										R.color.gray));
								tishi1.setText("已绑卡列表");
								String cards = ret.toString();
								// E.g. "A1,B2" becomes [A1, B2]; the new list replaces cardlist,
								// so delete positions index into exactly what the adapter shows.
								cardlist = convertStrToArray(cards);
								adapter.setList(cardlist);
							
								// The delete listener is set again on every non-empty reply;
								// position is the tapped row, and cardlist is read at that
								// position again when the dialog is confirmed.
								adapter.setOnChaClickListener(new CardsAdapter.OnChaClickListener() {

									@Override
									public void onClick(final int position) {
										final NiftyDialogBuilder1 dialogBuilder = NiftyDialogBuilder1
												.getInstance(context);
										dialogBuilder
												.setTitle("删除门禁卡")
												.setMessage("您确认要删除门禁卡："+ cardlist.get(position) +"吗？")
												.setNegativeButton("是", new View.OnClickListener() {

													@Override
													public void onClick(
															View v) {
														dialogBuilder
																.dismiss();
														try {
															// Deletes by child id and card number; on success
															// (retVal 1) the list is fetched again rather than
															// edited locally.
															XHDBizProxy.deleteChildCard(
																	context,
																	familyEntity
																			.getId(),
																	cardlist.get(position),
																	new AfterInvoker() {

																		@Override
																		protected void afterInvoker(
																				int retVal,
																				Object ret) {
																			if (retVal == 1) {
																				initlistCards();
																			}
																		}

																	});
														} catch (Exception e) {
															e.printStackTrace();
														}

													}
												})
												.setPositiveButton("否", new View.OnClickListener() {

													@Override
													public void onClick(
															View v) {
														dialogBuilder
																.dismiss();
													}
												}).show();
									}
								});
								listView.setAdapter(adapter);
							}
						}
					});
		} catch (Exception e) {

		}
	}
	
	/** 将逗号分隔的字符串转换成字符串列表
	 * @return */
	public static List<String> convertStrToArray(String str) {
		// Copies into an ArrayList because Arrays.asList returns a fixed-size list, and cardlist
		// is later cleared in place; e.g. "A1,B2" yields [A1, B2].
		List<String> list = new ArrayList<String>();
		List<String> list1 = Arrays.asList(str.split(","));
		list.addAll(list1);
		return list;
	}
	public void OnClick(View v) throws Exception {

		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		// The ok button is clickable only while both fields have text, so it sends at once,
		// whereas ok_layout checks the fields itself and shows toasts. Both send the child id,
		// card number, class id and holder text.
		case R.id.ok:  
			if(myClassEntity !=null && familyEntity !=null){
				XHDBizProxy.addJsCard(context, familyEntity
						.getId(), card_et.getText().toString(),
						myClassEntity.getId(), px_et.getText()
								.toString(), new AfterInvoker() {

							@Override
							protected void afterInvoker(int retVal,
									Object ret) {
								if (retVal == 1) {
									// Clearing the fields fires the watchers, which disable the ok
									// button again before the list is reloaded.
									card_et.setText("");
									px_et.setText("");
									initlistCards();
								}
							}
                  
						});
			}
			
			break;
		case R.id.ok_layout:
			if(myClassEntity !=null && familyEntity !=null){
				if(AbStrUtil.isEmpty(card_et.getText().toString())){
					ToastUtil.showLong(context, "请输入门禁卡卡号");
					return;
				}
				if(AbStrUtil.isEmpty(px_et.getText().toString())){
					ToastUtil.showLong(context, "请输入持卡人信息");
					return;
				}
				XHDBizProxy.addJsCard(context, familyEntity
						.getId(), card_et.getText().toString(),
						myClassEntity.getId(), px_et.getText()
								.toString(), new AfterInvoker() {

							@Override
							protected void afterInvoker(int retVal,
									Object ret) {
								if (retVal == 1) {
									card_et.setText("");
									px_et.setText("");
									initlistCards();
								}
							}
         
						});
			}
			break;
		case R.id.namelayout:
			// The picker opens only with several children; choosing one resets the class text,
			// classes and cards before loading that child's classes.
			if (childrenlist.size() > 1) {
				childrenListPoppop = new ChildrenListPop(context,
						childrenlist, namelayout.getWidth());
				childrenListPoppop
						.setOnPopClickListener(new ChildrenListPop.OnPopClickListener() {

							@Override
							public void onClick(int pos, String text) {
								name_tv.setText(text);
								class_tv.setText("");
								familyEntity = childrenlist.get(pos);
								classList.clear();
								cardlist.clear();
								adapter.setList(cardlist);
								initClassData(pos);
							}

							@Override
							public void onClick() {

							}

						});
				childrenListPoppop.showAsDropDown(namelayout);
			}
			break;
		case R.id.classlayout:
			// With several classes, choosing one clears the cards and calls initlistCards; the
			// setList after it hands the adapter the cleared list, and the reply handler sets the
			// list again.
			if (classList.size() > 1) {
				classListPop = new ClassListPop(context, classList,
						classlayout.getWidth());
				classListPop.setOnPopClickListener(new ClassListPop.OnPopClickListener() {

					@Override
					public void onClick(int pos, String text) {
						class_tv.setText(text);
						myClassEntity = classList.get(pos);
						cardlist.clear();
						initlistCards();
						adapter.setList(cardlist);
					}

					@Override
					public void onClick() {

					}

				});
				classListPop.showAsDropDown(classlayout);
			}
			break;
		default:
			break;
		}
	}

}
