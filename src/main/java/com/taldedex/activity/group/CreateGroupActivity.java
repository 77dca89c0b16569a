/*
 * Collects a group's name, logo, intro, tag ids, school or area, join-verification flag and
 * application questions, then POSTs them to create a group, or PUTs them to update the group named
 * by the GROUP extra when IS_FROM_MANAGER_FLAG is set. With a group id extra, initViews fetches
 * the group and initData fills the form, firing separate requests for the intro, the questions and
 * the school or area name. A logo goes through a context menu to the camera or gallery, is saved
 * as a JPEG and uploaded by updateHeader, whose returned URL becomes headPath. Type choice chains
 * ChooseTypeActivity and then ChooseGroupAreaActivity through onActivityResult, which sets
 * groupType and the matching id that submission reads.
 */
package com.taldedex.activity.group;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;
import cn.salesuite.saf.log.L;
import cn.salesuite.saf.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.taldedex.R;
import com.taldedex.activity.ChooseTypeActivity;
import com.taldedex.activity.CreateFormActivity;
import com.taldedex.activity.LoginActivity;
import com.taldedex.adapter.GroupTypeAdapter;
import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.dialog.TagsDialog;
import com.taldedex.domain.Area;
import com.taldedex.domain.AreaChild;
import com.taldedex.domain.City;
import com.taldedex.domain.Group;
import com.taldedex.domain.GroupIntro;
import com.taldedex.domain.Portrait;
import com.taldedex.domain.Province;
import com.taldedex.domain.Question;
import com.taldedex.domain.Tag;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.ActivityNavigator;
import com.taldedex.utils.CommonUtils;
import com.taldedex.utils.FileUtils;
import com.taldedex.utils.ImageUtils;
import com.taldedex.utils.JsonUtils;
import com.taldedex.view.YiqiToast;

