/*
 * Binds every IAgoraAPI method, plus the protected getuid, to the agorasdk2 shared library. The
 * static block loads that library when the class is initialised. The constructor calls jniInit
 * before any subclass field or constructor body runs, so native state exists when
 * AgoraAPIOnlySignal then installs its callback and starts the loop. CallBack is the object
 * AgoraAPIOnlySignal hands to callbackSet: it holds one replaceable target and relays each event's
 * arguments as they are, or drops the event when no target is set.
 */
package io.agora;

public class NativeAgoraAPI implements IAgoraAPI {

    static
    {
        // Runs once per class loader, before the first constructor or native call. The name has no
        // lib prefix or .so suffix because System.loadLibrary adds them for the platform, and it
        // throws UnsatisfiedLinkError if the library cannot be found.
        System.loadLibrary("agorasdk2");
    }
    public native void jniInit();

    public NativeAgoraAPI(){
        // Must precede every other native call; subclass field initialisers, such as
        // AgoraAPIOnlySignal's forwarder, run only after this returns.
        jniInit();
    }


    /**
     * AgoraAPIOnlySignal overrides this and calls it once through super, with its forwarder.
     */
    public native void callbackSet(ICallBack callback);

    public native ICallBack callbackGet();

    /**
     * In AgoraAPIOnlySignal this is reached through super from the AgoraSDKLoop thread, never on
     * the constructing thread.
     */
    public native void start();

    public native void stop();



    public native void setAttr(String propertyStr, String extraStr);

    public native int isOnline();

    public native void ping();

    public native void setBackground(int bShow);

    public native void setNetworkStatus(int status);

    public native void queryUserStatus(String account);

    /**
     * login and login2 are separate native entry points; neither delegates to the other on the
     * Java side.
     */
    public native void login(String account, String token, String vendorKey, int uid, String info);    
    public native void login2(String account, String token, String vendorKey, int uid, String info, int ts_seconds, int retry_times);
    public native void logout();

    /**
     * AgoraAPI calls this through super, before queuing its media leave and join.
     */
    public native void channelJoin(String channel);

    /**
     * AgoraAPI calls this through super, before queuing a media leave.
     */
    public native void channelLeave(String channel);

    public native void channelQueryUserNum(String channel);

    public native void channelInviteUser(String channel, String account, int uid);

    public native void channelInviteUser2(String channel, String account, String extra);

    public native void channelInvitePhone(String channel, String phone, int uid);

    public native void channelInvitePhone2(String channel, String phone, String extra);

    public native void channelInvitePhone3(String channel, String phone, String name, String extra);

    public native void channelInviteDTMF(String channel, String account, String dtmf);

    public native void channelInviteAccept(String channel, String account, int uid);

    public native void channelInviteRefuse(String channel, String account, int uid, String extra);

    public native void channelInviteEnd(String channel, String account, int uid);

    public native void messageInstantSend(String account, int uid, String msg, String extra);

    public native void messageChannelSend(String channel, String msg, String extra);

    public native void messageChannelSendFast(String channel, String msg, String extra);

    public native void messageAppSend(String type, String msg);

    public native void messageChatSend(String account, int uid, String msg, String extra);

    public native void messageDTMFSend(int sndID, String dtmf_msg, String key);

    public native void messagePushSend(String account, int uid, String msg, String extra);

    /**
     * Not part of IAgoraAPI. AgoraAPI's worker reads it at each media join, so the media uid is
     * whatever the native layer reports at that moment.
     */
    protected native int getuid();
    public native void dbg(String kind,String log);
    public native void channelSetAttr(String channel, String name,String value);
	public native void channelDelAttr(String channel, String name);
    public native void channelClearAttr(String channel);
    public native void getAttr(String channel);
    public native void getAttrAll();
    public native void getUserAttr(String account,String name);
    public native void getUserAttrAll(String account);
    public native int getStatus();

    /**
     * Returns void, so no result comes back from this call itself.
     */
    public native void invoke(String cmd, String json);
    public native int getSdkVersion();

    // forwards native callbacks to the user-supplied callback, if one is set
    static public class CallBack implements ICallBack {
        /**
         * Target of every forwarded event; null until setCB is called, and setCB(null) returns to
         * dropping events.
         */
        private ICallBack m_cb = null;
        public void setCB(ICallBack cb){
            m_cb = cb;
        }
        /**
         * Returns the target, not this forwarder.
         */
        public ICallBack getCB(){return m_cb;}

        /**
         * Each method passes its arguments through and returns nothing, so an exception thrown by
         * the target propagates to whoever raised the event.
         */
        public void onReconnecting(int nretry){
            if(m_cb != null)
                m_cb.onReconnecting(nretry);
        }

