package com.taldedex.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.salesuite.saf.app.SAFActivity;
import cn.salesuite.saf.eventbus.EventBus;
import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.utils.SAFUtils;

import com.avos.avoscloud.AVAnalytics;
import com.taldedex.R;
import com.taldedex.dialog.LoadingDialog;
import com.taldedex.prefs.AppPrefs;
import com.taldedex.utils.EventBusHolder;

/**
 * Base of the app's activities. Views, extras and clicks are injected in setContentView, and the
 * activity is on the event bus from onCreate to onDestroy.
 */
public class BaseActivity extends SAFActivity {

	public Context mContext;
	public EventBus eventBus;
	public AppPrefs appPrefs;
	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Every activity shares the application's one AppPrefs.
		appPrefs = YiqiApp.getAppInstance().appPrefs;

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

	public void analytics(String eventId){
		AVAnalytics.onEvent(this, eventId);
	}

	public void showLoading(){
		// A new dialog is created only when none is showing, so repeated calls never stack
		// dialogs.
		if(loadingDialog==null||!loadingDialog.isShowing()){
			loadingDialog = new LoadingDialog(mContext,R.style.loading_dialog_style_load);
			loadingDialog.show();
		}
	}

	public void dismissLoading(){
		// Does nothing if no dialog was ever shown, so it can be called without a check, as
		// onDestroy does.
		if(loadingDialog!=null){
			loadingDialog.dismiss();
		}
	}

	public void hideSoftKeyboard(View view){
		SAFUtils.hideSoftInputFromWindow(this, view);
	}

	/**
	 * The extras go straight into the intent, so the target reads them with @InjectExtra.
	 */
	public void gotoActivity(Class<?> cls, boolean finishSelf, Bundle extras){
		// With finishSelf, this activity finishes after the start call, so Back skips it.
		Intent intent = new Intent(this, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
		if (finishSelf) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismiss first so the dialog does not outlive the activity that opened it.
		dismissLoading();
		super.onDestroy();
		// Relies on onCreate having set eventBus.
		eventBus.unregister(this);
	}
}
