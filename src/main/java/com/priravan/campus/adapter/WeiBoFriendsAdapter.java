/*
 * Binds each WeiBoFriends.Friend to a row with a round avatar, a name and a cancel button. Button
 * taps pass the position and the friend to the listener given at construction. Avatars come from
 * the application-wide AsyncImageLoader: a cached bitmap is set at once, otherwise the callback
 * later finds the row's ImageView by its URL tag.
 */
package com.priravan.campus.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravan.campus.R;
import com.priravan.campus.SNSApplication;
import com.priravan.campus.types.WeiBoFriends;
import com.priravan.campus.utils.AsyncImageLoader;

public class WeiBoFriendsAdapter extends ArrayListAdapter<WeiBoFriends.Friend>{
	
	private ViewHolder holder;
	
	private WeiBoFriends.Friend friend;
	
	/**
	 * Shared loader held statically by SNSApplication.
	 */
	private AsyncImageLoader asyncImageLoader = SNSApplication.asyncImageLoader;

	private FocusOnClickListener listener;
	
	public WeiBoFriendsAdapter(Activity context, FocusOnClickListener listener) {
		super(context);
		this.listener = listener;
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.weibo_friend_list_item, null);
			holder = new ViewHolder();
			holder.headicon = (ImageView)convertView.findViewById(R.id.headicon);
			holder.uname = (TextView)convertView.findViewById(R.id.uname);
			holder.cancel = (Button)convertView.findViewById(R.id.btn_cancel);
			convertView.setTag(holder);
			Log.i("**********convertView == null**************", position+"");
		}
		else{
			holder = (ViewHolder)convertView.getTag();
			Log.i("**********convertView != null**************", position+"");
		}
		friend = (WeiBoFriends.Friend)getItem(position);
		String headiconurl = friend.getHeadicon_big();
		// The URL tag lets the callback locate the view; if the row has since been rebound to
		// another URL, findViewWithTag finds no match for the old one and the late bitmap is
		// dropped.
		holder.headicon.setTag(headiconurl);
		// A non-null result is shown immediately; the callback covers bitmaps that arrive later.
		Bitmap cachedImage = asyncImageLoader.loadRoundBitmapFromUrl(headiconurl, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
				ImageView imageViewByTag = (ImageView) parent.findViewWithTag(imageUrl);
				if (imageViewByTag != null
						&& imageBitmap != null) {
					imageViewByTag.setImageBitmap(imageBitmap);
				}
			}
		});
		if (cachedImage != null) {
			holder.headicon.setImageBitmap(cachedImage);
		}
		holder.uname.setText(friend.getUname());
		holder.cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClicked(v, position, (WeiBoFriends.Friend)getItem(position));
			}
		});
		return convertView;
	}
	
	private static class ViewHolder{
		private ImageView headicon;
		private TextView uname;
		private Button cancel;
	}
	
	// 取消按钮监听
	public interface FocusOnClickListener{
		/**
		 * Receives the cancel button, the row position and that row's friend.
		 */
		void onClicked(View view, int position, WeiBoFriends.Friend friend);
	}
}
