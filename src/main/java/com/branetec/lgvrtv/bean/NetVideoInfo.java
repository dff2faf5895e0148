/*
 * Online video record from the catalogue, with helpers that turn a series entry into a single
 * episode. When is_tvPlay is "1" and cur_level lies in 1..total_level, the id and title get ".N"
 * appended, and the play and download URLs get ".N" inserted before their last dot. The isCate
 * flag chooses between these per-episode values and the raw fields. Static helpers also set a text
 * label and the 3D/360 badge on list views.
 */
package com.branetec.lgvrtv.bean;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvevik.lgplayertv.R;
import com.branetec.lgvrtv.config.DebugUtils;

public class NetVideoInfo implements VideoInfoInterface{
	/**
	 * Prefix tested by vrSearchProtocol.
	 */
	public static final String SEARCH_PROTOCOL="peltetro:";
	/**
	 * Joins a base id or name to an episode number, e.g. "abc" and 3 give "abc.3".
	 */
	public static final String ID_XUANJI_SPILT=".";
	public static final String VIDEO_DOWNLOAD_SUFFIX_mu38=".m3u8";
	public static final String VIDEO_DOWNLOAD_SUFFIX_mp4=".mp4";

	public static final String TV_PLAY_DEFAULT="1";
	
    public static final int P2P_PLAY=1;
    
	public String id; 
	public String torrentDownloadUrl;
	public String webUrl;
	
	public String name;
	public String sname;
	public String h_imgUrl;
	public String v_imgUrl;
	public String video_score ;
	public String pingfen ;
	public String playUrl;
	
	public String byteSize;
	public String pro_url;
	
	public String downNum;
	public String level ;
	
	public String  v_Id;
	public String v_dq;
	public String v_tag;
	public String video_score_t;
	public String is_tvPlay;
	
	public String is_3d;
	public String be_fp;
	public String v_pc;
	public String be_qj;
	public String v_from;
	public String v_zy;
	public String v_px;
	public int new_start;
	
	public String des;
	
	public int level_vip;
	
	
	public int total_level;
	/**
	 * One-based episode index; 0 means none chosen, and then every per-episode helper returns the
	 * raw value.
	 */
	public int cur_level=0;
    public int playtime=0;
    public int pt=0;
    public int video_score_n;
	
	public boolean isOnline() {
		return true;
	}

	public String getTitle(boolean isCate) {
		// For example, name "Trip", is_tvPlay "1", total_level 10, cur_level 4 and isCate true
		// give "Trip.4"; a cur_level of 0 or 11 gives "Trip".
		return isCate && isTvPlay(is_tvPlay) && total_level>0 && cur_level>0 && cur_level<=total_level?this.name+ID_XUANJI_SPILT+cur_level:this.name;
	}

	public String getPlayUrl(boolean isCate) {
		// With isCate false, playUrl is returned as stored; with true, it goes through the static
		// episode rewrite.
		return !isCate?this.playUrl:getPlayUrl(isTvPlay(is_tvPlay),cur_level,total_level,playUrl);
	}

	public String getDownUrl(boolean isCate) {
		return !isCate?this.playUrl:getDownUrl(isTvPlay(is_tvPlay),cur_level,total_level,playUrl);
	}

	public String getId(boolean isCate) {
		return !isCate?this.id:getId(isTvPlay(is_tvPlay),cur_level,total_level,id);
	}

	public String getByteSize() {
		return this.byteSize;
	}

	public int getPlayTime() {
		return this.playtime;
	}

	public boolean isHistory() {
		return false;
	}

	public int getPlayMode() {
		return 0;
	}

	public String getSTitle(){
		return this.sname;
	}
	
	public String getHImgUrl(){
		return this.h_imgUrl;
	}
	
	public String getVImgUrl(){
		return this.v_imgUrl;
	}
	
	/**
	 * Unlike getId, episode 1 keeps the bare id here, because gettokenbyId requires curP greater
	 * than 1.
	 */
	public String getAccessTokenById(boolean isCate) {
		return !isCate?this.id:gettokenbyId(isTvPlay(is_tvPlay),cur_level,total_level,id);
	}

	public String getDownLoadMode() {
		// Joins the two flags as "fp&qj", e.g. "1&0"; a null field shows as "null".
		return this.be_fp+"&"+be_qj;
	}
	
	public String getFp(){
		return be_fp;
	}

	public String getQj(){
		return be_qj;
	}
	
	public int getTotalLevel(){
		return total_level;
	}
	
	public int getCurLevel(){
		return cur_level;
	}
	
	public String getTvPlay(){
		return is_tvPlay;
	}
	
	public int getPt() {
		return pt;
	}
	
	public void setPlayTime(int playTime) {
		this.playtime=playTime;
	}
	
