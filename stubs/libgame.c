/*
 * Stand-in for the native game, libgame: says on standard output (through System.out) which notice
 * the Java side sent it.
 */
#include <jni.h>

static void say(JNIEnv *env, const char *notice)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outField);
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, notice));
}

JNIEXPORT void JNICALL Java_net_obravel_lib_SQPromotionChannelAdapter_nativeDidPromotionFinish(JNIEnv *env, jclass cls)
{
	say(env, "libgame: promotion finished");
}

JNIEXPORT void JNICALL Java_net_obravel_lib_SQPromotionChannelAdapter_nativeDidPromotionChannelLogout(JNIEnv *env, jclass cls)
{
	say(env, "libgame: channel logged out");
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxHelper_nativeOnExit(JNIEnv *env, jclass cls)
{
	say(env, "libgame: exit");
}
