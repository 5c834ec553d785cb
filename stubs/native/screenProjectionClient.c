/*
 * Stand-in for libscreenProjectionClient, the native DLNA stack behind com.ym.jitv.upnp.UPnP:
 * the phone's media server (DMS) that serves its files and the controller (DMC) that drives the
 * TV box's renderer, identified by the box's IP.
 *
 * It sends and receives nothing over the network. It keeps the state the app sets and reads
 * (media server started on its path and port, renderer connected, the URL pushed to it, playing,
 * paused or stopped, volume, mute, seek) and plays the pushed URL with a position that advances
 * in real time while playing. It answers through UPnP's static callbacks: callBack(String) with
 * the position in milliseconds ("-10" once playback was stopped) and
 * callBack_getVolumeParams(String) with "volume.maxVolume" after a volume change.
 * GetDeviceInfo reports the renderer's state as one line of key=value pairs (what it plays, for
 * tests and logs); IsConnectRender and GetMute answer from the same state.
 *
 * Next, Previous and ClearCache, which the app never calls, are not here.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

/* Port of the phone's media server; the URLs the app pushes are built on it. */
#define DMS_PORT 10001
#define MAX_VOLUME 100

#define STATE_NO_MEDIA 0
#define STATE_PLAYING 1
#define STATE_PAUSED 2
#define STATE_STOPPED 3

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static char uid[256];
static int dms_started = 0;
static char dms_path[1024];
static int dmc_started = 0;
static char render_uuid[256];

static char url[4096];
static int state = STATE_NO_MEDIA;
/* Position (ms) at the moment playback last started, resumed or was sought. */
static long long base_position = 0;
/* Monotonic time (ms) of that moment. */
static long long base_time = 0;

static int volume = 50;
static int mute = 0;

static long long now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

/* Caller holds the lock. */
static long long current_position(void)
{
    if (state == STATE_PLAYING)
        return base_position + (now_ms() - base_time);
    return base_position;
}

static void copy_jstring(JNIEnv *env, jstring from, char *to, size_t size)
{
    to[0] = '\0';
    if (from == NULL)
        return;
    const char *chars = (*env)->GetStringUTFChars(env, from, NULL);
    if (chars == NULL)
        return;
    snprintf(to, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, from, chars);
}

/* Calls a static void method(String) of the UPnP class; called without the lock held. */
static void call_back(JNIEnv *env, jobject thiz, const char *method, const char *value)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    if (cls == NULL)
        return;
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, method, "(Ljava/lang/String;)V");
    if (mid != NULL) {
        jstring arg = (*env)->NewStringUTF(env, value);
        if (arg != NULL) {
            (*env)->CallStaticVoidMethod(env, cls, mid, arg);
            (*env)->DeleteLocalRef(env, arg);
        }
    }
    (*env)->DeleteLocalRef(env, cls);
}

JNIEXPORT jboolean JNICALL Java_com_ym_jitv_upnp_UPnP_SetUid(JNIEnv *env, jobject thiz, jstring uuid)
{
    pthread_mutex_lock(&lock);
    copy_jstring(env, uuid, uid, sizeof(uid));
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_ym_jitv_upnp_UPnP_StartDMS(JNIEnv *env, jobject thiz, jstring path)
{
    pthread_mutex_lock(&lock);
    copy_jstring(env, path, dms_path, sizeof(dms_path));
    dms_started = 1;
    pthread_mutex_unlock(&lock);
}

/* Connects to the renderer named by render_uuid (the box's IP); an empty name finds none. */
JNIEXPORT jboolean JNICALL Java_com_ym_jitv_upnp_UPnP_StartDMC(JNIEnv *env, jobject thiz, jstring uuid)
{
    char name[256];
    copy_jstring(env, uuid, name, sizeof(name));
    pthread_mutex_lock(&lock);
    if (name[0] != '\0') {
        snprintf(render_uuid, sizeof(render_uuid), "%s", name);
        dmc_started = 1;
    }
    jboolean ok = dmc_started ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&lock);
    return ok;
}

JNIEXPORT jint JNICALL Java_com_ym_jitv_upnp_UPnP_GetDMSPort(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    int port = dms_started ? DMS_PORT : 0;
    pthread_mutex_unlock(&lock);
    return port;
}

/* Hands the URL to the renderer, which starts it from the beginning. 1 on success, 0 without a
 * connected renderer. */
JNIEXPORT jint JNICALL Java_com_ym_jitv_upnp_UPnP_Push(JNIEnv *env, jobject thiz, jstring str)
{
    char pushed[sizeof(url)];
    copy_jstring(env, str, pushed, sizeof(pushed));
    pthread_mutex_lock(&lock);
    int ok = dmc_started && pushed[0] != '\0';
    if (ok) {
        snprintf(url, sizeof(url), "%s", pushed);
        state = STATE_PLAYING;
        base_position = 0;
        base_time = now_ms();
    }
    pthread_mutex_unlock(&lock);
    return ok ? 1 : 0;
}

