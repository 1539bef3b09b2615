package com.priravan.campus.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravan.campus.R;
import com.priravan.campus.SNSApplication;
import com.priravan.campus.types.WeiBoUnReadComment;
import com.priravan.campus.utils.AsyncImageLoader;
import com.priravan.campus.utils.RegexUtil;

/**
 * Binds unread comments into weibo_unread_comment_list_item rows. Each row holds the commenter,
 * the reply and the commented post.
 */
public class WeiboUnReadCommentAdapter extends
		ArrayListAdapter<WeiBoUnReadComment.UnReadComment> {

	private AsyncImageLoader asyncImageLoader = SNSApplication.asyncImageLoader;

	/**
	 * The holder and comment fields are overwritten on every getView call and refer only to the
	 * row bound last.
	 */
	private ViewHolder holder;

	private WeiBoUnReadComment.UnReadComment comment;

	private DealweiboOnClickListener listener;

	public WeiboUnReadCommentAdapter(Activity context,
			DealweiboOnClickListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.weibo_unread_comment_list_item, null);
			holder = new ViewHolder();
			holder.headicon = (ImageView) convertView
					.findViewById(R.id.headicon);
			holder.uname = (TextView) convertView.findViewById(R.id.uname);
			holder.replybtn = (TextView) convertView.findViewById(R.id.replybtn);
			holder.reply_time = (TextView) convertView
					.findViewById(R.id.reply_time);
			holder.reply_content = (TextView) convertView
					.findViewById(R.id.reply_content);
			holder.weibo_content = (TextView) convertView
					.findViewById(R.id.weibo_content);
			convertView.setTag(holder);
		} else {
			// No view is hidden on reuse, because every field below is rebound for each item.
			holder = (ViewHolder) convertView.getTag();
		}
		comment = (WeiBoUnReadComment.UnReadComment) this.getItem(position);
		String headiconurl = comment.getHeadicon_big();
		// The URL tag lets the callback find this ImageView. After the row is rebound, the lookup
		// misses and the late image is ignored.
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
		holder.uname.setText(comment.getUname());
		holder.reply_time.setText(comment.getReply_time());

		String content = comment.getWeibo_content();
		// Text over 50 chars keeps only its first 20 plus "...", so a 60-char text shows 23 chars.
		// Texts of 50 or fewer are shown whole. Null content throws NullPointerException here.
		if (content.length() > 50) {
			content = content.substring(0, 20) + "...";
		}
		holder.weibo_content.setText(RegexUtil.getSpannableString(content,
				mContext));
		holder.weibo_content.setMovementMethod(LinkMovementMethod
				.getInstance());

		// The reply text is shown in full, with no length limit.
		holder.reply_content.setText(RegexUtil.getSpannableString(
				comment.getReply_content(), mContext));
		holder.reply_content.setMovementMethod(LinkMovementMethod
				.getInstance());

		// pass the comment of the clicked row, not the last one bound
		holder.replybtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClicked(v, position,
						(WeiBoUnReadComment.UnReadComment) getItem(position));
			}
		});

		// Clicking anywhere on the row reports onViewClicked with the item read at click time.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onViewClicked(v, position,
						(WeiBoUnReadComment.UnReadComment) getItem(position));
			}
		});

		return convertView;
	}

	/**
	 * onClicked serves the reply button, and onViewClicked serves the whole row.
	 */
	public interface DealweiboOnClickListener {
		void onClicked(View clickView, int position,
				WeiBoUnReadComment.UnReadComment comment);

		void onViewClicked(View clickView, int position,
				WeiBoUnReadComment.UnReadComment comment);
	}

	/**
	 * One per inflated row, stored in that row's tag.
	 */
	private static class ViewHolder {
		private ImageView headicon;
		private TextView uname;
		private TextView replybtn;
		private TextView reply_time;
		private TextView reply_content;
		private TextView weibo_content;
	}
}
