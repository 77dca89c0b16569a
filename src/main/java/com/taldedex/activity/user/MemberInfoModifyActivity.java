/*
 * Lets the signed-in member edit their profile and upload a new avatar. The member is taken from
 * the session cache or fetched by GET, then copied into the widgets. Tapping the avatar row offers
 * camera or gallery; onActivityResult decodes the image, saves it as a JPEG and hands that path to
 * updateHeader. updateHeader first fetches upload parameters, then posts the file to the URL they
 * name, and writes the returned URL into headPath. The edit button reads every widget, including
 * headPath as the portrait, into a JSON body and sends it by PUT.
 */
package com.taldedex.activity.user;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;
import cn.salesuite.saf.log.L;
import cn.salesuite.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.taldedex.R;
import com.taldedex.activity.LoginActivity;
import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.Member;
import com.taldedex.domain.Portrait;
import com.taldedex.domain.event.user.UpdateUserInfoEvent;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.ActivityNavigator;
import com.taldedex.utils.CommonUtils;
import com.taldedex.utils.FileUtils;
import com.taldedex.utils.ImageUtils;
import com.taldedex.utils.JsonUtils;
import com.taldedex.view.YiqiToast;

import org.apache.http.Header;

public class MemberInfoModifyActivity extends BaseActivity implements MenuItem.OnMenuItemClickListener {
	
    /**
     * Request codes that let onActivityResult tell a camera result from a gallery result.
     */
    public static final int TAKE_PHOTO_REQUEST = 100;
    public static final int PICK_PHOTO_REQUEST = 101;

    /**
     * One pattern is passed both to createFileFromPattern for the camera target and to
     * saveBitmapAsJpeg for the re-encoded upload file.
     */
    private static final String TMP_FILE_PATH_SEED = "member_%tF.jpg";
    private Uri mTempFileUri;
    
	/**
	 * Used only for the GET when no member is cached; the save request takes its uid from
	 * JsonUtils.getCurrentUid() instead.
	 */
	@InjectExtra(key = "uid")
	int uid;
	
	@InjectView
	Button edit;
	
	@InjectView
	TextView left;
	
	@InjectView
	TextView title;
	
	@InjectView
	EditText signature;
	
	@InjectView
	TextView birthday;
	
	@InjectView
	EditText nickName;
	
	@InjectView
	Spinner gender;
	
	@InjectView
	EditText company;

	@InjectView
	Spinner feeling;
	
	@InjectView
	ImageView head;
	
	@InjectView
	EditText school;

	@InjectView
	TextView headLoading;
	
	@InjectView
	TextView headPath;
	
	/**
	 * Set by getMemberInfo and used to fill the form; updateInfo builds its body from the widgets,
	 * not from this object.
	 */
	Member member;
	
	@InjectView
	RelativeLayout rlUserAvatar;
	
	/**
	 * Holds the last decoded photo from onActivityResult until the upload success callback shows
	 * it in head; each new pick replaces it.
	 */
	Bitmap bitmap = null;
	
