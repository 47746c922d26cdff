/*
 * Shows the family's children and other parents in two lists, and lets the isHz user add, edit or
 * delete them, hand the isHz role to another parent, and set their own label from gxlist. Children
 * come from XHDBizProxy.listMyChildren, and other parents come from a "name:id;name:id" string in
 * SpUtil. initdata rebuilds both lists and runs again after add or edit results and after role
 * transfers. Long-presses open a menu dialog that leads to an edit screen, a confirmation dialog
 * or a server call. Server callbacks with retVal 1 update the shared list fields in place, and the
 * chosen label is stored as a numeric code.
 */
package com.symelio.babyschool.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.adapter.MyfamilyAdapter;
import com.symelio.babyschool.adapter.ParentAdapter;
import com.symelio.babyschool.app.Macro;
import com.symelio.babyschool.biz.AfterInvoker;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.dbutil.CommonVO;
import com.symelio.babyschool.dbutil.VOList;
import com.symelio.babyschool.dialog.ChildMenuDialog;
import com.symelio.babyschool.dialog.ChoiceDialog;
import com.symelio.babyschool.dialog.NiftyDialogBuilder;
import com.symelio.babyschool.dialog.NiftyDialogBuilder1;
import com.symelio.babyschool.dialog.ParentMenuDialog;
import com.symelio.babyschool.entity.FamilyEntity;
import com.symelio.babyschool.util.SpUtil;
import com.symelio.babyschool.util.ToastUtil;
import com.symelio.babyschool.viewcomponent.MyListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFamilyActivity extends BaseActivity{
    @AbIocView(id=R.id.null_tv)
    TextView null_tv;
    @AbIocView(id=R.id.title_tv)
    TextView title_tv;
    @AbIocView(id=R.id.tishi_tv)
    TextView tishi_tv;
    @AbIocView(id=R.id.tishi_tv1)
    TextView tishi_tv1;
    @AbIocView(id=R.id.scrollView)
    ScrollView scrollView;
    @AbIocView(id=R.id.line)
    RelativeLayout line;

    @AbIocView(id=R.id.listView,itemClick="itemClick")
    MyListView listView;
    @AbIocView(id=R.id.plistView)
    MyListView plistView;
    @AbIocView(click="OnClick",id=R.id.back_iv)
    ImageView back_iv;
    @AbIocView(click="OnClick",id=R.id.right_iv1)
    ImageView add_iv;
    @AbIocView(click="OnClick",id=R.id.layout1)
    RelativeLayout layout1;
    @AbIocView(click="OnClick",id=R.id.layout2)
    RelativeLayout layout2;
    @AbIocView(click="OnClick",id=R.id.layout3)
    RelativeLayout layout3;

    @AbIocView(click="OnClick",id=R.id.num_layout)
    RelativeLayout num_layout;
    @AbIocView(id=R.id.num_tv)
    TextView num_tv;
    @AbIocView(click="OnClick",id=R.id.guanxi_tv)
    TextView guanxi_tv;
    @AbIocView(id = R.id.guanxi_tv2)
    TextView guanxi_tv2;
    @AbIocView(click="OnClick",id=R.id.ok_layout)
    RelativeLayout ok_layout;
    Context context;
    /**
     * Backing list for the children adapter. initdata clears and refills this same instance, so
     * the adapter and the dialog callbacks, which index it by position, see the current rows.
     */
    List<FamilyEntity>list=new ArrayList<FamilyEntity>();
    /**
     * Backing list for the other-parents adapter, rebuilt from the SpUtil string on every initdata
     * call.
     */
    List<FamilyEntity>plist=new ArrayList<FamilyEntity>();
    MyfamilyAdapter adapter;
    ParentAdapter padapter;
    ParentMenuDialog pDialog;
    /**
     * Request codes passed to startActivityForResult; onActivityResult reloads the data when
     * either screen returns RESULT_OK.
     */
    public static final int AddChildCode=101;
    public static final int EditChildCode=102;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.activity_myfamily);
        tishi_tv.setText("以下为孩子信息（长按孩子姓名可以修改）");
        title_tv.setText("我的家庭成员");
        back_iv.setVisibility(View.VISIBLE);
        add_iv.setVisibility(View.GONE);
        add_iv.setImageResource(R.drawable.home_add_select);
        // The card-setting row and its separator line are shown only when Macro.IS_YEY is set.
        if(Macro.IS_YEY){
            line.setVisibility(View.VISIBLE);
            layout3.setVisibility(View.VISIBLE);
        }else{
            line.setVisibility(View.GONE);
            layout3.setVisibility(View.GONE);
        }
        adapter=new MyfamilyAdapter(context, list);

        // A long-press opens the child menu for the isHz user only. Returning true consumes the
        // press, so itemClick does not also open the class screen.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (SpUtil.isHz(SpUtil.getUserId())) {
                    dialog.show(list.get(position).getName(),position);
                } else {
                    ToastUtil.showLong(context, "由于您不是户主，无法删除或修改孩子资料");
                }

                return true;
            }
        });
        listView.setAdapter(adapter);
        // initdata runs before the dialogs are built; it touches only lists, adapters and views,
        // and no long-press can reach dialog until onCreate has returned.
        initdata();
        dialog=new ChildMenuDialog(context);
        dialog.setOnDialogClickListener(new ChildMenuDialog.OnDialogClickListener() {
            @Override
            public void onClick(String name,int position) {
                // Any menu choice other than the edit label goes to the delete confirmation. The
                // edit path sends the child's id and name to EditChildActivity, whose RESULT_OK
                // triggers a reload.
                if("编辑".equals(name)){
                    Intent intent=new Intent(context, EditChildActivity.class);
                    intent.putExtra("childid",list.get(position).getId());
                    intent.putExtra("childname",list.get(position).getName());
                    startActivityForResult(intent,EditChildCode);
                }else{
                    showDeleteDialog(position);
                }

            }
        });
        plistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (SpUtil.isHz(SpUtil.getUserId())) {
                    pDialog.show(plist.get(position).getName(), position);
                } else {
                    ToastUtil.showLong(context, "由于您不是户主，无法删除或修改家长资料");
                }

                return true;
            }
        });
        pDialog=new ParentMenuDialog(context);
        pDialog.setOnDialogClickListener(new ParentMenuDialog.OnDialogClickListener() {
            @Override
            public void onClick(String name,int position) {
                // Choices other than the delete label give the isHz role to the selected parent
                // through changeHz. On retVal 1 both lists are rebuilt, because initdata reads the
                // parent string again.
                if("删除".equals(name)){
                    showDeleteDialog1(position);
                }else{
                    try {
                        XHDBizProxy.changeHz(context, plist.get(position).getId(), new AfterInvoker() {
                            @Override
                            protected void afterInvoker(int retVal, Object ret) {
                                if(retVal== 1){
                                    initdata();
                                }
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }
        });
        // gxlist is still empty here and is filled below; the dialog receives this same list
        // instance.
        gxDialog=new ChoiceDialog(context, gxlist, 0);
        gxDialog.setOnDialogClickListener(new ChoiceDialog.OnDialogClickListener() {
            @Override
            public void onClick(int position) {
                final String oldGx=guanxi_tv2.getText().toString();
                guanxi_tv2.setText(gxlist.get(position));
                // Maps the chosen label to its stored code. The first six labels give 0 to 5, then
                // come 20, 30 and 99, and a label that matches none leaves 0. For example, the
                // seventh label gives code 20 although its gxlist index is 6.
                int p2s=0;
                String gx=guanxi_tv2.getText().toString();
                if("妈妈".equals(gx)){
                    p2s=0;
                }else if("爸爸".equals(gx)){
                    p2s=1;
                }else if("奶奶".equals(gx)){
                    p2s=2;
                }else if("爷爷".equals(gx)){
                    p2s=3;
                }else if("姥姥".equals(gx)){
                    p2s=4;
                }else if("姥爷".equals(gx)){
                    p2s=5;
                }else if("哥哥".equals(gx)){
                    p2s=20;
                }else if("姐姐".equals(gx)){
                    p2s=30;
                }else if("家长".equals(gx)){
                    p2s=99;
                }
                try {
                    // The label is already set before this call. If the server call fails, the
                    // previous label is restored.
                    XHDBizProxy.setP2S(context, p2s, new AfterInvoker() {
                        @Override
                        protected void afterInvoker(int retVal, Object ret) {
                            if(retVal!=1){
                                guanxi_tv2.setText(oldGx);
                                ToastUtil.showLong(context,"设置失败，请重试");
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                    guanxi_tv2.setText(oldGx);
                    ToastUtil.showLong(context,"设置失败，请重试");
                }
            }
        });
        // The order here sets gxlist indices 0 to 8, which the guanxi_tv case in OnClick mirrors
        // when it picks the preselected row.
        gxlist.add("妈妈");
        gxlist.add("爸爸");
        gxlist.add("奶奶");
        gxlist.add("爷爷");
        gxlist.add("姥姥");
        gxlist.add("姥爷");
        gxlist.add("哥哥");
        gxlist.add("姐姐");
        gxlist.add("家长");
        // An empty stored code shows the first label; otherwise the string is parsed as an int and
        // turned back into a label by getGx.
        String p2p=SpUtil.getP2S();
        if("".equals(p2p)){
            guanxi_tv2.setText("妈妈");
        }else{
            guanxi_tv2.setText(getGx(Integer.parseInt(p2p)));
        }
    }

    /**
     * Inverse of the code mapping in the choice dialog: 0 to 5, 20, 30 and 99 give the nine
     * labels, and any other code returns an empty string, so 7 yields "".
     */
    private String  getGx(int id){
        String gx="";
        if(id==0){
            gx="妈妈";
        }else if(id==1){
            gx="爸爸";
        }else if(id==2){
            gx="奶奶";
        }else if(id==3){
            gx="爷爷";
        }else if(id==4){
            gx="姥姥";
        }else if(id==5){
            gx="姥爷";
        }else if(id==20){
            gx="哥哥";
        }else if(id==30){
            gx="姐姐";
        }else if(id==99){
            gx="家长";
        }
        return gx;
    }
    /**
     * 点击事件
     * @param v
     */
    public void OnClick(View v) {
        Intent intent=new Intent();
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.guanxi_tv:
                // Finds the gxlist index of the current label so the dialog opens on it; empty
                // text or an unknown label selects index 0. Unlike the stored code, the seventh
                // label maps to index 6 here, not 20.
                int pos=0;
                String gx=guanxi_tv2.getText().toString();
                if("".equals(gx)){
                    pos=0;
                }else if("妈妈".equals(gx)){
                    pos=0;
                }else if("爸爸".equals(gx)){
                    pos=1;
                }else if("奶奶".equals(gx)){
                    pos=2;
                }else if("爷爷".equals(gx)){
                    pos=3;
                }else if("姥姥".equals(gx)){
                    pos=4;
                }else if("姥爷".equals(gx)){
                    pos=5;
                }else if("哥哥".equals(gx)){
                    pos=6;
                }else if("姐姐".equals(gx)){
                    pos=7;
                }else if("家长".equals(gx)){
                    pos=8;
                }
                gxDialog.show(pos,"我是孩子的",gxlist);
                break;
            case R.id.layout1:
                // Only the isHz user may add a child; the request code brings a reload through
                // onActivityResult.
                if(SpUtil.isHz(SpUtil.getUserId())){
                    intent.setClass(context, AddChildActivity.class);
                    startActivityForResult(intent, AddChildCode);
                }else
                    ToastUtil.showLong(context,"您不是户主，不能添加孩子");
                break;
            case R.id.num_layout:
                try {
                    // Shows the "xkm" field of the server reply. optString yields an empty string
                    // when the field is missing, and a JSON parse failure leaves num_tv unchanged.
                    // Only an exception thrown by the call itself shows the network toast.
                    XHDBizProxy.getXkm(context, new AfterInvoker() {
                        @Override
                        protected void afterInvoker(int retVal, Object ret) {
                            if(retVal== 1){
                                try {
                                    JSONObject jo = new JSONObject(ret.toString());
                                    String xkm = jo.optString("xkm");
                                    num_tv.setText(xkm);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                    ToastUtil.showLong(context,"获取失败，请检查网络后重试");
                }
                break;
            case R.id.layout2:
                // AddParentActivity is started without a request code, so returning from it does
                // not rerun initdata.
                if(SpUtil.isHz(SpUtil.getUserId())) {
                    intent.setClass(context, AddParentActivity.class);
                    startActivity(intent);
                }else
                    ToastUtil.showLong(context,"您不是户主，不能添加孩子家长");
                break;
            case R.id.layout3:
                // With at least one child the card screen opens. Otherwise the isHz user is
                // offered AddChildActivity, and other users only get a toast.
                if (list.size() > 0) {
                    intent.setClass(context, SetCardActivity.class);
                    startActivity(intent);
                } else {
                    if (SpUtil.isHz(SpUtil.getUserId())) {
                        final NiftyDialogBuilder dialog = NiftyDialogBuilder.getInstance(context);
                        dialog.setTitle("添加孩子");
                        dialog.setMessage("您还没有添加孩子，现在是否添加？");
                        // The negative button carries the confirming label and starts
                        // AddChildActivity for a result; the positive button only dismisses the
                        // dialog.
                        dialog.setNegativeButton("是", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, AddChildActivity.class);
                                startActivityForResult(intent, AddChildCode);
                                dialog.dismiss();
                            }
                        });
                        dialog.setPositiveButton("否", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else
                        ToastUtil.showLong(context, "您还没有添加小孩,请您联系您的您户主，添加孩子");

                }
                break;
        default:
            break;
        }
    }

    /**
     * Bound through the itemClick attribute on listView's annotation; passes the tapped
     * FamilyEntity to MyChildClassActivity.
     */
    public void itemClick(AdapterView<?> parent, View view, int position,
                          long id) {
        Intent intent=new Intent(context,MyChildClassActivity.class);
        intent.putExtra("entity",list.get(position));
        startActivity(intent);
    }

    ChildMenuDialog dialog;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the add or edit child screens reloads; a cancelled return keeps the
        // current lists.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case AddChildCode:
                    initdata();
                    break;
                case EditChildCode:
                    initdata();
                    break;
                default:
                    break;
            }
        }
    }

    boolean is_dismissing=false;

    /**
     * Rebuilds both lists. The children call returns its result directly. If it returns null or
     * throws, list keeps its previous rows, because clear only runs on a non-null result. Each row
     * takes CHILDID and CHILDNAME.
     */
    private void initdata() {

        try {
            VOList lst=XHDBizProxy.listMyChildren();
            if(lst!=null){
                list.clear();
                for(int i=0;i<lst.count();i++){
                    CommonVO vo=lst.get(i);
                    FamilyEntity entity=new FamilyEntity();
                    entity.setId(vo.getString("CHILDID"));
                    entity.setName(vo.getString("CHILDNAME"));
                    list.add(entity);
                }
            }
        }catch (Exception e){

        }


        // null_tv takes the place of the children list when the list is empty.
        if(list.size()>0){
            listView.setVisibility(View.VISIBLE);
            null_tv.setVisibility(View.GONE);
        }else{
            listView.setVisibility(View.GONE);
            null_tv.setVisibility(View.VISIBLE);
        }
        adapter.setList(list);
        plist.clear();
        // Other parents are stored as ';'-separated "name:id" entries, and an empty string hides
        // the section.
        String str=SpUtil.getOtherParents();
        if(!"".equals(str)){
            tishi_tv1.setText("其他家长列表（长按家长名称可以编辑家长信息）");
            plistView.setVisibility(View.VISIBLE);
            List<String> strist=convertStrToArray(str);
            for(int i=0;i<strist.size();i++){
                // For "Li:42" the entity gets the name Li and the id 42. An entry without ':'
                // throws at strArray[1], which is caught, so that row keeps its name and has no
                // id.
                String[] strArray=strist.get(i).split(":");
                FamilyEntity entity=new FamilyEntity();
                try{
                    entity.setName(strArray[0]);
                    entity.setId(strArray[1]);
                }catch(Exception e){

                }
                plist.add(entity);
            }
            // A new ParentAdapter is created on each rebuild, and padapter must be set before
            // showDeleteDialog1 uses it.
            padapter=new ParentAdapter(context, plist);
            plistView.setAdapter(padapter);
        }else{
            plistView.setVisibility(View.GONE);
            tishi_tv1.setText("");
        }
    }

    List<String> gxlist=new ArrayList<String>();
    ChoiceDialog gxDialog;
    /**
     * 将一个字符串转换成一个数组
     * @param str
     * @return
     */
    public static List<String> convertStrToArray(String str){
        List<String> strlist=new ArrayList<String>();
        // String.split drops trailing empty entries, so "A:1;B:2;" gives two items. The list from
        // Arrays.asList is fixed-size.
        return Arrays.asList(str.split(";"));
    }

    /**
     * position is the index the menu was opened for. On retVal 1 that index is removed from list
     * and the adapter is refreshed, and the empty-state view appears if no child is left.
     */
    public void showDeleteDialog(final int position){

        final NiftyDialogBuilder1 dialogBuilder= NiftyDialogBuilder1.getInstance(context);
        dialogBuilder
                .setTitle("删除孩子")
                .setMessage("您真的要删除吗？")
                .setPositiveButtonText("取消")
                .setNegativeButtonText("确定")
                .setPositiveButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialogBuilder.dismiss();
                    }
                })
                .setNegativeButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed first, then the server removes the child by id;
                        // the local row is removed only in the success callback.
                        dialogBuilder.dismiss();
                        try {
                            XHDBizProxy.removeChild(context, list.get(position).getId(), new AfterInvoker() {
                                @Override
                                protected void afterInvoker(int retVal, Object ret) {
                                    if (retVal == 1) {
                                        list.remove(position);
                                        adapter.setList(list);
                                        if(list.size()==0){
                                            listView.setVisibility(View.GONE);
                                            null_tv.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            });
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                })
                .show();
    }

    /**
     * Same flow as showDeleteDialog for the other-parents list: deleteParent by id, then, on
     * retVal 1, remove the row at position and refresh padapter.
     */
    public void showDeleteDialog1(final int position){

        final NiftyDialogBuilder1 dialogBuilder= NiftyDialogBuilder1.getInstance(context);
        dialogBuilder
                .setTitle("删除家长")
                .setMessage("您真的要删除吗？")
                .setPositiveButtonText("取消")
                .setNegativeButtonText("确定")
                .setPositiveButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialogBuilder.dismiss();
                    }
                })
                .setNegativeButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                        try {
                            XHDBizProxy.deleteParent(context, plist.get(position).getId(), new AfterInvoker() {
                                @Override
                                protected void afterInvoker(int retVal, Object ret) {
                                    if (retVal == 1) {
                                        plist.remove(position);
                                        padapter.setList(plist);
                                    }
                                }
                            });
                        }catch (Exception e){
                            try {
								e.printStackTrace();
							} catch (Exception e1) {
								e1.printStackTrace();
							}
                        }
                    }
                })
                .show();
    }
    /**
     * Handler: 重置 is_dismissing 标志
     */
    Handler dispophandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            is_dismissing=false;
        };
    };
}
