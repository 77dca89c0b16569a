package com.taldedex.app;

import android.os.Bundle;

import cn.salesuite.saf.app.SAFFragmentActivity;
import cn.salesuite.saf.eventbus.EventBus;
import cn.salesuite.saf.inject.Injector;

import com.taldedex.utils.EventBusHolder;

/**
 * Base of the activities that host support fragments. Like BaseActivity, it injects in
 * setContentView and is on the event bus from onCreate to onDestroy.
 */
public class BaseFragmentActivity extends SAFFragmentActivity {

	/**
	 * Set in onCreate and null before it.
	 */
	public EventBus eventBus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		eventBus = EventBusHolder.getBus();
		// Paired with the unregister in onDestroy.
		eventBus.register(this);
	}

	/**
	 * Injection must follow the layout, because it fills fields from the inflated views.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		Injector.injectInto(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register in onCreate. Without it, the bus keeps a reference to the
		// destroyed activity.
		eventBus.unregister(this);
	}
}
