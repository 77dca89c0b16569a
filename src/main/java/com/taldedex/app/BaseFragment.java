/*
 * Base fragment that ties each instance to the shared event bus, app object and image loader in
 * onCreate. It reports screen start and end to AVAnalytics as it resumes and pauses, and gives
 * subclasses a loading dialog and named analytics events. Bus registration in onCreate is paired
 * with unregistration in onDestroy.
 */
package com.taldedex.app;

import com.taldedex.R;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;

import cn.salesuite.saf.app.SAFFragment;
import cn.salesuite.saf.eventbus.EventBus;
import cn.salesuite.saf.log.L;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.avos.avoscloud.AVAnalytics;
import com.taldedex.dialog.LoadingDialog;
import com.taldedex.utils.EventBusHolder;

public class BaseFragment extends SAFFragment {

    public EventBus eventBus;
    public YiqiApp app;
    private Dialog loadingDialog;
    protected ImageLoader imageLoader;
    /**
     * Created with the fragment, so it posts to the looper of the thread that constructs it.
     */
    protected Handler mHandler = new Handler();
    public void showLoading(){
        // A new dialog is made only when none exists or the last one is hidden, so repeated calls
        // show a single dialog.
        if(loadingDialog==null||!loadingDialog.isShowing()){
            loadingDialog = new LoadingDialog(mContext,R.style.loading_dialog_style_load);
            loadingDialog.show();
        }
    }
    public void dismissLoading(){
        if(loadingDialog!=null){
            loadingDialog.dismiss();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = YiqiApp.getAppInstance();

        eventBus = EventBusHolder.getBus();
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
        // The dialog is dismissed before the fragment's own teardown, and the bus registration
        // from onCreate is dropped after it.
        dismissLoading();
        super.onDestroy();
        eventBus.unregister(this);
    }
    @Override
    public void onResume() {
            super.onResume();
            // The simple class name is used, so each subclass is timed under its own name, and
            // onPause ends the same key.
            AVAnalytics.onFragmentStart(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
            super.onPause();
            AVAnalytics.onFragmentEnd(this.getClass().getSimpleName());
    }
}
