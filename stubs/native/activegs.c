/*
 * Stand-in for the native emulator core and the game's native library, which are not part of this
 * project and are not rebuilt here. It emulates nothing: each call logs one line with its
 * arguments through android.util.Log under the tag "activegs", the emulator's state (not launched,
 * running, paused) and frame counters are kept, and a render fills the bitmap with a plain colour
 * for that state. File requests go back to the services object handed to jniSetup.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define NB_FRAMERATES 8
#define COLOR_NOT_LAUNCHED 0xFF202020
#define COLOR_RUNNING 0xFF00A000
#define COLOR_PAUSED 0xFFC08000

static jobject services;
static int launched, paused;
static jint framerates[NB_FRAMERATES];

static void say(JNIEnv *env, const char *fmt, ...) {
	char line[1024];
	va_list args;
	va_start(args, fmt);
	vsnprintf(line, sizeof line, fmt, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "activegs"), (*env)->NewStringUTF(env, line));
}

/* A copy of the string's text, or NULL for a null string; the caller frees it. */
static char *text(JNIEnv *env, jstring s) {
	if (s == NULL)
		return NULL;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	char *copy = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return copy;
}

static void sayText(JNIEnv *env, const char *what, jstring s) {
	char *c = text(env, s);
	say(env, "%s %s", what, c ? c : "null");
	free(c);
}

static jmethodID servicesMethod(JNIEnv *env, const char *name, const char *sig) {
	return (*env)->GetMethodID(env, (*env)->GetObjectClass(env, services), name, sig);
}

static jboolean askServices(JNIEnv *env, const char *name, const char *sig, ...) {
	va_list args;
	va_start(args, sig);
	jboolean r = (*env)->CallBooleanMethodV(env, services, servicesMethod(env, name, sig), args);
	va_end(args);
	return r;
}

JNIEXPORT void JNICALL Java_com_galraria_activegs_JNIServicesAccessor_jniSetup(JNIEnv *env, jclass cls, jobject obj) {
	say(env, "setup services");
	if (services != NULL)
		(*env)->DeleteGlobalRef(env, services);
	services = (*env)->NewGlobalRef(env, obj);
	launched = paused = 0;
	memset(framerates, 0, sizeof framerates);
}

JNIEXPORT void JNICALL Java_com_galraria_activegs_JNIServicesAccessor_jniLaunchEmulator(JNIEnv *env, jclass cls, jstring path) {
	sayText(env, "launch", path);
	launched = 1;
	paused = 0;
	askServices(env, "sendMessage", "(Ljava/lang/String;)Z", (*env)->NewStringUTF(env, "refresh_ready"));
}

JNIEXPORT void JNICALL Java_com_galraria_activegs_JNIServicesAccessor_jniTerminateEmulator(JNIEnv *env, jclass cls) {
	say(env, "terminate");
	launched = paused = 0;
}

JNIEXPORT void JNICALL Java_com_galraria_activegs_JNIServicesAccessor_jniPauseEmulator(JNIEnv *env, jclass cls, jboolean value) {
	say(env, "pause %d", value ? 1 : 0);
	paused = value;
}

JNIEXPORT jint JNICALL Java_com_galraria_activegs_JNIServicesAccessor_jniGetFrameRate(JNIEnv *env, jclass cls, jint i) {
	say(env, "getFrameRate %d", i);
	return i >= 0 && i < NB_FRAMERATES ? framerates[i] : 0;
}

JNIEXPORT void JNICALL Java_com_galraria_activegs_JNIServicesAccessor_jniAddFrameRate(JNIEnv *env, jclass cls, jint i) {
	say(env, "addFrameRate %d", i);
	if (i >= 0 && i < NB_FRAMERATES)
		framerates[i]++;
}

JNIEXPORT void JNICALL Java_com_galraria_activegs_JNIServicesAccessor_jniAddEventMouse(JNIEnv *env, jclass cls, jlong x, jlong y, jlong state, jlong button) {
	say(env, "mouse %lld %lld %lld %lld", (long long)x, (long long)y, (long long)state, (long long)button);
}

