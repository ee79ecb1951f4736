/* Image side of the editor's segmentation: prepares the network inputs,
 * keeps the current photo and its mask, transforms both together and
 * composites the masked photo onto a background. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define N 96
#define OUT 1028
#define FN(name) Java_com_renmelor_petphotoeditor2_activity_EditPhotoActivity_##name

static unsigned char *img; /* current image, RGBA, H x W */
static float *mask;        /* current mask, H x W */
static int H, W;
static float in1[N * N * 3]; /* last first-pass input */

static jfloatArray newFloats(JNIEnv *env, const float *d, int n) {
    jfloatArray a = (*env)->NewFloatArray(env, n);
    if (a) (*env)->SetFloatArrayRegion(env, a, 0, n, d);
    return a;
}

JNIEXPORT jfloatArray JNICALL FN(prepareImgForNN)(JNIEnv *env, jobject thiz,
        jbyteArray data, jint h, jint w) {
    jbyte *p = (*env)->GetByteArrayElements(env, data, NULL);
    if (!p) return NULL;
    free(img);
    free(mask);
    H = h; W = w;
    img = malloc((size_t)h * w * 4);
    memcpy(img, p, (size_t)h * w * 4);
    (*env)->ReleaseByteArrayElements(env, data, p, JNI_ABORT);
    mask = calloc((size_t)h * w, sizeof(float));
    for (int y = 0; y < N; y++)
        for (int x = 0; x < N; x++) {
            const unsigned char *s = img + ((size_t)(y * h / N) * w + x * w / N) * 4;
            for (int c = 0; c < 3; c++) in1[(y * N + x) * 3 + c] = s[c] / 255.0f;
        }
    return newFloats(env, in1, N * N * 3);
}

JNIEXPORT jfloatArray JNICALL FN(prepareImgForNNsecond)(JNIEnv *env, jobject thiz,
        jfloatArray out1) {
    static float in2[N * N * 3];
    jfloat *o = (*env)->GetFloatArrayElements(env, out1, NULL);
    if (!o) return NULL;
    for (int i = 0; i < N * N * 3; i++) in2[i] = in1[i] * o[i / 3 * 8];
    (*env)->ReleaseFloatArrayElements(env, out1, o, JNI_ABORT);
    return newFloats(env, in2, N * N * 3);
}

JNIEXPORT void JNICALL FN(processResultNN)(JNIEnv *env, jobject thiz, jfloatArray out2) {
    if (!mask) return;
    jfloat *o = (*env)->GetFloatArrayElements(env, out2, NULL);
    if (!o) return;
    for (int y = 0; y < H; y++)
        for (int x = 0; x < W; x++) {
            float v = o[((y * N / H) * N + x * N / W) * 8];
            mask[(size_t)y * W + x] = v < 0 ? 0 : v > 1 ? 1 : v;
        }
    (*env)->ReleaseFloatArrayElements(env, out2, o, JNI_ABORT);
}

JNIEXPORT void JNICALL FN(transformCurImage)(JNIEnv *env, jobject thiz, jint code) {
    if (!img || code < 1 || code > 4) return;
    unsigned char *ni = malloc((size_t)H * W * 4);
    float *nm = malloc((size_t)H * W * sizeof(float));
    for (int r = 0; r < H; r++)
        for (int c = 0; c < W; c++) {
            size_t s = (size_t)r * W + c, d;
            switch (code) {
            case 1: d = (size_t)c * H + (H - 1 - r); break;       /* clockwise */
            case 2: d = (size_t)(W - 1 - c) * H + r; break;       /* counter-clockwise */
            case 3: d = (size_t)(H - 1 - r) * W + c; break;       /* vertical flip */
            default: d = (size_t)r * W + (W - 1 - c); break;      /* horizontal flip */
            }
            memcpy(ni + d * 4, img + s * 4, 4);
            nm[d] = mask[s];
        }
    free(img);
    free(mask);
    img = ni;
    mask = nm;
    if (code <= 2) { int t = H; H = W; W = t; }
}

JNIEXPORT jbyteArray JNICALL FN(replaceBG)(JNIEnv *env, jobject thiz,
        jbyteArray bgData, jint bh, jint bw, jint code) {
    if (code != 0) FN(transformCurImage)(env, thiz, code);
    jbyte *bg = (*env)->GetByteArrayElements(env, bgData, NULL);
    if (!bg) return NULL;
    unsigned char *out = malloc((size_t)OUT * OUT * 4);
    int x0 = (OUT - W) / 2, y0 = (OUT - H) / 2;
    for (int y = 0; y < OUT; y++)
        for (int x = 0; x < OUT; x++) {
            unsigned char *d = out + ((size_t)y * OUT + x) * 4;
            const unsigned char *b = (unsigned char *)bg +
                ((size_t)((long long)y * bh / OUT) * bw + (long long)x * bw / OUT) * 4;
            int py = y - y0, px = x - x0;
            if (img && py >= 0 && py < H && px >= 0 && px < W) {
                size_t i = (size_t)py * W + px;
                float m = mask[i];
                for (int c = 0; c < 3; c++)
                    d[c] = (unsigned char)(m * img[i * 4 + c] + (1 - m) * b[c] + 0.5f);
            } else
                memcpy(d, b, 3);
            d[3] = 255;
        }
    (*env)->ReleaseByteArrayElements(env, bgData, bg, JNI_ABORT);
    jbyteArray res = (*env)->NewByteArray(env, OUT * OUT * 4);
    if (res) (*env)->SetByteArrayRegion(env, res, 0, OUT * OUT * 4, (jbyte *)out);
    free(out);
    return res;
}