JNIEXPORT void JNICALL Java_com_ym_jitv_upnp_UPnP_PlayStop(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    if (state != STATE_NO_MEDIA) {
        state = STATE_STOPPED;
        base_position = 0;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_ym_jitv_upnp_UPnP_Pause(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    if (state == STATE_PLAYING) {
        base_position = current_position();
        state = STATE_PAUSED;
    }
    pthread_mutex_unlock(&lock);
}

/* Resumes after a pause, or starts a stopped item again from the beginning. The argument (the
 * app passes "") is not used. */
JNIEXPORT void JNICALL Java_com_ym_jitv_upnp_UPnP_rePlay(JNIEnv *env, jobject thiz, jstring str)
{
    pthread_mutex_lock(&lock);
    if (state == STATE_PAUSED || state == STATE_STOPPED) {
        if (state == STATE_STOPPED)
            base_position = 0;
        base_time = now_ms();
        state = STATE_PLAYING;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_ym_jitv_upnp_UPnP_SetVolume(JNIEnv *env, jobject thiz, jint value)
{
    char params[32];
    pthread_mutex_lock(&lock);
    volume = value < 0 ? 0 : (value > MAX_VOLUME ? MAX_VOLUME : value);
    snprintf(params, sizeof(params), "%d.%d", volume, MAX_VOLUME);
    pthread_mutex_unlock(&lock);
    call_back(env, thiz, "callBack_getVolumeParams", params);
}

/* Toggles the renderer's mute. */
JNIEXPORT void JNICALL Java_com_ym_jitv_upnp_UPnP_setMute(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    mute = !mute;
    pthread_mutex_unlock(&lock);
}

/* The target is milliseconds as a decimal string ("90500"), or "H:MM:SS". */
JNIEXPORT void JNICALL Java_com_ym_jitv_upnp_UPnP_Seek(JNIEnv *env, jobject thiz, jstring str)
{
    char target[64];
    long long ms;
    int h, m, s;
    copy_jstring(env, str, target, sizeof(target));
    if (strchr(target, ':') != NULL) {
        if (sscanf(target, "%d:%d:%d", &h, &m, &s) != 3)
            return;
        ms = ((long long) h * 3600 + m * 60 + s) * 1000;
    } else {
        char *end;
        ms = strtoll(target, &end, 10);
        if (end == target)
            return;
    }
    if (ms < 0)
        ms = 0;
    pthread_mutex_lock(&lock);
    if (state == STATE_PLAYING || state == STATE_PAUSED) {
        base_position = ms;
        base_time = now_ms();
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_ym_jitv_upnp_UPnP_GetVolumeRange(JNIEnv *env, jobject thiz)
{
    return MAX_VOLUME;
}

JNIEXPORT jint JNICALL Java_com_ym_jitv_upnp_UPnP_GetVolume(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    int v = volume;
    pthread_mutex_unlock(&lock);
    return v;
}

JNIEXPORT jboolean JNICALL Java_com_ym_jitv_upnp_UPnP_GetMute(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    int m = mute;
    pthread_mutex_unlock(&lock);
    return m ? JNI_TRUE : JNI_FALSE;
}

/* The renderer's state in one line, e.g.
 * "render=127.0.0.1;state=PLAYING;url=http://...;position=1200;volume=50;mute=0". */
JNIEXPORT jstring JNICALL Java_com_ym_jitv_upnp_UPnP_GetDeviceInfo(JNIEnv *env, jobject thiz)
{
    static const char *names[] = {"NO_MEDIA", "PLAYING", "PAUSED", "STOPPED"};
    char info[sizeof(url) + 512];
    pthread_mutex_lock(&lock);
    snprintf(info, sizeof(info), "render=%s;state=%s;url=%s;position=%lld;volume=%d;mute=%d",
             dmc_started ? render_uuid : "", names[state], url, current_position(), volume, mute);
    pthread_mutex_unlock(&lock);
    return (*env)->NewStringUTF(env, info);
}

/* Reports the position through UPnP.callBack and returns it: milliseconds while an item is
 * playing or paused, -10 once it was stopped, -1 while nothing was pushed. */
JNIEXPORT jlong JNICALL Java_com_ym_jitv_upnp_UPnP_GetPositionInfo(JNIEnv *env, jobject thiz)
{
    long long position;
    char text[32];
    pthread_mutex_lock(&lock);
    if (state == STATE_STOPPED)
        position = -10;
    else if (state == STATE_NO_MEDIA)
        position = -1;
    else
        position = current_position();
    pthread_mutex_unlock(&lock);
    snprintf(text, sizeof(text), "%lld", position);
    call_back(env, thiz, "callBack", text);
    return position;
}

JNIEXPORT jboolean JNICALL Java_com_ym_jitv_upnp_UPnP_IsStarted(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    int started = dmc_started;
    pthread_mutex_unlock(&lock);
    return started ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_ym_jitv_upnp_UPnP_StopDMCAndDMS(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    dms_started = 0;
    dmc_started = 0;
    render_uuid[0] = '\0';
    url[0] = '\0';
    state = STATE_NO_MEDIA;
    base_position = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL Java_com_ym_jitv_upnp_UPnP_IsConnectRender(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    int connected = dmc_started;
    pthread_mutex_unlock(&lock);
    return connected ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_ym_jitv_upnp_UPnP_IsMiniWebStarted(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    int started = dms_started;
    pthread_mutex_unlock(&lock);
    return started ? JNI_TRUE : JNI_FALSE;
}
