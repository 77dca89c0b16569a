/*
 * Binds Quan posts to list rows: getView reuses or inflates a row, clears it, and then fills the
 * author, time, title, content, photos, like state and comment count. The like image keeps a
 * Boolean tag for whether the current user has liked the post; refreshZan sets it, and a tap
 * either opens LoginActivity when the login is invalid or sends OnZanCreate or OnZanDelete to
 * QuanCallBack according to that tag. The comment icon opens QuanDetailsActivity for the post. The
 * holder field is overwritten on each getView call and is shared by the helper methods.
 */
package com.taldedex.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.salesuite.saf.app.SAFAdapter;
import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVAnalytics;
import com.taldedex.R;
import com.taldedex.activity.LoginActivity;
import com.taldedex.activity.quan.QuanDetailsActivity;
import com.taldedex.domain.Portrait;
import com.taldedex.domain.user.Quan;
import com.taldedex.domain.user.User;
import com.taldedex.utils.CommonUtils;
import com.taldedex.utils.ImageUtils;
import com.taldedex.utils.JsonUtils;
import com.taldedex.utils.PicassoUtils;

import java.util.List;

public class QuansAdapter extends SAFAdapter<Quan> {
	 private final LayoutInflater mInflater;
	 private ViewHolder holder;
	 Context context;
	 private QuanCallBack callBack;
	 public QuansAdapter(Context context, List<Quan> mList,QuanCallBack callBack) {
		 super();
		 mInflater = LayoutInflater.from(context);
		 this.mList = mList;
		 this.context = context;
		 this.callBack = callBack;
	 }
	 private void clearAllViews(){
		 holder.photos.removeAllViews();
		 holder.zan_img.setImageResource(R.drawable.icon_default);
		 holder.zan_people.setText("");
		 holder.comment.setText("");
		 holder.content.setText("");
		 holder.logo.setImageResource(R.drawable.icon_default);
		 holder.name.setText("");
		 holder.time.setText("");
		 holder.title.setText("");
	 }
	 
	 /**
	  * isZan is the like image's tag: false means not yet liked, so the tap creates a like; true
	  * deletes it. With no callback a tap does nothing.
	  */
	 final void processZan(Context context,Quan quan,boolean isZan){
		 if(callBack!=null){
			 if(!isZan){//点赞
				 callBack.OnZanCreate(quan.id);
			 }else{//取消赞
				 callBack.OnZanDelete(quan.id);
			 }
		 }
	 }
	 
	 /**
	  * Must run after getView has reset the image to icon_zan with tag false; otherwise a recycled
	  * row would keep the liked state of the previous post. The first liker whose id equals the
	  * current user's uid switches the row to liked.
	  */
	 private void refreshZan(Quan quan){
		 for(User user:quan.zanUserInfo){
			 if(user.id.equals(com.taldedex.domain.User.currentUser().uid)){
				 holder.zan_img.setImageResource(R.drawable.icon_dianzan);
				 holder.zan_img.setTag(true);
				 break;
			 }
		 }
		 holder.zan_img.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View view) {
				 // An invalid login sends the user to LoginActivity instead of changing the like.
				 if(!JsonUtils.isLoginValid(context))
					 context.startActivity(new Intent(context,LoginActivity.class));
				 else
					 processZan(context, quan, (Boolean)view.getTag());
			 }
		 });
		 
		 holder.zan.setText(quan.zanUserInfo.size()+"");
		 // Every liker's nickname is followed by a space, so likers "A" and "B" give "A B " and
		 // the label "A B  等赞过"; with no likers the string stays empty and the label is blanked.
		 String str = "";
		 for(User user:quan.zanUserInfo){
			 str = str+user.nickName +" ";
		 }
		 if(!TextUtils.isEmpty(str)){
			 holder.zan_people.setText(str+" 等赞过");
		 }else{
			 holder.zan_people.setText("");
		 }
	 }
	 
	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
		 final View view;
		 if(convertView == null){
			 view = mInflater.inflate(R.layout.item_quan,null);
			 holder=new ViewHolder(view);
			 view.setTag(holder);
		 }else{
			 view = convertView;
			 holder = (ViewHolder)view.getTag();
		 }

		 // Clearing happens before the empty-list check, so even with no data the returned row is
		 // blank.
		 clearAllViews();
		 if(null == mList || mList.size() <=0){
			 return view;
		 }
		 final Quan quan = mList.get(position);
		 
		 // Default not-liked state, which refreshZan may then switch to liked.
		 holder.zan_img.setImageResource(R.drawable.icon_zan);
		 holder.zan_img.setTag(false);
		 
		 holder.name.setText(quan.user.nickName);
		 
		 holder.time.setText(CommonUtils.formatMillis("MM-dd HH:mm", quan.createdTime+""));
		 
		 holder.content.setText(quan.content);
		 if(!TextUtils.isEmpty(quan.title)){
			 holder.title.setVisibility(View.VISIBLE);
			 holder.title.setText(quan.title);
		 }else{
			 holder.title.setVisibility(View.GONE);
		 }
		 
		 if(!TextUtils.isEmpty(quan.user.portrait)){
			 Portrait portrait = JSON.parseObject(quan.user.portrait, Portrait.class);
			 PicassoUtils.loadImage(context, portrait.icon)
			 .placeholder(R.drawable.icon_default).error(R.drawable.icon_default)
			 .into(holder.logo);
		 }

		 if(quan.images.size() == 0){
			 holder.photos.setVisibility(View.GONE);
		 }else{
			 holder.photos.setVisibility(View.VISIBLE);
			 
			 // The try surrounds the whole loop, so an OutOfMemoryError stops adding further
			 // images: with three images and a failure on the second, only the first is shown, and
			 // the error is reported to analytics.
			 try{
				 for(String img:quan.images){
					 if(!TextUtils.isEmpty(img)){
						 ImageView imageView = ImageUtils.createPortraitView(context, img);
						 holder.photos.addView(imageView);
					 }
				 }
			 }catch(OutOfMemoryError oom){
				 oom.printStackTrace();
				 AVAnalytics.onEvent(context, "帖子列表OOM异常");
			 }
		 }
		 
		 refreshZan(quan);

		 holder.comment.setText(quan.commentNumber + "");

		 holder.comment_img.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View view) {
				 Intent intent = new Intent();
				 intent.setClass(context, QuanDetailsActivity.class);
				 // The post id is passed as a string under the "quanId" extra.
				 intent.putExtra("quanId", quan.id + "");
				 context.startActivity(intent);
			 }
		 });
		 return view;
	 }

	 /**
	  * Only swaps the list reference; this override does not notify the list view of the change.
	  */
	 @Override
	 public void setData(List<Quan> list) {
		 this.mList = list;
	 }

	 /**
	  * Both methods receive the id of the post whose like is being added or removed.
	  */
	 public interface QuanCallBack
	 {
		 public void OnZanCreate(int quanId);
		 public void OnZanDelete(int quanId);
	 }

	 class ViewHolder
	 {

		 @InjectView
		 public ImageView logo;
		 @InjectView
		 public TextView name;
		 @InjectView
		 public TextView time;
		 @InjectView
		 public TextView zan;
		 @InjectView
		 public ImageView zan_img;
		 @InjectView
		 public TextView zan_people;
		 @InjectView
		 public TextView title;
		 @InjectView
		 public TextView content;
		 @InjectView
		 public TextView comment;
		 @InjectView
		 public ImageView comment_img;
		 @InjectView
		 public LinearLayout photos;
		 public ViewHolder(View view)
		 {
			 Injector.injectInto(this,view);
		 }
	 }
}
