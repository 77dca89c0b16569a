/*
 * Shows a group's QR code. `onCreate` sets the layout and header, then `initView` shows the group
 * name, formats the group id into the group share URL and renders that URL as a bitmap in the
 * `barCode` image view.
 */
package com.taldedex.activity.group;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;
import cn.salesuite.saf.utils.StringUtils;

import com.google.zxing.WriterException;
import com.taldedex.R;
import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.Group;
import com.taldedex.utils.QrCodeUtils;

/**二维码**/
public class BarTwoActivity extends BaseActivity{
	/**
	 * Needs `name` for the label and `id` for the share URL.
	 */
	@InjectExtra(key = "group")
	Group group;
	@InjectView
	ImageView barCode;
	@InjectView
	TextView left, title, groupName;
	
	@OnClick(id = R.id.left)
	void clickLeft() {
		finish();
	}
	
	
	private void initView(){
		groupName.setText(group.name);
		try { 
		 	String url = String.format(ApiUrls.groupShareUrl, group.id);
		 	// A blank URL shows a toast instead of an image.
		 	if(StringUtils.isNotBlank(url)){
		 		Bitmap bm = QrCodeUtils.createQrBitmap( url, 400 ); 
		 		barCode.setImageBitmap(bm);
			} else { 
				Toast.makeText(this, "Text can not be empty", Toast.LENGTH_SHORT).show();
				return; 
			} 
		} catch (WriterException e)
		{ 
			// On a `WriterException` the trace is printed, the image stays empty and the user gets
			// no message.
			e.printStackTrace(); 
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_createbarcode);
		left.setText(R.string.f_back);
		title.setText("群组二维码");
		initView();
	}
}