JNIEXPORT void JNICALL Java_com_galraria_activegs_JNIServicesAccessor_jniRenderEmulator(JNIEnv *env, jclass cls, jobject bitmap, jlong time_ms) {
	say(env, "render %lld", (long long)time_ms);
	framerates[0]++;
	jint color = !launched ? COLOR_NOT_LAUNCHED : paused ? COLOR_PAUSED : COLOR_RUNNING;
	jmethodID erase = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bitmap), "eraseColor", "(I)V");
	(*env)->CallVoidMethod(env, bitmap, erase, color);
}

/* The local copy is the persistent path + "/" + the URL's last path segment. */
JNIEXPORT jstring JNICALL Java_com_galraria_activegs_JNIServicesAccessor_jniRetrieveFile(JNIEnv *env, jclass cls, jstring url, jboolean testOnly) {
	char *u = text(env, url);
	say(env, "retrieveFile %s %d", u, testOnly ? 1 : 0);
	char *dir = text(env, (*env)->CallObjectMethod(env, services, servicesMethod(env, "getPersistentPath", "()Ljava/lang/String;")));
	const char *name = strrchr(u, '/');
	char local[4096];
	snprintf(local, sizeof local, "%s/%s", dir, name ? name + 1 : u);
	free(u);
	free(dir);
	jstring path = (*env)->NewStringUTF(env, local);
	if (!testOnly)
		askServices(env, "DownloadFile", "(Ljava/lang/String;Ljava/lang/String;)Z", url, path);
	return askServices(env, "FileExists", "(Ljava/lang/String;)Z", path) ? path : NULL;
}

JNIEXPORT jstring JNICALL Java_com_galraria_activegs_JNIServicesAccessor_jniLoadListFromFile(JNIEnv *env, jclass cls, jstring path) {
	char *p = text(env, path);
	say(env, "loadListFromFile %s", p);
	FILE *f = fopen(p, "rb");
	free(p);
	if (f == NULL)
		return NULL;
	size_t size = 0, n;
	char *content = malloc(4096);
	while ((n = fread(content + size, 1, 4096, f)) > 0) {
		size += n;
		content = realloc(content, size + 4096);
	}
	fclose(f);
	content[size] = 0;
	jstring list = (*env)->NewStringUTF(env, content);
	free(content);
	return list;
}

JNIEXPORT void JNICALL Java_com_galraria_karatekalib_KaratekaServicesAccessor_jniSetup(JNIEnv *env, jclass cls, jstring version) {
	sayText(env, "setup", version);
}

JNIEXPORT void JNICALL Java_com_galraria_karatekalib_KaratekaServicesAccessor_jniInitUI(JNIEnv *env, jclass cls, jfloat resolutionRatio, jfloat dpiRatio, jint width, jint height) {
	say(env, "initUI %.2f %.2f %d %d", resolutionRatio, dpiRatio, width, height);
}

JNIEXPORT void JNICALL Java_com_galraria_karatekalib_KaratekaServicesAccessor_jniResizeUI(JNIEnv *env, jclass cls, jint width, jint height, jint offsetY, jint viewWidth, jint viewHeight, jint flag) {
	say(env, "resizeUI %d %d %d %d %d %d", width, height, offsetY, viewWidth, viewHeight, flag);
}

JNIEXPORT void JNICALL Java_com_galraria_karatekalib_KaratekaServicesAccessor_jniTouch(JNIEnv *env, jclass cls, jint event, jfloat x, jfloat y, jint count) {
	say(env, "touch %d %.1f %.1f %d", event, x, y, count);
}

JNIEXPORT void JNICALL Java_com_galraria_karatekalib_KaratekaServicesAccessor_jniProcessEventUIThread(JNIEnv *env, jclass cls, jstring event) {
	sayText(env, "event", event);
}
