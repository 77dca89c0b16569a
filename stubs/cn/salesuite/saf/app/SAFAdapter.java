/*
 * Stand-in for the SAF framework class cn.salesuite.saf.app.SAFAdapter: BaseAdapter over a list;
 * subclasses fill mList and write getView.
 */
package cn.salesuite.saf.app;

import android.widget.BaseAdapter;

import java.util.List;

public abstract class SAFAdapter<T> extends BaseAdapter {

	protected List<T> mList;

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces the list; the caller refreshes the view.
	 */
	public void setData(List<T> list) {
		this.mList = list;
	}
}