	public void setCurLevel(int level) {
		DebugUtils.printInfo("NetVideoInfo", "setCurLevel="+level);
		this.cur_level=level;
	}
	
	
    public static void show1080PView(TextView videos_txt,String value) {
    	if (TextUtils.isEmpty(value)) {
    		videos_txt.setVisibility(View.INVISIBLE);
		}else {
			videos_txt.setVisibility(View.VISIBLE);
			videos_txt.setText(value);
		}
    }
    
    public static void show3DView(ImageView v3dicon,NetVideoInfo video) {
		
		if(video==null){
			v3dicon.setVisibility(View.GONE);
			return;
		}
		
		// The 360 badge takes precedence when both be_qj and is_3d are "1".
		if ("1".equals(video.be_qj)) {
			v3dicon.setImageResource(R.drawable.video_icon_type_360);
			v3dicon.setVisibility(View.VISIBLE);
		}else if ("1".equals(video.is_3d)) {
			v3dicon.setImageResource(R.drawable.video_icon_type_3d);
			v3dicon.setVisibility(View.VISIBLE);
		}else {
			v3dicon.setVisibility(View.GONE);
		}
	}
    
    /**
     * Behaves like the two-argument form; num is not read.
     */
    public static void show3DView(ImageView v3dicon,NetVideoInfo video,int num) {
		
		if(video==null){
			v3dicon.setVisibility(View.GONE);
			return;
		}
		
		if ("1".equals(video.be_qj)) {
			v3dicon.setImageResource(R.drawable.video_icon_type_360);
			v3dicon.setVisibility(View.VISIBLE);
		}else if ("1".equals(video.is_3d)) {
			v3dicon.setImageResource(R.drawable.video_icon_type_3d);
			v3dicon.setVisibility(View.VISIBLE);
		}else {
			v3dicon.setVisibility(View.GONE);
		}
	}

    public static String getTitle(boolean isTvPlay,int curP,int totalP,String text){
    	// Empty text is returned unchanged, so a bare ".N" is never produced.
    	return isTvPlay && totalP>0 && curP>0 && curP<=totalP && !TextUtils.isEmpty(text)?text+ID_XUANJI_SPILT+curP:text;
    }
    
    public static String gettokenbyId(boolean isTvPlay,int curP,int totalP,String id){
    	return isTvPlay && totalP>0 && curP>1 && curP<=totalP && !TextUtils.isEmpty(id)?id+ID_XUANJI_SPILT+curP:id;
    }
    
    public static String getId(boolean isTvPlay,int curP,int totalP,String id){
    	return isTvPlay && totalP>0 && curP>0 && curP<=totalP && !TextUtils.isEmpty(id)?id+ID_XUANJI_SPILT+curP:id;
    }
    
    public static String getPlayUrl(boolean isTvPlay,int curP,int totalP,String url){
    	try{
    		// For curP 1 the stored URL is returned unchanged. For curP 3 of 5, "v/ep.m3u8" splits
    		// at its last dot into "v/ep" and ".m3u8" and becomes "v/ep.3.m3u8".
    		if(isTvPlay && totalP>0 && curP>1 && curP<=totalP && !TextUtils.isEmpty(url)){
    			// For a URL with no dot, lastIndexOf gives -1 and substring throws; the catch then
    			// returns url unchanged.
    			String str=url.substring(url.lastIndexOf(ID_XUANJI_SPILT));
    			url=url.substring(0,url.lastIndexOf(ID_XUANJI_SPILT))+ID_XUANJI_SPILT+curP+str;
    		}
    	}catch( Exception e){
    		e.printStackTrace();
    	}
    	return url;
    }

    public static String getDownUrl(boolean isTvPlay,int curP,int totalP,String downUrl){
    	try{
    		// Same rewrite as getPlayUrl, applied to the download URL.
    		if(isTvPlay && totalP>0 && curP>1 && curP<=totalP && !TextUtils.isEmpty(downUrl)){
    			String str=downUrl.substring(downUrl.lastIndexOf(ID_XUANJI_SPILT));
    			downUrl=downUrl.substring(0,downUrl.lastIndexOf(ID_XUANJI_SPILT))+ID_XUANJI_SPILT+curP+str;
    		}
    	}catch( Exception e){
    		e.printStackTrace();
    	}
    	return downUrl;
    }
    
    public static int getPlayLevel(int curP,int totalP){
    	// Returns 0 when curP is outside 1..totalP, e.g. (6, 5) gives 0.
    	return totalP>0 && curP>0 && curP<=totalP?curP:0;
    }
    
    public static boolean isTvPlay(String tv){
    	return TV_PLAY_DEFAULT.equals(tv);
    }
    
    public static boolean hasFp(String fp){
    	// A flag is set only when it is the string "1"; null or "0" gives false.
    	return TV_PLAY_DEFAULT.equals(fp);
    }
    public static boolean  vrSearchProtocol(String url){
    	// Null also returns true, so a missing URL is handled like one with the search prefix.
    	return url == null || url.startsWith(SEARCH_PROTOCOL);
    }
}
