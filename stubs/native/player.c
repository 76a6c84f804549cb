/*
 * Stand-in for libplayer.so (the native streaming player behind Player and GLRenderer).
 * It opens an http:// URL, reads the response and "plays" it: the body length sets the
 * duration (16000 bytes a second), and the play time advances in real time. States are
 * reported through Player.onStateChanged with the codes StreamingPlayer defines.
 * It decodes nothing and draws nothing: the render natives are no-ops.
 */
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

enum { CONNECTING = 1, CONNECTED, BUFFERING, PLAYING, PAUSED, SEEK_FINISHED, SEEK_FAILED,
       TIMEOUT, RECONNECTING, CONNECTION_FAILED, STOPPED_BY_ERROR, STOPPED_BY_EOF };

#define BYTES_PER_SEC 16000
#define SLOTS 16

typedef struct {
    jobject player;            /* global ref, NULL when the slot is free */
    pthread_t thread;
    int started, running, stop, paused, live;
    float time, duration;
    char url[1024];
} Slot;

static JavaVM *g_vm;
static Slot g_slots[SLOTS];
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

static void stop_slot(Slot *s);

static Slot *find(JNIEnv *env, jobject thiz, int create) {
    int i, j;
    for (i = 0; i < SLOTS; i++)
        if (g_slots[i].player && (*env)->IsSameObject(env, g_slots[i].player, thiz)) return &g_slots[i];
    if (!create) return NULL;
    for (i = 0; i < SLOTS && g_slots[i].player; i++)
        ;
    /* all taken: reuse the slot of a player whose stream has ended */
    for (j = 0; i == SLOTS && j < SLOTS; j++)
        if (!g_slots[j].running) {
            stop_slot(&g_slots[j]);
            (*env)->DeleteGlobalRef(env, g_slots[j].player);
            i = j;
        }
    if (i == SLOTS) return NULL;
    memset(&g_slots[i], 0, sizeof(Slot));
    g_slots[i].player = (*env)->NewGlobalRef(env, thiz);
    return &g_slots[i];
}

static void state(JNIEnv *env, Slot *s, int st, int param) {
    jclass c = (*env)->GetObjectClass(env, s->player);
    jmethodID m = (*env)->GetMethodID(env, c, "onStateChanged", "(II)V");
    (*env)->CallVoidMethod(env, s->player, m, st, param);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, c);
}

static void call(JNIEnv *env, Slot *s, const char *name, const char *sig, float f) {
    jclass c = (*env)->GetObjectClass(env, s->player);
    jmethodID m = (*env)->GetMethodID(env, c, name, sig);
    if (sig[1] == 'F') (*env)->CallVoidMethod(env, s->player, m, f);
    else (*env)->CallVoidMethod(env, s->player, m);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, c);
}

static void audio(JNIEnv *env, Slot *s, int init) {
    jclass c = (*env)->GetObjectClass(env, s->player);
    if (init) {
        jmethodID m = (*env)->GetMethodID(env, c, "onInitAudioTrack", "(II)I");
        (*env)->CallIntMethod(env, s->player, m, 1, 8000);
    } else {
        jbyteArray a = (*env)->NewByteArray(env, 800); /* 50 ms of silence */
        jmethodID m = (*env)->GetMethodID(env, c, "onAudioPlay", "([BII)I");
        (*env)->CallIntMethod(env, s->player, m, a, 0, 800);
        (*env)->DeleteLocalRef(env, a);
    }
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, c);
}

/* Opens the URL; returns the socket or -1, and the content length (or -1) in *len. */
static int open_url(const char *url, long *len) {
    char host[256], port[16] = "80", req[1400], buf[4096];
    const char *p, *path, *colon;
    struct addrinfo hints, *res;
    int fd, n, got = 0;
    if (strncmp(url, "http://", 7) != 0) return -1;
    p = url + 7;
    path = strchr(p, '/');
    if (!path) path = p + strlen(p);
    colon = memchr(p, ':', path - p);
    n = (colon ? colon : path) - p;
    if (n <= 0 || n >= (int) sizeof(host)) return -1;
    memcpy(host, p, n); host[n] = 0;
    if (colon) { n = path - colon - 1; if (n <= 0 || n >= (int) sizeof(port)) return -1; memcpy(port, colon + 1, n); port[n] = 0; }
    memset(&hints, 0, sizeof(hints));
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &res) != 0) return -1;
    fd = socket(res->ai_family, SOCK_STREAM, 0);
    if (fd < 0 || connect(fd, res->ai_addr, res->ai_addrlen) != 0) { if (fd >= 0) close(fd); freeaddrinfo(res); return -1; }
    freeaddrinfo(res);
    snprintf(req, sizeof(req), "GET %s HTTP/1.0\r\nHost: %s\r\n\r\n", *path ? path : "/", host);
    if (write(fd, req, strlen(req)) < 0) { close(fd); return -1; }
    /* read the header one byte at a time so the body stays in the socket */
    while (got < (int) sizeof(buf) - 1 && read(fd, buf + got, 1) == 1) {
        got++;
        if (got >= 4 && memcmp(buf + got - 4, "\r\n\r\n", 4) == 0) break;
    }
    buf[got] = 0;
    if (strncmp(buf, "HTTP/1.", 7) != 0 || strncmp(buf + 9, "200", 3) != 0) { close(fd); return -1; }
    *len = -1;
    for (p = buf; (p = strchr(p, '\n')) != NULL; p++)
        if (strncasecmp(p + 1, "Content-Length:", 15) == 0) *len = atol(p + 16);
    return fd;
}

