/*
 * Stand-in for liblgplayer, the native engine (renderer and decoder) behind the native methods of
 * com.pelvevik.lgplayer.LGPlayer, com.pelvevik.media.player.vr.LGVR and
 * com.pelvevik.media.player.vr.LGVRPlayer. It renders and decodes nothing: every call succeeds
 * and does nothing visible, except that a start posts back the events the engine would send
 * (LGPlayer._start, LGVRPlayer.init). IjkMediaPlayer.loadLibrary() loads it.
 */
#include <jni.h>

/* ---- com.pelvevik.lgplayer.LGPlayer ---- */

/* DecodeTest reads the result as the milliseconds taken by n frames: 70 frames in 2000 ms is
 * 35 frames per second. */
JNIEXPORT jint JNICALL Java_com_pelvevik_lgplayer_LGPlayer__1decodeTest(JNIEnv *env, jclass cls, jstring url, jint n)
{
	return 2000;
}

JNIEXPORT jint JNICALL Java_com_pelvevik_lgplayer_LGPlayer__1sendCmd(JNIEnv *env, jobject thiz, jint cmd, jint val)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_pelvevik_lgplayer_LGPlayer__1pointsEvent(JNIEnv *env, jobject thiz, jint state, jint count,
		jintArray x, jintArray y, jfloat width, jfloat height)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_pelvevik_lgplayer_LGPlayer__1mouseKey(JNIEnv *env, jobject thiz, jboolean push, jint down,
		jfloat x, jfloat y, jfloat width, jfloat height)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_pelvevik_lgplayer_LGPlayer__1mouseMotion(JNIEnv *env, jobject thiz, jfloat x, jfloat y,
		jfloat width, jfloat height)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_pelvevik_lgplayer_LGPlayer__1mouseMotionEx(JNIEnv *env, jobject thiz, jint x, jint y)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_pelvevik_lgplayer_LGPlayer__1keyEvent(JNIEnv *env, jobject thiz, jboolean press,
		jint scanCode, jint sym, jint mod, jint unicode)
{
	return 0;
}

/* LGPlayer treats a zero handle as a failed init. */
JNIEXPORT jlong JNICALL Java_com_pelvevik_lgplayer_LGPlayer__1init(JNIEnv *env, jobject thiz, jobject instance)
{
	return 1;
}

/* Calls the static postEvent(weakRef, what, arg1, arg2[, obj]) of the player class, as the engine
 * reports its events; the player hands them on to its listeners through its Handler. */
static jobject weak_ref(JNIEnv *env, jobject thiz)
{
	jclass refClass = (*env)->FindClass(env, "java/lang/ref/WeakReference");
	jmethodID ctor = (*env)->GetMethodID(env, refClass, "<init>", "(Ljava/lang/Object;)V");
	return (*env)->NewObject(env, refClass, ctor, thiz);
}

static void lgplayer_post(JNIEnv *env, jobject thiz, jint what, jint arg1, jint arg2)
{
	jclass cls = (*env)->FindClass(env, "com/pelvevik/lgplayer/LGPlayer");
	jmethodID post = (*env)->GetStaticMethodID(env, cls, "postEvent", "(Ljava/lang/Object;III)V");
	(*env)->CallStaticVoidMethod(env, cls, post, weak_ref(env, thiz), what, arg1, arg2);
}

/* A session starts at once: the control channel connects (LG_CTRL_STATE 12, CTRL_CONNECT_START 1)
 * and the picture plays (LG_PLAY_STATE 13, PLAY_START 2). */