	/**
	 * A member cached under "member_info" skips the network. updateInfo removes that entry after a
	 * save, so the next opening fetches fresh data. The edit button is enabled on both paths once
	 * a member is in hand.
	 */
	private void getMemberInfo(){
		
		if (app.session.get("member_info")!=null) {
			
			member = (Member) app.session.get("member_info");
			edit.setEnabled(true);
			setMemberInfo(member);
	    	
		} else {
			
			String url = String.format(ApiUrls.userUrl, uid);
			
			ApiClient.sendGet(url, null, new BaseResponseHandler(this) {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] jsonData) {
					
					member = JsonUtils.parseObjectFromBytes(Member.class, jsonData);
					edit.setEnabled(true);
					setMemberInfo(member);
				}
				
			});
			
		}
		
	}
	
	/**
	 * Wrapped in runOnUiThread so both the cached path and the HTTP callback can call it; on the
	 * UI thread the runnable runs at once. Both spinners must already have their adapters, because
	 * it casts getAdapter().
	 */
	final void setMemberInfo(final Member member){
		
		runOnUiThread(new Runnable() {
		
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				
				ArrayAdapter adapter=(ArrayAdapter) gender.getAdapter();
				// Selects the row whose text equals the stored string, so the server values must
				// match the entries of the gender and feeling_status arrays.
				gender.setSelection(adapter.getPosition(member.gender));
				
				ArrayAdapter feelingAdapter=(ArrayAdapter) feeling.getAdapter();
				feeling.setSelection(feelingAdapter.getPosition(member.feelingStatus));
				
				nickName.setText(member.nickName);
				company.setText(member.company);
				signature.setText(member.signature);
				school.setText(member.school);
				
				if(StringUtils.isNotBlank(member.portrait)){
					Portrait instance = JSONObject.parseObject(member.portrait,Portrait.class);
					app.imageLoader.displayImage(instance.icon, head);
					// Cuts preView from one character before its first "u" up to its first "-".
					// For example, "x/u7-y" gives i = 2 - 1 = 1 and j = 3, so substring "/u". That
					// text is what updateInfo later sends as portrait, unless an upload replaces
					// it.
					int i =instance.preView.indexOf("u")-1;
					int j =instance.preView.indexOf("-");
					String str =instance.preView.substring(i, j);
					headPath.setText(str);
				}
				
				birthday.setText(member.birthday);
				
			}
		});
		
	}
	
    /**
     * A two-step upload: a GET to upyunUploadUrl returns a target url and a params object, then
     * the file is posted there as a form together with the policy and signature from that object.
     */
    private void updateHeader(final String path) {
    	
    	ApiClient.sendGet(ApiUrls.upyunUploadUrl, null, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                JsonUtils.showResponseMessage(MemberInfoModifyActivity.this, responseBody);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {

                    JSONObject upyun = JsonUtils.parseJsonObject(responseBody);
                    JSONObject param = (JSONObject) upyun.get("params");

                    RequestParams params = new RequestParams();
                    params.put("policy", param.get("policy"));
                    params.put("signature", param.get("signature"));
                    params.put("file", FileUtils.getExternalFile(path));

                    AsyncHttpClient client = new AsyncHttpClient();
                    // The target is whatever URL the first response names, so it is read per
                    // upload, not fixed.
                    client.post((String)upyun.get("url"), params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                            final JSONObject res = JsonUtils.parseJsonObject(responseBody);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                	
                                    // The stored URL becomes the portrait value for the next save;
                                    // the preview bitmap appears only after the upload has
                                    // succeeded.
                                    headPath.setText((String) res.get("url"));
                                    
                                    head.setImageBitmap(bitmap);
                                    head.setVisibility(View.VISIBLE);
                            		headLoading.setVisibility(View.GONE);
                                    
                                    System.out.println("+++++++++++"+res.get("url"));
                                }
                            });
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        	
                            // After a failure the image is hidden and headLoading is shown
                            // instead; tapping headLoading opens the same photo menu, so the
                            // member can try again.
                            toast(R.string.update_image_error);
                            head.setVisibility(View.GONE);
                    		headLoading.setVisibility(View.VISIBLE);

                        }
                    });
                } catch (Exception e) {
                }
            }
	    });
	}
	 
	/**
	 * Every widget is read at call time. Gender and feeling take the selected row's text, a
	 * birthday of "0" is left out, and portrait comes from headPath. On success the cache is
	 * cleared, a toast and UpdateUserInfoEvent are issued, and the screen finishes.
	 */
	private void updateInfo(){
		
		JSONObject params = new JSONObject();
		
		params.put("gender", gender.getSelectedItem().toString());
		
		params.put("company", company.getText().toString());
		
		params.put("nickName", nickName.getText().toString());
		
		params.put("feelingStatus", feeling.getSelectedItem().toString());

		// "0" marks an unset birthday, and the key is then omitted from the body rather than sent.
		if (!birthday.getText().toString().equals("0")) {
			params.put("birthday", birthday.getText().toString());
		}
		params.put("signature", signature.getText().toString());
		params.put("portrait", headPath.getText().toString());
		
		params.put("school", school.getText().toString());

		
		// The logged-in member's uid, not the uid extra, chooses the record that is updated.
		String url = String.format(ApiUrls.userUrl, JsonUtils.getCurrentUid());
		ApiClient.sendPut(this, url, params, new BaseResponseHandler(this) {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				
				Member member = JsonUtils.parseObjectFromBytes(Member.class, response);
				
				// Dropped so that getMemberInfo reads the saved values from the server next time,
				// not the stale copy.
				app.session.remove("member_info");
				
				new YiqiToast(mContext).showToast(R.string.update_member_info_success);
				
				eventBus.post(new UpdateUserInfoEvent());
				finish();
			}
		});
		
	}
	
	@OnClick(id=R.id.edit)
	void clickEdit(){
		
		updateInfo();
	}
	
	@OnClick(id=R.id.left)
	void clickLeft(){
		
		this.finish();
	}
	
    /**
     * Results other than RESULT_OK, such as a cancelled camera or picker, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
        super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PHOTO_REQUEST:
				// The camera writes to mTempFileUri rather than returning data, so the field has
				// to be set, or restored from saved state, before this runs.
				bitmap = ImageUtils.decodeRotatedBitmap(mTempFileUri.getPath());
				// The decoded image is re-encoded as a JPEG, and that file is what gets uploaded.
				// A null path skips the upload.
				String photoPath = FileUtils.saveBitmapAsJpeg(TMP_FILE_PATH_SEED, bitmap);
				if (photoPath != null) {
	                updateHeader(photoPath);
				}
				break;
			case PICK_PHOTO_REQUEST:
				Uri photoUri = data.getData();
				
		        // The gallery returns a content URI, so its file path is read from the media
		        // store's DATA column. A provider that gives no cursor, no row or no path lists no
		        // file: the pick is dropped.
		        String[] proj = { MediaStore.Images.Media.DATA };
		        Cursor cursor = this.getContentResolver().query(photoUri, proj, null, null, null);
		        if (cursor == null) {
		        	break;
		        }
		        if (!cursor.moveToFirst()) {
		        	cursor.close();
		        	break;
		        }
		        int column_index = cursor.getColumnIndex(proj[0]);
		        String pickedPath = column_index < 0 ? null : cursor.getString(column_index); // 图片在的路径
		        cursor.close();
		        if (pickedPath == null) {
		        	break;
		        }
		        
				// The picked file is decoded through decodeSampledBitmap, while the camera file
				// goes through decodeRotatedBitmap.
				bitmap = ImageUtils.decodeSampledBitmap(pickedPath);
				
				String jpegPath = FileUtils.saveBitmapAsJpeg(TMP_FILE_PATH_SEED, bitmap);
				if (jpegPath != null) {
			        updateHeader(jpegPath);
				}
				
				break;
			default:
				break;
			}
		
		}
		
    }
	
	/**
	 * The spinner adapters are attached before getMemberInfo runs, because its cached path calls
	 * setMemberInfo straight away, and that reads the adapters.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_info_modify_activity);
		if (savedInstanceState != null) {
			mTempFileUri = savedInstanceState.getParcelable("mTempFileUri");
		}
		
		left.setText(R.string.info);
		title.setText("修改个人资料");
		
		/** 设置性别Spinner适配器 **/
		ArrayAdapter<CharSequence> genderAdapter= ArrayAdapter.createFromResource(mContext, R.array.gender, android.R.layout.simple_spinner_item);
		genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		gender.setAdapter(genderAdapter);
		
		gender.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// a spinner restored in a recreated screen tells its selection before it has a row view
				if (view != null) {
					((TextView)view).setTextColor(getResources().getColor(R.color.dark_gray));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		/** 设置朋友关系状态Spinner适配器 **/
		ArrayAdapter<CharSequence> feelingAdapter= ArrayAdapter.createFromResource(mContext, R.array.feeling_status, android.R.layout.simple_spinner_item);
		feelingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		feeling.setAdapter(feelingAdapter);
		
		feeling.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// a spinner restored in a recreated screen tells its selection before it has a row view
				if (view != null) {
					((TextView)view).setTextColor(getResources().getColor(R.color.dark_gray));
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		/* 判断用户是否已经登录 */
		if(!JsonUtils.isLoginValid(this)){
			ActivityNavigator.startActivityNewTask(this,LoginActivity.class);
			finish();
		} else {
			getMemberInfo();
		}
		
		birthday.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Used when the field is empty or "0". defaultMonth holds a 1-based month and is
				// decremented when the dialog is built.
				int defaultYear=1990;
				int defaultMonth=0;
				int default_date=0;
				
				L.i("birthday", birthday.getText().toString());
				
				// "0" is no birthday, as in updateInfo, and opens the picker at the defaults.
				if (StringUtils.isNotEmpty(birthday.getText().toString()) && !birthday.getText().toString().equals("0")) {
					
					// Expects the yyyy-MM-dd text written by onDateSet. For example, "2001-07-09"
					// gives 2001, 7 and 9, and the dialog receives month 6 because DatePicker
					// months are zero-based.
					defaultYear=Integer.valueOf(birthday.getText().toString().split("-")[0]);
					defaultMonth=Integer.valueOf(birthday.getText().toString().split("-")[1]);
					default_date=Integer.valueOf(birthday.getText().toString().split("-")[2]);
					
				}

				DatePickerDialog d = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						
						String y=String.valueOf(year);
						// Converts back to a 1-based month and zero-pads month and day. For
						// example, year 2001, monthOfYear 6 and day 9 become "2001-07-09", the
						// same shape the click handler splits.
						String m= String.valueOf(monthOfYear + 1);
						String d=String.valueOf(dayOfMonth);
						
						if (m.length()==1) {
							
							m="0"+m;
						}
						
						if (d.length()==1) {
							d="0"+ d;
						}
						
						birthday.setText(y + "-"+ m +"-"+ d);
					}
				}, defaultYear, defaultMonth-1, default_date);
				
				d.show();
			}

		});
		
		// Register context menu for the avatar row
        registerForContextMenu(rlUserAvatar);
        // A plain tap opens the context menu, so the photo choices do not need a long press.
        rlUserAvatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Open context menu
                openContextMenu(v);
			}
        });
        
		headLoading.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Open context menu
                openContextMenu(v);
			}
        });
        
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may outlive this activity; the recreated one reads its target back in onCreate.
        outState.putParcelable("mTempFileUri", mTempFileUri);
    }

    /**
     * Item ids 1 and 2 are the values that onMenuItemClick switches on.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.add(0, 1, 1, R.string.take_photo).setOnMenuItemClickListener(this);
        menu.add(0, 2, 2, R.string.pick_photo).setOnMenuItemClickListener(this);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Both choices launch for a result, and onActivityResult tells them apart by request code.
        Intent pictureIntent = null;

        switch (item.getItemId()) {
            case 1: // Take photo
                pictureIntent = CommonUtils.createCameraIntent();
                // The capture file URI is kept in a field, and in the saved state, because the
                // camera result does not return it. onActivityResult reads it back for TAKE_PHOTO_REQUEST.
                mTempFileUri = Uri.fromFile(FileUtils.createFileFromPattern(this, TMP_FILE_PATH_SEED));
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mTempFileUri);
                startActivityForResult(pictureIntent, TAKE_PHOTO_REQUEST);
                break;
            case 2: // Pick photo
                pictureIntent = CommonUtils.createPickImageIntent();
                startActivityForResult(pictureIntent, PICK_PHOTO_REQUEST);
                break;
        }
        // Returning false does not consume the click, so the activity's default context-item
        // handling still runs after this.
        return false;
    }
    
}
