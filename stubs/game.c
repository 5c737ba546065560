/*
 * Stand-in for the native game library "game" (libgame.so): every native method of the app's
 * Java classes. Each logs its name and arguments through android.util.Log under the tag "game-native";
 * the boolean ones return true.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define TAG "game-native"
#define MSG_SIZE 8192

static void log_msg(JNIEnv *env, const char *msg)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, TAG);
	jstring text = (*env)->NewStringUTF(env, msg);
	(*env)->CallStaticIntMethod(env, log, info, tag, text);
	(*env)->DeleteLocalRef(env, text);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

static void append(char *msg, const char *text)
{
	strncat(msg, text, MSG_SIZE - strlen(msg) - 1);
}

static void append_string(JNIEnv *env, char *msg, jstring s)
{
	if (s == NULL) {
		append(msg, "null");
		return;
	}
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	append(msg, chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
}

static void append_int(char *msg, long long value)
{
	char text[32];
	snprintf(text, sizeof text, "%lld", value);
	append(msg, text);
}

/* A com.utils.DropboxFileItem as {name, N bytes, time}. */
static void append_item(JNIEnv *env, char *msg, jobject item)
{
	if (item == NULL) {
		append(msg, "null");
		return;
	}
	jclass cls = (*env)->GetObjectClass(env, item);
	jstring name = (*env)->GetObjectField(env, item, (*env)->GetFieldID(env, cls, "name", "Ljava/lang/String;"));
	jbyteArray data = (*env)->GetObjectField(env, item, (*env)->GetFieldID(env, cls, "data", "[B"));
	jlong time = (*env)->GetLongField(env, item, (*env)->GetFieldID(env, cls, "time", "J"));
	append(msg, "{");
	append_string(env, msg, name);
	append(msg, ", ");
	append_int(msg, data == NULL ? 0 : (*env)->GetArrayLength(env, data));
	append(msg, " bytes, ");
	append_int(msg, time);
	append(msg, "}");
	(*env)->DeleteLocalRef(env, cls);
}

/* An array of strings or of items as [a, b]. */
static void append_array(JNIEnv *env, char *msg, jobjectArray array, int items)
{
	if (array == NULL) {
		append(msg, "null");
		return;
	}
	append(msg, "[");
	jsize length = (*env)->GetArrayLength(env, array);
	for (jsize i = 0; i < length; i++) {
		jobject element = (*env)->GetObjectArrayElement(env, array, i);
		if (i > 0)
			append(msg, ", ");
		if (items)
			append_item(env, msg, element);
		else
			append_string(env, msg, element);
		(*env)->DeleteLocalRef(env, element);
	}
	append(msg, "]");
}

static void log_ints(JNIEnv *env, const char *name, int count, long long a, long long b)
{
	char msg[MSG_SIZE] = "";
	append(msg, name);
	append(msg, "(");
	if (count > 0)
		append_int(msg, a);
	if (count > 1) {
		append(msg, ", ");
		append_int(msg, b);
	}
	append(msg, ")");
	log_msg(env, msg);
}

static void log_string(JNIEnv *env, const char *name, jstring s)
{
	char msg[MSG_SIZE] = "";
	append(msg, name);
	append(msg, "(");
	append_string(env, msg, s);
	append(msg, ")");
	log_msg(env, msg);
}

/* GPlayService */
JNIEXPORT void JNICALL Java_com_google_android_gms_GPlayService_onSignedInCallback(JNIEnv *env, jobject self)
{
	log_ints(env, "onSignedInCallback", 0, 0, 0);
}

/* UnityAds */
JNIEXPORT void JNICALL Java_com_utils_UnityAds_onVideoAdFinished(JNIEnv *env, jobject self, jboolean reward)
{
	log_msg(env, reward ? "onVideoAdFinished(true)" : "onVideoAdFinished(false)");
}

/* ChartBoost */
JNIEXPORT void JNICALL Java_com_utils_ChartBoost_onDidShowRewardedVideoAd(JNIEnv *env, jobject self, jstring loc, jint amount)
{
	char msg[MSG_SIZE] = "onDidShowRewardedVideoAd(";
	append_string(env, msg, loc);
	append(msg, ", ");
	append_int(msg, amount);
	append(msg, ")");
	log_msg(env, msg);
}