import org.apache.http.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class CreateGroupActivity extends BaseActivity implements MenuItem.OnMenuItemClickListener {
	/**
	 * Request codes that tell onActivityResult which child screen replied; GET_CITY_REQUEST is the
	 * one used for ChooseTypeActivity.
	 */
	private static final int		TAKE_PHOTO_REQUEST			= 100;
	private static final int		PICK_PHOTO_REQUEST			= 101;
	private static final int		GET_CITY_REQUEST			= 102;
	private static final int		GET_SCHOOL_REQUEST			= 103;
	private static final int		GET_AREA_REQUEST			= 104;
	private static final int		GET_FORM_REQUEST			= 105;

	/**
	 * Name pattern passed both to createFileFromPattern for the camera output file and to
	 * saveBitmapAsJpeg for the processed photo.
	 */
	private static final String		TMP_FILE_PATH_SEED			= "group_%tF.jpg";
	public static final String		IS_FROM_MANAGER_FLAG		= "is_from_manager_flag";
	public static final String		GROUP						= "group";

	@InjectView TextView			title;
	@InjectView TextView			left;

	@InjectView
	EditText						name;
	@InjectView
	ImageView						head;
	@InjectView
	TextView						headLoading;
	@InjectView
	EditText						introduction;
	@InjectView
	CheckBox						groupJoin;
	@InjectView TextView			areaName;
	@InjectView
	Button							create;
	@InjectView TextView			tagsText;
	@InjectView RelativeLayout groupTypeWrap;

	/**
	 * Last decoded photo; it is only shown in head once its upload succeeds.
	 */
	Bitmap							bitmap						= null;
	/**
	 * Server URL of the uploaded logo; submission sends it as "logo" only when it is not blank, so
	 * an edit without a new photo leaves the logo out.
	 */
	String							headPath;
	/**
	 * City id taken from the session in initViews; it is passed to the choosers and to
	 * fetchTypeInfo, and is required by clickCreate.
	 */
	String							cityIdNum;
	String							schoolIdNum;
	String							areaIdNum;

	/**
	 * Comma-separated tag ids such as "3,7"; blank blocks submission in clickCreate.
	 */
	String							tagsNum						= "";
	TagsDialog						tagsDialog;
	Group							group;
	GroupIntro						groupIntro;
	List<Question>					questions;
	List<Tag>						tagList;
	@InjectExtra (key = GROUP)
	private String					groupId;
	/*
	 * 1: 学校群组
	 * 2: 社会群组
	 * */							
	public static final int			SCHOOL_TYPE					= 1;
	public static final int			SOCIETY_TYPE				= 2;	
	int							addMode						= SCHOOL_TYPE;
	/**
	 * 0 means no type chosen yet; SCHOOL_TYPE or SOCIETY_TYPE comes from the loaded group or the
	 * chooser results and decides whether schoolId or societyId is sent.
	 */
	int								groupType = 0;
	@InjectExtra (key = IS_FROM_MANAGER_FLAG)
	private boolean					isFromManager;
	private Uri						mTempFileUri;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_create_group);
		if (savedInstanceState != null) {
			// Restored before anything else so a camera result arriving after recreation still
			// finds its file.
			mTempFileUri = savedInstanceState.getParcelable("mTempFileUri");
		}
		if (!JsonUtils.isLoginValid(this)) {
			ActivityNavigator.startActivityNewTask(this, LoginActivity.class);
			finish();
		}
		initViews();
		analytics("群组_创建_进入创建页面");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera app may outlive this instance; its photo is read from here on return.
		outState.putParcelable("mTempFileUri", mTempFileUri);
	}

	/**
	 * Fills the form from a group fetched in initViews; groupType is copied first so a later
	 * submit sends the same kind of id. The logo field is itself JSON, parsed into a Portrait, and
	 * an image is shown only when its content is non-empty. The type name is looked up with the
	 * session's cityIdNum, not group.cityId.
	 */
	final void initData(Group group) {
		if (group != null) {
			groupType = group.typeId;
			Portrait portrait = JSON.parseObject(group.logo, Portrait.class);
			if (portrait != null && portrait.content != null && !"".equals(portrait.content)) {
				app.imageLoader.displayImage(portrait.content, head);
			}
			name.setText(group.name);
			final int typeId = group.typeId;
			if (typeId == SCHOOL_TYPE) {
				schoolIdNum = group.schoolId;
				fetchTypeInfo(typeId, cityIdNum, group.schoolId + "");
			} else if (typeId == SOCIETY_TYPE) {
				areaIdNum = group.societyId + "";
				fetchTypeInfo(typeId, cityIdNum, group.societyId + "");
			}
			if (StringUtils.isNotBlank(group.tagIds)) {
				tagsNum = group.tagIds;
				tagsText.setText("已设置");
			}
			// Server value "Y" means joining needs approval; any other value leaves the box
			// unchecked.
			if (group.isVerify.equals("Y")) {
				groupJoin.setChecked(true);
			}
			schoolIdNum = group.schoolId;
			fetchInfo(group);
			fetchQuestions(group);
			// The intro comes from a separate endpoint; setting it goes through runOnUiThread so
			// the text view is touched on the UI thread.
			ApiClient.sendGet(String.format(ApiUrls.groupIntroUrl, group.id), null, new BaseResponseHandler(this) {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					groupIntro = JsonUtils.parseObjectFromBytes(GroupIntro.class, responseBody);
					runOnUiThread(new Runnable() {
						public void run() {
							introduction.setText(groupIntro.text);
						}
					});
				}
			});
		}
	}
	/**
	 * Sets title and button text by isFromManager, picks the city id, wires the logo menu and,
	 * only when a group id extra is present, starts the fetch that leads to initData.
	 */
	private void initViews(){
		left.setText(R.string.back);
		if (!isFromManager) {
			title.setText("创建群组");
		}else {
			title.setText("修改群组");
		}
		// A city the user selected in the session wins over the current-location city
		// "cur_cityid".
		if (app.session.get("selected_cityid") != null) {
			cityIdNum = (String) app.session.get("selected_cityid");
		}else {
			cityIdNum = (String) app.session.get("cur_cityid");
		}
		registerForContextMenu(head);
		// The context menu is registered on head; both head and its loading placeholder open a
		// menu on click.
		head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openContextMenu(v);
			}
		});

		headLoading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openContextMenu(v);
			}
		});

		if (!isFromManager) {
			create.setText("创建群组");
		}else {
			create.setText("修改群组");
		}

		if (StringUtils.isNotBlank(groupId)) {
			ApiClient.sendGet(String.format(ApiUrls.groupItemUrl, groupId), null, new BaseResponseHandler(this) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					group = JsonUtils.parseObjectFromBytes(Group.class, responseBody);
					initData(group);
				}
			});
		}
	}
	/**
	 * Stores the group's existing application questions so clickCreate's check passes and
	 * submission resends their ids; a blank group id sends no request.
	 */
	private void fetchQuestions(Group group) {
		if (StringUtils.isNotBlank(group.id)) {
			ApiClient.sendGet(String.format(ApiUrls.groupQuestionsUrl, group.id), null, new BaseResponseHandler(this) {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					questions = JsonUtils.parseArray(Question.class, responseBody);
				}
			});
		}

	}

	/**
	 * Requests the area list when the group has no school id, otherwise the school list, both for
	 * the group's own city. No "children" shows the no_area toast; otherwise the loop scans the
	 * children for the entry whose id equals the group's school id.
	 */
	private void fetchInfo(final Group group) {
		String url = StringUtils.isBlank(group.schoolId) ? String.format(ApiUrls.areaUrl, group.cityId) : String.format(ApiUrls.areaSchoolsUrl,
				group.cityId);
		ApiClient.sendGet(url, null, new BaseResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				JSONObject json = JSON.parseObject(JsonUtils.decodeUtf8(responseBody));
				if (json.get("children") == null) {
					toast(R.string.no_area);
				} else {
					JSONArray array = JSON.parseArray(json.get("children").toString());
					for (Object object : array) {
						JSONObject tmp = (JSONObject) object;
						if (tmp.get("id").toString().equals(group.schoolId)) {
							break;
						}
					}
				}
			}
		});
	}
	/**
	 * Exactly one of the two URLs is built and the other stays empty, so the concatenation yields
	 * the chosen one; a type that is neither gives an empty URL. Every child whose id equals id
	 * writes its name into areaName, so with repeated ids the last one wins.
	 */
	private void fetchTypeInfo(int type, String cityId, final String id) {
		String urlSchool = "";
		String urlArea = "";
		if (type == SCHOOL_TYPE) {
			urlSchool = String.format(ApiUrls.areaSchoolsUrl, cityId);
		}
		if (type == SOCIETY_TYPE) {
			urlArea = String.format(ApiUrls.areaUrl, cityId);
		}
		ApiClient.sendGet(urlSchool + urlArea, null, new BaseResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Area cityLists = JsonUtils.parseObjectFromBytes(Area.class, responseBody);
				AreaChild[] children = cityLists.children;
				for (int i = 0; i < children.length; i++) {
					if (children[i].id.equals(id)) {
						areaName.setText(children[i].name.toString());
					}
				}
			}
		});
	}

	/**
	 * Searches the province list cached in the session under "citylist.xml"; the break leaves only
	 * the inner loop, so a match in a later province overwrites an earlier one. Returns null when
	 * the list is absent or nothing matches; cityId must be non-null.
	 */
	private String getCityName(String cityId) {
		String cityName = null;
		if (app.session.get("citylist.xml") != null) {
			ArrayList<Province> cityList = (ArrayList<Province>) app.session.get("citylist.xml");
			Iterator<Province> it = cityList.iterator();
			while (it.hasNext()) {
				Province pro = it.next();
				List<City> citys = pro.children;
				for (City city : citys) {
					if (cityId.equals(city.id)) {
						cityName = city.name;
						break;
					}
				}
			}
		}
		return cityName;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids 1 and 2 are the cases handled in onMenuItemClick.
		menu.add(0, 1, 1, R.string.take_photo).setOnMenuItemClickListener(this);
		menu.add(0, 2, 2, R.string.pick_photo).setOnMenuItemClickListener(this);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// The camera writes the full-size image to the file passed as EXTRA_OUTPUT, whose URI
			// is kept in mTempFileUri for onActivityResult.
			Intent intent = CommonUtils.createCameraIntent();
			mTempFileUri = Uri.fromFile(FileUtils.createFileFromPattern(this, TMP_FILE_PATH_SEED));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mTempFileUri);
			startActivityForResult(intent, TAKE_PHOTO_REQUEST);
			break;
		case 2:
			startActivityForResult(CommonUtils.createPickImageIntent(), PICK_PHOTO_REQUEST);
			break;
		default:
			break;
		}
		// Returning false does not consume the click, so the normal menu handling still runs after
		// this.
		return false;
	}

	@OnClick(id = R.id.create)
	void clickCreate() {
		System.out.println("点击了创建群组的按钮");
		analytics("群组_创建_点击提交按钮");
		// Checks run in this order and only the first failure is toasted; for instance a filled
		// name with a blank intro shows only the intro message.
		if (StringUtils.isBlank(name.getText())) {
			toast("请输入群组名称！");
		} else if (StringUtils.isBlank(introduction.getText())) {
			toast("请输入群组介绍！");
		} else if(StringUtils.isBlank(tagsNum)){
			toast("请选择活动类型！");
		} else if (StringUtils.isBlank(cityIdNum)) {
			toast("请选择城市！");
		} else if(questions == null || questions.size() == 0){
			toast("请设置申请表单！");
		} else if (groupType == 0 && StringUtils.isBlank(areaIdNum)) {
			toast("请选择群组类型");
		} else {
			// The success toast and finish() come with the server's reply; a failure shows its
			// message and keeps the form.
			if(isFromManager){
			updateGroup();
			}else{
				createGroup();
			}
		}
	}


	/**
	 * ChooseTypeActivity replies under GET_CITY_REQUEST with "getArea", which onActivityResult
	 * turns into the school or area chooser.
	 */
	@OnClick(id = R.id.area_name_wrapper)
	void clickGroupType(){
		Intent intent = new Intent();
		intent.setClass(this, ChooseTypeActivity.class);
		intent.putExtra("cityIdNum",cityIdNum);
		startActivityForResult(intent, GET_CITY_REQUEST);
	}

	@OnClick(id = R.id.left)
	void clickLeft(){
		this.finish();
	}

	@OnClick(id = R.id.createForm)
	void createForm(){
		Intent intent = new Intent();
		intent.setClass(this, CreateFormActivity.class);
		// Sends the current questions, possibly null, and receives the edited list back under
		// GET_FORM_REQUEST.
		intent.putExtra("questions", (Serializable) questions);
		startActivityForResult(intent, GET_FORM_REQUEST);
	}

	/**
	 * Builds the create body from the form; clickCreate has already ensured questions is
	 * non-empty. On success it logs the event, shows a toast and finishes.
	 */
	private void createGroup() {
		JSONObject object = new JSONObject();
		object.put("name", name.getText().toString());
		if (StringUtils.isNotBlank(headPath)) {
			object.put("logo", headPath);
		}

		// Only the id matching groupType is sent; with groupType 0 neither is.
		if (groupType == SOCIETY_TYPE) {
			object.put("societyId", areaIdNum);
		} else if (groupType == SCHOOL_TYPE) {
			object.put("schoolId", schoolIdNum);
		}
		if (groupJoin.isChecked()) {
			object.put("isVerify", "Y");
		}else {
			object.put("isVerify", "N");
		}
		object.put("cityId", cityIdNum);
		object.put("typeId", groupType);
		object.put("intro", introduction.getText().toString());
		object.put("tagIds", tagsNum);
		// Joins question ids with commas and drops the trailing one: ids 4 and 9 build "4,9," and
		// send "4,9". An empty list sends null.
		StringBuilder idsBuilder = new StringBuilder();
		for (Question question : questions) {
			idsBuilder.append(question.id).append(",");
		}
		String ids = null;
		if(idsBuilder.length()>0){
			ids = idsBuilder.substring(0, idsBuilder.length()-1);
		}
		object.put("questions", ids);
		ApiClient.sendPost(CreateGroupActivity.this, ApiUrls.groupCreateUrl, object, new BaseResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = JsonUtils.decodeUtf8(responseBody);
				analytics("群组_创建_群组创建成功");
				new YiqiToast(mContext).showToast("创建群组成功~");
				finish();
			}
		});
	}

	/**
	 * Same body as createGroup except that cityId is not sent; it is PUT to the detail URL of
	 * groupId.
	 */
	private void updateGroup() {
		JSONObject object = new JSONObject();
		object.put("name", name.getText().toString());
		if (StringUtils.isNotBlank(headPath)) {
			object.put("logo", headPath);
		}
		if (groupType == SOCIETY_TYPE) {
			object.put("societyId", areaIdNum);
		} else if (groupType == SCHOOL_TYPE) {
			object.put("schoolId", schoolIdNum);
		}
		if (groupJoin.isChecked()) {
			object.put("isVerify", "Y");
		}else {
			object.put("isVerify", "N");
		}
		object.put("typeId", groupType);
		object.put("intro", introduction.getText().toString());
		object.put("tagIds", tagsNum);
		StringBuilder idsBuilder = new StringBuilder();
		for (Question question : questions) {
			idsBuilder.append(question.id).append(",");
		}
		String ids = null;
		if(idsBuilder.length()>0){
			ids = idsBuilder.substring(0, idsBuilder.length()-1);
		}
		object.put("questions", ids);
		ApiClient.sendPut(CreateGroupActivity.this, String.format(ApiUrls.groupDetailUrl,groupId), object, new BaseResponseHandler(this){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = JsonUtils.decodeUtf8(responseBody);
				new YiqiToast(mContext).showToast("修改群组成功~");
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed child screen leaves every field as it was.
		if (resultCode != Activity.RESULT_OK)
			return;

		String path = null;
		switch (requestCode) {
		case TAKE_PHOTO_REQUEST:
			// Reads the file the camera wrote to mTempFileUri, set when the camera was launched and
			// kept through onSaveInstanceState if this screen was recreated meanwhile.
			bitmap = ImageUtils.decodeRotatedBitmap(mTempFileUri.getPath());
			// The rotated photo is saved as a JPEG; if saving returns no path nothing is uploaded.
			path = FileUtils.saveBitmapAsJpeg(TMP_FILE_PATH_SEED, bitmap);
			if (path != null) {
				updateHeader(path);
			}
			break;
		case PICK_PHOTO_REQUEST:
			Uri imageUri = data.getData();
			String[] projection = { MediaStore.Images.Media.DATA };
			// Resolves the picked content URI to a file path through the DATA column, using only
			// the first row. A provider that gives no cursor, no row or no path lists no file: the pick is dropped.
			Cursor c = getContentResolver().query(imageUri, projection, null, null, null);
			if (c == null) {
				break;
			}
			if (!c.moveToFirst()) {
				c.close();
				break;
			}
			int column = c.getColumnIndex(projection[0]);
			String filePath = column < 0 ? null : c.getString(column);
			c.close();
			if (filePath == null) {
				break;
			}
			// Gallery images are decoded with sampling, then saved and uploaded the same way as
			// camera photos.
			bitmap = ImageUtils.decodeSampledBitmap(filePath);
			path = FileUtils.saveBitmapAsJpeg(TMP_FILE_PATH_SEED, bitmap);
			if (path != null) {
				updateHeader(path);
			}
			break;
		case GET_CITY_REQUEST:
			String getArea = data.getStringExtra("getArea");
			// "true" opens the area chooser and "false" the school chooser, both for the current
			// city; any other value opens nothing.
			if (getArea != null) {
				Intent intent = new Intent();
				intent.setClass(this, ChooseGroupAreaActivity.class);
				if (getArea.equals("true")) {
					intent.putExtra("getArea", cityIdNum);
					startActivityForResult(intent, GET_AREA_REQUEST);
				}else if (getArea.equals("false")) {
					intent.putExtra("getSchool", cityIdNum);
					startActivityForResult(intent, GET_SCHOOL_REQUEST);
				}
			}
			break;
		case GET_SCHOOL_REQUEST:
			// A school pick sets the school id, its display name and SCHOOL_TYPE together, so
			// submission sends schoolId.
			schoolIdNum = data.getStringExtra("id");
			areaName.setText(data.getStringExtra("item"));
			groupType = SCHOOL_TYPE;
			break;
		case GET_AREA_REQUEST:
			// An area pick sets the area id, its display name and SOCIETY_TYPE, so submission
			// sends societyId.
			areaIdNum = data.getStringExtra("id");
			areaName.setText(data.getStringExtra("item"));
			groupType = SOCIETY_TYPE;
			break;
		case GET_FORM_REQUEST:
			// Replaces the whole question list with the form screen's result.
			questions = (List<Question>) data.getSerializableExtra("questions");
			break;
		default:
			break;
		}
	}

	/**
	 * Uploads in two steps: a GET returns a "params" object with policy and signature plus a
	 * target "url", then the file is posted there with both. The reply's "url" becomes headPath
	 * and the pending bitmap is shown; an upload failure hides head, shows the placeholder and
	 * toasts. An exception while building the second request is caught and ignored, so nothing is
	 * shown.
	 */
	private void updateHeader(final String path) {
		ApiClient.sendGet(ApiUrls.upyunUploadUrl, null, new BaseResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					final JSONObject result = JsonUtils.parseJsonObject(responseBody);
					JSONObject tmp = (JSONObject) result.get("params");
					RequestParams params = new RequestParams();
					params.put("policy", tmp.get("policy"));
					params.put("signature", tmp.get("signature"));
					params.put("file", FileUtils.getExternalFile(path));

					AsyncHttpClient client = new AsyncHttpClient();
					client.post((String) result.get("url"), params, new BaseResponseHandler(CreateGroupActivity.this) {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							JSONObject result = JsonUtils.parseJsonObject(responseBody);
							if (StringUtils.isNotBlank(result.get("url"))) {
								headPath = result.get("url").toString();
								head.setImageBitmap(bitmap);
								head.setVisibility(View.VISIBLE);
								headLoading.setVisibility(View.GONE);
								L.i("headPath", headPath);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
							head.setVisibility(View.GONE);
							headLoading.setVisibility(View.VISIBLE);
							toast(R.string.upload_fail);
						}
					});
				} catch (Exception e) {
				}
			}
		});
	}
	
	@OnClick(id = R.id.set_tags)
	void setTags(){
		tagsDialog = new TagsDialog(this, R.style.mystyle);
		tagsDialog.show();
		// Pre-fills the dialog with the tags chosen so far (the loaded group's until OK sets
		// others), as the checkboxes below are.
		if (StringUtils.isNotBlank(tagsNum)) {
			tagsDialog.tags.setText(tagsNum);
		}
		// The tag list is read from the session under "tag_list", where the fetch below stores it,
		// so only the first opening fetches it.
		if(app.session.get("tag_list") != null){
			tagList = (List<Tag>) app.session.get("tag_list");
			// The adapter gets tagsNum so items already chosen can start checked.
			GroupTypeAdapter adapter = new GroupTypeAdapter(mContext, tagList, tagsNum);
			tagsDialog.typeList.setAdapter(adapter);
			
			tagsDialog.typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					// Tapping a row flips its checkbox and edits the comma list in the dialog's
					// text field: checking id 7 with "3" gives "3,7" unless 7 is already listed;
					// unchecking 3 in "3,7" gives "7", and only the first match is removed.
					CheckBox cb = (CheckBox) view.findViewById(R.id.group_type_item);
					cb.setChecked(!cb.isChecked());
					String tagsGet = tagsDialog.tags.getText().toString();
					if (cb.isChecked()) {
						if (!Arrays.asList(tagsGet.split(",")).contains(tagList.get(position).id)) {
							StringBuilder sb = new StringBuilder();
							sb.append(tagsGet);
							if (StringUtils.isNotBlank(tagsGet)) {
								sb.append(",");
							}
							sb.append(tagList.get(position).id);
							tagsDialog.tags.setText(sb.toString());
						}
					}else {
						List<String> list = new ArrayList<>(Arrays.asList(tagsGet.split(",")));
						list.remove(tagList.get(position).id);
						tagsDialog.tags.setText(TextUtils.join(",", list));
					}
				}
			});
		}else {
			// Caches the fetched list in the session, then wires the same adapter and toggle logic
			// as the cached branch.
			ApiClient.sendGet(ApiUrls.groupLabelsUrl, null, new BaseResponseHandler(this){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					tagList = JsonUtils.parseArray(Tag.class, responseBody);
					app.session.put("tag_list", tagList);
					GroupTypeAdapter adapter = new GroupTypeAdapter(CreateGroupActivity.this, tagList, tagsNum);
					tagsDialog.typeList.setAdapter(adapter);
					
					tagsDialog.typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							CheckBox cb = (CheckBox) view.findViewById(R.id.group_type_item);
							cb.setChecked(!cb.isChecked());
							String tagsGet = tagsDialog.tags.getText().toString();
							if (cb.isChecked()) {
								if (!Arrays.asList(tagsGet.split(",")).contains(tagList.get(position).id)) {
									StringBuilder sb = new StringBuilder();
									sb.append(tagsGet);
									if (StringUtils.isNotBlank(tagsGet)) {
										sb.append(",");
									}
									sb.append(tagList.get(position).id);
									tagsDialog.tags.setText(sb.toString());
								}
							}else {
								List<String> list = new ArrayList<>(Arrays.asList(tagsGet.split(",")));
								list.remove(tagList.get(position).id);
								tagsDialog.tags.setText(TextUtils.join(",", list));
							}
						}
					});
					
				}
			});
		}
		
		// OK copies the dialog's text into tagsNum, even when blank, and sets the label; Cancel
		// dismisses without touching tagsNum.
		tagsDialog.ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(StringUtils.isNotBlank(tagsDialog.tags.getText().toString())){
					tagsText.setText("已设置");
				}else {
					tagsText.setText("点击选取");
				}
				tagsNum = tagsDialog.tags.getText().toString();
				tagsDialog.dismiss();
			}
		});
		tagsDialog.cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tagsDialog.dismiss();
			}
		});
	}

	/**
	 * Pairs each display name with the type id used by SCHOOL_TYPE and SOCIETY_TYPE.
	 */
	public static enum GroupType{
		SCHOOL_GROUP("学校群组", 1),
		SOCIETY_GROUP("社会群组", 2);
		public String name;
		public int typeId;

		private GroupType(String name, int typeId) {
			this.name = name;
			this.typeId = typeId;
		}
	}

}