        public void onReconnected(int fd){
            if(m_cb != null)
                m_cb.onReconnected(fd);
        }
        public void onLoginSuccess(int uid, int fd){
            if(m_cb != null)
                m_cb.onLoginSuccess(uid, fd);
        };
        public void onLogout(int ecode){
            if(m_cb != null)
                m_cb.onLogout(ecode);
        };
        public void onLoginFailed(int ecode){
            if(m_cb != null)
                m_cb.onLoginFailed(ecode);
        };
        /**
         * AgoraAPI's media engine, when created there, gets its own empty handler, not this
         * forwarder.
         */
        public void onChannelJoined(String channel) {
            if(m_cb != null)
                m_cb.onChannelJoined(channel);
        };
        public void onChannelJoinFailed(String channel, int ecode){
            if(m_cb != null)
                m_cb.onChannelJoinFailed(channel, ecode);
        };
        public void onChannelLeaved(String channel, int ecode){
            if(m_cb != null)
                m_cb.onChannelLeaved(channel, ecode);
        };
        public void onChannelUserJoined(String account, int uid){
            if(m_cb != null)
                m_cb.onChannelUserJoined(account, uid);
        };
        public void onChannelUserLeaved(String account, int uid){
            if(m_cb != null)
                m_cb.onChannelUserLeaved(account, uid);
        };
        /**
         * The arrays are handed over by reference, so changes the target makes to them are visible
         * to the caller.
         */
        public void onChannelUserList(String[] accounts, int[] uids){
            if(m_cb != null)
                m_cb.onChannelUserList(accounts, uids);
        };
        public void onChannelQueryUserNumResult(String channel, int ecode, int num){
            if(m_cb != null)
                m_cb.onChannelQueryUserNumResult(channel, ecode, num);
        };
        /**
         * ex is passed as the interface's type parameter.
         */
        public void onChannelAttrUpdated(String channel, String name, String value, String ex){
            if(m_cb != null)
                m_cb.onChannelAttrUpdated(channel, name, value, ex);
        };
        public void onInviteReceived(String channel, String account, int uid, String extra){
            if(m_cb != null)
                m_cb.onInviteReceived(channel, account, uid, extra);
        };
        public void onInviteReceivedByPeer(String channel, String account, int uid){
            if(m_cb != null)
                m_cb.onInviteReceivedByPeer(channel, account, uid);
        };
        public void onInviteAcceptedByPeer(String channel, String account, int uid, String extra){
            if(m_cb != null)
                m_cb.onInviteAcceptedByPeer(channel, account, uid, extra);
        };
        public void onInviteRefusedByPeer(String channel, String account, int uid, String extra){
            if(m_cb != null)
                m_cb.onInviteRefusedByPeer(channel, account, uid, extra);
        };
        public void onInviteFailed(String channel, String account, int uid, int ecode,  String extra){
            if(m_cb != null)
                m_cb.onInviteFailed(channel, account, uid, ecode, extra);
        };
        public void onInviteEndByPeer(String channel, String account, int uid, String extra){
            if(m_cb != null)
                m_cb.onInviteEndByPeer(channel, account, uid, extra);
        };
        public void onInviteEndByMyself(String channel, String account, int uid){
            if(m_cb != null)
                m_cb.onInviteEndByMyself(channel, account, uid);
        };
        public void onInviteMsg(String channel, String account, int uid, String msgType, String msgID, String msgData){
            if(m_cb != null)
                m_cb.onInviteMsg(channel, account, uid, msgType, msgID, msgData);
        };
        /**
         * msgID is passed as the interface's messageID.
         */
        public void onMessageSendError(String msgID, int ecode){
            if(m_cb != null)
                m_cb.onMessageSendError(msgID, ecode);
        };
        public void onMessageSendSuccess(String msgID){
            if(m_cb != null)
                m_cb.onMessageSendSuccess(msgID);
        };
        public void onMessageAppReceived(String msg){
            if(m_cb != null)
                m_cb.onMessageAppReceived(msg);
        };
        public void onMessageInstantReceive(String account, int uid, String msg){
            if(m_cb != null)
                m_cb.onMessageInstantReceive(account, uid, msg);
        };
        /**
         * channelID fills the interface's channel parameter.
         */
        public void onMessageChannelReceive(String channelID, String account, int uid, String msg){
            if(m_cb != null)
                m_cb.onMessageChannelReceive(channelID, account, uid, msg);
        };
        /**
         * Forwarded like any other event; nothing is logged locally when no target is set.
         */
        public void onLog(String txt){
            if(m_cb != null)
                m_cb.onLog(txt);
        };
        public void onInvokeRet(String err, int channel, String req, String resp){
            if(m_cb != null)
                m_cb.onInvokeRet(err, channel, req, resp);
        };
        /**
         * subject is passed as the interface's kind.
         */
        public void onMsg(String subject,String account,String xml){
            if(m_cb != null)
                m_cb.onMsg(subject, account, xml);
        };
        public void onUserAttrResult(String account, String name, String value){
            if(m_cb != null)
                m_cb.onUserAttrResult(account, name, value);
        };
        public void onUserAttrAllResult(String account, String value){
            if(m_cb != null)
                m_cb.onUserAttrAllResult(account, value);
        };
        /**
         * id is passed as the interface's name.
         */
        public void onError(String id, int ecode, String desc){
            if(m_cb != null)
                m_cb.onError(id, ecode, desc);
        }
        /**
         * account fills the interface's name parameter.
         */
        public void onQueryUserStatusResult(String account, String status){
            if(m_cb != null)
                m_cb.onQueryUserStatusResult(account,status);
        }

        /**
         * kind and json map to the interface's _id and _json.
         */
        public void onDbg(String kind,String json){
            if(m_cb != null)
                m_cb.onDbg(kind, json);
        };
    };
}
