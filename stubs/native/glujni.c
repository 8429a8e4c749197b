/*
 * Stand-in for the native game library "glujni", which is a whole game engine and is not rebuilt
 * here. It implements every native method of com.nordanix.android.GluJNI, answers success (0, or
 * nothing) and writes each call with its arguments to stderr (stdout is the test runner's channel),
 * and also to the file that the environment variable GLUJNI_LOG names, if it is set, for the tests.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) Java_com_nordanix_android_GluJNI_##name

/** Copies a Java byte array into a printable C string; the caller frees it. */
static char *text(JNIEnv *env, jbyteArray array)
{
	if (array == NULL) return strdup("null");
	jsize len = (*env)->GetArrayLength(env, array);
	char *s = malloc(len + 3);
	s[0] = '"';
	(*env)->GetByteArrayRegion(env, array, 0, len, (jbyte *) (s + 1));
	for (jsize i = 1; i <= len; i++) if (s[i] == 0) s[i] = ' ';
	s[len + 1] = '"';
	s[len + 2] = 0;
	return s;
}

/** Writes one call's line to stderr and to the GLUJNI_LOG file. */
static void LOG(const char *format, ...)
{
	static FILE *file = NULL;
	char line[4096];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);
	fprintf(stderr, "[glujni] %s\n", line);
	fflush(stderr);
	if (file == NULL && getenv("GLUJNI_LOG") != NULL) file = fopen(getenv("GLUJNI_LOG"), "a");
	if (file != NULL) { fprintf(file, "%s\n", line); fflush(file); }
}

JNIEXPORT void JNICALL FN(gnsCallbackEvent)(JNIEnv *env, jclass c, jint type, jint result, jbyteArray cookie)
{ char *s = text(env, cookie); LOG("gnsCallbackEvent(%d, %d, %s)", type, result, s); free(s); }

JNIEXPORT void JNICALL FN(tickAndDraw)(JNIEnv *env, jclass c, jint tick, jint draw)
{ LOG("tickAndDraw(%d, %d)", tick, draw); }

JNIEXPORT void JNICALL FN(updateTime)(JNIEnv *env, jclass c, jint ms)
{ LOG("updateTime(%d)", ms); }

JNIEXPORT void JNICALL FN(setAdDimensions)(JNIEnv *env, jclass c, jint w, jint h, jint aw, jint ah, jint anchor, jint debug)
{ LOG("setAdDimensions(%d, %d, %d, %d, %d, %d)", w, h, aw, ah, anchor, debug); }

JNIEXPORT void JNICALL FN(keyPressed)(JNIEnv *env, jclass c, jint key)
{ LOG("keyPressed(%d)", key); }

JNIEXPORT void JNICALL FN(keyReleased)(JNIEnv *env, jclass c, jint key)
{ LOG("keyReleased(%d)", key); }

JNIEXPORT void JNICALL FN(pointerDragged)(JNIEnv *env, jclass c, jint x, jint y, jint id)
{ LOG("pointerDragged(%d, %d, %d)", x, y, id); }

JNIEXPORT void JNICALL FN(pointerPressed)(JNIEnv *env, jclass c, jint x, jint y, jint id)
{ LOG("pointerPressed(%d, %d, %d)", x, y, id); }

JNIEXPORT void JNICALL FN(pointerReleased)(JNIEnv *env, jclass c, jint x, jint y, jint id)
{ LOG("pointerReleased(%d, %d, %d)", x, y, id); }

JNIEXPORT void JNICALL FN(reportAccelerometerPosition)(JNIEnv *env, jclass c, jint x, jint y, jint z)
{ LOG("reportAccelerometerPosition(%d, %d, %d)", x, y, z); }

JNIEXPORT void JNICALL FN(requestAudioData)(JNIEnv *env, jclass c)
{ LOG("requestAudioData()"); }

JNIEXPORT void JNICALL FN(setFBAppIDs)(JNIEnv *env, jclass c, jbyteArray id, jbyteArray key, jbyteArray secret)
{
	char *a = text(env, id), *b = text(env, key), *s = text(env, secret);
	LOG("setFBAppIDs(%s, %s, %s)", a, b, s);
	free(a); free(b); free(s);
}

JNIEXPORT void JNICALL FN(javaToNativeFacebook)(JNIEnv *env, jclass c, jint type, jint result, jbyteArray cookie)
{ char *s = text(env, cookie); LOG("javaToNativeFacebook(%d, %d, %s)", type, result, s); free(s); }

JNIEXPORT jint JNICALL FN(initJNILink)(JNIEnv *env, jclass c, jbyteArray lib, jint len, jint glVersion)
{ char *s = text(env, lib); LOG("initJNILink(%s, %d, %d)", s, len, glVersion); free(s); return 0; }

JNIEXPORT void JNICALL FN(setJavaGeneratedConstants)(JNIEnv *env, jclass c, jint a, jint b, jint d, jint e, jint f, jint g, jint h, jint i)
{ LOG("setJavaGeneratedConstants(%d, %d, %d, %d, %d, %d, %d, %d)", a, b, d, e, f, g, h, i); }

JNIEXPORT jint JNICALL FN(systemEvent)(JNIEnv *env, jclass c, jint action, jint value, jbyteArray data)
{ char *s = text(env, data); LOG("systemEvent(%d, %d, %s)", action, value, s); free(s); return 0; }

JNIEXPORT jint JNICALL FN(tapjoyConsumeEvent)(JNIEnv *env, jclass c, jint event, jint value, jbyteArray data)
{ char *s = text(env, data); LOG("tapjoyConsumeEvent(%d, %d, %s)", event, value, s); free(s); return 0; }

JNIEXPORT jint JNICALL FN(initNativeLibrary)(JNIEnv *env, jclass c, jint w, jint h, jint depth,
	jbyteArray a0, jbyteArray a1, jbyteArray a2, jbyteArray a3, jbyteArray a4, jbyteArray a5,
	jbyteArray a6, jbyteArray a7, jbyteArray a8, jbyteArray a9, jbyteArray a10)
{
	jbyteArray arrays[] = { a0, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10 };
	char line[3072];
	int n = snprintf(line, sizeof line, "initNativeLibrary(%d, %d, %d", w, h, depth);
	for (int i = 0; i < 11; i++) { char *s = text(env, arrays[i]); n += snprintf(line + n, sizeof line - n, ", %.200s", s); free(s); }
	LOG("%s)", line);
	return 0;
}

JNIEXPORT void JNICALL FN(initGLAttributes)(JNIEnv *env, jclass c, jint r, jint g, jint b, jint a, jint depth)
{ LOG("initGLAttributes(%d, %d, %d, %d, %d)", r, g, b, a, depth); }

JNIEXPORT void JNICALL FN(initResPaths)(JNIEnv *env, jclass c, jbyteArray ext, jint extLen, jbyteArray in, jint inLen)
{
	char *e = text(env, ext), *i = text(env, in);
	LOG("initResPaths(%s, %d, %s, %d)", e, extLen, i, inLen);
	free(e); free(i);
}

JNIEXPORT jint JNICALL FN(initResFile)(JNIEnv *env, jclass c, jobject fd, jbyteArray name, jint len, jint checksum)
{ char *s = text(env, name); LOG("initResFile(%s, %d, %d)", s, len, checksum); free(s); return 0; }

JNIEXPORT jlong JNICALL FN(nativeChecksum)(JNIEnv *env, jclass c, jbyteArray name, jint len, jint audio, jint block, jint trunc)
{ char *s = text(env, name); LOG("nativeChecksum(%s, %d, %d, %d, %d)", s, len, audio, block, trunc); free(s); return 0; }
