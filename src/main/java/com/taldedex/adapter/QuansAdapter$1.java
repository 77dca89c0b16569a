package com.taldedex.adapter;

import android.content.Intent;
import android.view.View;

import com.taldedex.activity.quan.QuanDetailsActivity;
import com.taldedex.domain.user.Quan;

/**
 * Opens the detail screen of the post; its id is passed as a string under "quanId".
 */
class QuansAdapter$1
  implements View.OnClickListener
{
	final QuansAdapter adapter;
	private final Quan quan;

  	QuansAdapter$1(QuansAdapter adapter, Quan quan)
  	{
  		this.adapter = adapter;
  		this.quan = quan;
  	}

  	@Override
  	public void onClick(View view)
  	{
	    Intent intent = new Intent();
	    intent.setClass(this.adapter.context, QuanDetailsActivity.class);
	    intent.putExtra("quanId", this.quan.id + "");
	    this.adapter.context.startActivity(intent);
	}
}
