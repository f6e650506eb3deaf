/*
 * Holds one chat's target, target type, id and messages. insertMessage locks on the list, but
 * getMessages returns that same live list, so code that iterates it while others insert should
 * lock on it too.
 */
package com.lanrilix.android.logic.imservice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Conversation implements Serializable{

	private static final long serialVersionUID = 1771288285317112407L;
	
	public IMContact target;
	
	public List<Message> messages = new ArrayList<Message>();
	
	public int targetType;
	
	public String cid;
	
	public List<Message> getMessages() {
		return messages;
	}
	
	public void insertMessage(Message message) {
		synchronized (messages) {
			messages.add(message);
		}
	}
	
}
