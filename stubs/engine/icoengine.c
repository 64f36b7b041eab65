/*
 * Stand-in for the C engine, a separate native program that is not rebuilt here. It does no app
 * logic: it prints each command it receives through Java's System.out and, on the start command,
 * has the main frame created the way the engine creates every view.
 */
#include <jni.h>
#include <stdio.h>

static jclass appClass;
static jclass msgClass;
static jclass frameClass;
static volatile int exitRequested;

static void say(JNIEnv *env, const char *line)
{
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, sys,
            (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;"));
    jclass ps = (*env)->GetObjectClass(env, out);
    jstring s = (*env)->NewStringUTF(env, line);
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, ps, "println", "(Ljava/lang/String;)V"), s);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, ps);
    (*env)->DeleteLocalRef(env, out);
    (*env)->DeleteLocalRef(env, sys);
}

static int getInt(JNIEnv *env, jobject msg, const char *getter)
{
    return (*env)->CallIntMethod(env, msg, (*env)->GetMethodID(env, msgClass, getter, "()I"));
}

JNIEXPORT void JNICALL Java_it_velreto_icolib_IcoApp_IcoCAppInitializeJNI(JNIEnv *env, jclass cls)
{
    appClass = (*env)->NewGlobalRef(env, cls);
    msgClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "it/velreto/icolib/IcoMsg"));
    frameClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "it/velreto/icolib/IcoMainFrame"));
}

JNIEXPORT void JNICALL Java_it_velreto_icolib_IcoApp_IcoCAppInitialize(JNIEnv *env, jclass cls)
{
    exitRequested = 0;
    say(env, "engine: initialized");
}

JNIEXPORT void JNICALL Java_it_velreto_icolib_IcoApp_IcoCAppLoop(JNIEnv *env, jclass cls)
{
    jmethodID next = (*env)->GetStaticMethodID(env, appClass, "iMain_GetIcoCmd", "()Lit/velreto/icolib/IcoMsg;");
    jmethodID getActivity = (*env)->GetStaticMethodID(env, appClass, "iMain_GetActivity", "()Lit/velreto/icolib/IcoActivity;");
    jmethodID newFrame = (*env)->GetMethodID(env, frameClass, "<init>", "(Landroid/content/Context;II)V");
    char line[160];

    while (!exitRequested) {
        jobject msg = (*env)->CallStaticObjectMethod(env, appClass, next);
        if (msg == NULL)
            continue;
        int code = getInt(env, msg, "getCode");
        snprintf(line, sizeof line, "engine: cmd %d %d %d %d %d %d", code, getInt(env, msg, "getExtra"),
                 getInt(env, msg, "getArg1"), getInt(env, msg, "getArg2"),
                 getInt(env, msg, "getArg3"), getInt(env, msg, "getArg4"));
        say(env, line);
        if (code == 2) {
            jobject activity = (*env)->CallStaticObjectMethod(env, appClass, getActivity);
            jobject frame = (*env)->NewObject(env, frameClass, newFrame, activity, 0, -1);
            (*env)->DeleteLocalRef(env, frame);
            (*env)->DeleteLocalRef(env, activity);
        }
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
        (*env)->DeleteLocalRef(env, msg);
    }
}

JNIEXPORT void JNICALL Java_it_velreto_icolib_IcoApp_IcoCAppDestroy(JNIEnv *env, jclass cls)
{
    say(env, "engine: destroyed");
}

JNIEXPORT void JNICALL Java_it_velreto_icolib_IcoApp_IcoCAppExit(JNIEnv *env, jclass cls)
{
    exitRequested = 1;
}
