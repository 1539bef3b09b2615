package com.priravan.campus.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.campus.R;
import com.priravan.campus.SNSApplication;
import com.priravan.campus.types.WeiBoInfo;
import com.priravan.campus.utils.AsyncImageLoader;
import com.priravan.campus.utils.RegexUtil;
import com.priravan.campus.utils.TextUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds WeiBo items into weibo_list_item rows. Each inflated row keeps its ViewHolder in its tag,
 * so a recycled row skips the findViewById lookups.
 */
public class WeiBoListAdapter extends ArrayListAdapter<WeiBoInfo.WeiBo> {

	/**
	 * The holder and weibo fields are overwritten on every getView call and refer only to the row
	 * bound last.
	 */
	private ViewHolder holder;

	private WeiBoInfo.WeiBo weibo;

	private DealweiboOnClickListener listener;

	public WeiBoListAdapter(Activity context, DealweiboOnClickListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			Log.i("**********convertView == null**************",
					position + "");
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.weibo_list_item, null);
			holder = new ViewHolder();
			holder.headicon = (ImageView) convertView
					.findViewById(R.id.headicon);
			holder.uname = (TextView) convertView.findViewById(R.id.uname);
			holder.deal_weibo = (ImageView) convertView
					.findViewById(R.id.deal_weibo);
			holder.weibo_content = (TextView) convertView
					.findViewById(R.id.weibo_content);
			holder.weibo_pic = (ImageView) convertView
					.findViewById(R.id.weibo_pic);
			holder.weibo_time = (TextView) convertView
					.findViewById(R.id.weibo_time);
			holder.weibo_origer_content = (TextView) convertView
					.findViewById(R.id.weibo_origer_content);
			holder.origer_layout = (RelativeLayout) convertView
					.findViewById(R.id.origer_layout);
			holder.weibo_origer_pic = (ImageView) convertView
					.findViewById(R.id.weibo_origer_pic);
			convertView.setTag(holder);
		} else {
			Log.i("**********convertView != null**************",
					position + "");
			holder = (ViewHolder) convertView.getTag();
			// A recycled row may still show the repost block and pictures of the item it held
			// before. Hide them here, and let this item's data turn them back on.
			holder.origer_layout.setVisibility(View.GONE);
			holder.weibo_origer_pic.setVisibility(View.GONE);
			holder.weibo_pic.setVisibility(View.GONE);
		}
		weibo = (WeiBoInfo.WeiBo) this.getItem(position);
		String imageurl = weibo.getThumbmiddleurl();
		String headiconurl = weibo.getHeadicon_big();
		// The URL tags let the loader callbacks find their target through
		// parent.findViewWithTag(imageUrl). If the row has since been rebound to another URL, the
		// lookup returns null and the late image is dropped.
		holder.weibo_pic.setTag(imageurl);
		holder.weibo_origer_pic.setTag(imageurl);
		holder.headicon.setTag(headiconurl);
		holder.uname.setText(weibo.getUname());

		/*------------------------- *原微博 */
		String content = weibo.getContent();
		if (content != null) {
			// Content over 50 chars keeps its first 50 plus "...", so an 80-char text shows 53
			// chars.
			if (content.length() > 50) {
				content = content.substring(0, 50) + "...";
			}
			holder.weibo_content.setText(RegexUtil.getSpannableStringWithOutUrl(
					content, mContext));
			holder.weibo_content.setMovementMethod(LinkMovementMethod
					.getInstance());
		} else {
			holder.weibo_content.setText("");
		}

		/*------------------------- *被转发的微博 */
		if (weibo.getTranspond_id() != null
				&& Integer.valueOf(weibo.getTranspond_id()) != 0) {
			// Reached only when transpond_id is non-null and parses to a non-zero int. A
			// non-numeric id throws NumberFormatException in the check.
			holder.origer_layout.setVisibility(View.VISIBLE);
			// The picture belongs to the repost block, so only its view keeps the URL tag.
			holder.weibo_pic.setTag(null);
			String teanspond_content = weibo.getTranspond_uname() + ": "
					+ weibo.getTranspond_content();

			// The "uname: " prefix counts toward the 50-char limit.
			if (teanspond_content.length() > 50) {
				teanspond_content = teanspond_content.substring(0, 50) + "...";
			}
			SpannableString spannable = RegexUtil.getSpannableString(
					teanspond_content, mContext);
			// Marks chars 0 up to the name's length as the reposted author's name for
			// decorateRefersInStr. For example, uname "abc" gives startIndex 0 and endIndex 3.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("startIndex", 0);
			map.put("endIndex", weibo.getTranspond_uname().length());
			map.put("faceName", weibo.getTranspond_uname());
			spannable = TextUtil.decorateRefersInStr(spannable, map,
					mContext.getResources());
			// 转发内容
			holder.weibo_origer_content.setText(spannable);
			holder.weibo_origer_content.setMovementMethod(LinkMovementMethod
					.getInstance());

			// A non-null result is drawn at once below. Otherwise the picture is set only inside
			// the callback.
			Bitmap weiboBitmap = SNSApplication.asyncImageLoader.loadBitmap(
					imageurl, new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageBitmap,
								String imageUrl) {
							ImageView image = (ImageView) parent
									.findViewWithTag(imageUrl);
							if (image != null && imageBitmap != null) {
								// Size follows orientation, as width x height in pixels: portrait
								// 230x280, landscape 300x240, square 280x280.
								if (imageBitmap.getHeight() > imageBitmap
										.getWidth()) {
									image.setLayoutParams(new LinearLayout.LayoutParams(
											230, 280));
								} else if (imageBitmap.getHeight() < imageBitmap
										.getWidth()) {
									image.setLayoutParams(new LinearLayout.LayoutParams(
											300, 240));
								} else {
									image.setLayoutParams(new LinearLayout.LayoutParams(
											280, 280));
								}
								image.setVisibility(View.VISIBLE);
								image.setImageBitmap(imageBitmap);
							}
						}
					});
			if (weiboBitmap != null) {
				if (weiboBitmap.getHeight() > weiboBitmap.getWidth()) {
					holder.weibo_origer_pic
							.setLayoutParams(new LinearLayout.LayoutParams(
									230, 280));
				} else if (weiboBitmap.getHeight() < weiboBitmap.getWidth()) {
					holder.weibo_origer_pic
							.setLayoutParams(new LinearLayout.LayoutParams(
									300, 240));
				} else {
					holder.weibo_origer_pic
							.setLayoutParams(new LinearLayout.LayoutParams(
									280, 280));
				}
				// 转帖图片可见
				holder.weibo_origer_pic.setVisibility(View.VISIBLE);
				// 填充转帖图片
				holder.weibo_origer_pic.setImageBitmap(weiboBitmap);
			}

		} else {
			// Also covers freshly inflated rows, which skip the hiding done for recycled ones.
			holder.origer_layout.setVisibility(View.GONE);
			holder.weibo_origer_pic.setTag(null);

			Bitmap weiboBitmap = SNSApplication.asyncImageLoader.loadBitmap(
					imageurl, new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageBitmap,
								String imageUrl) {
							ImageView image = (ImageView) parent
									.findViewWithTag(imageUrl);
							if (image != null && imageBitmap != null) {
								if (imageBitmap.getHeight() > imageBitmap
										.getWidth()) {
									image.setLayoutParams(new LinearLayout.LayoutParams(
											230, 280));
								} else if (imageBitmap.getHeight() < imageBitmap
										.getWidth()) {
									image.setLayoutParams(new LinearLayout.LayoutParams(
											300, 240));
								} else {
									image.setLayoutParams(new LinearLayout.LayoutParams(
											280, 280));
								}
								image.setVisibility(View.VISIBLE);
								image.setImageBitmap(imageBitmap);
								Log.i("**********handel**************", position
										+ imageUrl);
							}
						}
					});
			if (weiboBitmap != null) {
				if (weiboBitmap.getHeight() > weiboBitmap.getWidth()) {
					holder.weibo_pic
							.setLayoutParams(new LinearLayout.LayoutParams(
									230, 280));
				} else if (weiboBitmap.getHeight() < weiboBitmap.getWidth()) {
					holder.weibo_pic
							.setLayoutParams(new LinearLayout.LayoutParams(
									300, 240));
				} else {
					holder.weibo_pic
							.setLayoutParams(new LinearLayout.LayoutParams(
									280, 280));
				}
				holder.weibo_pic.setVisibility(View.VISIBLE);
				holder.weibo_pic.setImageBitmap(weiboBitmap);
				Log.i("**********soft**************", position + imageurl);
			}
		}

		holder.weibo_time.setText(weibo.getCtime());

		// The head icon is loaded rounded. Its size and visibility are never changed.
		Bitmap bitmap = SNSApplication.asyncImageLoader.loadRoundBitmapFromUrl(
				headiconurl, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageBitmap,
							String imageUrl) {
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

		// Listeners are set again on every bind so the captured position matches this row. The
		// item is read with getItem at click time.
		holder.deal_weibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClicked(v, position,
						(WeiBoInfo.WeiBo) getItem(position));
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onViewClicked(v, position,
						(WeiBoInfo.WeiBo) getItem(position));
			}
		});

		holder.weibo_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onViewClicked(v, position,
						(WeiBoInfo.WeiBo) getItem(position));
			}
		});

		holder.weibo_origer_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onImageClicked(v, position);
			}
		});

		holder.weibo_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onImageClicked(v, position);
			}
		});

		return convertView;
	}

	/**
	 * onClicked serves the deal_weibo icon, onViewClicked the whole row and the content text, and
	 * onImageClicked either picture.
	 */
	public interface DealweiboOnClickListener {
		void onClicked(View clickView, int position,
				WeiBoInfo.WeiBo clickedWeiBo);

		void onViewClicked(View clickView, int position,
				WeiBoInfo.WeiBo clickedWeiBo);

		void onImageClicked(View imageView, int position);
	}

	/**
	 * One per inflated row, stored in that row's tag.
	 */
	private static class ViewHolder {
		private ImageView headicon;
		private TextView uname;
		private ImageView deal_weibo;
		private TextView weibo_content;
		private ImageView weibo_pic;
		private TextView weibo_time;
		private TextView weibo_origer_content;
		private RelativeLayout origer_layout;
		private ImageView weibo_origer_pic;
	}
}
