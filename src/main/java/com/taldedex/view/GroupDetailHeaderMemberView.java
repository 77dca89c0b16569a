/*
 * Builds the member part of a group's detail header and keeps it updated from the server. The
 * group-taking constructor inflates the layout, wires the click handlers and fills the event area
 * from the Group. It then starts two async requests: a membership check that shows or hides the
 * post button, and a fetch of verified members whose answer is drawn as up to 8 portraits. Both
 * handlers touch views found in init, so init starts the requests only as its last step. refresh
 * reruns both requests, and setData only swaps the group those requests will use.
 */
package com.taldedex.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.salesuite.saf.http.rest.UrlBuilder;
import cn.salesuite.saf.route.Router;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.taldedex.R;
import com.taldedex.activity.quan.QuanPostActivity;
import com.taldedex.api.HomeApi;
import com.taldedex.app.YiqiApp;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.Group;
import com.taldedex.domain.Member;
import com.taldedex.domain.Portrait;
import com.taldedex.domain.User;
import com.taldedex.http.ApiClient;
import com.taldedex.utils.CommonUtils;
import com.taldedex.utils.JsonUtils;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

public class GroupDetailHeaderMemberView extends RelativeLayout implements
        View.OnClickListener {
    /**
     * Set from the membership answer. It stays false until a success arrives and is left unchanged
     * on failure.
     */
    boolean isMember;
    /**
     * Latest member list from the server, which setMemberInfo draws from.
     */
    List<Member> members = new ArrayList<Member>();
    Group group;
    private ImageView memberadd;
    private TextView activityNum;
    private RelativeLayout eventWrap;
    LinearLayout post;
    private LinearLayout memberlayout;

    public GroupDetailHeaderMemberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupDetailHeaderMemberView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public GroupDetailHeaderMemberView(Context context, Group group,
            Object test) {
        this(context, null);
        this.group = group;
        init(context);

    }

    /**
     * 获取圈子用户信息
     */
    private void checkGroupMember() {

        // 检查是否为圈子成员
        AsyncHttpResponseHandler verifyMemberFromGroupHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // 当前登陆用户是否在圈子列表
                // 能发活动，是否圈子成员
                Group g = JsonUtils.parseObjectFromBytes(Group.class, responseBody);
                // Only the exact string "Y" counts as verified. This result overrides the
                // visibility that init set from the login state.
                if ("Y".equals(g.isVerify)) {
                    isMember = true;
                    post.setVisibility(View.VISIBLE);
                } else {
                    isMember = false;
                    post.setVisibility(View.GONE);
                }
            }

            // A failure changes nothing, so the post button keeps its earlier visibility.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
            }
        };

        // 判断圈子成员是否存在
        HomeApi.getMember(group.id, User.currentUser().uid,
                verifyMemberFromGroupHandler);
    }

    /**
     * Asks for one page of verified members of group.id: from 0, at most 20, sorted by "+id". Only
     * the first 8 of these are drawn.
     */
    private void getMoreGroupMember() {
        // 获取圈子成员
        String membersUrl = String.format(ApiUrls.groupMembersUrl, group.id);
        UrlBuilder urlBuilderGroupMemberInfo = new UrlBuilder(membersUrl);
        // 请求的条目
        urlBuilderGroupMemberInfo.parameter("from", 0);
        urlBuilderGroupMemberInfo.parameter("size", 20);
        // 排序方式
        urlBuilderGroupMemberInfo.parameter("sort", "+id");
        urlBuilderGroupMemberInfo.parameter("isVerify", "Y");

        // 圈子成员获取回调
        AsyncHttpResponseHandler getGroupMemberInfoHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] responseBody) {
                // 解析用户信息
                List<Member> all = JsonUtils.parseArray(Member.class,
                        responseBody);
                // Each answer replaces the members, so a refresh or another group's data shows
                // only its own.
                members.clear();
                members.addAll(all);
                setMemberInfo();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] responseBody, Throwable error) {
            }
        };
        ApiClient.sendGet(urlBuilderGroupMemberInfo.buildUrl(), null,
                getGroupMemberInfoHandler);
    }

    /**
     * Both requests are started without waiting on each other, so their answers may come back in
     * either order. Each answer updates different views.
     */
    private void initData() {
        checkGroupMember();
        getMoreGroupMember();
    }

    private void initViews(Context context) {
        initData();
    }

    /**
     * Null entries are skipped but still take one of the 8 slots, so 8 entries with one null show
     * 7 portraits. The click listener is set again on every call, which replaces the earlier one.
     */
    final void setMemberInfo() {

        // At most 8 portraits are shown, in place of the ones shown before. Each view is inserted
        // at index 0, so the screen shows them in reverse list order.
        memberlayout.removeAllViews();
        for (int i = 0; i < 8 && i < members.size(); i++) {
            final Member m = members.get(i);
            if (m != null) {
                LayoutInflater lif = LayoutInflater.from(getContext());
                View v = lif.inflate(R.layout.item_member_portrait_mate, null);
                ImageView imageLogo = (ImageView) v.findViewById(R.id.portrait);
                // A member with no portrait JSON gets no picture.
                Portrait p = JSON.parseObject(m.portrait, Portrait.class);
                if (p != null)
                    YiqiApp.getInstance().imageLoader.displayImage(p.content,
                            imageLogo);
                memberlayout.addView(v, 0);
            }
        }

        memberlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (group != null) {
                    Router.getInstance().open(
                            "groupMember/" + group.id + "/type/1");
                }
            }
        });
    }

    public void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mainView = inflater.inflate(R.layout.layout_group_detail_member,
                this);

        memberlayout = (LinearLayout) mainView.findViewById(R.id.memberlayout);
        post = (LinearLayout) mainView.findViewById(R.id.post);
        eventWrap = (RelativeLayout) mainView.findViewById(R.id.eventWrap);
        eventWrap.setVisibility(View.VISIBLE);
        activityNum = (TextView) mainView.findViewById(R.id.activityNum);
        memberadd = (ImageView) mainView.findViewById(R.id.memberadd);
        post.setOnClickListener(this);
        memberadd.setOnClickListener(this);
        // The first visibility follows the login state; a later successful membership answer
        // overrides it.
        if (!JsonUtils.isLoginValid(getContext())) {
            post.setVisibility(View.GONE);
        } else {
            post.setVisibility(View.VISIBLE);
        }
        eventWrap.setOnClickListener(this);
        // A non-empty nextEvent text is shown as it is. Otherwise the event count plus "个" is
        // shown in the textcolor_eeeeee color; for example, eventNum 3 gives "3个".
        if (!TextUtils.isEmpty(group.nextEvent)) {
            activityNum.setText(group.nextEvent);
        } else {
            activityNum.setText(group.eventNum + "个");
            activityNum.setTextColor(getContext().getResources().getColor(
                    R.color.textcolor_eeeeee));
        }

        initViews(context);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.memberadd:
            // 分享
            CommonUtils.share(getContext(), group.name, group.link,
                    group.intro, group.link);
            break;
        case R.id.post:
            // 跳转发贴
            if (group != null) {
                Intent intent = new Intent();
                intent.setClass(getContext(), QuanPostActivity.class);
                // The target screen receives the group id under the key "gid".
                intent.putExtra("gid", group.id);
                getContext().startActivity(intent);
            }
            break;
        case R.id.eventWrap:
            Router.getInstance().open("type/2/gid/" + group.id + "/uid/" + null);
            break;
        }
    }

    /**
     * Fetches membership and members again for the current group. The event area, the listeners
     * and the login-based visibility from init are not redone.
     */
    public void refresh(Context context) {
        initViews(context);
    }

    /**
     * Only replaces the group and redraws nothing; call refresh afterwards so the requests use the
     * new group.
     */
    public void setData(Group group) {
        this.group = group;
    }

}
