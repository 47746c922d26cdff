/*
 * Shows one class's students for attendance marking and submits the marks. onCreate reads the
 * class from the intent and builds the list with a header and footer. initData then fills the list
 * from XHDBizProxy.prepareClassKQ, mapping each record's QJTYPE, SFJC and BJMX onto a
 * StudentEntity. Taps reported by KaoQinAdapter toggle qj_type and jc, and setyc then recomputes
 * is_yc; flag 1 also opens BjmxActivity, whose result replaces the row in onActivityResult.
 * confirmKQ sends only rows whose is_yc is true, and the adapter and the count header both read
 * the one list field.
 */
package com.symelio.babyschool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.util.AbStrUtil;
import com.ab.view.ioc.AbIocView;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.adapter.KaoQinAdapter;
import com.symelio.babyschool.biz.AfterInvoker;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.dbutil.CommonVO;
import com.symelio.babyschool.dbutil.VOList;
import com.symelio.babyschool.engine.BjEntity;
import com.symelio.babyschool.entity.MyClassEntity;
import com.symelio.babyschool.entity.StudentEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KaoqinActivity extends BaseActivity{
	@AbIocView(id=R.id.listView)
	ListView listView ;
	TextView count_tv;
	Context context;
	@AbIocView(id=R.id.title_tv)
	TextView title_tv;
	@AbIocView(id=R.id.right_iv1,click="OnClick")
	TextView ok_iv;
	@AbIocView(id=R.id.back_iv,click="OnClick")
	ImageView back_iv;
	/**
	 * Class passed in under the "entity" extra; its name titles the screen and its id keys both
	 * the load and the submit calls.
	 */
	MyClassEntity entity;
	
	List<StudentEntity> list = new ArrayList<StudentEntity>();
	KaoQinAdapter adapter;
	
	Map<String,String> zzmapMap = new HashMap<String,String>();
	Map<String,String> jzmapMap = new HashMap<String,String>();
	Map<String,String> jbmapMap = new HashMap<String,String>();
	public static final int BJMXCode =101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kaoqin);
		context = this;
		// Required extra: the next line dereferences it, so starting this screen without "entity"
		// throws.
		entity = (MyClassEntity) getIntent().getSerializableExtra("entity");
		title_tv.setText(entity.getName());
		ok_iv.setText("提交");
		ok_iv.setVisibility(View.VISIBLE);
		back_iv.setVisibility(View.VISIBLE);
		View hView = View.inflate(context, R.layout.layout_kaoqin_head, null);
		View fView = View.inflate(context, R.layout.hb_layout, null);
		// count_tv lives in the inflated header, so it is looked up through hView rather than
		// through the activity.
		count_tv =(TextView) hView.findViewById(R.id.count_tv);
		listView.addHeaderView(hView);
		listView.addFooterView(fView);
		adapter = new KaoQinAdapter(context, list);
		listView.setAdapter(adapter);
		adapter.setOnChoiceClickListener(new KaoQinAdapter.OnChoiceClickListener() {
			
			@Override
			public void onClick(int position, int flag) {
				// flag 1 switches qj_type between "1" and "2", clearing jc and opening the detail
				// screen when it becomes "1"; flag 2 switches qj_type between "0" and "2",
				// clearing jc on "0"; flag 3 flips jc between "0" and "1". position is used
				// directly as an index into list.
				switch (flag){
				case 1:
					//请假
					if("1".equals(list.get(position).getQj_type())){
						list.get(position).setQj_type("2");
					}else {
						list.get(position).setJc("0");
						list.get(position).setQj_type("1");
						// The row is changed to jc "0" and qj_type "1" before launching, and pos
						// travels in the intent so the result can be put back at the same index.
						Intent intent = new Intent(context, BjmxActivity.class);
						intent.putExtra("entity", list.get(position));
						intent.putExtra("pos", position);
						startActivityForResult(intent, BJMXCode);
					}
					break;
				case 2:
					if("0".equals(list.get(position).getQj_type())){
						list.get(position).setQj_type("2");
					}else {
						list.get(position).setQj_type("0");
						list.get(position).setJc("0");
					}
					break;
				case 3:
					if("0".equals(list.get(position).getJc())){
						list.get(position).setJc("1");
					}else{
						list.get(position).setJc("0");
					}
					break;
				}
				// is_yc is recomputed after every toggle because confirmKQ uses it to decide which
				// rows are submitted.
				setyc(position);
				adapter.setList(list);
			}
		});
		initData();
	}
	
	public void OnClick(View view){
		switch(view.getId()){
		case R.id.back_iv:
			finish();
			break;
		case R.id.right_iv1:
			confirmKQ();
			break;
		}
	}
	
	/**
	 * An exception stops the loop but keeps the rows added so far, and the count and adapter are
	 * still updated below; a failure on the first call shows "共0人" with an empty list.
	 */
	private void initData(){
		try {
			VOList lst = XHDBizProxy.prepareClassKQ(entity.getId());
			for(int k =0;k<lst.count();k++){
				CommonVO vo = lst.get(k);
				StudentEntity studentEntity = new StudentEntity();
				studentEntity.setId(vo.getString("CHILDID"));
				studentEntity.setName(vo.getString("STUNAME"));
				// A missing or empty QJTYPE, and any value other than "0" or "1", all become "2".
				if(vo.getString("QJTYPE")!=null&&!"".equals(vo.getString("QJTYPE"))){
					if("0".equals(vo.getString("QJTYPE"))){
						studentEntity.setQj_type("0");
					}else if("1".equals(vo.getString("QJTYPE"))){
						studentEntity.setQj_type("1");
					}else {
						studentEntity.setQj_type("2");
					}
				}else{
					studentEntity.setQj_type("2");
				}
				
				// A missing or empty SFJC becomes "1"; a non-empty value other than "0" or "1"
				// leaves jc unset.
				if(vo.getString("SFJC")!=null&&!"".equals(vo.getString("SFJC"))){
					if("0".equals(vo.getString("SFJC"))){
						studentEntity.setJc("0");
					}else if("1".equals(vo.getString("SFJC"))){
						studentEntity.setJc("1");
					}
				}else{
					studentEntity.setJc("1");
				}
				
				
				// parseBjmx turns malformed text into an empty object, and optString then yields
				// "" for every key.
				String BJMX = vo.getString("BJMX");
				if(BJMX!=null&&!"".equals(BJMX)){
					JSONObject json = parseBjmx(BJMX);
					studentEntity.setJblxid(json.optString("jb"));
					studentEntity.setJzqkid(json.optString("jy"));
					
					// Empty pieces are dropped, so "3,,5" gives [3, 5]; a missing "z" gives "",
					// which splits into one empty piece and so an empty list.
					String zzlsList[] = json.optString("z").split(",");
					List<String> ls = new ArrayList<String>();
					for(int m =0;m<zzlsList.length;m++){
						if(!AbStrUtil.isEmpty(zzlsList[m])){
							ls.add(zzlsList[m]);
						}
					}
					
					studentEntity.setZzlist(ls);
				}else {
					studentEntity.setJblxid("");
					studentEntity.setJzqkid("");
				}
				list.add(studentEntity);
				// k equals the index just added, since list starts empty and gains one entry per
				// record.
				setyc(k);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		count_tv.setText("共"+list.size()+"人");
		adapter.setList(list);
	}
	
	private void confirmKQ() {
		try {
			VOList kqs = new VOList();
			for (int i = 0; i < list.size(); i++) {
				StudentEntity sEntity = list.get(i);
				// Rows with is_yc false, meaning jc "1" and qj_type "2", are left out of the
				// submission.
				if(sEntity.isIs_yc()){
					//判断选择项
					BjEntity bjEntity = new BjEntity();
					for(int j =0;j<sEntity.getZzlist().size();j++){
						bjEntity.addZz(sEntity.getZzlist().get(j));
					}
					
					bjEntity.setJb(sEntity.getJblxid());
					bjEntity.setJyqk(sEntity.getJzqkid());
					
					String sfjc = "0";
					if("0".equals(sEntity.getJc())){
						sfjc = "0";
					}else{
						sfjc ="1";
					}
					
					// status is 1 only for qj_type "2"; "0" and "1" both send 0.
					int status = 0; 
					if("2".equals(sEntity.getQj_type())){
						status=1;
					}else {
						status =0;
					}
					CommonVO vo = new CommonVO();
					vo.setInt("status", status);
					vo.setString("sfjc", sfjc);
					// bjinfo carries the BjEntity JSON only for qj_type "1"; every other row sends
					// an empty string.
					if(!"1".equals(sEntity.getQj_type()))
						vo.setString("bjinfo", "");
					else
						vo.setString("bjinfo", bjEntity.toJSONString());
					
					
					
					vo.setString("childid", sEntity.getId());
					kqs.add(vo);
				}
			}
			
			
			// This screen takes no action on the result of the call.
			XHDBizProxy.confirmKQ(context, entity.getId(), kqs, new AfterInvoker() {

				@Override
				protected void afterInvoker(int retVal, Object ret) {
				}
			});
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Never returns null: a JSONException is printed and an empty object is returned, so callers
	 * can use optString without checks.
	 */
	private JSONObject parseBjmx(String bjmx){
		try {
			return new JSONObject(bjmx);
		} catch (JSONException e) {
			e.printStackTrace();
			return new JSONObject();
		}
	}
	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		switch(arg0){
		case BJMXCode:
			if(arg1==RESULT_OK){
				// The returned entity replaces the row and is forced to is_yc true without going
				// through setyc; pos falls back to 0 when the extra is missing.
				StudentEntity bjentity = (StudentEntity) arg2.getSerializableExtra("bjentity");
				int pos = arg2.getIntExtra("pos", 0);
				bjentity.setIs_yc(true);
				
				list.remove(pos);
				list.add(pos, bjentity);
				adapter.setList(list);
			}
			break;
		}
	}
	
	/**
	 * is_yc is false only when jc is "1" and qj_type is "2"; jc "1" with qj_type "0" gives true,
	 * and jc "0" gives true whatever qj_type is.
	 */
	private void setyc(int pos){
		StudentEntity sEntity = list.get(pos);
		if("1".equals(sEntity.getJc())){
			if("2".equals(sEntity.getQj_type())){
				sEntity.setIs_yc(false);
			}else {
				sEntity.setIs_yc(true);
			}
		}else{
			sEntity.setIs_yc(true);
		}
	}
}
