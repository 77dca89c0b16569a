/*
 * Lets the user pick an area or a school and returns the choice to the caller. The "getArea" or
 * "getSchool" extra selects the mode in `initData`, and `fetchInfo` requests the children of that
 * id from the area URL or the schools URL. The children's names and ids travel as
 * newline-separated strings that `getItems` turns into rows for a `SimpleAdapter`. A tap reads the
 * row's text views back and returns "id" and "item" with `RESULT_OK`.
 */
package com.taldedex.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;
import cn.salesuite.saf.inject.annotation.OnItemClick;
import cn.salesuite.saf.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taldedex.R;
import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.JsonUtils;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseGroupAreaActivity extends BaseActivity {
    
    @InjectView
    ListView areaList;
    @InjectView
    TextView left,title;
    
    @InjectExtra(key = "getArea")
    String getArea;
    @InjectExtra(key = "getSchool")
    String getSchool;
    
    boolean isCity = false;
    boolean isGetCity = false;
    /**
     * Set by `initData`. `fetchInfo` uses them to choose the URL, and a row tap returns a result
     * only when one of them is true.
     */
    boolean isGetArea = false;
    boolean isGetSchool = false;
    
    @OnClick(id = R.id.left)
    void clickLeft() {
        finish();
    }
    
    @OnItemClick(id = R.id.areaList)
    void itemClickCityList(AdapterView<?> parent, final View view, int position, long id) {
        // The values are read from the row's own text views, which `SimpleAdapter` filled from the
        // "id" and "item" keys, not from the adapter's data.
        String pickedId = ((TextView)view.findViewById(R.id.area_id)).getText().toString();
        String pickedItem =  ((TextView)view.findViewById(R.id.area_choose)).getText().toString();
        if(isCity && isGetCity){
            Intent intent = new Intent();
            intent.putExtra("id", pickedId);
            intent.putExtra("item", pickedItem);
            ChooseGroupAreaActivity.this.setResult(RESULT_OK, intent); 
            finish();
        }
       
        // With neither extra given, no fetch runs, the list stays empty and no result is set.
        if(isGetArea || isGetSchool){
            Intent intent = new Intent();
            intent.putExtra("id", pickedId);
            intent.putExtra("item", pickedItem);
            ChooseGroupAreaActivity.this.setResult(RESULT_OK, intent); 
            finish();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosecityandarea);
        initViews();
        initData();
    }
    
    
    private void initViews () {
        left.setText(R.string.f_back);
        title.setText("选择区域/学校");
    }
    
    
    private void initData () {
        // When both extras are set, the first `fetchInfo` call runs before `isGetSchool` is true,
        // so it uses the area URL with `getArea`; the second uses the schools URL with
        // `getSchool`. Whichever answer is handled last fills the list.
        if(StringUtils.isNotBlank(getArea)){
            isGetArea = true;
            fetchInfo(getArea);
        }
        if(StringUtils.isNotBlank(getSchool)){
            isGetSchool = true;
            fetchInfo(getSchool);
        }
        
    }
    
    private void fetchInfo (String param) {
        // Only reached after `initData` has set a flag, so one of the formats below replaces this
        // empty string.
        String url = "";
        if(isGetArea){
            url = String.format(ApiUrls.areaUrl, param);
        }
        if(isGetSchool){
            url = String.format(ApiUrls.areaSchoolsUrl, param);
        }
        ApiClient.sendGet(url, null, new BaseResponseHandler(this) {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] response) {
                // The body is decoded as UTF-8 into one JSON object whose "children" array holds
                // the rows; without that key the no_area toast appears and the list is left as it
                // was.
                JSONObject province = JSON.parseObject(JsonUtils.decodeUtf8(response));
                if(province.get("children")!=null){
                    // Each child's name and id are packed into line-separated strings, for
                    // example "A B\nC\n" and "1\n2\n", and split again in getItems.
                    JSONArray cities = JSON.parseArray(province.get("children").toString());
                    StringBuilder item = new StringBuilder();
                    StringBuilder id = new StringBuilder();
                    for (Object ob : cities) {
                        JSONObject jObj = (JSONObject) ob;
                        // A name may contain spaces, so a line break separates the entries.
                        item.append(jObj.get("name").toString() + "\n");
                        id.append(jObj.get("id").toString() + "\n");
                    } 
                    setListData(item.toString(), id.toString());
                } else {
                    toast(R.string.no_area);
                }
            }
        });
    }
    
    /**
     * Each row maps "item" to the name on line i and, when `id` is not blank, "id" to the id on
     * the same line. The id string must therefore have at least as many lines as the item string.
     * An empty children array gives item "", which splits to one empty string and so yields one
     * blank row without an id.
     */
    private ArrayList<HashMap<String, Object>> getItems (String item,String id) {
        ArrayList<HashMap<String, Object>> listItem=new ArrayList<HashMap<String,Object>>();
       
       // split("\n") drops the trailing empty string, so "A B\nC\n" gives 2 rows.
       for(int i=0;i< item.split("\n").length ;i++){
           HashMap<String, Object> map =new HashMap<String, Object>();
           map.put("item", item.split("\n")[i]);
           if(StringUtils.isNotBlank(id)){
               map.put("id", id.split("\n")[i]);
           }
           listItem.add(map);
       }
       return listItem;
    }
    
    
    /**
     * A new adapter is built on each call, binding "item" to `area_choose` and "id" to `area_id`,
     * so every answer replaces the whole list.
     */
    final void setListData ( String item,String id) {
        ArrayList<HashMap<String, Object>> listArr = getItems(item,id);
        SimpleAdapter adapter = new SimpleAdapter(this,
                listArr,
                R.layout.activity_choosecityandarea_allitem,
                new String[] { "item","id" },
                new int[] { R.id.area_choose,R.id.area_id }
               );
        areaList.setAdapter(adapter);
    }

}
