/*
 * Lets a parent bind access cards for a family within a class, using the MyClassEntity and
 * FamilyEntity passed in the intent. initlistCards fetches the bound cards from
 * XHDBizProxy.listJsCards as one comma-separated string and shows them through a CardsAdapter. The
 * confirm button is enabled only while the card field is non-empty. Confirming calls addJsCard,
 * and deleting a row calls deleteChildCard after a confirmation dialog. When the server returns 1,
 * both paths call initlistCards again, so that method is the one place the list is refreshed.
 */
package com.symelio.babyschool.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.adapter.CardsAdapter;
import com.symelio.babyschool.biz.AfterInvoker;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.dialog.NiftyDialogBuilder1;
import com.symelio.babyschool.entity.FamilyEntity;
import com.symelio.babyschool.entity.MyClassEntity;
import com.symelio.babyschool.viewcomponent.MyListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddCardActivity extends BaseActivity {

	@AbIocView(id = R.id.listView)
	MyListView listView;
	@AbIocView(id = R.id.title_tv)
	TextView title_tv;
	@AbIocView(id = R.id.tishi1)
	TextView tishi1;
	@AbIocView(id = R.id.card_et)
	EditText card_et;
	@AbIocView(id = R.id.px_et)
	EditText px_et;
	/**
	 * The annotation routes clicks on this view and on back_iv to the OnClick method by name.
	 */
	@AbIocView(click = "OnClick", id = R.id.right_iv1)
	TextView ok_iv;
	@AbIocView(click = "OnClick", id = R.id.back_iv)
	ImageView back_iv;
	
	
	Context context;
	/**
	 * Holds the card text last read by the watcher; it only drives the button state, and OnClick
	 * reads card_et directly.
	 */
	String card;

	CardsAdapter adapter;
    /**
     * Shared by the refresh callback and the delete dialog; the row positions the adapter reports
     * index into this list.
     */
    List<String> list;
    MyClassEntity myClassEntity;//班级
    FamilyEntity familyEntity;//家长
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcard);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		context = AddCardActivity.this;
		title_tv.setText("添加门禁卡");

		ok_iv.setVisibility(View.VISIBLE);
		ok_iv.setBackgroundResource(R.drawable.rightu);
		ok_iv.setTextColor(getResources().getColor(R.color.right_c_u));
		// The button starts disabled because the card field is empty until the user types.
		ok_iv.setClickable(false);
		
		// Either extra may be null. initlistCards dereferences both inside its try, so a null
		// makes the load stop with nothing shown.
		myClassEntity=(MyClassEntity) getIntent().getSerializableExtra("myClassEntity");
		familyEntity=(FamilyEntity) getIntent().getSerializableExtra("familyEntity");
		
		
		back_iv.setVisibility(View.VISIBLE);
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
				// Enables the button for any non-empty text and restores the disabled look and
				// colour when the field is cleared.
				if (!"".equals(card)) {
					ok_iv.setBackgroundResource(R.drawable.ima_ok_select);
					ok_iv.setTextColor(getResources().getColor(R.color.right_c));
					ok_iv.setClickable(true);
				} else {
					ok_iv.setBackgroundResource(R.drawable.rightu);
					ok_iv.setTextColor(getResources()
							.getColor(R.color.right_c_u));
					ok_iv.setClickable(false);
				}
			}
		});
		
		// Loads the existing cards once on open; later reloads come only from the add and delete
		// callbacks.
		initlistCards();
	}
	
	/**
	 * Requests the family's cards for this class. An empty response switches to the "no card"
	 * state and empties the list. Otherwise the response is split into a new list and shown
	 * through a new adapter.
	 */
	private void initlistCards() {

		try {
			// The class is identified here by getNum(), while addJsCard in OnClick sends getId().
			XHDBizProxy.listJsCards(context, familyEntity.getId(), myClassEntity.getNum(), new AfterInvoker() {

				@Override
				protected void afterInvoker(int retVal, Object ret) {
					
					System.out.println("ret:" + ret.toString());
					
					
					// An empty response string means that no card is bound yet.
					if ("".equals(ret.toString())) {

						ok_iv.setText("绑定门禁卡");
						tishi1.setTextColor(getResources().getColor(
								R.color.style_c));
						tishi1.setVisibility(View.VISIBLE);
						tishi1.setText("暂未设置门禁卡");
						
						// Clears the existing list in place so an attached adapter sees it empty;
						// setList then hands it to the adapter again. If no adapter exists yet,
						// the list view keeps no rows.
						if (list != null) {
							list.clear();
						} else {
							list = new ArrayList<String>();
						}
						if (adapter != null) {
							adapter.setList(list);
						}
					} else {

						ok_iv.setText("继续绑定门禁卡");
						tishi1.setVisibility(View.VISIBLE);
						tishi1.setTextColor(getResources().getColor(R.color.gray));
						tishi1.setText("已绑卡列表");
						
					 // For example, "A1,B2" gives ["A1","B2"]. Each refresh replaces both the list
					 // and the adapter.
					 list = convertStrToArray(ret.toString());
						adapter = new CardsAdapter(context, list);
						adapter.setOnChaClickListener(new CardsAdapter.OnChaClickListener() {

							@Override
							public void onClick(final int position) {
								final NiftyDialogBuilder1 dialogBuilder = NiftyDialogBuilder1
										.getInstance(context);
								// The position is captured when the row is clicked and is read
								// from the current list both for the message and for the delete
								// call.
								dialogBuilder.setTitle("临时删除门禁卡").setMessage("您确认要删除门禁卡："+list.get(position)+"吗？")
										.setNegativeButton("是",
												new View.OnClickListener() {

													@Override
													public void onClick(View v) {

														// The dialog closes before the request is sent, so a
														// failing call leaves no dialog open.
														dialogBuilder.dismiss();
														try {
															XHDBizProxy.deleteChildCard(context, familyEntity.getId(), list.get(position), new AfterInvoker() {
																
																@Override
																protected void afterInvoker(int retVal, Object ret) {
																	// Only retVal 1 reloads the list; any other code
																	// leaves the shown cards unchanged.
																	if(retVal==1){
																		initlistCards();
																	}
																}
															});
														} catch (Exception e) {
															e.printStackTrace();
														}
													
													}

												})
										.setPositiveButton("否",
												new View.OnClickListener() {

													@Override
													public void onClick(View v) {

														dialogBuilder.dismiss();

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
	
	  /**
     * 将字符串转成list
     * @param str
     * @return 
     */
	public static List<String> convertStrToArray(String str) {
		// The result is copied into an ArrayList because Arrays.asList is fixed-size, and
		// initlistCards later calls clear() on this list. Per String.split, "a,b," gives ["a","b"]
		// because trailing empty pieces are dropped, while "a,,b" keeps the empty middle entry.
		List<String> list = new ArrayList<String>();
        List<String> strArray = Arrays.asList(str.split(",")); //拆分字符为"," ,然后把结果交给数组strArray  
        list.addAll(strArray);
        return list;
	}

	public void OnClick(View v) throws Exception {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.right_iv1: {

			// Without both entities the tap does nothing; the card text comes from card_et, and
			// px_et is sent as typed, possibly empty.
			if (myClassEntity != null && familyEntity != null) {
				XHDBizProxy.addJsCard(context, familyEntity.getId(),
						card_et.getText().toString(), myClassEntity.getId(),
						px_et.getText().toString(), new AfterInvoker() {

							@Override
							protected void afterInvoker(int retVal,
									Object ret) {
								// On success, clearing card_et triggers the watcher, which
								// disables the button again before the list reloads.
								if (retVal == 1) {

									card_et.setText("");
									px_et.setText("");
									initlistCards();
								}
							}
						});

		
			}
		}

			break;
		default:
			break;
		}
	}
}
