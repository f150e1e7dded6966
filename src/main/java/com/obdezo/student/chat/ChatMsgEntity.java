/*
 * One chat message for display, kept as a plain bean with no checks. The type is held as the
 * string "1", "2" or "3". The message holds text, a voice file path or an image address, depending
 * on that type. msgType decides whether the message is shown on the right or the left side.
 */
package com.obdezo.student.chat;

/**
 * 
 类 名 : ChatMsgEntity
 功 能 : 聊天消息实体
 */
public class ChatMsgEntity {

	/** 消息类型：1文字，2语音，3图片 */
	private String type;
	/** 文字内容、语音文件路径或图片地址 */
	private String message;
	/** 语音时长（秒） */
	private String time;
	/** 头像地址 */
	private String userIcon;
	/** true显示在右边，false显示在左边 */
	private boolean msgType;

	public ChatMsgEntity() {
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}
}
