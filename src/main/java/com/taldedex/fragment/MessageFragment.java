package com.taldedex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.salesuite.saf.eventbus.Subscribe;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;

import com.taldedex.R;
import com.taldedex.activity.message.MessageListActivity;
import com.taldedex.app.BaseInjectedFragment;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.User;
import com.taldedex.domain.message.FootMessageEvent;
import com.taldedex.domain.message.MessageCountBean;
import com.taldedex.domain.message.UpdateMessageEvent;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.JsonUtils;

import org.apache.http.Header;

/**
 * 消息: one row each for group, event and post messages with their counts. A row opens
 * MessageListActivity with its "type": 0 group, 1 event, 2 quan.
 */
public class MessageFragment extends BaseInjectedFragment {

	@InjectView
	TextView tvGroupNum, tvEventNum, tvQuanNum;

	@Override
	public View loadView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_message, container, false);
	}

	@Override
	public void initViews() {
	}

	@Override
	public void initData() {
		getMessageCount();
	}

	/**
	 * Posted when this tab is selected and after a message list has loaded, so the counts follow
	 * the messages read there.
	 */
	@Subscribe
	public void onUpdateMessageEvent(UpdateMessageEvent event) {
		getMessageCount();
	}

	/**
	 * The counts belong to the logged-in member; logged out, every count is shown as none.
	 */
	void getMessageCount() {
		if (!User.currentUser().isLoggedIn()) {
			// An empty bean still goes through setMessageCount, so the row counts and the tab
			// total are reset on logout too.
			setMessageCount(new MessageCountBean());
			return;
		}
		// Called on first load and again on every UpdateMessageEvent, so each call asks the server
		// again.
		ApiClient.sendGet(ApiUrls.msgCenterExtraUrl, null, new BaseResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				setMessageCount(JsonUtils.parseObjectFromBytes(MessageCountBean.class, responseBody));
			}

		});
	}

	final void setMessageCount(MessageCountBean count) {
		setNum(tvGroupNum, count.getMsgGroupNum());
		setNum(tvEventNum, count.getMsgEventNum());
		setNum(tvQuanNum, count.getMsgQuanNum());
		// The sum of the three rows is the number on the bottom bar's message tab.
		eventBus.post(new FootMessageEvent(count.getMsgGroupNum() + count.getMsgEventNum() + count.getMsgQuanNum()));
	}

	/**
	 * A count of zero hides its number.
	 */
	final void setNum(TextView numView, int num) {
		// The text is set even when the view is hidden, so it is already right when it reappears.
		numView.setText(num + "");
		numView.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
	}

	@OnClick(id = R.id.rlGroup)
	void clickGroup() {
		// The type numbers 0, 1 and 2 must match what MessageListActivity reads from "type".
		openMessageList(0);
	}

	@OnClick(id = R.id.rlEvent)
	void clickEvent() {
		openMessageList(1);
	}

	@OnClick(id = R.id.rlPost)
	void clickPost() {
		openMessageList(2);
	}

	void openMessageList(int type) {
		Bundle extras = new Bundle();
		extras.putInt("type", type);
		openActivity(MessageListActivity.class, extras);
	}
}
