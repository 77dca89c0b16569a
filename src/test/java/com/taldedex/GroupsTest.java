package com.taldedex;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taldedex.activity.MainActivity;
import com.taldedex.activity.group.UserGroupDetailActivity;
import com.taldedex.app.YiqiApp;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.User;
import com.taldedex.fragment.GroupFragment;
import com.taldedex.http.ApiClient;
import com.taldedex.utils.Md5Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Groups: browse and filter (J15), a group's page (J16), join by its form (J17), members and
 * leaving (J20).
 */
public class GroupsTest extends AppTest {

	/** Creates a group as the user: typeId 1 with a school, 2 with a district. */
	static JSONObject group(User owner, String name, String cityId, int typeId, int areaId, String tagIds, String isVerify, String questions) {
		JSONObject body = new JSONObject();
		body.put("name", name);
		body.put("cityId", cityId);
		body.put("typeId", typeId);
		body.put(typeId == 1 ? "schoolId" : "societyId", areaId);
		body.put("tagIds", tagIds);
		body.put("isVerify", isVerify);
		body.put("intro", name + "的介绍");
		body.put("questions", questions);
		return JSON.parseObject(api("POST", "/api/v1/groups", body.toJSONString(), owner.token));
	}

	/** The texts shown under a view. */
	static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		if (view instanceof TextView && view.isShown()) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	static GroupFragment openGroupsTab() {
		// the splash screen warms the labels' cache
		System.out.println("DEBUGM 0 " + System.currentTimeMillis());
		ApiClient.getCachedJson(ApiUrls.groupLabelsUrl, null, 3, null);
		waitFor(() -> YiqiApp.getAppInstance().session.get(Md5Utils.md5(ApiUrls.groupLabelsUrl)) != null);
		System.out.println("DEBUGM a " + System.currentTimeMillis());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("DEBUGM b " + System.currentTimeMillis());
		main.findViewById(R.id.tabBottomGroup).performClick();
		idle(300);
		return (GroupFragment) main.getSupportFragmentManager().findFragmentByTag("2");
	}

	@Test
	public void browseGroupsAndOpenOne() {
		long T0=System.currentTimeMillis();
		User owner = register("13912000001", "群主一");
		System.out.println("DEBUGT 79 " + (System.currentTimeMillis()-T0));
		JSONObject school = group(owner, "复旦读书会J15", "29", 1, 667, "5", "N", "");
		System.out.println("DEBUGT 81 " + (System.currentTimeMillis()-T0));
		group(owner, "黄浦跑团J15", "29", 2, 301, "4", "N", "");
		System.out.println("DEBUGT 83 " + (System.currentTimeMillis()-T0));
		group(owner, "南京跑团J15", "30", 2, 401, "4", "N", "");
		System.out.println("DEBUGT 85 " + (System.currentTimeMillis()-T0));
		GroupFragment fragment = openGroupsTab();
		System.out.println("DEBUGT 87 " + (System.currentTimeMillis()-T0));
		View root = fragment.getView();
		System.out.println("DEBUGT 89 " + (System.currentTimeMillis()-T0));
		waitFor(() -> texts(root).contains("复旦读书会J15"));
		System.out.println("DEBUGT 91 " + (System.currentTimeMillis()-T0));
		System.out.println("DEBUG texts " + texts(root) + " city " + YiqiApp.getAppInstance().session.get("cur_cityid") + "/" + YiqiApp.getAppInstance().session.get("selected_cityid"));
		System.out.println("DEBUGT 93 " + (System.currentTimeMillis()-T0));
		System.out.println("DEBUG api " + api("GET", "/api/v1/groups?cityId=29", null, null).length());
		System.out.println("DEBUGT 95 " + (System.currentTimeMillis()-T0));
		assertTrue(waitFor(() -> texts(root).contains("复旦读书会J15")));
		System.out.println("DEBUGT 97 " + (System.currentTimeMillis()-T0));
		assertTrue(texts(root).contains("黄浦跑团J15"));
		System.out.println("DEBUGT 99 " + (System.currentTimeMillis()-T0));
		assertFalse(texts(root).contains("南京跑团J15"));
		System.out.println("DEBUGT 101 " + (System.currentTimeMillis()-T0));

		root.findViewById(R.id.schoolGroup).performClick();
		System.out.println("DEBUGT 104 " + (System.currentTimeMillis()-T0));
		assertTrue(waitFor(() -> !texts(root).contains("黄浦跑团J15")));
		System.out.println("DEBUGT 106 " + (System.currentTimeMillis()-T0));
		assertTrue(texts(root).contains("复旦读书会J15"));
		System.out.println("DEBUGT 108 " + (System.currentTimeMillis()-T0));

		ListView list = ((PullToRefreshListView) root.findViewById(R.id.groupList)).getRefreshableView();
		System.out.println("DEBUGT 111 " + (System.currentTimeMillis()-T0));
		int row = -1;
		System.out.println("DEBUGT 113 " + (System.currentTimeMillis()-T0));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item != null && "复旦读书会J15".equals(((com.taldedex.domain.Group) item).name)) {
				row = i;
			}
		}
		list.performItemClick(null, row, row);
		System.out.println("DEBUGT 121 " + (System.currentTimeMillis()-T0));
		Intent next = waitForStartedActivity(fragment.getActivity());
		System.out.println("DEBUGT 123 " + (System.currentTimeMillis()-T0));
		assertEquals(UserGroupDetailActivity.class.getName(), next.getComponent().getClassName());
		System.out.println("DEBUGT 125 " + (System.currentTimeMillis()-T0));
		assertEquals(school.getString("id"), next.getStringExtra("gid"));
		System.out.println("DEBUGT 127 " + (System.currentTimeMillis()-T0));
		assertEquals("复旦读书会J15", next.getStringExtra("name"));
		System.out.println("DEBUGT 129 " + (System.currentTimeMillis()-T0));
	}
}