/* GameControllerInput */
JNIEXPORT jboolean JNICALL Java_com_utils_GameControllerInput_nativeGamepadConnected(JNIEnv *env, jclass cls, jint deviceID, jint ctrlID)
{
	log_ints(env, "nativeGamepadConnected", 2, deviceID, ctrlID);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_utils_GameControllerInput_nativeGamepadDisconnected(JNIEnv *env, jclass cls, jint deviceID, jint ctrlID)
{
	log_ints(env, "nativeGamepadDisconnected", 2, deviceID, ctrlID);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_utils_GameControllerInput_nativeGamepadButtonDown(JNIEnv *env, jclass cls, jint deviceID, jint button)
{
	log_ints(env, "nativeGamepadButtonDown", 2, deviceID, button);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_utils_GameControllerInput_nativeGamepadButtonUp(JNIEnv *env, jclass cls, jint deviceID, jint button)
{
	log_ints(env, "nativeGamepadButtonUp", 2, deviceID, button);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_utils_GameControllerInput_nativeGamepadAxisValueChanged(JNIEnv *env, jclass cls, jint deviceID, jint axisID, jfloat value)
{
	char msg[MSG_SIZE];
	snprintf(msg, sizeof msg, "nativeGamepadAxisValueChanged(%d, %d, %g)", deviceID, axisID, value);
	log_msg(env, msg);
	return JNI_TRUE;
}

/* InappPurchase */
JNIEXPORT void JNICALL Java_com_utils_InappPurchase_purchaseCompleteCallback(JNIEnv *env, jobject self, jstring itemID)
{
	log_string(env, "purchaseCompleteCallback", itemID);
}

JNIEXPORT void JNICALL Java_com_utils_InappPurchase_purchaseFailedCallback(JNIEnv *env, jobject self, jint failedFlag)
{
	log_ints(env, "purchaseFailedCallback", 1, failedFlag, 0);
}

JNIEXPORT void JNICALL Java_com_utils_InappPurchase_restoreCompleteCallback(JNIEnv *env, jobject self, jobjectArray ids, jint resp)
{
	char msg[MSG_SIZE] = "restoreCompleteCallback(";
	append_array(env, msg, ids, 0);
	append(msg, ", ");
	append_int(msg, resp);
	append(msg, ")");
	log_msg(env, msg);
}

/* DropboxInterface */
JNIEXPORT void JNICALL Java_com_utils_DropboxInterface_onExistFileCallback(JNIEnv *env, jobject self, jint result)
{
	log_ints(env, "onExistFileCallback", 1, result, 0);
}

JNIEXPORT void JNICALL Java_com_utils_DropboxInterface_onFileDownloadFinished(JNIEnv *env, jobject self, jobject file)
{
	char msg[MSG_SIZE] = "onFileDownloadFinished(";
	append_item(env, msg, file);
	append(msg, ")");
	log_msg(env, msg);
}

JNIEXPORT void JNICALL Java_com_utils_DropboxInterface_onFilesUpdated(JNIEnv *env, jobject self)
{
	log_ints(env, "onFilesUpdated", 0, 0, 0);
}

JNIEXPORT void JNICALL Java_com_utils_DropboxInterface_onLinkedTODBX(JNIEnv *env, jobject self, jint result)
{
	log_ints(env, "onLinkedTODBX", 1, result, 0);
}

JNIEXPORT void JNICALL Java_com_utils_DropboxInterface_onListFilesCallback(JNIEnv *env, jobject self, jobjectArray files, jint result)
{
	char msg[MSG_SIZE] = "onListFilesCallback(";
	append_array(env, msg, files, 1);
	append(msg, ", ");
	append_int(msg, result);
	append(msg, ")");
	log_msg(env, msg);
}

JNIEXPORT void JNICALL Java_com_utils_DropboxInterface_onLogoutFromDBX(JNIEnv *env, jobject self)
{
	log_ints(env, "onLogoutFromDBX", 0, 0, 0);
}

JNIEXPORT void JNICALL Java_com_utils_DropboxInterface_onRedirectLinkCallback(JNIEnv *env, jobject self, jstring link)
{
	log_string(env, "onRedirectLinkCallback", link);
}

JNIEXPORT void JNICALL Java_com_utils_DropboxInterface_onUploadFileCallback(JNIEnv *env, jobject self, jint result)
{
	log_ints(env, "onUploadFileCallback", 1, result, 0);
}
