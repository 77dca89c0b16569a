/*
 * Shows one group member's join-review page, with profile counts, gender icon, avatar, category
 * label and the member's stored answers, and lets an admin approve, reject or remove that member.
 * onCreate sets the header, then initView binds the profile, wires the three action buttons and
 * picks the visible button row from the member's isVerify and isDelete flags, and initData renders
 * the answers into dynamicLayout. The pass, fail and delete actions all call the same group-member
 * URL built from gid and the member id; on success each posts a VerifyMemberEvent on the event bus
 * and finishes. Tapping the category row opens GroupCategoryListActivity for a result, which only
 * updates the label here. A second set of builders turns Question objects into form widgets, using
 * viewNames and questions as shared state that the removal listeners keep in step.
 */
package com.taldedex.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.salesuite.saf.http.rest.UrlBuilder;
import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;
import cn.salesuite.saf.route.Router;
import cn.salesuite.saf.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.taldedex.R;
import com.taldedex.adapter.GroupMembersAdapter;
import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.Category;
import com.taldedex.domain.Form;
import com.taldedex.domain.Member;
import com.taldedex.domain.Portrait;
import com.taldedex.domain.Question;
import com.taldedex.domain.event.group.VerifyMemberEvent;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.view.DefaultInputView;
import com.taldedex.view.DefaultRadioView;
import com.taldedex.view.DefaultSelectView;
import com.taldedex.view.DefaultTextAreaView;
import com.taldedex.view.YiqiToast;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @description：审核详情
 */
public class VerifyDetailActivity extends BaseActivity {

    @InjectView
    TextView left;

    @InjectView
    TextView title;


    /**
     * Group id from the launching intent; formatted into every member URL and forwarded to the
     * category picker.
     */
    @InjectExtra(key = "gid")
    String gid;

    /**
     * Category label supplied by the caller, shown unless the member's categoryId is "0".
     */
    @InjectExtra(key = "categoryName")
    String categoryNameStr;

    @InjectView
    private TextView group;

    @InjectView
    private TextView activity;

    @InjectView
    public TextView userPrices;

    /**
     * Member under review from the intent extras; its flags choose the visible button row and its
     * questions string feeds initData.
     */
    @InjectExtra(key = "member")
    Member member;

    @InjectView
    private ImageView head;

    @InjectView
    private ImageView gender;

    @InjectView
    private TextView nickName;


    @InjectView
    private LinearLayout userInfo;


    @InjectView
    private LinearLayout agreeWrap;

    @InjectView
    private Button pass;

    @InjectView
    private Button fail;

    @InjectView
    private LinearLayout deleteWrap;

    @InjectView
    private Button delete;

    /**
     * Made visible only for a member whose isDelete is "Y".
     */
    @InjectView
    private LinearLayout isDeleteWrap;
    @InjectView
    private Button isAgree;

    /**
     * Tapping this row opens the category picker through clickVerifyWrap.
     */
    @InjectView
    private RelativeLayout verifyWrap;

    @InjectView
    private TextView categoryName;


    @InjectView
    private RelativeLayout questionsWrap;

    /**
     * Widget type keys matched against Question.widgetType in createQuestionLayout; a type outside
     * the four compared there produces no view.
     */
    private final static String INPUT = "input";
    private final static String RADIO = "radio";
    private final static String SELECT = "select";
    private final static String TEXTAREA = "textarea";
    private final static String CHECKBOX = "checkbox";

    /**
     * Request code shared by clickVerifyWrap and onActivityResult so the picker's reply can be
     * recognised.
     */
    private final static int GET_CATEGORY = 100;

    /**
     * Titles of question views currently built; createQuestionLayout adds to it and the removal
     * listeners take titles out again.
     */
    Set<String> viewNames = new HashSet<>();

    List<Member> members = new ArrayList<>();
    GroupMembersAdapter adapter = null;

    /**
     * Questions that createQuestions walks; the removal listeners delete the entry whose title
     * matches a removed view.
     */
    List<Question> questions = new ArrayList<>();

