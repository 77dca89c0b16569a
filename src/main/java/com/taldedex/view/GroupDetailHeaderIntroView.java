/*
 * Shows a group's intro text in the detail header and turns three buttons into navigation. Only
 * the constructor that takes a Group and a GroupIntro inflates the layout and sets the text. The
 * two AttributeSet constructors leave the view empty, with content still null. On a click, onClick
 * sends logged-out users to login before the group route opens, opens the appraise screen with the
 * intro text, or opens the inquiries route for the group.
 */
package com.taldedex.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.salesuite.saf.route.Router;

import com.taldedex.R;
import com.taldedex.activity.LoginActivity;
import com.taldedex.activity.event.AppraiseDetailActivity;
import com.taldedex.domain.Group;
import com.taldedex.domain.GroupIntro;
import com.taldedex.utils.ActivityNavigator;
import com.taldedex.utils.JsonUtils;

public class GroupDetailHeaderIntroView extends LinearLayout implements
        View.OnClickListener {

    private TextView content;

    private GroupIntro intro;

    private Group group;

    public GroupDetailHeaderIntroView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupDetailHeaderIntroView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public GroupDetailHeaderIntroView(Context context, Group group,
            GroupIntro intro, Object test) {
        // Delegates with null attributes. Both fields are set before init, because init reads
        // intro.text.
        this(context, null);
        this.group = group;
        this.intro = intro;
        init(context);
    }

    public void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mainView = inflater.inflate(R.layout.layout_group_detail_intro,
                this);
        content = (TextView) mainView.findViewById(R.id.content);
        // All three buttons share this view as their listener; onClick tells them apart by id.
        mainView.findViewById(R.id.all).setOnClickListener(this);
        mainView.findViewById(R.id.appraise).setOnClickListener(this);
        mainView.findViewById(R.id.inquire).setOnClickListener(this);
        content.setText(intro.text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.all:
            // 判断是否登陆
            if (!JsonUtils.isLoginValid(getContext())) {
                ActivityNavigator.startActivityNewTask(getContext(),
                        LoginActivity.class);
            } else {
                Router.getInstance().open("gid/" + group.id);
            }
            break;
        case R.id.appraise:
            // 更多点评
            if (getContext() != null && intro != null) {
                Intent intentAppraise = new Intent();
                intentAppraise.setClass(getContext(),
                        AppraiseDetailActivity.class);
                intentAppraise.putExtra("eventAppraise", intro.text);
                getContext().startActivity(intentAppraise);
            }
            break;
        case R.id.inquire:
            Router.getInstance().open("inquiries/" + group.id);
            break;
        }
    }

}
