/*
 * Stand-in for libJNIEMV.so, the vendor's native EMV kernel that com.symevan.emv.EMVHandler loads in its
 * static block. It implements the 21 native methods EMVHandler declares by calling the kernel stand-in
 * com.symevan.emv.EmvKernel (stubs/java), and after each step of the transaction copies the kernel's status
 * into EMVHandler's private field "status", as the vendor's kernel does. Built by the pom with gcc.
 */
#include <jni.h>

#define O "Ljava/lang/Object;"
#define S "Ljava/lang/String;"

static jclass kernel(JNIEnv *env) {
    return (*env)->FindClass(env, "com/symevan/emv/EmvKernel");
}

static jmethodID method(JNIEnv *env, jclass k, const char *name, const char *sig) {
    return k == NULL ? NULL : (*env)->GetStaticMethodID(env, k, name, sig);
}

/* EMVHandler.status = EmvKernel.status(handler) */
static void status(JNIEnv *env, jclass k, jobject h) {
    jmethodID m = method(env, k, "status", "(" O ")I");
    jclass c = (*env)->FindClass(env, "com/symevan/emv/EMVHandler");
    if (m == NULL || c == NULL || (*env)->ExceptionCheck(env))
        return;
    jint s = (*env)->CallStaticIntMethod(env, k, m, h);
    jfieldID f = (*env)->GetFieldID(env, c, "status", "I");
    if (f != NULL && !(*env)->ExceptionCheck(env))
        (*env)->SetIntField(env, h, f, s);
}

/* a step of the transaction: call the kernel, then copy its status */
#define STEP(name, sig, ...) \
    jclass k = kernel(env); \
    jmethodID m = method(env, k, name, sig); \
    if (m == NULL) return; \
    (*env)->CallStaticVoidMethod(env, k, m, h, ##__VA_ARGS__); \
    status(env, k, h)

#define PREFIX(name) Java_com_symevan_emv_EMVHandler_##name

JNIEXPORT void JNICALL PREFIX(kernelInit)(JNIEnv *env, jobject h, jobject param, jobject trans) {
    STEP("kernelInit", "(" O O O ")V", param, trans);
}

JNIEXPORT void JNICALL PREFIX(finalSelect)(JNIEnv *env, jobject h, jint index) {
    STEP("finalSelect", "(" O "I)V", index);
}

JNIEXPORT void JNICALL PREFIX(getFinalApp)(JNIEnv *env, jobject h) {
    STEP("getFinalApp", "(" O ")V");
}

JNIEXPORT void JNICALL PREFIX(getProcessOption)(JNIEnv *env, jobject h) {
    STEP("getProcessOption", "(" O ")V");
}

JNIEXPORT void JNICALL PREFIX(readAppData)(JNIEnv *env, jobject h) {
    STEP("readAppData", "(" O ")V");
}

JNIEXPORT void JNICALL PREFIX(cardAuth)(JNIEnv *env, jobject h) {
    STEP("cardAuth", "(" O ")V");
}

JNIEXPORT void JNICALL PREFIX(pinVerify)(JNIEnv *env, jobject h, jint type, jstring pin) {
    STEP("pinVerify", "(" O "I" S ")V", type, pin);
}

JNIEXPORT void JNICALL PREFIX(onlineDataProcess)(JNIEnv *env, jobject h, jstring script, jint trans, jint online) {
    STEP("onlineDataProcess", "(" O S "II)V", script, trans, online);
}

JNIEXPORT void JNICALL PREFIX(addApp)(JNIEnv *env, jobject h, jobject app) {
    STEP("addApp", "(" O O ")V", app);
}

JNIEXPORT void JNICALL PREFIX(addCapk)(JNIEnv *env, jobject h, jobject capk) {
    STEP("addCapk", "(" O O ")V", capk);
}

JNIEXPORT void JNICALL PREFIX(addRevoc)(JNIEnv *env, jobject h, jobject revoc) {
    STEP("addRevoc", "(" O O ")V", revoc);
}

JNIEXPORT jobject JNICALL PREFIX(appSelect)(JNIEnv *env, jobject h, jint slot) {
    jclass k = kernel(env);
    jmethodID m = method(env, k, "appSelect", "(" O "I)Ljava/util/List;");
    if (m == NULL) return NULL;
    jobject apps = (*env)->CallStaticObjectMethod(env, k, m, h, slot);
    status(env, k, h);
    return apps;
}

JNIEXPORT jint JNICALL PREFIX(transProcess)(JNIEnv *env, jobject h) {
    jclass k = kernel(env);
    jmethodID m = method(env, k, "transProcess", "(" O ")I");
    if (m == NULL) return 0;
    jint tries = (*env)->CallStaticIntMethod(env, k, m, h);
    status(env, k, h);
    return tries;
}

JNIEXPORT jint JNICALL PREFIX(actionAnalyse)(JNIEnv *env, jobject h) {
    jclass k = kernel(env);
    jmethodID m = method(env, k, "actionAnalyse", "(" O ")I");
    if (m == NULL) return 0;
    jint result = (*env)->CallStaticIntMethod(env, k, m, h);
    status(env, k, h);
    return result;
}

/* calls that leave the status alone: data and the APDU exchange */

JNIEXPORT jstring JNICALL PREFIX(getTLVDataByTag)(JNIEnv *env, jobject h, jint tag) {
    jclass k = kernel(env);
    jmethodID m = method(env, k, "getTLVDataByTag", "(" O "I)" S);
    return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, k, m, h, tag);
}

JNIEXPORT void JNICALL PREFIX(setTLVData)(JNIEnv *env, jobject h, jint tag, jstring value) {
    jclass k = kernel(env);
    jmethodID m = method(env, k, "setTLVData", "(" O "I" S ")V");
    if (m != NULL) (*env)->CallStaticVoidMethod(env, k, m, h, tag, value);
}

JNIEXPORT jobject JNICALL PREFIX(getApduCommand)(JNIEnv *env, jobject h) {
    jclass k = kernel(env);
    jmethodID m = method(env, k, "getApduCommand", "(" O ")" O);
    return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, k, m, h);
}

JNIEXPORT void JNICALL PREFIX(setApduResult)(JNIEnv *env, jobject h, jobject resp) {
    jclass k = kernel(env);
    jmethodID m = method(env, k, "setApduResult", "(" O O ")V");
    if (m != NULL) (*env)->CallStaticVoidMethod(env, k, m, h, resp);
}

JNIEXPORT void JNICALL PREFIX(finishExchangeAPDU)(JNIEnv *env, jobject h) {
    jclass k = kernel(env);
    jmethodID m = method(env, k, "finishExchangeAPDU", "(" O ")V");
    if (m != NULL) (*env)->CallStaticVoidMethod(env, k, m, h);
}

JNIEXPORT jstring JNICALL PREFIX(getCapkCheckSum)(JNIEnv *env, jobject h, jobject capk) {
    jclass k = kernel(env);
    jmethodID m = method(env, k, "getCapkCheckSum", "(" O O ")" S);
    return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, k, m, h, capk);
}

JNIEXPORT jstring JNICALL PREFIX(getScriptResult)(JNIEnv *env, jobject h) {
    jclass k = kernel(env);
    jmethodID m = method(env, k, "getScriptResult", "(" O ")" S);
    return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, k, m, h);
}
