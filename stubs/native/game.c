/*
 * Stand-in for the game's native half (libgame.so: the engine and game logic, not rebuilt here).
 * It holds only IapListener.nativePayResponse, which logs the result it receives through
 * android.util.Log under the tag "game".
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL
Java_com_gc_iap_IapListener_nativePayResponse(JNIEnv *env, jclass cls, jstring productId,
                                              jint resultCode, jint paySource)
{
    char line[256];
    const char *id = productId ? (*env)->GetStringUTFChars(env, productId, NULL) : NULL;
    snprintf(line, sizeof line, "nativePayResponse productId:%s, resultCode:%d, paySource:%d",
             id ? id : "null", (int) resultCode, (int) paySource);
    if (id) {
        (*env)->ReleaseStringUTFChars(env, productId, id);
    }

    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "game"),
                                (*env)->NewStringUTF(env, line));
}
