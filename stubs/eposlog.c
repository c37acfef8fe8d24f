/*
 * Stand-in for the log writer of the native libraries 'epos2' and 'eposdevice', which cannot be
 * had here. stubs/epos2.c and stubs/eposdevice.c include this file, so that each library has its
 * own log state and its one recursive mutex. Each entry is one line: its kind, the handle in hex,
 * the function name and the message.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <sys/socket.h>

#define LOG_TEMPORARY 0
#define LOG_PERMANENT 1
#define LOG_DISABLE 0
#define LOG_STORAGE 1
#define LOG_TCP 2
#define LOG_CONF "eposlog.conf"

static pthread_mutex_t lock = PTHREAD_RECURSIVE_MUTEX_INITIALIZER_NP;
static char log_folder[4096];
static int log_output = LOG_STORAGE;
static int log_socket = -1;

/* A Java string as a new C string, "" for null; the caller frees it. */
static char *cstr(JNIEnv *env, jstring s) {
    const char *chars = s ? (*env)->GetStringUTFChars(env, s, NULL) : "";
    char *copy = strdup(chars);
    if (s) (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

/* Calls a void method of obj on this thread; nothing while a Java exception is pending. */
static void call(JNIEnv *env, jobject obj, const char *name, const char *sig, ...) {
    va_list args;
    if (!obj || (*env)->ExceptionCheck(env)) return;
    jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, sig);
    va_start(args, sig);
    if (method) (*env)->CallVoidMethodV(env, obj, method, args);
    va_end(args);
}

/* Points *slot at a global reference to obj, or at null, dropping the reference it held. */
static void set_global_ref(JNIEnv *env, jobject *slot, jobject obj) {
    if (*slot) (*env)->DeleteGlobalRef(env, *slot);
    *slot = obj ? (*env)->NewGlobalRef(env, obj) : NULL;
}

static FILE *log_open(const char *name, const char *mode) {
    char path[4200];
    if (!log_folder[0]) return NULL;
    snprintf(path, sizeof path, "%s/%s", log_folder, name);
    return fopen(path, mode);
}

static void log_line(const char *line) {
    FILE *f;
    if (log_output == LOG_TCP && log_socket >= 0) {
        send(log_socket, line, strlen(line), MSG_NOSIGNAL);
        send(log_socket, "\n", 1, MSG_NOSIGNAL);
    } else if (log_output == LOG_STORAGE && (f = log_open(LOG_FILE, "a"))) {
        fprintf(f, "%s\n", line);
        fclose(f);
    }
}

static void log_apply(int enabled, const char *ip, int port) {
    struct sockaddr_in addr = { .sin_family = AF_INET, .sin_port = htons(port) };
    if (log_socket >= 0) close(log_socket);
    log_socket = -1;
    log_output = enabled;
    if (enabled == LOG_TCP && inet_pton(AF_INET, ip, &addr.sin_addr) == 1) {
        log_socket = socket(AF_INET, SOCK_STREAM, 0);
        if (connect(log_socket, (struct sockaddr *)&addr, sizeof addr) != 0) {
            close(log_socket);
            log_socket = -1;
        }
    }
}

static void log_folder_set(JNIEnv *env, jstring path) {
    char *folder = cstr(env, path);
    snprintf(log_folder, sizeof log_folder, "%s", folder);
    free(folder);
}

/* The folder's log, with the settings that a permanent setting saved there, else to storage. */
static void log_read(JNIEnv *env, jstring path) {
    int enabled = LOG_STORAGE, port = 0, size = 0, level = 0;
    char ip[64] = "";
    FILE *f;
    log_folder_set(env, path);
    if ((f = log_open(LOG_CONF, "r"))) {
        if (fscanf(f, "%d %d %d %d %63s", &enabled, &port, &size, &level, ip) < 4) enabled = LOG_STORAGE;
        fclose(f);
    }
    log_apply(enabled, ip, port);
}

static int log_set(JNIEnv *env, jstring path, int period, int enabled, jstring ip_address, int port, int size, int level) {
    char *ip;
    FILE *f;
    if ((period != LOG_TEMPORARY && period != LOG_PERMANENT) || enabled < LOG_DISABLE || enabled > LOG_TCP) return 1;
    log_folder_set(env, path);
    ip = cstr(env, ip_address);
    log_apply(enabled, ip, port);
    if (period == LOG_PERMANENT && (f = log_open(LOG_CONF, "w"))) {
        fprintf(f, "%d %d %d %d %s\n", enabled, port, size, level, ip);
        fclose(f);
    }
    free(ip);
    return 0;
}

static void log_output_entry(JNIEnv *env, jint type, jlong handle, jstring func_name, jstring msg) {
    char *func = cstr(env, func_name), *text = cstr(env, msg), *line;
    if (asprintf(&line, "%d %llx %s %s", type, (unsigned long long)handle, func, text) >= 0) {
        for (char *p = line; *p; p++) if (*p == '\n' || *p == '\r') *p = ' ';
        log_line(line);
        free(line);
    }
    free(func);
    free(text);
}