    /**
     * Container that receives both the answer rows from initData and the widgets from
     * createQuestionLayout.
     */
    @InjectView
    LinearLayout dynamicLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initView and initData, because both write into views of
        // this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_verify_detail);
        left.setText(R.string.icon_left_bold);
        title.setText("审核详情");
        initView();
        initData();
    }


    /**
     * Builds one read-only widget for a question, prefilled from conversionObject, which maps
     * question titles to answers.
     */
    private void createQuestionLayout(Question question, JSONObject conversionObject) {
        if (question == null) {
            return;
        }
        // Set.add returns false when the title is already present, so a second question with the
        // same title is skipped; the title stays reserved until a removal listener drops it.
        if (!viewNames.add(question.title)) {
            return;
        }
        View viewByType = null;
        Form f = new Form();
        f.title = question.title;
        f.widgetType = question.widgetType;
        f.data = question.data;

        if (f.widgetType.equals(INPUT)) {
            viewByType = createDefaultInputView(f);
            // Input and textarea rows copy the stored answer into their EditText via toString, so
            // a number answer 5 shows as "5".
            if (conversionObject.containsKey(question.title)) {
                EditText editText = (EditText) viewByType.findViewById(R.id.edit);
                editText.setText(conversionObject.get(question.title).toString());
            }

        } else if (f.widgetType.equals(RADIO)) {
            viewByType = createDefaultRadioView(f);
            if (conversionObject.containsKey(question.title)) {

                // Checks the radio child whose text equals the question title; with no matching
                // child nothing is checked.
                RadioGroup rg = (RadioGroup) viewByType.findViewById(R.id.radioGroup);
                int childCount = rg.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    Button button = (Button) rg.getChildAt(i);
                    if (button.getText().toString().equals(question.title)) {
                        rg.check(rg.getChildAt(i).getId());
                    }
                }
            }
        } else if (f.widgetType.equals(SELECT)) {
            // Select rows get their options but no preselected value.
            viewByType = createDefaultSelectView(f);

        } else if (f.widgetType.equals(TEXTAREA)) {
            viewByType = createDefaultTextareaView(f);
            if (conversionObject.containsKey(question.title)) {
                EditText editText = (EditText) viewByType.findViewById(R.id.edit);
                editText.setText(conversionObject.get(question.title).toString());
            }
        }
        // Any other widget type leaves viewByType null and adds nothing, even though its title was
        // already recorded in viewNames.
        if (viewByType != null) {
            // Border and trash are hidden, so the row shows no frame or delete control on this
            // page.
            View border = viewByType.findViewById(R.id.border);
            View trash = viewByType.findViewById(R.id.trash);
            border.setVisibility(View.GONE);
            trash.setVisibility(View.GONE);
            dynamicLayout.addView(viewByType);
        }
    }

    /**
     * Builds widgets in list order; duplicates by title are dropped inside createQuestionLayout.
     */
    private void createQuestions(JSONObject conversionObject) {
        for (Question q : questions) {
            createQuestionLayout(q, conversionObject);
        }
    }

    private void initData() {
        //创建问题: the member's answers are a JSON object, a list answer shown as its items
        String questionsStr = member.questions;
        // A null or blank questions string adds no rows.
        if (StringUtils.isNotBlank(questionsStr)) {
            // Feature.OrderedField keeps the keys in their JSON order, so rows appear in the order
            // the answers were stored.
            for (Map.Entry<String, Object> entry : JSON.parseObject(questionsStr, Feature.OrderedField).entrySet()) {
                LinearLayout row = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_questions, null);
                TextView question = (TextView) row.findViewById(R.id.question);
                TextView answer = (TextView) row.findViewById(R.id.answer);
                question.setText(entry.getKey().trim() + ":");
                Object value = entry.getValue();
                // For {"Age":" 20 ","Hobby":["a","b"]} this gives "Age:" with "20" and "Hobby:"
                // with "a,b"; a JSON array parses to a List and is joined, other values use
                // String.valueOf and are trimmed.
                answer.setText(value instanceof List ? TextUtils.join(",", (List<?>) value) : String.valueOf(value).trim());

                dynamicLayout.addView(row);
            }
        }

    }


    @OnClick(id = R.id.left)
    void clickLeft() {
        finish();
    }

    @OnClick(id = R.id.userInfo)
    void clickUserInfo() {
        // Opens the user profile through the router path "uid/" followed by the member id.
        Router.getInstance().open("uid/" + member.id);
    }

    @OnClick(id = R.id.verifyWrap)
    void clickVerifyWrap() {
        // Passes gid, type "V" and the member id as mid; the picker's reply arrives in
        // onActivityResult under GET_CATEGORY.
        Intent intent = new Intent();
        intent.setClass(this, GroupCategoryListActivity.class);
        intent.putExtra("gid", gid);
        intent.putExtra("type", "V");
        intent.putExtra("mid", member.id);
        startActivityForResult(intent, GET_CATEGORY);

    }


    void initView() {
        nickName.setText(member.nickName);
        activity.setText("参与活动：" + member.eventNum + "个");
        group.setText("加入群组：" + member.groupNum + "个");
        userPrices.setText("获得评价：" + member.appraiseNum + "个");
        // The female icon is the default; only a gender of "男" switches to the male one.
        // getIdentifier looks drawables up by name and yields 0 when none exists.
        int fId = mContext.getResources().getIdentifier("gender_female", "drawable", mContext.getPackageName());
        if (member != null && StringUtils.isNotBlank(member.gender)) {
            if (member.gender.equals("男")) {
                fId = mContext.getResources().getIdentifier("gender_male", "drawable", mContext.getPackageName());
            }
        }
        gender.setImageResource(fId);
        if (StringUtils.isNotBlank(member.portrait)) {
            // The portrait field holds JSON that is parsed into a Portrait so its icon can be
            // loaded; with no portrait the app logo is shown instead.
            Portrait p = JSON.parseObject(member.portrait, Portrait.class);
            app.imageLoader.displayImage(p.icon, head);
        } else {
            int defaultId = mContext.getResources().getIdentifier("logo", "drawable", mContext.getPackageName());
            head.setImageResource(defaultId);
        }
        pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Approval is a POST with no body to the member URL; on success it posts a PASS
                // event so other screens can refresh, then closes.
                String url = new UrlBuilder(String.format(ApiUrls.groupMemberUrl, gid, member.id)).buildUrl();
                ApiClient.sendPost(mContext, url, null, new BaseResponseHandler(VerifyDetailActivity.this) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        new YiqiToast(mContext).showToast("通过审核成功");
                        VerifyMemberEvent event = new VerifyMemberEvent(VerifyMemberEvent.PASS);
                        eventBus.post(event);
                        finish();
                    }
                });

            }
        });
        fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejection sends a DELETE to the same URL the delete button uses; the two differ
                // only in toast text and in the event code, which here is 1.
                String url = new UrlBuilder(String.format(ApiUrls.groupMemberUrl, gid, member.id)).buildUrl();
                ApiClient.sendDelete(mContext, url, null, new BaseResponseHandler(VerifyDetailActivity.this) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        new YiqiToast(mContext).showToast("拒绝加入成功");

                        //更新未审列表
                        VerifyMemberEvent event = new VerifyMemberEvent(1);
                        eventBus.post(event);
                        //返回上一个页面
                        finish();

                    }
                });

            }
        });

        // 删除成员
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast("删除成员");
                // Removing an approved member also sends a DELETE to the member URL, then posts a
                // DELETE event and closes.
                String url = new UrlBuilder(String.format(ApiUrls.groupMemberUrl, gid, member.id)).buildUrl();
                ApiClient.sendDelete(mContext, url, null, new BaseResponseHandler(VerifyDetailActivity.this) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        new YiqiToast(mContext).showToast("删除成功");
                        VerifyMemberEvent event = new VerifyMemberEvent(VerifyMemberEvent.DELETE);
                        eventBus.post(event);
                        finish();
                    }
                });

            }
        });
        // 已通过审核
        if (member.isVerify != null && member.isVerify.equals("Y")) {
            // An approved member sees the delete row in place of the pass and fail buttons.
            agreeWrap.setVisibility(View.GONE);
            deleteWrap.setVisibility(View.VISIBLE);
        }
        // 已删除
        if (member.isDelete != null && member.isDelete.equals("Y")) {
            // Checked after the verify flag, so a deleted member shows only isDeleteWrap even when
            // isVerify is also "Y".
            isDeleteWrap.setVisibility(View.VISIBLE);
            agreeWrap.setVisibility(View.GONE);
            deleteWrap.setVisibility(View.GONE);
        }
        //未分组: the category names only the label; the buttons go by isVerify and isDelete above
        if (member.categoryId != null && (member.categoryId.equals("0"))) {
            categoryName.setText("未分组");
        } else {
            categoryName.setText(categoryNameStr);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to GET_CATEGORY is handled; the chosen Category comes from the
        // "category" extra and only the label changes, with no request sent here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case GET_CATEGORY:
                    Category category = (Category) data.getSerializableExtra("category");
                    categoryName.setText(category.name);
                    break;
            }
        }
    }

    private View createDefaultInputView(Form form) {
        // Injector.build creates the view, which exposes title and trash; the trash listener
        // undoes this question's bookkeeping.
        DefaultInputView defaultInputView = Injector.build(this, DefaultInputView.class);
        defaultInputView.title.setText(form.title + ":");
        defaultInputView.trash.setOnClickListener(new DefaultInputViewEvent(form, defaultInputView));
        return defaultInputView;
    }

    private View createDefaultRadioView(Form form) {
        DefaultRadioView defaultRadionView = Injector.build(this, DefaultRadioView.class);
        defaultRadionView.title.setText(form.title + ":");
        // One RadioButton per data item, in array order; null or empty data leaves the group
        // empty, and radio rows get no trash listener.
        if (form.data != null && form.data.length > 0) {
            for (int i = 0; i < form.data.length; i++) {
                RadioButton button = new RadioButton(this);
                button.setText(form.data[i]);
                defaultRadionView.radioGroup.addView(button);
            }
        }
        return defaultRadionView;
    }

    private View createDefaultSelectView(Form form) {
        DefaultSelectView defaultSelectView = Injector.build(this, DefaultSelectView.class);
        defaultSelectView.title.setText(form.title + ":");
        defaultSelectView.trash.setOnClickListener(new DefaultSelectViewEvent(form, defaultSelectView));
        // The option array is copied into a list for ArrayAdapter; with no options the spinner is
        // hidden instead of shown empty.
        if (form.data != null && form.data.length > 0) {
            List<String> data = new ArrayList<>();
            for (String item : form.data) {
                data.add(item);
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, data);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            defaultSelectView.spinner.setAdapter(adapter);
        } else {
            defaultSelectView.spinner.setVisibility(View.GONE);
        }
        return defaultSelectView;
    }

    private View createDefaultTextareaView(Form form) {
        DefaultTextAreaView defaultTextareaView = Injector.build(this, DefaultTextAreaView.class);
        defaultTextareaView.title.setText(form.title + ":");
        defaultTextareaView.trash.setOnClickListener(new DefaultTextAreaViewEvent(form, defaultTextareaView));
        return defaultTextareaView;
    }

    /**
     * 删除TextArea View To ViewGroup
     */
    private class DefaultTextAreaViewEvent implements View.OnClickListener {
        private final Form form;
        private final DefaultTextAreaView defaultTextareaView;

        public DefaultTextAreaViewEvent(Form form, DefaultTextAreaView defaultTextareaView) {
            this.form = form;
            this.defaultTextareaView = defaultTextareaView;
        }

        /**
         * Undoes createQuestionLayout's bookkeeping: freeing the title lets the same question be
         * built again. The match is found in the loop and removed after it, since removing inside
         * a for-each would throw ConcurrentModificationException; only the first question with
         * that title goes.
         */
        @Override
        public void onClick(View v) {
            viewNames.remove(form.title);
            // remove form views
            dynamicLayout.removeView(defaultTextareaView);
            Question reQuestion = null;
            for (Question question : questions) {
                if (form.title.equals(question.title)) {
                    reQuestion = question;
                    break;
                }
            }
            if (reQuestion != null)
                questions.remove(reQuestion);
        }
    }

    /**
     * 删除Select View To ViewGroup
     */
    private class DefaultSelectViewEvent implements View.OnClickListener {
        private final Form form;
        private final DefaultSelectView defaultSelectView;

        public DefaultSelectViewEvent(Form form, DefaultSelectView defaultSelectView) {
            this.form = form;
            this.defaultSelectView = defaultSelectView;
        }

        /**
         * Same cleanup as the textarea listener, for a select widget.
         */
        @Override
        public void onClick(View v) {
            viewNames.remove(form.title);
            // remove form views
            dynamicLayout.removeView(defaultSelectView);
            Question reQuestion = null;
            for (Question question : questions) {
                if (form.title.equals(question.title)) {
                    reQuestion = question;
                    break;
                }
            }
            if (reQuestion != null) {
                questions.remove(reQuestion);
            }
        }
    }

    /**
     * 删除InputViewEvent
     */
    private class DefaultInputViewEvent implements View.OnClickListener {
        private final Form form;
        private final DefaultInputView defaultInputView;

        public DefaultInputViewEvent(Form form, DefaultInputView defaultInputView) {
            this.form = form;
            this.defaultInputView = defaultInputView;
        }

        /**
         * Same cleanup as the textarea listener, for an input widget.
         */
        @Override
        public void onClick(View v) {
            viewNames.remove(form.title);
            // remove form views
            dynamicLayout.removeView(defaultInputView);
            // remove questions
            Question reQuestion = null;
            for (Question question : questions) {
                if (form.title.equals(question.title)) {
                    reQuestion = question;
                    break;
                }
            }
            if (reQuestion != null) {
                questions.remove(reQuestion);
            }
        }
    }

}
