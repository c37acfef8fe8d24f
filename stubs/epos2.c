/*
 * Stand-in for the native library 'epos2' and the message-box server behind it, which cannot be
 * had here: the native methods of CommBox, OutputLog and NativeInitializer. Every session that
 * connects to the same target joins one message box, kept in this process. Callbacks are made
 * inside the native call, on the caller's thread.
 */
#define LOG_FILE "epos2.log"
#include "eposlog.c"

#define STR "Ljava/lang/String;"

typedef struct entry { char *sender, *receiver, *message; struct entry *next; } entry;
typedef struct box { char *target; jlong last_id; entry *history, **tail; struct box *next; } box;
typedef struct session { box *box; char *my_id; jobject commbox; struct session *next; } session;

static box *boxes;
static session *sessions;
static jobject app_context;

#define SESSION(h) ((session *)(intptr_t)(h))

static box *find_box(char *target) {
    box *b;
    for (b = boxes; b && strcmp(b->target, target); b = b->next);
    if (!b) {
        b = calloc(1, sizeof *b);
        b->target = strdup(target);
        b->tail = &b->history;
        b->next = boxes;
        boxes = b;
    }
    return b;
}

static void leave(JNIEnv *env, session *s) {
    s->box = NULL;
    free(s->my_id);
    set_global_ref(env, &s->commbox, NULL);
}

JNIEXPORT jint JNICALL Java_com_epson_epos2_commbox_CommBox_nativeEpos2CreateHandle(JNIEnv *env, jobject thiz, jlongArray handle_array) {
    pthread_mutex_lock(&lock);
    session *s = calloc(1, sizeof *s);
    jlong handle = (jlong)(intptr_t)s;
    s->next = sessions;
    sessions = s;
    (*env)->SetLongArrayRegion(env, handle_array, 0, 1, &handle);
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_epson_epos2_commbox_CommBox_nativeEpos2DestroyHandle(JNIEnv *env, jobject thiz, jlong handle) {
    pthread_mutex_lock(&lock);
    session **p;
    for (p = &sessions; *p && *p != SESSION(handle); p = &(*p)->next);
    if (*p) {
        *p = SESSION(handle)->next;
        if (SESSION(handle)->box) leave(env, SESSION(handle));
        free(SESSION(handle));
    }
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_epson_epos2_commbox_CommBox_nativeEpos2Connect(JNIEnv *env, jobject thiz, jlong handle, jstring target, jlong timeout, jstring my_id, jobject context) {
    pthread_mutex_lock(&lock);
    session *s = SESSION(handle);
    char *name = cstr(env, target);
    int ret = !name[0] ? 1 : s->box ? 5 : 0;
    if (ret == 0) {
        s->box = find_box(name);
        s->my_id = cstr(env, my_id);
        set_global_ref(env, &s->commbox, thiz);
    }
    free(name);
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_epson_epos2_commbox_CommBox_nativeEpos2Disconnect(JNIEnv *env, jobject thiz, jlong handle) {
    pthread_mutex_lock(&lock);
    int ret = SESSION(handle)->box ? 0 : 5;
    if (ret == 0) {
        leave(env, SESSION(handle));
        call(env, thiz, "onConnection", "(I)V", 2); /* EVENT_DISCONNECT */
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_epson_epos2_commbox_CommBox_nativeEpos2SendMessage(JNIEnv *env, jobject thiz, jlong handle, jstring message, jstring destination_id, jobject callback) {
    pthread_mutex_lock(&lock);
    session *s = SESSION(handle), *o, *next;
    entry *e;
    if (!s->box) {
        pthread_mutex_unlock(&lock);
        return 5;
    }
    e = calloc(1, sizeof *e);
    e->sender = strdup(s->my_id);
    e->receiver = cstr(env, destination_id);
    e->message = cstr(env, message);
    *s->box->tail = e;
    s->box->tail = &e->next;
    jlong id = ++s->box->last_id;
    for (o = sessions; o; o = next) {
        next = o->next;
        if (o != s && o->box == s->box && (!e->receiver[0] || !strcmp(o->my_id, e->receiver))) {
            call(env, o->commbox, "onCommBoxReceive", "(J" STR STR STR ")V", (jlong)(intptr_t)o,
                (*env)->NewStringUTF(env, e->sender), destination_id, message);
        }
    }
    call(env, callback, "onCommBoxSendMessage", "(JIJ)V", handle, 0, id);
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_epson_epos2_commbox_CommBox_nativeEpos2GetCommHistory(JNIEnv *env, jobject thiz, jlong handle, jobject callback) {
    pthread_mutex_lock(&lock);
    session *s = SESSION(handle);
    int ret = s->box ? 0 : 5;
    if (ret == 0) {
        for (entry *e = s->box->history; e; e = e->next) {
            call(env, callback, "addHistory", "(" STR STR STR ")V", (*env)->NewStringUTF(env, e->sender),
                (*env)->NewStringUTF(env, e->receiver), (*env)->NewStringUTF(env, e->message));
        }
        call(env, callback, "onCommBoxHistory", "(JI)V", handle, 0);
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jobject JNICALL Java_com_epson_epos2_commbox_CommBox_nativeEpos2GetStatus(JNIEnv *env, jobject thiz, jlong handle) {
    jclass cls = (*env)->FindClass(env, "com/epson/epos2/commbox/CommBoxStatusInfo");
    jobject status;
    if (handle == 0 || !cls || !(status = (*env)->AllocObject(env, cls))) return NULL;
    pthread_mutex_lock(&lock);
    (*env)->SetIntField(env, status, (*env)->GetFieldID(env, cls, "mConnection", "I"), SESSION(handle)->box != NULL);
    pthread_mutex_unlock(&lock);
    return status;
}

JNIEXPORT void JNICALL Java_com_epson_epos2_NativeInitializer_nativeInitializeEnv(JNIEnv *env, jclass cls, jobject context) {
    pthread_mutex_lock(&lock);
    set_global_ref(env, &app_context, context);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_epson_epos2_OutputLog_nativeReadLogSettings(JNIEnv *env, jclass cls, jstring path) {
    pthread_mutex_lock(&lock);
    log_read(env, path);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_epson_epos2_OutputLog_nativeLogOutput(JNIEnv *env, jclass cls, jint type, jlong handle, jstring func_name, jstring msg) {
    pthread_mutex_lock(&lock);
    log_output_entry(env, type, handle, func_name, msg);
    pthread_mutex_unlock(&lock);
}
