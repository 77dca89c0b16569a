/*
 * Shows each Category as a single text row and registers the adapter on the event bus from
 * EventBusHolder when constructed. A new row gets a holder built by injection and stored in the
 * view's tag, and later calls reuse that holder.
 */
package com.taldedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.salesuite.saf.app.SAFAdapter;
import cn.salesuite.saf.eventbus.EventBus;

import com.taldedex.R;
import com.taldedex.domain.Category;
import com.taldedex.utils.EventBusHolder;

import java.util.List;

public class GroupCategoryAdapter extends SAFAdapter<Category> {
	private final LayoutInflater mInflater;

	private GroupCategoryAdapterViewHolder holder;

	private EventBus eventBus;

	public GroupCategoryAdapter(Context context, List<Category> list) {
		this.mInflater = LayoutInflater.from(context);
		this.mList = list;

		// 注册到事件总线
		this.eventBus = EventBusHolder.getBus();
		this.eventBus.register(this);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		if (view != null) {
			holder = (GroupCategoryAdapterViewHolder) view.getTag();
		} else {
			view = mInflater.inflate(R.layout.activity_group_category_item,
					null);
			holder = new GroupCategoryAdapterViewHolder(this, view);
			// name is then looked up directly by R.id.category_name, replacing whatever injection
			// bound to it.
			holder.name = (TextView) view.findViewById(R.id.category_name);
			view.setTag(holder);
		}

		Category category = mList.get(position);
		// A null category keeps the text the row already showed.
		if(category!=null){
			holder.name.setText(category.name);
		}
		return view;

	}

}
