/*
 * Binds WeiBoComment entries to rows showing author, time, emoticon-rendered content and an
 * optional block of replies. Taps on each row's reply view go to the listener given at
 * construction. Replies are joined into one text, and the character range of each author name is
 * recorded. TextUtil.decorateRefersInStr then styles those ranges over the RegexUtil-rendered
 * span, and the result becomes link-clickable.
 */
package com.priravan.campus.adapter;

import android.app.Activity;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.campus.R;
import com.priravan.campus.types.WeiBoComment;
import com.priravan.campus.utils.RegexUtil;
import com.priravan.campus.utils.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeiBoCommentListAdapter extends  ArrayListAdapter<WeiBoComment.Comment>{

	/**
	 * holder and comment are shared fields rebound on every getView call.
	 */
	private ViewHolder holder;
	private WeiBoComment.Comment comment;
	private replyweiboOnClickListener listener;
	public WeiBoCommentListAdapter(Activity context, replyweiboOnClickListener listener){
		super(context);
		this.listener = listener;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.weibo_comment_list_item, null);
			holder = new ViewHolder();
			holder.comment_uname = (TextView)convertView.findViewById(R.id.comment_uname);
			holder.comment_time = (TextView)convertView.findViewById(R.id.comment_time);
			holder.comment_content = (TextView)convertView.findViewById(R.id.comment_content);
			holder.comment_reply = (TextView)convertView.findViewById(R.id.comment_reply);
			holder.comment_reply_content = (TextView)convertView.findViewById(R.id.weibo_reply_content);
			holder.reply_layout = (RelativeLayout)convertView.findViewById(R.id.reply_layout);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
			// A recycled row hides its reply block first, so a comment without replies does not
			// keep the previous comment's replies; the else branch below shows the block again
			// when needed.
			holder.reply_layout.setVisibility(View.GONE);
		}
		comment = (WeiBoComment.Comment)getItem(position);
		holder.comment_uname.setText(comment.getUname());
		holder.comment_time.setText(comment.getReplytime());
		//生成表情
		holder.comment_content.setText(RegexUtil.getSpannableString(comment.getContent(), mContext));
		
		if(comment.getReplylist() == null || comment.getReplylist().size() == 0){
		}
		else{
			holder.reply_layout.setVisibility(View.VISIBLE);
			String content = "";
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			WeiBoComment.Reply replyInfo = null;
			for(int i = 0; i< comment.getReplylist().size(); i++){
				replyInfo = comment.getReplylist().get(i);
				Map<String, Object> map = new HashMap<String, Object>();
				// Each map records where this author name sits in the joined text; e.g. a reply
				// from "ab" then one from "c" give start and end 0 and 2, then 6 and 7, because
				// "ab: x\n" comes first.
				map.put("startIndex", content.length());
				map.put("endIndex", content.length()+replyInfo.getUname().length());
				map.put("faceName", replyInfo.getUname());
				list.add(map);
				content = content + replyInfo.getUname() + ": "
							+ replyInfo.getContent()+"\n";
			}
			SpannableString spannable = RegexUtil.getSpannableString(content, mContext);
			spannable = TextUtil.decorateRefersInStr(spannable, list, mContext.getResources());

			holder.comment_reply_content.setText(spannable);
			// LinkMovementMethod makes clickable spans in the reply text respond to taps.
			holder.comment_reply_content.setMovementMethod(LinkMovementMethod.getInstance());
		}
		// The listener is replaced on each bind; it captures the final position and looks up the
		// item when tapped.
		holder.comment_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("position", position+"");
				listener.onClicked(v, (WeiBoComment.Comment)getItem(position));
			}
		});
		return convertView;
	}
	
	private static class ViewHolder{
		private TextView comment_uname;
		private TextView comment_time;
		private TextView comment_content;
		private TextView comment_reply;
		private TextView comment_reply_content;
		private RelativeLayout reply_layout;
	}

	/**
	 * Callback for the reply view, receiving the tapped view and the comment of its row.
	 */
	public interface replyweiboOnClickListener{
		void onClicked(View view, WeiBoComment.Comment comment);
	}
	
}