JNIEXPORT jint JNICALL Java_com_pelvevik_lgplayer_LGPlayer__1start(JNIEnv *env, jobject thiz, jstring url)
{
	lgplayer_post(env, thiz, 12, 1, 0);
	lgplayer_post(env, thiz, 13, 2, 0);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_pelvevik_lgplayer_LGPlayer__1stop(JNIEnv *env, jobject thiz)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_pelvevik_lgplayer_LGPlayer__1deinit(JNIEnv *env, jobject thiz, jlong ptr)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_pelvevik_lgplayer_LGPlayer__1setopt(JNIEnv *env, jobject thiz, jstring name, jstring val)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_pelvevik_lgplayer_LGPlayer__1setoptInt(JNIEnv *env, jobject thiz, jstring name, jint val)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_pelvevik_lgplayer_LGPlayer__1setsurface(JNIEnv *env, jobject thiz, jobject surface)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_pelvevik_lgplayer_LGPlayer__1keydown(JNIEnv *env, jobject thiz, jint mask)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_pelvevik_lgplayer_LGPlayer__1keyup(JNIEnv *env, jobject thiz, jint mask)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_pelvevik_lgplayer_LGPlayer__1setup(JNIEnv *env, jobject thiz, jobject wthiz)
{
}

JNIEXPORT jint JNICALL Java_com_pelvevik_lgplayer_LGPlayer__1setClarity(JNIEnv *env, jobject thiz, jint clarity)
{
	return 0;
}

/* ---- com.pelvevik.media.player.vr.LGVR ---- */

/* The mode given to _setup, returned by _getVrMode (LGVR.stop acts only in NORMAL_VR, 0). */
static jint vr_mode = 0;

JNIEXPORT void JNICALL Java_com_pelvevik_media_player_vr_LGVR__1setAssetManager(JNIEnv *env, jobject thiz, jobject manager)
{
}

JNIEXPORT void JNICALL Java_com_pelvevik_media_player_vr_LGVR__1prepareAsync(JNIEnv *env, jobject thiz, jobject ctx,
		jfloat sizePitch, jfloat sizeZw)
{
}

JNIEXPORT void JNICALL Java_com_pelvevik_media_player_vr_LGVR__1release(JNIEnv *env, jobject thiz)
{
}

/* Returns the texture name for the video SurfaceTexture that LGVR makes. ret.nRet stays 0, so
 * LGVR makes that texture once and keeps it. */
JNIEXPORT jint JNICALL Java_com_pelvevik_media_player_vr_LGVR__1setsurface(JNIEnv *env, jobject thiz, jobject surface, jobject ret)
{
	return 1;
}

JNIEXPORT jint JNICALL Java_com_pelvevik_media_player_vr_LGVR__1surfaceDestroyed(JNIEnv *env, jobject thiz)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_pelvevik_media_player_vr_LGVR__1setup(JNIEnv *env, jobject thiz, jint mode)
{
	vr_mode = mode;
}

JNIEXPORT void JNICALL Java_com_pelvevik_media_player_vr_LGVR__1start(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_pelvevik_media_player_vr_LGVR__1stop(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_pelvevik_media_player_vr_LGVR__1resume(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_pelvevik_media_player_vr_LGVR__1suspend(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_pelvevik_media_player_vr_LGVR__1pause(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_pelvevik_media_player_vr_LGVR__1setSplitLineWidth(JNIEnv *env, jobject thiz, jint value)
{
}

JNIEXPORT void JNICALL Java_com_pelvevik_media_player_vr_LGVR__1setPanoRotate(JNIEnv *env, jobject thiz, jfloat x, jfloat y, jfloat z)
{
}

JNIEXPORT jint JNICALL Java_com_pelvevik_media_player_vr_LGVR__1getVrMode(JNIEnv *env, jobject thiz)
{
	return vr_mode;
}

JNIEXPORT void JNICALL Java_com_pelvevik_media_player_vr_LGVR__1setPlayerMode(JNIEnv *env, jobject thiz, jint mode)
{
}

JNIEXPORT void JNICALL Java_com_pelvevik_media_player_vr_LGVR__1notifyRender(JNIEnv *env, jobject thiz)
{
}

/* ---- com.pelvevik.media.player.vr.LGVRPlayer ---- */

/* LGVRPlayer draws its toast into a Surface over this texture, so a plain
 * android.graphics.SurfaceTexture is handed back. */
JNIEXPORT jobject JNICALL Java_com_pelvevik_media_player_vr_LGVRPlayer_nativeGetPopupSurfaceTexture(JNIEnv *env, jclass cls)
{
	jclass textureClass = (*env)->FindClass(env, "android/graphics/SurfaceTexture");
	if (textureClass == NULL) {
		return NULL;
	}
	jmethodID ctor = (*env)->GetMethodID(env, textureClass, "<init>", "(I)V");
	if (ctor == NULL) {
		return NULL;
	}
	return (*env)->NewObject(env, textureClass, ctor, (jint) 0);
}

JNIEXPORT void JNICALL Java_com_pelvevik_media_player_vr_LGVRPlayer_nativePopup(JNIEnv *env, jclass cls, jint width,
		jint height, jfloat seconds)
{
}

JNIEXPORT void JNICALL Java_com_pelvevik_media_player_vr_LGVRPlayer_nativeWifiEvent(JNIEnv *env, jclass cls, jint state, jint level)
{
}

JNIEXPORT void JNICALL Java_com_pelvevik_media_player_vr_LGVRPlayer_setup(JNIEnv *env, jobject thiz, jobject weakThiz)
{
}

/* The engine asks the player to play the url it was started with (DP_MSG_STARTPLAY 0x100, from
 * second 0). */
JNIEXPORT void JNICALL Java_com_pelvevik_media_player_vr_LGVRPlayer_init(JNIEnv *env, jobject thiz, jint transportType,
		jstring mediaUrl, jstring hotImageUrl)
{
	jclass cls = (*env)->FindClass(env, "com/pelvevik/media/player/vr/LGVRPlayer");
	jmethodID post = (*env)->GetStaticMethodID(env, cls, "postEvent", "(Ljava/lang/Object;IIILjava/lang/String;)V");
	(*env)->CallStaticVoidMethod(env, cls, post, weak_ref(env, thiz), 0x100, 0, 0, mediaUrl);
}

JNIEXPORT void JNICALL Java_com_pelvevik_media_player_vr_LGVRPlayer_prepare(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_pelvevik_media_player_vr_LGVRPlayer_uninit(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_pelvevik_media_player_vr_LGVRPlayer_nativeVideoPlayInfo(JNIEnv *env, jclass cls, jint state,
		jint timePos, jint duration)
{
}
