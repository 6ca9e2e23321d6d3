/*
 * Declares the signaling client contract and its error codes: calls such as login, channelJoin,
 * invites and message sends, plus ICallBack, the callback type passed to callbackSet.
 * NativeAgoraAPI implements every method through the native library, and its CallBack class
 * implements ICallBack by forwarding to a user callback. The int constants are implicitly public
 * static final and are grouped by hundreds per area.
 */
package io.agora;

public interface IAgoraAPI {
    /**
     * Codes are grouped by range: 0 success, 100s logout, 200s login, 300 channel join, 400s
     * message send, 500s user-count query, 600s channel leave, 700s invite and 1000s general.
     * Within each group, the first value is the OTHER or base code.
     */
    int ECODE_SUCCESS = 0;

    int ECODE_GENERAL_E = 1000;
    int ECODE_GENERAL_E_FAILED = 1001;
    int ECODE_GENERAL_E_UNKNOWN = 1002;
    int ECODE_GENERAL_E_NOT_LOGIN = 1003;
    int ECODE_GENERAL_E_WRONG_PARAM = 1004;

    int ECODE_LOGOUT_E_OTHER = 100;
    int ECODE_LOGOUT_E_USER = 101;
    int ECODE_LOGOUT_E_NET = 102;
    int ECODE_LOGOUT_E_KICKED = 103;
    int ECODE_LOGOUT_E_PACKET = 104;
    int ECODE_LOGOUT_E_TOKENEXPIRED = 105;
    int ECODE_LOGOUT_E_OLDVERSION = 106;
    int ECODE_LOGOUT_E_TOKENWRONG = 107;
    int ECODE_LOGOUT_E_ALREADY_LOGOUT = 108;

    int ECODE_LOGIN_E_OTHER = 200;
    int ECODE_LOGIN_E_NET = 201;
    int ECODE_LOGIN_E_FAILED = 202;
    int ECODE_LOGIN_E_CANCEL = 203;
    int ECODE_LOGIN_E_TOKENEXPIRED = 204;
    int ECODE_LOGIN_E_OLDVERSION = 205;
    int ECODE_LOGIN_E_TOKENWRONG = 206;
    int ECODE_LOGIN_E_TOKEN_KICKED = 207;
    int ECODE_LOGIN_E_ALREADY_LOGIN = 208;

    int ECODE_JOINCHANNEL_E_OTHER = 300;

    int ECODE_SENDMESSAGE_E_OTHER = 400;
    int ECODE_SENDMESSAGE_E_TIMEOUT = 401;

    int ECODE_QUERYUSERNUM_E_OTHER = 500;
    int ECODE_QUERYUSERNUM_E_TIMEOUT = 501;
    int ECODE_QUERYUSERNUM_E_BYUSER = 502;

    int ECODE_LEAVECHANNEL_E_OTHER = 600;
    int ECODE_LEAVECHANNEL_E_KICKED = 601;
    int ECODE_LEAVECHANNEL_E_BYUSER = 602;
    int ECODE_LEAVECHANNEL_E_LOGOUT = 603;
    int ECODE_LEAVECHANNEL_E_DISCONN = 604;

    int ECODE_INVITE_E_OTHER = 700;
    int ECODE_INVITE_E_REINVITE = 701;
    int ECODE_INVITE_E_NET = 702;
    int ECODE_INVITE_E_PEEROFFLINE = 703;
    int ECODE_INVITE_E_TIMEOUT = 704;
    int ECODE_INVITE_E_CANTRECV = 705;

    /**
     * Implementations may wrap this: AgoraAPIOnlySignal stores the callback in its own forwarder
     * rather than handing it to the native layer.
     */
    void callbackSet(ICallBack callback);
    ICallBack callbackGet();

    /**
     * In AgoraAPIOnlySignal, start returns at once and the native start runs on a separate thread;
     * that class's constructor already calls it.
     */
    void start();
    void stop();
    
    /**
     * Flags here are ints rather than booleans, as with isOnline's result.
     */
    void setBackground(int bShow);
    void setNetworkStatus(int status);

    void setAttr(String propertyStr,String extraStr);

    int isOnline();
    void ping();
    void queryUserStatus(String account);
    /**
     * login2 takes the same first five arguments as login, plus two ints.
     */
    void login(String account, String token, String vendorKey, int uid, String info);
    void login2(String account, String token, String vendorKey, int uid, String info, int ts_seconds, int retry_times);
    void logout();

