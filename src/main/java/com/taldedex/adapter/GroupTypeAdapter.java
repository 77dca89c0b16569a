/*
 * Lists tags as checkboxes and checks each tag whose id appears in a comma-separated id string
 * given at construction. Rows reuse the holder stored in their tag.
 */
package com.taldedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.salesuite.saf.app.SAFAdapter;
import cn.salesuite.saf.utils.StringUtils;

import com.taldedex.R;
import com.taldedex.domain.Tag;

import java.util.Arrays;
import java.util.List;

public class GroupTypeAdapter extends SAFAdapter<Tag> {
	private final LayoutInflater mInflater;

	private GroupTypeAdapterViewHolder holder;
	
	/**
	 * Comma-separated tag ids, such as "2,5,9"; when blank, no tag starts checked.
	 */
	private String tagsNum;

	public GroupTypeAdapter(Context context, List<Tag> mList, String tagsNum) {
		this.mInflater = LayoutInflater.from(context);
		this.mList = mList;
		this.tagsNum = tagsNum;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = mInflater.inflate(R.layout.activity_group_type_item, null);
			holder = new GroupTypeAdapterViewHolder(this, view);
			view.setTag(holder);
		} else {
			holder = (GroupTypeAdapterViewHolder) view.getTag();
		}

		Tag tag = mList.get(position);
		
		boolean checked = false;
		if(StringUtils.isNotBlank(tagsNum)){
			
			// Splits on bare commas with no trimming. "2, 5" yields " 5", which does not match id
			// "5"; with "2,5,9", tag id "5" is checked.
			List<String> tags = Arrays.asList(tagsNum.split(","));
			
            if(tags.contains(tag.id)){
            	
            	checked = true;
            }
		}
		// 复用的条目视图也要重置选中状态
		holder.check.setChecked(checked);
		
		
		holder.check.setText(tag.name);
		
		holder.typeId.setText(tag.id);
		return view;
	}

}
