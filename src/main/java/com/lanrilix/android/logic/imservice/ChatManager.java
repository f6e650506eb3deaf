package com.lanrilix.android.logic.imservice;

import android.content.Intent;
import android.media.MediaPlayer;

import com.lanrilix.android.base64.BASE64Decoder;
import com.lanrilix.android.base64.BASE64Encoder;
import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.Team;
import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.businessexpert.sort.TimeComparator;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.businessexpert.util.SharedPrefUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatManager {
	private List<Friend> friends = new ArrayList<Friend>();
	//the group I have joined
	private List<Group> groups = new ArrayList<Group>();
	private List<Conversation> conversations = new ArrayList<Conversation>();
	private Team myTeam;
	private Team myJoinedTeam;
	private List<Invitation> invitatios = new ArrayList<>();
	
	private MessageService pararent;
	private MediaPlayer mediaPlayer;
    private List<UserInfo> myTeamMembers = new ArrayList<UserInfo>();
    private List<UserInfo> currTeamMembers = new ArrayList<UserInfo>();
    private Team currTeam;

    /**
     * The notification sound is loaded once here. Exceptions from prepare() are ignored, so
     * construction does not fail because of the sound.
     */
    public ChatManager(MessageService parent)
	{
		this.pararent = parent;
		mediaPlayer = MediaPlayer.create(pararent, R.raw.msg);
		try {
			mediaPlayer.prepare();
		}

		catch (IllegalStateException e) {

		} catch (IOException e) {
		}
	}

    public void setCurrTeam(Team myTeam) {
        this.currTeam = myTeam;
    }

    public Team getCurrTeam() {
        return currTeam;
    }

    /**
     * This copies into the existing list, so references returned earlier by getMyTeamMembers see
     * the new content. Passing that same list in empties it, because clear() runs before addAll().
     */
    public void setMyTeamMembers(List<UserInfo> myTeamMembers) {
        this.myTeamMembers.clear();
        this.myTeamMembers.addAll(myTeamMembers);

    }
    public List<UserInfo> getMyTeamMembers(){
        return myTeamMembers;

    }

    /**
     * Same copy rule as setMyTeamMembers. Passing the list returned by getCurrTeamMembers empties
     * it.
     */
    public void setCurrTeamMembers(List<UserInfo> myTeamMembers) {
        this.currTeamMembers.clear();
        this.currTeamMembers.addAll(myTeamMembers);

    }
    public List<UserInfo> getCurrTeamMembers(){
        return currTeamMembers;

    }
    public void setMyJoinedTeam(Team myJoinedTeam) {
        this.myJoinedTeam = myJoinedTeam;
    }

    public void setMyTeam(Team myTeam) {
        this.myTeam = myTeam;
    }

    public Team getMyTeam() {
        return myTeam;
    }

    public Team getMyJoinedTeam() {
        return myJoinedTeam;
    }

    /**
     * This returns the live list. The receive path appends to it without a lock.
     */
    public List<Invitation> getInvitatios() {
        return invitatios;
    }
    /**
     * This replaces the reference, unlike the team member setters, so lists obtained earlier no
     * longer reflect this manager's state.
     */
    public void setInvitatios(List<Invitation> invitatios) {
        this.invitatios = invitatios;
    }

    public void removeConversationByUids(int tType, String ids)
	{
		synchronized (conversations) {
			for (Conversation c : conversations) {
				if (c.cid.equals(ids) && c.targetType == tType) {
                    final Conversation conversation = c;
                    // The message deletes run on a separate thread, which keeps the conversation
                    // captured here. Removing it from the list just below does not stop those
                    // deletes.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (Message tm : conversation.getMessages()) {
                                pararent.getChatDbHelper().deletMessageByMid(tm.mid);
                            }
                        }
                    }).start();
					// The break straight after remove() ends the for-each before it touches the
					// list again, so no ConcurrentModificationException is thrown. Only the first
					// conversation matching both cid and type is removed.
					conversations.remove(c);
					break;
				}
			}
		}
	}
	public void removeAllConversation() {
        synchronized (conversations) {
            for (final Conversation conversation : conversations) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (Message tm : conversation.getMessages()) {
                            pararent.getChatDbHelper().deletMessageByMid(tm.mid);
                        }
                    }
                }).start();
            }
            // Each delete thread already holds its own conversation, so clearing the list here
            // does not cancel any of them.
            conversations.clear();
            // Listeners are told so they redraw a list that is now empty.
            pararent.sendBroadcast(new Intent("com.lanrilix.android.NORMAL_MESSAGE"));

        }
    }

	public List<Group> getGroups() {
		return groups;
	}
    /**
     * This replaces the reference. The receive and create paths read groups without a lock.
     */
    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }
    public List<Conversation> getConversations() {
		return conversations;
	}

    public List<Friend> getFriends() {
        return friends;
    }
    /**
     * This replaces the reference. The friend lookups read this list without a lock.
     */
    public void setFriend(List<Friend> friends) {
        this.friends = friends;
    }
    
	public void addFriend(Friend t)
	{

	}
	public void addMessageInConversation(Message tMsg)
	{
	
	}

	public Conversation createConversation(IMContact tcontact)
	{
		Conversation conversation = new Conversation();
		conversation.targetType = tcontact.type;
		conversation.cid = tcontact.uid;
		conversation.target = tcontact;
		synchronized (conversations) {
			conversations.add(conversation);
		}
		return conversation;
	}
	public Conversation createConversation(Message tMsg)
	{
		Conversation conversation = new Conversation();
		conversation.targetType = tMsg.type;
		switch (tMsg.type) {
		// The target stays null when the sender is not in friends.
		case 0: // user
		{
			Friend tContact = null;
			conversation.cid = tMsg.from ;
			for(Friend f:friends){
                if(f.uid.equals(tMsg.from))
                {
                    tContact = f;
                    break;
                }
            }
			conversation.target = tContact;
		}
			break;
		case 1:{//group
            conversation.cid = tMsg.extra1;
            Group tContact = null;
            for(Group f:groups){
                if(f.uid.equals(tMsg.extra1))
                {
                    tContact = f;
                    break;
                }
            }
            conversation.target = tContact;
        }
        break;
        case 2:{//team
            conversation.cid = tMsg.extra1;
            //all team as a converstaion
            if(myTeam!=null && tMsg.extra1.equals(myTeam.uid))
                conversation.target = myTeam;
            if(myJoinedTeam!=null && tMsg.extra1.equals(myJoinedTeam.uid))
                conversation.target = myJoinedTeam;
        }
        break;
        // The admin target is a new Friend with uid "admin" and the admin_name string. It is not
        // taken from friends.
        case 888:{//admin
            Friend tContact = null;
            conversation.cid = tMsg.from;
            tContact = new Friend();
            tContact.uid = "admin";
            tContact.name = pararent.getString(R.string.admin_name);
            conversation.target = tContact;
        }
        break;
		default:
			break;
		}
		synchronized (conversations) {
			conversations.add(conversation);
		}
		return conversation;
	}
	public void onMessageReceive(Message tMsg,boolean saveDb)
	{
		switch (tMsg.type) {
		case 0: // user
		{
            boolean isfriend = false;
            // Only the sender is checked, so whether the recipient is a friend plays no part.
            for (Friend f : friends) {// find input user is friend
                if (f.uid.equals(tMsg.from)) {
                    isfriend = true;
                    break;
                }
            }
            if (isfriend) {
                Conversation pConversation = concersationContainsContact(
                        conversations, tMsg.from, tMsg.type);
                synchronized (conversations) {
                    // createConversation adds the new conversation to the list itself, so no
                    // second add is needed. Taking the conversations lock again inside it is
                    // allowed because Java monitors are reentrant.
                    if (pConversation == null) {
                        pConversation = createConversation(tMsg);
                    }
                    pConversation.insertMessage(tMsg);
                }
                // Reorders the list with TimeComparator after the insert, so the conversation
                // order reflects the new message.
                sortConversations();
                Intent bIntent = new Intent("com.lanrilix.android.NORMAL_MESSAGE");
                pararent.sendBroadcast(bIntent);
            }else{
                // Messages whose sender is not in friends are dropped. The return also skips the
                // sound and the notification at the end of the method, as the returns in the group
                // and team cases do.
                return;
            }
        }
            break;
        case 1:// group
        {
            // Copies only the routing fields. The base64 JSON body is unpacked into extra1 to
            // extra4 instead. If decoding or parsing fails, the copy keeps whatever extras were
            // set before the failure.
            Message msg = new Message();
            msg.type = tMsg.type;
            msg.from = tMsg.from;
            msg.to = tMsg.to;
            msg.date = tMsg.date;
            msg.mid = tMsg.mid;
            msg.status = tMsg.status;

   //         base64解码–将JSON字符串解码成{groupId,body,name,headIcon}
            try {
                String js = new String(new BASE64Decoder().decodeBuffer(tMsg.body),
                        "utf-8");
                JSONObject jb = new JSONObject(js);
                msg.extra1 = jb.getString("groupId");
                msg.extra2 = jb.getString("body");
                msg.extra3 = jb.getString("name");
                msg.extra4 = jb.getString("headIcon");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            //判断是不是已经在群里

            boolean isGroup = false;
            // Group messages are kept only for groups already in groups.
            for (Group g : groups) {
                if (g.uid.equals(msg.extra1)) {
                    isGroup = true;
                    break;
                }
            }
            if (isGroup) {
                Conversation gConversation = concersationContainsContact(
                        conversations, msg.extra1, msg.type);
                synchronized (conversations) {
                    if (gConversation == null) {
                        gConversation = createConversation(msg);
                    }
                    gConversation.insertMessage(msg);
                }
                sortConversations();
                Intent bIntent = new Intent("com.lanrilix.android.GROUP_MESSAGE");
                pararent.sendBroadcast(bIntent);
            } else {
                return;
            }
        }
            break;
        case 2: //team
            Message msg = new Message();
            msg.type = tMsg.type;
            msg.from = tMsg.from;
            msg.to = tMsg.to;
            msg.date = tMsg.date;
            msg.mid = tMsg.mid;
            msg.status = tMsg.status;

//         base64解码–将JSON字符串解码成{teamId,body,name,headIcon}
            try {
                String js = new String(new BASE64Decoder().decodeBuffer(tMsg.body),
                        "utf-8");
                JSONObject jb = new JSONObject(js);
                msg.extra1 = jb.getString("teamId");
                msg.extra2 = jb.getString("body");
                msg.extra3 = jb.getString("name");
                msg.extra4 = jb.getString("headIcon");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            boolean isTeam = false;
            if(myTeam!=null && msg.extra1.equals(myTeam.uid))
                isTeam = true;
            if(myJoinedTeam!=null && msg.extra1.equals(myJoinedTeam.uid))
                isTeam = true;
            if (isTeam) {
                Conversation gConversation = concersationContainsContact(
                        conversations, msg.extra1, msg.type);
                synchronized (conversations) {
                    if (gConversation == null) {
                        gConversation = createConversation(msg);
                    }
                    gConversation.insertMessage(msg);
                }
                sortConversations();
                Intent bIntent = new Intent("com.lanrilix.android.GROUP_MESSAGE");
                pararent.sendBroadcast(bIntent);
            } else {
                return;
            }
            break;
        case 3://用户请求加群的响应体
            // The body is AES-decrypted JSON. If parsing fails, the invitation is still added and
            // broadcast, with only the fields read before the failure filled in.
            Invitation gi_nvitation = new Invitation(tMsg);
            gi_nvitation.userInfo = new UserInfo();
            try {
                JSONObject jb = new JSONObject(AES.decrypt(tMsg.body,"ENCRYPT_KEY_PLACEHOLDER"));
                gi_nvitation.userInfo.name = jb.getString("name");
                gi_nvitation.userInfo.headIconUrl = jb.getString("headUrl");
                gi_nvitation.extra1 = jb.getString("groupId");
                gi_nvitation.extra2 = jb.getString("groupName");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            invitatios.add(gi_nvitation);
            Intent gi_Intent = new Intent("com.lanrilix.android.GROUP_INVITE");
            pararent.sendBroadcast(gi_Intent);
            break;
        case 5: //user request team
            Invitation team = new Invitation(tMsg);
            team.userInfo = new UserInfo();
            try {
                JSONObject jb = new JSONObject(AES.decrypt(tMsg.body, "YOUR_AES_KEY_16B"));
                team.userInfo.name = jb.getString("name");
                team.userInfo.headIconUrl = jb.getString("headUrl");
                team.extra1 = jb.getString("teamId");
                team.extra2 = jb.getString("teamName");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            invitatios.add(team);
            Intent teamInvitation = new Intent("com.lanrilix.android.TEAM_INVITE");
            pararent.sendBroadcast(teamInvitation);
            break;
        case 7: //好友邀请
            Invitation invitation = new Invitation(tMsg);
            invitation.userInfo = new UserInfo();
            try {
                JSONObject jb = new JSONObject(AES.decrypt(tMsg.body, "ENCRYPT_KEY_PLACEHOLDER"));
                invitation.userInfo.name = jb.getString("name");
                invitation.userInfo.headIconUrl = jb.getString("headUrl");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            invitatios.add(invitation);
            Intent bIntent = new Intent("com.lanrilix.android.INVITE_TO_FRIEND");
            pararent.sendBroadcast(bIntent);
            break;
        case 9://好友邀请同意

            Intent bFIntent = new Intent("com.lanrilix.android.INVITE_ACCEPT_BY_FRIEND");
            pararent.sendBroadcast(bFIntent);
            break;
        case 11: //同意加入邀请
            Intent getTeamMember = new Intent("com.lanrilix.android.GET_TEAM_MEMBER");
            pararent.sendBroadcast(getTeamMember);
            break;
        case 12: // 群请求

            Invitation gInvitation = new Invitation(tMsg);
            gInvitation.userInfo = new UserInfo();
            try {
                JSONObject jb = new JSONObject(AES.decrypt(tMsg.body, "ENCRYPT_KEY_PLACEHOLDER"));
                gInvitation.userInfo.name = jb.getString("name");
                gInvitation.userInfo.headIconUrl = jb.getString("headUrl");
                gInvitation.extra1 = jb.getString("groupId");
                gInvitation.extra2 = jb.getString("groupName");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            invitatios.add(gInvitation);
            Intent gIntent = new Intent("com.lanrilix.android.GROUP_REQUEST");
            pararent.sendBroadcast(gIntent);
            break;
        case 13:
            //get group list
            Intent getGroup = new Intent("com.lanrilix.android.GET_GROUP");
            pararent.sendBroadcast(getGroup);
            break;

        case 16://退群
            //get group list
            Intent getGroup1 = new Intent("com.lanrilix.android.GET_GROUP");
            pararent.sendBroadcast(getGroup1);
            // The body holds the group id, and only the type 1 conversation with that id is
            // dropped.
            removeConversationByUids(1,tMsg.body);
            pararent.sendBroadcast(new Intent("com.lanrilix.android.GROUP_MESSAGE"));

            Intent kickFromGroupAction = new Intent("com.lanrilix.android.KICKED_FROM_GROUP");
            pararent.sendBroadcast(kickFromGroupAction);
            break;
        case 17://team kicked;
            myJoinedTeam = null;
            pararent.sendBroadcast(new Intent("com.lanrilix.android.REFRESH_TEAM"));

            // The body holds the team id. myJoinedTeam is already null when REFRESH_TEAM goes out,
            // so receivers see the team as left.
            removeConversationByUids(2, tMsg.body);
            pararent.sendBroadcast(new Intent("com.lanrilix.android.TEAM_MESSAGE"));
            break;

        case 888://管理推的消息
        {
            // This lookup only matches when admin messages carry "admin" as from, because
            // createConversation stores tMsg.from as the cid for type 888.
            Conversation pConversation = concersationContainsContact(
                    conversations, "admin", tMsg.type);
            synchronized (conversations) {
                if (pConversation == null) {
                    pConversation = createConversation(tMsg);
                }
                pConversation.insertMessage(tMsg);
            }
            sortConversations();

            Intent adminIntent = new Intent("com.lanrilix.android.NORMAL_MESSAGE");
            pararent.sendBroadcast(adminIntent);
        }
        break;
        default:
            break;
        }
        // The sound plays only when saveDb is true and the sound setting is on. The notification
        // below is still raised for every type that reaches this point, including invitations and
        // list refreshes.
        if (saveDb&& SharedPrefUtil.checkSound(pararent)) {
            mediaPlayer.start();
        }
        Notificator.notifyNewMessage(pararent,
                pararent.getString(R.string.new_message_received),
                pararent.getString(R.string.new_message_received),
                pararent.getString(R.string.new_message_received_check));
    }
	
	/**
	 * Rebuilds conversations from stored messages. Unlike onMessageReceive, it does not sort,
	 * broadcast, play sound or notify.
	 */
	public void onReadLocalMessage(Message tMsg)
	{
		switch (tMsg.type) {
		case 0: // user
		{
			// The first friend matching either side decides the direction, and from is checked
			// before to for each friend. For example, a stored message from me to friend B gives 1
			// (sent), with B's uid as the cid.
			int sendOrReceive = -1;
			for (Friend f : friends) {
				if (f.uid.equals(tMsg.from)) {
					sendOrReceive = 0;//Received
					break;
				} else if (f.uid.equals(tMsg.to)) {
					sendOrReceive = 1;//Sent
					break;

				}
			}
			if (sendOrReceive != -1) {
				Conversation pConversation = null;
                if(sendOrReceive == 0){
                    pConversation = concersationContainsContact(
                            conversations, tMsg.from, tMsg.type);
                }else if(sendOrReceive == 1){
                    pConversation = concersationContainsContact(
                            conversations, tMsg.to, tMsg.type);

                }
				synchronized (conversations) {
					if (pConversation == null) {
                        // The conversation is built here instead of through
                        // createConversation(Message), because that method always uses tMsg.from
                        // as the cid. For a sent message that would be my own id.
                        pConversation = new Conversation();
                        Friend tContact = null;

                        if (sendOrReceive == 0) {
                            pConversation.cid = tMsg.from;
                        } else if (sendOrReceive == 1) {
                            pConversation.cid = tMsg.to;
                        }
                        // The target is looked up again by either from or to, independently of the
                        // direction chosen above.
                        for(Friend f:friends){
                            if(f.uid.equals(tMsg.from))
                            {
                                tContact = f;
                                break;
                            }else if(f.uid.equals(tMsg.to)){
                                tContact = f;
                                break;
                            }
                        }
                        pConversation.target = tContact;

                        conversations.add(pConversation);
                    }
                    pConversation.insertMessage(tMsg);

                }
			}
		}
			break;
        case 1:// local group msg
        {
            Message msg = new Message();
            msg.type = tMsg.type;
            msg.from = tMsg.from;
            msg.to = tMsg.to;
            msg.date = tMsg.date;
            msg.mid = tMsg.mid;
            msg.status = tMsg.status;

            //         base64解码–将JSON字符串解码成{groupId,body,name,headIcon}
            try {
                String js = new String(new BASE64Decoder().decodeBuffer(tMsg.body),
                        "utf-8");
                JSONObject jb = new JSONObject(js);
                msg.extra1 = jb.getString("groupId");
                msg.extra2 = jb.getString("body");
                msg.extra3 = jb.getString("name");
                msg.extra4 = jb.getString("headIcon");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            //判断是不是已经在群里
            boolean isGroup = false;
            // Stored group messages for groups no longer in groups are skipped.
            for (Group g : groups) {
                if (g.uid.equals(msg.extra1)) {
                    isGroup = true;
                    break;
                }
            }
            if (isGroup) {
                Conversation gConversation = concersationContainsContact(
                        conversations, msg.extra1, msg.type);
                synchronized (conversations) {
                    if (gConversation == null) {
                        gConversation = createConversation(msg);
                    }
                    gConversation.insertMessage(msg);
                }
            }
        }
        break;
        case 2: // local team
        {
            Message msg = new Message();
            msg.type = tMsg.type;
            msg.from = tMsg.from;
            msg.to = tMsg.to;
            msg.date = tMsg.date;
            msg.mid = tMsg.mid;
            msg.status = tMsg.status;

//         base64解码–将JSON字符串解码成{teamId,body,name,headIcon}
            try {
                String js = new String(new BASE64Decoder().decodeBuffer(tMsg.body),
                        "utf-8");
                JSONObject jb = new JSONObject(js);
                msg.extra1 = jb.getString("teamId");
                msg.extra2 = jb.getString("body");
                msg.extra3 = jb.getString("name");
                msg.extra4 = jb.getString("headIcon");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            boolean isTeam = false;
            if(myTeam!=null && msg.extra1.equals(myTeam.uid))
                isTeam = true;
            if(myJoinedTeam!=null && msg.extra1.equals(myJoinedTeam.uid))
                isTeam = true;
            if (isTeam) {
                Conversation tConversation = concersationContainsContact(
                        conversations, msg.extra1, msg.type);
                synchronized (conversations) {
                    if (tConversation == null) {
                        tConversation = createConversation(msg);
                    }
                    tConversation.insertMessage(msg);
                }
            }
        }
        break;
        case 888://管理推的消息
        {
            Conversation pConversation = concersationContainsContact(
                    conversations, "admin", tMsg.type);
            synchronized (conversations) {
                if (pConversation == null) {
                    pConversation = createConversation(tMsg);
                }
                pConversation.insertMessage(tMsg);
            }
        }
        break;
        default:
            break;
		}
	}

	public void sortConversations() {
		synchronized (conversations) {
			Collections.sort(conversations, new TimeComparator());
		}
	}
	
	/**
	 * A match needs both cid and type, so a group and a team with the same id stay separate
	 * conversations. The lock is on the list passed in, not on a field.
	 */
	public static Conversation concersationContainsContact(
			List<Conversation> list, String uid, int type) {
		Conversation conversation = null;
		synchronized (list) {
			for (Conversation c : list) {
				if (c.cid.equals(uid) && c.targetType == type) {
					conversation = c;
					break;
				}
			}
		}
		return conversation;
	}
    /**
     * Packs extra1 to extra4 into JSON and stores it base64-encoded as the body, using the same
     * keys that case 1 of onMessageReceive decodes. If encoding fails, the body keeps its previous
     * value and the message is still sent.
     */
    public Message sendGroupMessages(final Message message, final MessageCallback callback) {
        //将extra参数内容放入base64的json串中，作为body

        try {
            JSONObject jb = new JSONObject();
            jb.put("groupId", message.extra1);
            jb.put("body", message.extra2);
            jb.put("name", message.extra3);
            jb.put("headIcon",message.extra4);

            message.body = new BASE64Encoder().encode(jb
                    .toString().getBytes("utf-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The send runs on its own thread, so the callback fires on that background thread. The
        // message is returned, body already replaced, before the send finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int ret = new MessageSender(message,
                        pararent.getConnectionInfo()).sendMessage(1);
                if (callback != null) {
                    callback.onMessageSend(message, ret);
                }
            }
        }).start();
        return message;
    }
    /**
     * Same packing as sendGroupMessages, but the id key is teamId, which is what case 2 of
     * onMessageReceive reads.
     */
    public Message sendTeamMessages(final Message message, final MessageCallback callback) {
        //将extra参数内容放入base64的json串中，作为body

        try {
            JSONObject jb = new JSONObject();
            jb.put("teamId", message.extra1);
            jb.put("body", message.extra2);
            jb.put("name", message.extra3);
            jb.put("headIcon",message.extra4);

            message.body = new BASE64Encoder().encode(jb
                    .toString().getBytes("utf-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int ret = new MessageSender(message,
                        pararent.getConnectionInfo()).sendMessage(2);
                if (callback != null) {
                    callback.onMessageSend(message, ret);
                }
            }
        }).start();
        return message;
    }
    /**
     * The body is sent as given, with no extras packing. The callback runs on the background
     * thread.
     */
    public void sendMessage(final Message message, final MessageCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int ret = new MessageSender(message,
                        pararent.getConnectionInfo()).sendMessage(0);
                if (callback != null) {
                    callback.onMessageSend(message, ret);
                }
            }
        }).start();
    }
}
