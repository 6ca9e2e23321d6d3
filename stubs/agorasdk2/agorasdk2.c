/*
 * Stand-in for the native signaling library agorasdk2 (stubs/agorasdk2, see README), written from
 * the natives that io.agora.NativeAgoraAPI's callers use. It keeps one session for the process:
 * login, channelJoin, channelLeave and logout queue their events, and start runs the event loop on
 * the calling thread, handing each queued event to the callback given by callbackSet. A second
 * start while a loop runs returns at once. There is no server behind it: a login with an account
 * succeeds, one without fails.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdlib.h>
#include <string.h>

enum { LOGIN_SUCCESS, LOGIN_FAILED, CHANNEL_JOINED, CHANNEL_JOIN_FAILED, CHANNEL_USER_LIST,
       CHANNEL_LEAVED, LOGOUT };

/* the error codes of io.agora.IAgoraAPI */
#define ECODE_GENERAL_E_NOT_LOGIN 1003
#define ECODE_LOGOUT_E_USER 101
#define ECODE_LOGIN_E_FAILED 202
#define ECODE_LEAVECHANNEL_E_BYUSER 602

typedef struct event {
    int kind;
    int code;
    char *text;
    struct event *next;
} event;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t ready = PTHREAD_COND_INITIALIZER;
static event *head, *tail;
static jobject callback;
static int looping;

static int logged_in;
static int session_uid;
static char *session_account;
static char *session_channel;

/* called with lock held */
static void push(int kind, int code, const char *text) {
    event *e = calloc(1, sizeof(event));
    e->kind = kind;
    e->code = code;
    e->text = text ? strdup(text) : NULL;
    if (tail) tail->next = e; else head = e;
    tail = e;
    pthread_cond_signal(&ready);
}

static char *copy(JNIEnv *env, jstring s) {
    if (!s) return strdup("");
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *out = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return out;
}

static void call(JNIEnv *env, jobject cb, const char *name, const char *sig, ...) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, cb), name, sig);
    va_list args;
    va_start(args, sig);
    (*env)->CallVoidMethodV(env, cb, m, args);
    va_end(args);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static void deliver(JNIEnv *env, jobject cb, event *e) {
    jstring text = e->text ? (*env)->NewStringUTF(env, e->text) : NULL;
    switch (e->kind) {
    case LOGIN_SUCCESS: call(env, cb, "onLoginSuccess", "(II)V", e->code, 0); break;
    case LOGIN_FAILED: call(env, cb, "onLoginFailed", "(I)V", e->code); break;
    case CHANNEL_JOINED: call(env, cb, "onChannelJoined", "(Ljava/lang/String;)V", text); break;
    case CHANNEL_JOIN_FAILED:
        call(env, cb, "onChannelJoinFailed", "(Ljava/lang/String;I)V", text, e->code); break;
    case CHANNEL_USER_LIST: {
        jobjectArray accounts = (*env)->NewObjectArray(env, 1, (*env)->FindClass(env, "java/lang/String"), text);
        jintArray uids = (*env)->NewIntArray(env, 1);
        jint uid = e->code;
        (*env)->SetIntArrayRegion(env, uids, 0, 1, &uid);
        call(env, cb, "onChannelUserList", "([Ljava/lang/String;[I)V", accounts, uids);
        (*env)->DeleteLocalRef(env, accounts);
        (*env)->DeleteLocalRef(env, uids);
        break;
    }
    case CHANNEL_LEAVED: call(env, cb, "onChannelLeaved", "(Ljava/lang/String;I)V", text, e->code); break;
    case LOGOUT: call(env, cb, "onLogout", "(I)V", e->code); break;
    }
    if (text) (*env)->DeleteLocalRef(env, text);
}

JNIEXPORT void JNICALL Java_io_agora_NativeAgoraAPI_jniInit(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    logged_in = 0;
    session_uid = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_io_agora_NativeAgoraAPI_callbackSet(JNIEnv *env, jobject self, jobject cb) {
    pthread_mutex_lock(&lock);
    if (callback) (*env)->DeleteGlobalRef(env, callback);
    callback = cb ? (*env)->NewGlobalRef(env, cb) : NULL;
    pthread_mutex_unlock(&lock);
}

/* debug information (device, vendor id) has no use without a server */
JNIEXPORT void JNICALL Java_io_agora_NativeAgoraAPI_dbg(JNIEnv *env, jobject self, jstring kind, jstring log) {
}

JNIEXPORT void JNICALL Java_io_agora_NativeAgoraAPI_start(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    if (looping) {
        pthread_mutex_unlock(&lock);
        return;
    }
    looping = 1;
    for (;;) {
        while (!head) pthread_cond_wait(&ready, &lock);
        event *e = head;
        head = e->next;
        if (!head) tail = NULL;
        jobject cb = callback ? (*env)->NewLocalRef(env, callback) : NULL;
        pthread_mutex_unlock(&lock);
        if (cb) {
            deliver(env, cb, e);
            (*env)->DeleteLocalRef(env, cb);
        }
        free(e->text);
        free(e);
        pthread_mutex_lock(&lock);
    }
}

JNIEXPORT void JNICALL Java_io_agora_NativeAgoraAPI_login(JNIEnv *env, jobject self, jstring account,
        jstring token, jstring vendorKey, jint uid, jstring info) {
    char *name = copy(env, account);
    pthread_mutex_lock(&lock);
    if (name[0] == '\0') {
        push(LOGIN_FAILED, ECODE_LOGIN_E_FAILED, NULL);
        free(name);
    } else {
        free(session_account);
        session_account = name;
        session_uid = uid;
        logged_in = 1;
        push(LOGIN_SUCCESS, uid, NULL);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_io_agora_NativeAgoraAPI_channelJoin(JNIEnv *env, jobject self, jstring channel) {
    char *name = copy(env, channel);
    pthread_mutex_lock(&lock);
    if (!logged_in) {
        push(CHANNEL_JOIN_FAILED, ECODE_GENERAL_E_NOT_LOGIN, name);
        free(name);
    } else {
        free(session_channel);
        session_channel = name;
        push(CHANNEL_JOINED, 0, name);
        push(CHANNEL_USER_LIST, session_uid, session_account);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_io_agora_NativeAgoraAPI_channelLeave(JNIEnv *env, jobject self, jstring channel) {
    char *name = copy(env, channel);
    pthread_mutex_lock(&lock);
    if (session_channel && strcmp(session_channel, name) == 0) {
        push(CHANNEL_LEAVED, ECODE_LEAVECHANNEL_E_BYUSER, name);
        free(session_channel);
        session_channel = NULL;
    }
    pthread_mutex_unlock(&lock);
    free(name);
}

JNIEXPORT void JNICALL Java_io_agora_NativeAgoraAPI_logout(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    if (logged_in) {
        logged_in = 0;
        session_uid = 0;
        push(LOGOUT, ECODE_LOGOUT_E_USER, NULL);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_io_agora_NativeAgoraAPI_getuid(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    jint uid = logged_in ? session_uid : 0;
    pthread_mutex_unlock(&lock);
    return uid;
}
