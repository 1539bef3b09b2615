package com.priravan.campus.xmpp.type;

/**
 * One chat bubble: who wrote it, the text, the time as shown, and the flow ("IN" received,
 * "OUT" sent, "COMMENT" a weibo comment alert).
 */
public class SendMessageInfo {
	public String userID;
	public String msgBody;
	public String sendTime;
	public String flow;

	public SendMessageInfo(String userID, String msgBody, String sendTime, String flow) {
		this.userID = userID;
		this.msgBody = msgBody;
		this.sendTime = sendTime;
		this.flow = flow;
	}
}
