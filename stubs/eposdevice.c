/*
 * Stand-in for the native library 'eposdevice' and the device behind it, which cannot be had
 * here: the native methods of NativeDevice and Log. A connection opens device objects by id; the
 * device's settings come from the environment variables EPOS_DEVICE_ADMIN and
 * EPOS_DEVICE_LOCATION. Callbacks are made inside the native call, on the caller's thread.
 */
#define LOG_FILE "eposdevice.log"
#include "eposlog.c"

#define STR "Ljava/lang/String;"
#define FN(name) JNICALL Java_com_epson_eposdevice_NativeDevice_##name

typedef struct opened { char *id; struct opened *next; } opened;
/* target is NULL while not connected; the address of manager is the CommBoxManager's handle. */
typedef struct device { char *target; opened *devices; jobject callback; char manager; } device;

#define DEVICE(h) ((device *)(intptr_t)(h))

static void close_all(device *d) {
    while (d->devices) {
        opened *o = d->devices;
        d->devices = o->next;
        free(o->id);
        free(o);
    }
}

/* The stand-in device's setting, null while not connected. */
static jstring setting(JNIEnv *env, jlong handle, const char *name) {
    pthread_mutex_lock(&lock);
    jstring value = DEVICE(handle)->target ? (*env)->NewStringUTF(env, getenv(name) ? getenv(name) : "") : NULL;
    pthread_mutex_unlock(&lock);
    return value;
}

JNIEXPORT jint FN(nativeCreateHandle)(JNIEnv *env, jobject thiz, jlongArray handle_array) {
    jlong handle = (jlong)(intptr_t)calloc(1, sizeof(device));
    (*env)->SetLongArrayRegion(env, handle_array, 0, 1, &handle);
    return 0;
}

JNIEXPORT jint FN(nativeDeleteHandle)(JNIEnv *env, jobject thiz, jlong handle) {
    pthread_mutex_lock(&lock);
    close_all(DEVICE(handle));
    set_global_ref(env, &DEVICE(handle)->callback, NULL);
    free(DEVICE(handle)->target);
    free(DEVICE(handle));
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint FN(nativeConnect)(JNIEnv *env, jobject thiz, jlong handle, jstring target, jobject callback) {
    pthread_mutex_lock(&lock);
    char *name = cstr(env, target);
    int ret = !name[0] ? 1 : DEVICE(handle)->target ? 5 : 0;
    if (ret == 0) {
        DEVICE(handle)->target = name;
        call(env, callback, "nativeOnConnect", "(" STR "I)V", target, 0);
    } else {
        free(name);
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint FN(nativeDisconnect)(JNIEnv *env, jobject thiz, jlong handle) {
    pthread_mutex_lock(&lock);
    device *d = DEVICE(handle);
    char *target = d->target;
    if (target) {
        close_all(d);
        d->target = NULL;
        call(env, d->callback, "nativeOnDisconnect", "(" STR ")V", (*env)->NewStringUTF(env, target));
        free(target);
    }
    pthread_mutex_unlock(&lock);
    return target ? 0 : 5;
}

JNIEXPORT jboolean FN(nativeIsConnect)(JNIEnv *env, jobject thiz, jlong handle) {
    pthread_mutex_lock(&lock);
    jboolean connected = DEVICE(handle)->target != NULL;
    pthread_mutex_unlock(&lock);
    return connected;
}

JNIEXPORT jint FN(nativeCreateDevice)(JNIEnv *env, jobject thiz, jlong handle, jstring device_name, jint device_type, jint crypto, jint buffer, jobject callback) {
    pthread_mutex_lock(&lock);
    device *d = DEVICE(handle);
    char *id = cstr(env, device_name);
    opened *o = NULL;
    int ret = !d->target ? 5 : (!id[0] || device_type < 0 || device_type > 4) ? 1 : 0, code = 8;
    if (ret == 0) {
        for (o = d->devices; o && strcmp(o->id, id); o = o->next);
        if (!o) {
            o = calloc(1, sizeof *o);
            o->id = id;
            id = NULL;
            o->next = d->devices;
            d->devices = o;
            code = 0;
        }
        call(env, callback, "nativeOnCreateDevice", "(" STR STR "IJI)V", (*env)->NewStringUTF(env, d->target),
            device_name, device_type, code ? (jlong)0 : (jlong)(intptr_t)o, code);
    }
    free(id);
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint FN(nativeDeleteDevice)(JNIEnv *env, jobject thiz, jlong handle, jlong device_handle, jobject callback) {
    pthread_mutex_lock(&lock);
    device *d = DEVICE(handle);
    opened **p, *o;
    for (p = &d->devices; *p && (intptr_t)*p != device_handle; p = &(*p)->next);
    jstring target = (*env)->NewStringUTF(env, d->target ? d->target : "");
    if ((o = *p)) {
        *p = o->next;
        call(env, callback, "nativeOnDeleteDevice", "(" STR STR "I)V", target, (*env)->NewStringUTF(env, o->id), 0);
        free(o->id);
        free(o);
    } else {
        call(env, callback, "nativeOnDeleteDevice", "(" STR STR "I)V", target, (*env)->NewStringUTF(env, ""), 7);
    }
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jstring FN(nativeGetAdmin)(JNIEnv *env, jobject thiz, jlong handle) {
    return setting(env, handle, "EPOS_DEVICE_ADMIN");
}

JNIEXPORT jstring FN(nativeGetLocal)(JNIEnv *env, jobject thiz, jlong handle) {
    return setting(env, handle, "EPOS_DEVICE_LOCATION");
}

JNIEXPORT jint FN(nativeGetCommBoxManager)(JNIEnv *env, jobject thiz, jlong handle, jlongArray handle_array) {
    jlong manager = (jlong)(intptr_t)&DEVICE(handle)->manager;
    (*env)->SetLongArrayRegion(env, handle_array, 0, 1, &manager);
    return 0;
}

JNIEXPORT void FN(nativeSetDeviceCallback)(JNIEnv *env, jobject thiz, jlong handle, jobject device_obj) {
    pthread_mutex_lock(&lock);
    set_global_ref(env, &DEVICE(handle)->callback, device_obj);
    pthread_mutex_unlock(&lock);
}

/* The path is the log folder; the other seven values become the first line of its log. */
JNIEXPORT jint FN(nativeReadLogSettings)(JNIEnv *env, jobject thiz, jstring path, jstring v1, jstring v2, jstring v3, jstring v4, jstring v5, jstring v6, jstring v7) {
    jstring values[] = { v1, v2, v3, v4, v5, v6, v7 };
    char line[2048] = "";
    pthread_mutex_lock(&lock);
    log_read(env, path);
    for (int i = 0; i < 7; i++) {
        char *value = cstr(env, values[i]);
        snprintf(line + strlen(line), sizeof line - strlen(line), "%s%s", i ? ", " : "", value);
        free(value);
    }
    log_line(line);
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT void FN(nativeLogOutput)(JNIEnv *env, jobject thiz, jint type, jlong handle, jstring func_name, jstring msg) {
    pthread_mutex_lock(&lock);
    log_output_entry(env, type, handle, func_name, msg);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_epson_eposdevice_Log_eposSetLogSettings(JNIEnv *env, jclass cls, jstring path, jint period, jint enabled, jstring ip_address, jint port, jint log_size, jint log_level) {
    pthread_mutex_lock(&lock);
    int ret = log_set(env, path, period, enabled, ip_address, port, log_size, log_level);
    pthread_mutex_unlock(&lock);
    return ret;
}
