/*
 * Fills a group detail header with the group's name, logo, background image and a
 * public-or-private member count. The group-taking constructor inflates the layout into this view,
 * finds the four views and draws the group at once. refresh redraws from the current group, while
 * setData only swaps the group for the next refresh. Drawing is posted through runOnUiThread after
 * a cast of the context to Activity, so the context passed in must be an Activity.
 */
package com.taldedex.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.salesuite.saf.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.taldedex.R;
import com.taldedex.app.YiqiApp;
import com.taldedex.domain.Group;
import com.taldedex.domain.Portrait;

public class GroupDetailHeaderView extends RelativeLayout {

    TextView name;

    ImageView logo;

    ImageView background;

    TextView people;

    private Group group;

    public GroupDetailHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupDetailHeaderView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public GroupDetailHeaderView(Context context, Group group, Object test) {
        this(context, null);
        this.group = group;
        init(context);
    }

    private void initViews(Context context) {
        setGroupInfo(context, group);
    }

    /**
     * Uses the group passed in, captured as final for the Runnable, so a later setData does not
     * change a drawing that is already queued.
     */
    private void setGroupInfo(final Context context, final Group group) {
        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                name.setText(group.name);
                // 圈子logo
                if (StringUtils.isNotBlank(group.logo)) {
                    Portrait p = JSON.parseObject(group.logo, Portrait.class);
                    YiqiApp.getInstance().imageLoader.displayImage(p.content,
                            logo);
                }

                if (StringUtils.isNotBlank(group.background)) {
                    Portrait p = JSON.parseObject(group.background,
                            Portrait.class);
                    YiqiApp.getInstance().imageLoader.displayImage(p.content,
                            background);
                }

                // Only "Y" means public. For example, isPublic "Y" with applyVerifyUserNum 12
                // shows "公开：12个成员"; any other value gives the "私密：" prefix.
                String prefix = "Y".equals(group.isPublic) ? "公开：" : "私密：";
                people.setText(prefix + group.applyVerifyUserNum + "个成员");
            }
        });
    }

    public void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mainView = inflater.inflate(R.layout.layout_group_detail_header,
                this);
        name = (TextView) mainView.findViewById(R.id.name);
        logo = (ImageView) mainView.findViewById(R.id.portrait);
        people = (TextView) mainView.findViewById(R.id.people);
        background = (ImageView) mainView.findViewById(R.id.background);
        initViews(context);
    }

    public void refresh(Context context) {
        initViews(context);
    }

    public void setData(Group group) {
        this.group = group;
    }

}
