package com.taldedex.adapter;

import android.content.Intent;
import android.view.View;

import com.taldedex.activity.LoginActivity;
import com.taldedex.domain.user.Quan;
import com.taldedex.utils.JsonUtils;

/**
 * A click while logged out opens the login screen. Otherwise the like state is read from the icon
 * tag that getView and refreshZan set.
 */
class QuansAdapter$2
  implements View.OnClickListener
{
  final QuansAdapter adapter;
  private final Quan quan;

  QuansAdapter$2(QuansAdapter adapter, Quan quan)
  {
    this.adapter = adapter;
    this.quan = quan;
  }

  @Override
  public void onClick(View view)
  {
    if(!JsonUtils.isLoginValid(this.adapter.context))
      this.adapter.context.startActivity(new Intent(this.adapter.context,LoginActivity.class));
    else
      this.adapter.processZan(this.adapter.context, this.quan, (Boolean)view.getTag());
  }
}