static void *run(void *arg) {
    Slot *s = arg;
    JNIEnv *env;
    long len = -1, read_total = 0;
    char buf[8192];
    int fd, n, ticks = 0;
    (*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL);
    state(env, s, CONNECTING, 0);
    fd = open_url(s->url, &len);
    if (fd < 0) {
        state(env, s, CONNECTION_FAILED, 0);
        goto done;
    }
    s->duration = s->live ? 0 : (len > 0 ? (float) len / BYTES_PER_SEC : 0);
    state(env, s, CONNECTED, (int) (s->duration * 1000));
    audio(env, s, 1);
    state(env, s, BUFFERING, 0);
    while (!s->stop && (n = read(fd, buf, sizeof(buf))) > 0) {
        read_total += n;
        if (len > 0) state(env, s, BUFFERING, (int) (read_total * 100 / len));
        if (s->live) break;
    }
    close(fd);
    if (!s->live && len <= 0) s->duration = (float) read_total / BYTES_PER_SEC;
    if (!s->live && s->duration <= 0) {
        state(env, s, STOPPED_BY_ERROR, 0);
        goto done;
    }
    if (!s->stop) state(env, s, PLAYING, 0);
    while (!s->stop) {
        usleep(50000);
        if (s->paused) continue;
        audio(env, s, 0);
        s->time += 0.05f;
        if (++ticks % 5 == 0) call(env, s, "onPlayTimeChanged", "(F)V", s->time);
        if (!s->live && s->time >= s->duration) {
            call(env, s, "onPlayTimeChanged", "(F)V", s->duration);
            state(env, s, STOPPED_BY_EOF, 0);
            break;
        }
    }
done:
    s->running = 0;
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

static void stop_slot(Slot *s) {
    if (s->started && !pthread_equal(s->thread, pthread_self())) {
        s->stop = 1;
        pthread_join(s->thread, NULL);
        s->started = s->running = 0;
    }
}

JNIEXPORT jint JNICALL Java_com_ixsatro_streamingplayer_Player_nativePlay(JNIEnv *env, jobject thiz, jstring uri, jint live, jstring record) {
    const char *u;
    Slot *s;
    (*env)->GetJavaVM(env, &g_vm);
    pthread_mutex_lock(&g_lock);
    s = find(env, thiz, 1);
    pthread_mutex_unlock(&g_lock);
    if (!s) return -1;
    stop_slot(s);
    u = uri ? (*env)->GetStringUTFChars(env, uri, NULL) : "";
    snprintf(s->url, sizeof(s->url), "%s", u);
    if (uri) (*env)->ReleaseStringUTFChars(env, uri, u);
    s->stop = s->paused = 0;
    s->live = live;
    s->time = s->duration = 0;
    s->running = s->started = 1;
    if (pthread_create(&s->thread, NULL, run, s) != 0) { s->running = s->started = 0; return -1; }
    return 0;
}

JNIEXPORT void JNICALL Java_com_ixsatro_streamingplayer_Player_nativePause(JNIEnv *env, jobject thiz) {
    Slot *s = find(env, thiz, 0);
    if (s && s->running && !s->paused) { s->paused = 1; state(env, s, PAUSED, 0); }
}

JNIEXPORT void JNICALL Java_com_ixsatro_streamingplayer_Player_nativeResume(JNIEnv *env, jobject thiz) {
    Slot *s = find(env, thiz, 0);
    if (s && s->running && s->paused) { s->paused = 0; state(env, s, PLAYING, 0); }
}

JNIEXPORT void JNICALL Java_com_ixsatro_streamingplayer_Player_nativeMute(JNIEnv *env, jobject thiz, jboolean mute) {
}

JNIEXPORT void JNICALL Java_com_ixsatro_streamingplayer_Player_nativeStop(JNIEnv *env, jobject thiz) {
    Slot *s = find(env, thiz, 0);
    if (s) stop_slot(s);
}

JNIEXPORT void JNICALL Java_com_ixsatro_streamingplayer_Player_nativeSeek(JNIEnv *env, jobject thiz, jfloat pos) {
    Slot *s = find(env, thiz, 0);
    if (!s) return;
    if (s->running && !s->live && pos >= 0 && pos <= s->duration) {
        s->time = pos;
        state(env, s, SEEK_FINISHED, 0);
    } else {
        state(env, s, SEEK_FAILED, 0);
    }
}

JNIEXPORT void JNICALL Java_com_ixsatro_streamingplayer_GLRenderer_nativeSetScreenMode(JNIEnv *env, jobject thiz, jint mode) {
}

JNIEXPORT void JNICALL Java_com_ixsatro_streamingplayer_GLRenderer_nativeRenderDeinit(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL Java_com_ixsatro_streamingplayer_GLRenderer_nativeRenderResize(JNIEnv *env, jobject thiz, jint w, jint h) {
}

JNIEXPORT void JNICALL Java_com_ixsatro_streamingplayer_GLRenderer_nativeRenderFrame(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL Java_com_ixsatro_streamingplayer_GLRenderer_nativeRenderInit(JNIEnv *env, jobject thiz) {
}
