/*
 * Holds one sort or filter group of options built from a JSON array, and keeps two selections of
 * those options: the options shown as selected while the user is editing, and the options saved
 * when the user confirms. The edit methods only change the shown list. changeSelectIndex or
 * saveSelectType copies the shown list into the saved one. selectChanged compares the two lists,
 * and getSelectChildTypeKey builds the request key from the saved list only.
 */
package com.branetec.lgvrtv.bean;

import com.branetec.lgvrtv.config.DebugUtils;
import com.branetec.lgvrtv.config.JsonTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 排序/筛选数据
 */
public class SanDVideoFilterType {
	public boolean isSort;
	public List<ChildType> childTypeList;
	public String  typeKey;
	public static final String TYPE_Sort = "sort";
	public static final String TYPE_Filter = "filter";
	private static final String TAG = SanDVideoFilterType.class.getSimpleName();
	/**上次选中的类型*/
	private List<ChildType> selectType;
	/**当前正在显示的类型，与上次选中的对比可以看是否做了改变，来决定是否重新请求数据*/
	private List<ChildType> curShowType;
	
	public SanDVideoFilterType(boolean sort, List<ChildType> childTypes, String key) {
		isSort = sort;
		childTypeList = childTypes;
		typeKey = key;
		selectType = new ArrayList<ChildType>();
		curShowType = new ArrayList<SanDVideoFilterType.ChildType>();
	}
	
	/**用于判断类型为空，以免程序异常*/
	public static boolean isEmpty(SanDVideoFilterType type){
		// Accepts null, and a group with no options counts as empty too.
		return type == null || type.childTypeList == null || type.childTypeList.isEmpty();
	}
	
	/**设置筛选项被选中*/
	public void setChildTypeSelected(ChildType type){
		// Duplicates are not checked, so adding the same option twice lists it twice. ChildType
		// does not override equals, so contains and remove match only the same instances taken
		// from childTypeList.
		curShowType.add(type);
	}
	
	/**移除筛选项的选中状态，一般用于处理多选时的移除操作*/
	public void removeSelectType(ChildType type){
		curShowType.remove(type);
	}
	
	/**清空当前显示的选项*/
	public void setSelectTypeDefault() {
		curShowType.clear();
	}
	
	/**该类型是否应该被选中*/
	public boolean childTypeSelected(ChildType type){
		return selectType.contains(type);
	}
	
	/**该类型当前是否显示为被选中*/
	public boolean childTypeShowing(ChildType type){
		return curShowType.contains(type);
	}
	
	public String getChildTypeContent(int index){
		// Returns null when there is no option list or the index is past its end.
		return (childTypeList != null && index < childTypeList.size()) ? childTypeList.get(index).value : null;
	}
	
	public String getChildTypeKey(int index){
		return (childTypeList != null && index < childTypeList.size()) ? childTypeList.get(index).key : null;
	}
	
	public ChildType getChildType(int index){
		return (childTypeList != null && index < childTypeList.size()) ? childTypeList.get(index) : null;
	}
	
	/**获取当前类型被选中的关键字，多选时以“|”分割，没有选中项时返回第一项的关键字*/
	public String getSelectChildTypeKey(){
		// Saved keys "a" and "b" give "a|b". With nothing saved this falls back to the first
		// option's key, which is null when the group has no options.
		String key = "";
		if (selectType != null && selectType.size() > 0) {
			for (int i = 0; i < selectType.size(); i++) {
				ChildType type = selectType.get(i);
				if (i == 0) {
					key = type.key;
				}else {
					key = key +"|"+ type.key;
				}
			}
		}else {
			key = getChildTypeKey(0);
		}
		return key;
	}
	
	/**
	 * 类型数据结构
	 */
	public static class ChildType{
		public String key;
		public String value;
	}
	
	/**将JSONArray转换为数据结构*/
	public static SanDVideoFilterType initSandVideoType(JSONArray ary, boolean isSort, String key){
		List<ChildType> list = new ArrayList<SanDVideoFilterType.ChildType>();
		
		// A null array skips the loop. optJSONObject gives null for entries that are not objects,
		// and that null is passed on to JsonTool unchanged.
		for (int i = 0; ary != null && i < ary.length(); i++) {
			JSONObject jObj = ary.optJSONObject(i);
			ChildType type = new ChildType();
			type.key = JsonTool.fromJsonObjGetString("key", jObj);
			type.value = JsonTool.fromJsonObjGetString("val", jObj);
			list.add(type);
		}
		
		// Returns null instead of an empty group when the array is null or empty, so callers need
		// a null check such as isEmpty.
		return (list == null || list.size() <= 0) ? null : new SanDVideoFilterType(isSort, list, key);
	}
	
	public boolean isVideoSort() {
		return isSort;
	}
	
	/**保存当前各个类型被选中的项，当点击确认时调用*/
	public static void changeSelectIndex(List<SanDVideoFilterType> typeList){
		for (int i = 0; typeList != null && i < typeList.size(); i++) {
			SanDVideoFilterType type = typeList.get(i);
			type.saveSelectType();
		}
	}

	public void saveSelectType() {
		DebugUtils.printInfo(TAG, "saveSelectType: curShowType.size()="+curShowType.size()+" ,selectType.size()="+selectType.size() +" ,isSort="+isSort + " , typeKey="+typeKey);
		// Clearing first makes the saved list an exact, same-order copy of the shown list, and
		// selectChanged depends on that order.
		selectType.clear();
		selectType.addAll(curShowType);
	}
	
	/**
	 * @return 选择是否被改变
	 */
	public boolean selectChanged(){
		DebugUtils.printInfo(TAG, "selectChanged: curShowType.size()="+curShowType.size()+" ,selectType.size()="+selectType.size() +" ,isSort="+isSort + " , typeKey="+typeKey);
		// The comparison goes by position and key, so shown [b, a] against saved [a, b] counts as
		// changed, and so does any difference in size.
		if (curShowType.size() == selectType.size()) {
			for (int i = 0; i < curShowType.size(); i++) {
				ChildType cur = curShowType.get(i);
				ChildType sel = selectType.get(i);
				if (!cur.key.equals(sel.key)) {
					return true;
				}
			}
		}else {
			return true;
		}
		return false;
	}
	
}
