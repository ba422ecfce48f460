/* Stand-in for the native (C/C++) app's library that NativeIapHelper loads: each of the helper's
 * native methods hands its name and arguments on to the Java class nativeside.NativeSide. */
#include <jni.h>
#include <stdarg.h>

static void hand_on(JNIEnv *env, const char *name, int count, ...) {
    jobjectArray args = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/Object"), NULL);
    va_list list;
    va_start(list, count);
    for (int i = 0; i < count; i++) {
        (*env)->SetObjectArrayElement(env, args, i, va_arg(list, jobject));
    }
    va_end(list);
    jclass side = (*env)->FindClass(env, "nativeside/NativeSide");
    jmethodID receive = (*env)->GetStaticMethodID(env, side, "receive", "(Ljava/lang/String;[Ljava/lang/Object;)V");
    (*env)->CallStaticVoidMethod(env, side, receive, (*env)->NewStringUTF(env, name), args);
}

#define HELPER(method) JNIEXPORT void JNICALL Java_com_valralio_sdk_helper_NativeIapHelper_##method
#define TAKES_0(method) HELPER(method)(JNIEnv *env, jobject self) { hand_on(env, #method, 0); }
#define TAKES_1(method) HELPER(method)(JNIEnv *env, jobject self, jobject a) { hand_on(env, #method, 1, a); }
#define TAKES_2(method) HELPER(method)(JNIEnv *env, jobject self, jobject a, jobject b) { hand_on(env, #method, 2, a, b); }
#define TAKES_3(method) HELPER(method)(JNIEnv *env, jobject self, jobject a, jobject b, jobject c) { hand_on(env, #method, 3, a, b, c); }

TAKES_1(nativeInitialize)
TAKES_1(nativeOnSetupFinish)
TAKES_0(nativeOnServiceDisconnected)
TAKES_1(nativeOnLaunchLoginFlowAsync)
TAKES_1(nativeOnLaunchUpdateOrInstallFlow)
TAKES_2(nativeOnQueryProductDetailsAsync)
TAKES_2(nativeOnQueryPurchasesAsync)
TAKES_2(nativeOnPurchasesUpdated)
TAKES_2(nativeOnAcknowledgeAsync)
TAKES_2(nativeOnConsumeAsync)
TAKES_3(nativeOnManageRecurringProductAsync)
TAKES_2(nativeOnStoreInfoAsync)
