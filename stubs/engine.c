/*
 * Stand-in for the game's native engine (libcocos2d, libcocosdenshion, libtests), which is not
 * rebuilt here. The build compiles this one file into all three libraries that TestsDemo loads.
 * Every native method the Java declares prints its name and arguments as one line on stdout and,
 * when ENGINE_LOG names a file, appends the same line there. nativeInsertText keeps its text and
 * nativeGetContentText returns it; nothing else is done.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char line[16384];
static size_t used;
static int args;
static char *contentText;

static void begin(const char *name) {
	pthread_mutex_lock(&lock);
	used = snprintf(line, sizeof line, "%s(", name);
	args = 0;
}

static void arg(const char *s) {
	if (used < sizeof line) {
		used += snprintf(line + used, sizeof line - used, "%s%s", args++ ? ", " : "", s);
	}
}

static void intArg(long long v) {
	char b[32];
	snprintf(b, sizeof b, "%lld", v);
	arg(b);
}

static void floatArg(double v) {
	char b[64];
	snprintf(b, sizeof b, "%g", v);
	arg(b);
}

static void stringArg(JNIEnv *env, jstring s) {
	if (s == NULL) {
		arg("null");
		return;
	}
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	arg(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

static void end(void) {
	const char *log = getenv("ENGINE_LOG");
	printf("%s)\n", line);
	fflush(stdout);
	if (log != NULL && *log) {
		FILE *f = fopen(log, "a");
		if (f != NULL) {
			fprintf(f, "%s)\n", line);
			fclose(f);
		}
	}
	pthread_mutex_unlock(&lock);
}

#define NAME(cls, m) Java_org_cocos2dx_##cls##_##m

JNIEXPORT void JNICALL NAME(tests_TestsDemo, setAlipayInstall)(JNIEnv *env, jclass c, jint state) {
	begin("setAlipayInstall"); intArg(state); end();
}

JNIEXPORT void JNICALL NAME(tests_TestsDemo, sqageAlipayResult)(JNIEnv *env, jclass c, jint type) {
	begin("sqageAlipayResult"); intArg(type); end();
}

JNIEXPORT void JNICALL NAME(lib_Cocos2dxActivity, nativeMieshiResourceZipFinish)(JNIEnv *env, jclass c, jstring name, jint result) {
	begin("nativeMieshiResourceZipFinish"); stringArg(env, name); intArg(result); end();
}

JNIEXPORT void JNICALL NAME(lib_Cocos2dxActivity, nativeSetProgress)(JNIEnv *env, jclass c, jint total) {
	begin("nativeSetProgress"); intArg(total); end();
}

JNIEXPORT void JNICALL NAME(lib_Cocos2dxActivity, nativeSetMaxProgress)(JNIEnv *env, jclass c, jint max, jint received) {
	begin("nativeSetMaxProgress"); intArg(max); intArg(received); end();
}

JNIEXPORT void JNICALL NAME(lib_Cocos2dxActivity, nativeSetPaths)(JNIEnv *env, jclass c, jstring apk, jstring sdcard,
		jstring netType, jstring language, jstring platform, jstring packageName) {
	begin("nativeSetPaths");
	stringArg(env, apk); stringArg(env, sdcard); stringArg(env, netType);
	stringArg(env, language); stringArg(env, platform); stringArg(env, packageName);
	end();
}

JNIEXPORT void JNICALL NAME(lib_Cocos2dxActivity, nativeSetUIIDMacAddress)(JNIEnv *env, jclass c, jstring deviceId,
		jstring imsi, jstring mac, jstring phone) {
	begin("nativeSetUIIDMacAddress");
	stringArg(env, deviceId); stringArg(env, imsi); stringArg(env, mac); stringArg(env, phone);
	end();
}

JNIEXPORT void JNICALL NAME(lib_Cocos2dxActivity, nativeSendProcessName)(JNIEnv *env, jclass c, jobjectArray names) {
	begin("nativeSendProcessName");
	jsize n = (*env)->GetArrayLength(env, names);
	for (jsize i = 0; i < n; i++) {
		jstring s = (*env)->GetObjectArrayElement(env, names, i);
		stringArg(env, s);
		(*env)->DeleteLocalRef(env, s);
	}
	end();
}

JNIEXPORT void JNICALL NAME(lib_Cocos2dxRenderer, nativeInsertText)(JNIEnv *env, jclass c, jint id, jstring text) {
	begin("nativeInsertText"); intArg(id); stringArg(env, text);
	const char *t = (*env)->GetStringUTFChars(env, text, NULL);
	free(contentText);
	contentText = strdup(t);
	(*env)->ReleaseStringUTFChars(env, text, t);
	end();
}

JNIEXPORT jstring JNICALL NAME(lib_Cocos2dxRenderer, nativeGetContentText)(JNIEnv *env, jclass c) {
	begin("nativeGetContentText");
	jstring s = (*env)->NewStringUTF(env, contentText != NULL ? contentText : "");
	end();
	return s;
}

JNIEXPORT void JNICALL NAME(lib_Cocos2dxRenderer, nativeInit)(JNIEnv *env, jclass c, jint w, jint h) {
	begin("nativeInit"); intArg(w); intArg(h); end();
}

JNIEXPORT void JNICALL NAME(lib_Cocos2dxRenderer, nativeRender)(JNIEnv *env, jclass c) {
	begin("nativeRender"); end();
}

#define TOUCH(m) \
JNIEXPORT void JNICALL NAME(lib_Cocos2dxRenderer, m)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y) { \
	begin(#m); intArg(id); floatArg(x); floatArg(y); end(); \
}
TOUCH(nativeTouchesBegin)
TOUCH(nativeTouchesMove)
TOUCH(nativeTouchesEnd)

JNIEXPORT void JNICALL NAME(lib_Cocos2dxAccelerometer, nativeOnSensorChanged)(JNIEnv *env, jclass c, jfloat x, jfloat y,
		jfloat z, jlong timestamp) {
	begin("nativeOnSensorChanged"); floatArg(x); floatArg(y); floatArg(z); intArg(timestamp); end();
}