    /**
     * AgoraAPI adds an overload with a key. For both join and leave, it also queues media-engine
     * commands after this signaling call.
     */
    void channelJoin(String channel);
    void channelLeave(String channel);
    void channelQueryUserNum(String channel);
    void channelInviteUser(String channel, String account, int uid);
    void channelInviteUser2(String channel, String account, String extra);
    void channelInvitePhone(String channel, String phone, int uid);
    void channelInvitePhone2(String channel, String phone, String extra);
    void channelInvitePhone3(String channel, String phone, String name, String extra);

    void channelInviteDTMF(String channel, String account, String dtmf);

    void channelInviteAccept(String channel, String account, int uid);
    void channelInviteRefuse(String channel, String account, int uid, String extra);
    void channelInviteEnd(String channel, String account, int uid);

    void messageInstantSend(String account, int uid, String msg, String extra);
    void messageChannelSend(String channel, String msg, String extra);
    void messageChannelSendFast(String channel, String msg, String extra);

    void messageAppSend(String type, String msg);
    void messageChatSend(String account, int uid, String msg, String extra);

    void messageDTMFSend(int sndID, String dtmf_msg, String key);

    void messagePushSend(String account, int uid, String msg, String extra);

    void dbg(String kind,String log);

    /**
     * Channel attribute calls take the channel first; getAttrAll and getUserAttrAll take no
     * attribute name.
     */
    void channelSetAttr(String channel, String name,String value);
	void channelDelAttr(String channel, String name);
    void channelClearAttr(String channel);
    void getAttr(String channel);
    void getAttrAll();
    
    void getUserAttr(String account,String name);
    void getUserAttrAll(String account);
    int getStatus();
    
    /**
     * cmd and json are passed as plain text; no parsing happens on the Java side.
     */
    void invoke(String cmd, String json);
    int getSdkVersion();

    /**
     * Nested interface, implicitly static; every method returns void. NativeAgoraAPI.CallBack
     * implements all of them and drops each event while no target is set.
     */
    interface ICallBack {
        void onLoginSuccess(int uid, int fd);
        void onLogout(int ecode);
        void onReconnecting(int nretry);
        void onReconnected(int fd);

        void onLoginFailed(int ecode);

        void onChannelJoined(String channel);
        void onChannelJoinFailed(String channel, int ecode);
        void onChannelLeaved(String channel, int ecode);
        void onChannelUserList(String[] accounts, int[] uids);

        void onChannelUserJoined(String account, int uid);
        void onChannelUserLeaved(String account, int uid);

        void onChannelQueryUserNumResult(String channel, int ecode, int num);

        /**
         * The last parameter is named type here but ex in NativeAgoraAPI.CallBack; only the
         * position matters.
         */
        void onChannelAttrUpdated(String channel, String name, String value, String type);
        
        
        
        
		//inviting
        void onInviteReceived(String channel, String account, int uid, String extra);
        void onInviteReceivedByPeer(String channel, String account, int uid);
        void onInviteAcceptedByPeer(String channel, String account, int uid, String extra);
        void onInviteRefusedByPeer(String channel, String account, int uid, String extra);

        void onInviteFailed(String channel, String account, int uid, int ecode,  String extra);
        void onInviteEndByPeer(String channel, String account, int uid, String extra);
        void onInviteEndByMyself(String channel, String account, int uid);
        void onInviteMsg(String channel, String account, int uid, String msgType, String msgID, String msgData);

        void onMessageSendError(String messageID, int ecode);
        void onMessageSendSuccess(String messageID);

        //msg
        void onMessageAppReceived(String msg);
        void onMessageInstantReceive(String account, int uid, String msg);
        void onMessageChannelReceive(String channel, String account, int uid, String msg);

        void onLog(String txt);

        /**
         * channel is an int here, unlike the String channel parameters elsewhere.
         */
        void onInvokeRet(String err, int channel, String req, String resp);
        void onMsg(String kind,String account,String xml);

        void onUserAttrResult(String account, String name, String value);
        void onUserAttrAllResult(String account, String value);
        void onError(String name, int ecode, String desc);
        void onQueryUserStatusResult(String name, String status);
        void onDbg(String _id,String _json);
    };
};
