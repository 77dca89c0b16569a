/*
 * Abstract base fragment whose onCreateView asks the subclass for its root view and injects from
 * it. It then calls initViews and initData in that order, followed by a touch hook. It also
 * carries the bus registration, analytics, loading dialog and activity launch helpers that the
 * app's fragments share. Subclasses must supply loadView, initViews and initData.
 */
package com.taldedex.app;

import com.taldedex.R;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.salesuite.saf.app.SAFFragment;
import cn.salesuite.saf.eventbus.EventBus;
import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.log.L;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.avos.avoscloud.AVAnalytics;
import com.taldedex.dialog.LoadingDialog;
import com.taldedex.utils.EventBusHolder;

/**
 * Base of the app's fragments that build their view in loadView. Unlike BaseFragment, the views
 * and clicks are injected from that view, as BaseActivity's are in setContentView.
 */
public abstract class BaseInjectedFragment extends SAFFragment {

    public EventBus eventBus;
    public YiqiApp app;
    private Dialog loadingDialog;
    protected ImageLoader imageLoader;
    protected Handler mHandler = new Handler();

    public static final int SENSITIVITY = 50;

    /**
     * The view returned here is passed to Injector.injectInto, so the fields and clicks to inject
     * are looked up against it.
     */
    public abstract View loadView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    public abstract void initViews();
    public abstract void initData();

    public void showLoading(){
        System.out.println("BaseInjectedFragment showLoading调用了");
        if(loadingDialog==null||!loadingDialog.isShowing()){
            loadingDialog = new LoadingDialog(mContext,R.style.loading_dialog_style_load);
            loadingDialog.show();
        }
    }
    public void dismissLoading(){
        System.out.println("BaseInjectedFragment dismissLoading调用了");
        if(loadingDialog!=null){
            loadingDialog.dismiss();
        }
    }
    /**
     * Empty hooks that subclasses may override; nothing in this class calls them.
     */
    public void changePage(int curr_position) {
    }

    public void chageToPage(int curr_position) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = YiqiApp.getAppInstance();

        eventBus = EventBusHolder.getBus();
        // Registered here and unregistered only in onDestroy, so bus events keep arriving for the
        // whole created lifetime, not just while the view exists.
        eventBus.register(this);
        imageLoader = ImageLoader.getInstance();
        L.init(this);
    }
    public void analytics(int eventId){
        analytics(getResources().getString(eventId));

    }
    public void analytics(String eventId){
    	System.out.println("提交统计，内容："+eventId);
        AVAnalytics.onEvent(getActivity(), eventId);
    }

    @Override
    public void onDestroy() {
        dismissLoading();
        super.onDestroy();
        eventBus.unregister(this);
    }
    @Override
    public void onResume() {
            super.onResume();
            AVAnalytics.onFragmentStart(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
            super.onPause();
            AVAnalytics.onFragmentEnd(this.getClass().getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = loadView(inflater,container,savedInstanceState);
        // Injection must come before initViews, since the fields it fills are unset until then;
        // initData follows so it can rely on what initViews prepared.
        Injector.injectInto(this, v);
        initViews();
        initData();
        // Runs last, on the fully prepared root view; the default does nothing.
        setTouchEventListener(v);
        return v;
    }

    public void setTouchEventListener(View v){}

    protected void openActivity(Class<?> pClass) {
        openActivity(pClass, null);
    }

    /**
     * A null bundle starts the activity with no extras; otherwise its entries are copied into the
     * intent.
     */
    protected void openActivity(Class<?> pClass, Bundle pBundle) {
        Intent intent = new Intent(getActivity(), pClass);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        startActivity(intent);
    }

    protected void openActivity(String action) {
        openActivity(action, null);
    }

    /**
     * Implicit launch by action string; startActivity throws ActivityNotFoundException if no
     * activity handles the action.
     */
    protected void openActivity(String action, Bundle pBundle) {
        Intent intent = new Intent(action);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        startActivity(intent);
    }
}
