/*
 * Stand-in for the game's native library libSki2013 (the game and its engine are not rebuilt
 * here): each native method of MyGLSurfaceView and MyRenderer prints its name and arguments on
 * one line through Java's System.out, and does nothing else.
 */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *line)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outField);
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

static void touch(JNIEnv *env, const char *name, jint index, jint x, jint y)
{
	char line[64];
	snprintf(line, sizeof line, "%s %d %d %d", name, (int)index, (int)x, (int)y);
	say(env, line);
}

JNIEXPORT void JNICALL Java_com_lorvoTor_Ski2013_MyGLSurfaceView_nativeOnDown(JNIEnv *env, jclass view, jint index, jint x, jint y)
{
	touch(env, "nativeOnDown", index, x, y);
}

JNIEXPORT void JNICALL Java_com_lorvoTor_Ski2013_MyGLSurfaceView_nativeOnMove(JNIEnv *env, jclass view, jint index, jint x, jint y)
{
	touch(env, "nativeOnMove", index, x, y);
}

JNIEXPORT void JNICALL Java_com_lorvoTor_Ski2013_MyGLSurfaceView_nativeOnUp(JNIEnv *env, jclass view, jint index, jint x, jint y)
{
	touch(env, "nativeOnUp", index, x, y);
}

JNIEXPORT void JNICALL Java_com_lorvoTor_Ski2013_MyRenderer_nativeStart(JNIEnv *env, jobject renderer, jstring dataPath, jint width, jint height)
{
	char line[4200];
	const char *path = (*env)->GetStringUTFChars(env, dataPath, NULL);
	snprintf(line, sizeof line, "nativeStart %s %d %d", path, (int)width, (int)height);
	(*env)->ReleaseStringUTFChars(env, dataPath, path);
	say(env, line);
}

JNIEXPORT void JNICALL Java_com_lorvoTor_Ski2013_MyRenderer_nativeFrame(JNIEnv *env, jobject renderer)
{
	say(env, "nativeFrame");
}

JNIEXPORT void JNICALL Java_com_lorvoTor_Ski2013_MyRenderer_nativePause(JNIEnv *env, jobject renderer)
{
	say(env, "nativePause");
}

JNIEXPORT void JNICALL Java_com_lorvoTor_Ski2013_MyRenderer_nativeResume(JNIEnv *env, jobject renderer)
{
	say(env, "nativeResume");
}
