package com.priravan.campus.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravan.campus.R;
import com.priravan.campus.SNSApplication;
import com.priravan.campus.types.WeiboUser;
import com.priravan.campus.utils.AsyncImageLoader;

/**
 * Binds WeiboUser.User rows with a follow button. The button and follow state are hidden on the
 * logged-in user's own row.
 */
public class WeiBoUserAdapter extends ArrayListAdapter<WeiboUser.User> {

	private AsyncImageLoader asyncImageLoader = SNSApplication.asyncImageLoader;

	private UserViewHolder holder;

	private WeiboUser.User user;

	private FocusOnClickListener listener;

	public WeiBoUserAdapter(Activity context, FocusOnClickListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.weibo_user_list_item, null);
			holder = new UserViewHolder();
			holder.headicon = (ImageView) convertView
					.findViewById(R.id.headicon);
			holder.uname = (TextView) convertView.findViewById(R.id.uname);
			holder.focusebtn = (Button) convertView
					.findViewById(R.id.focusebtn);
			holder.istrack = (TextView) convertView.findViewById(R.id.istrack);
			holder.sex = (TextView) convertView.findViewById(R.id.sex);
			holder.location = (TextView) convertView.findViewById(R.id.location);
			holder.track = (TextView) convertView.findViewById(R.id.track);
			holder.followers = (TextView) convertView
					.findViewById(R.id.followers);
			convertView.setTag(holder);
		} else {
			holder = (UserViewHolder) convertView.getTag();
			// A recycled row may have held the user's own entry, which hid these views. Restore
			// them before binding.
			holder.focusebtn.setVisibility(View.VISIBLE);
			holder.istrack.setVisibility(View.VISIBLE);
		}
		user = (WeiboUser.User) this.getItem(position);
		String headiconurl = user.getBig();
		holder.headicon.setTag(headiconurl);
		Bitmap bitmap = asyncImageLoader.loadRoundBitmapFromUrl(headiconurl,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
						ImageView image = (ImageView) parent
								.findViewWithTag(imageUrl);
						if (image != null && imageBitmap != null) {
							image.setImageBitmap(imageBitmap);
						}
					}
				});
		if (bitmap != null) {
			holder.headicon.setImageBitmap(bitmap);
		}
		holder.uname.setText(user.getUname());
		// 设置好友是否被你关注-------------------------------------
		if (user.getUid() != Integer.valueOf(SNSApplication.mPref.getString(
				"ParentsUid", ""))) {
			// Reached when the row's uid differs from the "ParentsUid" preference. An empty or
			// non-numeric preference throws NumberFormatException. istrack 0 means not followed, 1
			// means followed, and any other value is shown as mutual.
			if (user.getIstrack() == 0) { // 未关注
				holder.focusebtn.setText("关注");
				holder.istrack.setText("(未关注)");
			} else {
				holder.focusebtn.setText("取消关注");
				if (user.getIstrack() == 1) {
					holder.istrack.setText("(已关注)");
				} else {
					// 互相关注
					holder.istrack.setText("(互相关注)");
				}
			}
		} else {
			// INVISIBLE keeps the views' space, so the row layout does not shift.
			holder.focusebtn.setVisibility(View.INVISIBLE);
			holder.istrack.setVisibility(View.INVISIBLE);
		}
		// Sex 0 shows as female, and any other value shows as male.
		holder.sex.setText(user.getSex() == 0 ? "女" : "男");
		holder.location.setText(user.getLocation());
		holder.track.setText(user.getTrack() + "");
		holder.followers.setText(user.getFollowers() + "");

		// Only the position is passed, so the listener must look the user up itself.
		holder.focusebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClicked(v, position);
			}
		});

		return convertView;
	}

	public interface FocusOnClickListener {
		void onClicked(View clickView, int position);
	}

	private static class UserViewHolder {
		private ImageView headicon;
		private TextView uname;
		private Button focusebtn;
		private TextView istrack;
		private TextView sex;
		private TextView location;
		private TextView track;
		private TextView followers;
	}
}
