/*
 * Holds one chat message body as a one-letter type plus a content string, or as a list of NewObj
 * entries for the news type, with an optional description, writer, writer name and as field. Each
 * media setter writes the content and switches the type together, so type and content stay paired.
 * toJSONObject and parse map this state to and from a compact JSON form with the short keys t, m,
 * d, l, w, wn and as, and getShortMsg builds a one-line preview from the same fields.
 */
package com.symelio.babyschool.biz;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.symelio.babyschool.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class MsgContent {
	/**
	 * 图片消息
	 */
	public static final String MSGTYPE_IMAGE="i";
	/**
	 * 音频消息
	 */
	public static final String MSGTYPE_AUDIO="a";
	/**
	 * 视频消息
	 */
	public static final String MSGTYPE_VIDEO="v";
	/**
	 * 文本消息
	 */
	public static final String MSGTYPE_TEXT="t";
	
	/**
	 * 聊天命令
	 */
	public static final String MSGTYPE_CMD="c";
	
	/**
	 * 资料消息
	 */
	public static final String MSGTYPE_NEWS="n";
	
	public static final String MSGTYPE_LINK="l";
	
	private String writer="";
	private String writerName="";
	private String msgType;
	private String msgContent;
	/**
	 * Every string starts empty, so an untouched instance serializes to just t and m, both empty,
	 * and the optional keys are left out.
	 */
	public MsgContent(){
		msgType="";
		msgContent="";
		atServer="";
		desc="";
	}
	private String atServer="";
	public String getAtServer(){
		return atServer;
	}
	public void setAtServer(String as){
		atServer=as;
	}
	private String desc="";
	protected String getDesc(){
		return desc;
	}
	protected void setDesc(String d){
		this.desc=d;
	}
	
	private List<NewObj> news=null;
	public List<NewObj> getNews(){
		return news;
	}
	public void setNews(List<NewObj> n){
		news=n;
	}
	/**
	 * getAudioId, getCommand and getText all return the same content field, and none of them
	 * checks the type.
	 */
	public String getAudioId(){
		return msgContent;
	}
	public String getCommand(){
		return msgContent;
	}
	/**
	 * 设置命令消息
	 * @param t
	 */
	public void setCommand(String t){
		this.msgContent=t;
		this.msgType=MSGTYPE_CMD;
	}
	public void setAudioId(String audioId){
		this.msgContent=audioId;
		this.msgType=MSGTYPE_AUDIO;
	}
	public void setLink(String link){
		this.msgContent=link;
		this.msgType=MSGTYPE_LINK;
	}
	public void setImageId(String imageId){
		this.msgContent=imageId;
		this.msgType=MSGTYPE_IMAGE;
	}
	public String getMsgType(){
		return msgType;
	}
	public void setVideoId(String videoId){
		this.msgContent=videoId;
		this.msgType=MSGTYPE_VIDEO;
	}
	public void setText(String txt){
		this.msgContent=txt;
		this.msgType=MSGTYPE_TEXT;
	}
	
	/**
	 * Replaces the content but keeps the current type, unlike setText, which forces the text type.
	 */
	public void updateText(String txt){
		this.msgContent=txt;
		
	}
	public String getText(){
		return msgContent;
	}
	/**
	 * Only the first call creates the list and switches the type to news; later calls just append,
	 * and a list given through setNews does not change the type here.
	 */
	public void addNew(String title,String imageId,String url){
		if(news==null){
			news=new ArrayList<NewObj>();
			msgType=MSGTYPE_NEWS;
		}
		NewObj nObj=new NewObj();
		nObj.setTitle(title);
		nObj.setImageId(imageId);
		nObj.setUrl(url);
		news.add(nObj);
	}
	public JSONObject toJSONObject(){
		JSONObject mc=new JSONObject();
		mc.put("t", msgType);
		
		// News entries are written only when the type is news and a list exists, capped at four,
		// e.g. six entries give an l array of four; otherwise m carries the content and d is added
		// only when the description is non-empty.
		if(news!=null&&MSGTYPE_NEWS.equals(msgType)){
			JSONArray jsonNews=new JSONArray();
			int maxSize=news.size();
			if(maxSize>4) maxSize=4;
			for(int i=0;i<maxSize;i++){
				NewObj newObj=news.get(i);
				JSONObject jsonNew=new JSONObject();
				jsonNew.put("t", newObj.getTitle());
				jsonNew.put("i", newObj.getImageId());
				jsonNew.put("u", newObj.getUrl());
				jsonNews.add(jsonNew);
			}
			mc.put("l", jsonNews);
		}else{
			mc.put("m", msgContent);
			if(!"".equals(getDesc())) mc.put("d", getDesc());
		}
		// Optional fields are written only when non-empty, so parse finds them absent rather than
		// empty.
		if(!"".equals(getWriter()))
		   mc.put("w", getWriter());
		if(!"".equals(getWriterName()))
		   mc.put("wn", getWriterName());
		if(!"".equals(getAtServer()))
			mc.put("as", getAtServer());
		return mc;
	}
	public void parse(String mc){
		//{"m":"fbaasbvasdfasdfasdfasdfasdf","t":"i"}
		
		JSONObject obj=JSONObject.parseObject(mc);
		// This local copy only picks the branch; the field itself is set by the chosen setter, and
		// a missing or unknown t falls through to plain text.
		String msgType=obj.getString("t");
		
		// The description is only overwritten when d is non-empty, so an earlier value survives a
		// parse without it.
		String ds=obj.getString("d");
		if(ds==null)
			ds="";
		if(!"".equals(ds))
			this.setDesc(ds);
		if(MSGTYPE_IMAGE.equals(msgType)){
			this.setImageId(obj.getString("m"));
		}else if(MSGTYPE_AUDIO.equals(msgType)){
			this.setAudioId(obj.getString("m"));
		}else if(MSGTYPE_VIDEO.equals(msgType)){
			this.setVideoId(obj.getString("m"));
		}else if(MSGTYPE_CMD.equals(msgType)){
			this.setCommand(obj.getString("m"));
		}else if(MSGTYPE_LINK.equals(msgType)){
			this.setLink(obj.getString("m"));
		}else if(MSGTYPE_NEWS.equals(msgType)){
			// Entries go through addNew, so they append to any existing list; an empty array
			// leaves the type as it was.
			JSONArray listNews=obj.getJSONArray("l");
			for(int i=0;i<listNews.size();i++){
				JSONObject newObj=listNews.getJSONObject(i);
				this.addNew(newObj.getString("t"), newObj.getString("i"), newObj.getString("u"));
			}
			
		}else{
			this.setText(obj.getString("m"));
		}
		if(obj.containsKey("w")){
		   String wc=obj.getString("w");
		   this.setWriter(wc);
		}
		if(obj.containsKey("wn")){
		   String wc=obj.getString("wn");
		   this.setWriterName(wc);
		}
		if(obj.containsKey("as")){
			String as=obj.getString("as");
			this.setAtServer(as);
		}
	}
	
	/**
	 * Media types give a bracketed label plus the description; news shows the first entry's title
	 * after [图文], or after the as value in brackets when that is set, e.g. as "X" gives "[X]" plus
	 * the title; text and commands return the raw content.
	 */
	public String getShortMsg(){
		if(MSGTYPE_IMAGE.equals(msgType)){
			return "[图片]"+this.getDesc();
		}else if(MSGTYPE_AUDIO.equals(msgType)){
			return "[一段话]"+this.getDesc();
		}else if(MSGTYPE_VIDEO.equals(msgType)){
			return "[视频]"+this.getDesc();
		}else if(MSGTYPE_LINK.equals(msgType)){
			return "[链接]"+this.getDesc();
		}else if(MSGTYPE_NEWS.equals(msgType)){
			if("".equals(getAtServer()))
				return "[图文]"+news.get(0).getTitle();
			else
				return "["+getAtServer()+"]"+news.get(0).getTitle();
		}else{
			return msgContent;
		}
	}
	public String getWriter() {
		return writer;
	}
	public void setWriter(String writer) {
		this.writer = writer;
	}
	
	
	
	public String getWriterName() {
		return writerName;
	}
	public void setWriterName(String writerName) {
		this.writerName = writerName;
	}
	
	/**
	 * The type comes from Tools.getFileType on the id: a, v and i map to audio, video and image,
	 * and anything else becomes a link.
	 */
	public void setFile(String fid){
		String fileType=Tools.getFileType(fid);
		if(fileType.equals("a")){
			this.setAudioId(fid);
		}else if(fileType.equals("v")){
			this.setVideoId(fid);
		}else if(fileType.equals("i")){
			this.setImageId(fid);
		}else{
			this.setLink(fid);
		}
	}
	
	/**
	 * True exactly for the four types setFile can produce; text, command and news are not files.
	 */
	public boolean isFile(){
		return MSGTYPE_AUDIO.equals(this.getMsgType())||MSGTYPE_VIDEO.equals(this.getMsgType())||
				MSGTYPE_IMAGE.equals(this.getMsgType())||MSGTYPE_LINK.equals(this.getMsgType());
	}

}
