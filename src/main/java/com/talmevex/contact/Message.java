package com.talmevex.contact;

public class Message {
	private long sentTime;
	private ContactInfo sender;
	private ContactInfo receiver;
	private boolean errorSend = false;
	private String text;
	/**
	 * Starts as the shared default instance, so getChannel().isDefault() is true until setChannel
	 * is called.
	 */
	private MsgChannel channel = MsgChannel.getDefault();
	private boolean delivered;
	private boolean read = false;
	/**
	 * Fixed at construction; the no-argument constructor passes true.
	 */
	private boolean saveFlag = false;

	/**
	 *
	 * @param saveFlag
	 *            if set to true, the message should be saved permanently
	 */
	public Message(boolean saveFlag) {
		this.saveFlag = saveFlag;
	}

	/**
	 * a message which should be saved permanently
	 */
	public Message() {
		this(true);
	}

	public boolean isSaveFlag() {
		return this.saveFlag;
	}

	/**
	 * Equality depends only on sentTime, so two messages with the same time are equal whatever
	 * their text, sender or receiver. hashCode must keep using the same field.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof Message)) {
			return false;
		}
		if (((Message) obj).getSentTime() == this.getSentTime()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return the channel on which the message was or should be send
	 */
	public MsgChannel getChannel() {
		return this.channel;
	}

	/**
	 * @return the receiver of this message
	 */
	public ContactInfo getReceiver() {
		return this.receiver;
	}

	/**
	 * @return the sender of this message
	 */
	public ContactInfo getSender() {
		return this.sender;
	}

	/**
	 * @return the time the message was sent
	 */
	public long getSentTime() {
		return this.sentTime;
	}

	/**
	 * @return the text of this message
	 */
	public String getText() {
		return this.text;
	}

	@Override
	public int hashCode() {
		return new Long(this.sentTime).hashCode();
	}

	/**
	 * @return true, if the message cannot be sent at all
	 */
	public boolean isErrorSend() {
		return this.errorSend;
	}

	public boolean isDelivered() {
		return this.delivered;
	}

	public boolean isRead() {
		return this.read;
	}

	/**
	 * Sets the channel on which the message should be sent.
	 */
	public void setChannel(MsgChannel channel) {
		this.channel = channel;
	}

	public void setErrorSend(boolean errorSend) {
		this.errorSend = errorSend;
	}

	public void setDelivered(boolean delivered) {
		this.delivered = delivered;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public void setReceiver(ContactInfo receiver) {
		this.receiver = receiver;
	}

	public void setSender(ContactInfo sender) {
		this.sender = sender;
	}

	public void setSentTime(long sentTime) {
		this.sentTime = sentTime;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		// A missing sender, receiver or text prints as "null".
		return this.sender + ">" + this.receiver + " : " + this.text;
	}

}
