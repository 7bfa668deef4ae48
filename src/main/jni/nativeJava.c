/*
 * libnativeJava: the native half of multieffect.NativeMultiEffect.
 *
 * The bitmap filters of the multi-effect capture work on the pixels as 0xAARRGGBB ints, read and
 * written through Bitmap's own Java methods (getWidth/getHeight/getPixels/setPixels), so they need
 * nothing of the host but the JVM. Alpha is always kept as it was. The GL preview entry points
 * belong to the preview renderer and do nothing here.
 */
#include <jni.h>
#include <limits.h>
#include <math.h>
#include <stdlib.h>

#define A(p) (((p) >> 24) & 0xff)
#define R(p) (((p) >> 16) & 0xff)
#define G(p) (((p) >> 8) & 0xff)
#define B(p) ((p) & 0xff)

static jint _Channel(float v)
{
	return v <= 0.0f ? 0 : v >= 255.0f ? 255 : (jint)(v + 0.5f);
}

static jint _Pack(jint alpha, float r, float g, float b)
{
	return (jint)(((unsigned)alpha << 24) | (_Channel(r) << 16) | (_Channel(g) << 8) | _Channel(b));
}

static float _Lum(jint p)
{
	return 0.299f * R(p) + 0.587f * G(p) + 0.114f * B(p);
}

static jint _IntCall(JNIEnv *env, jobject bmp, const char *name)
{
	jclass cls = (*env)->GetObjectClass(env, bmp);
	jint v = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, name, "()I"));
	(*env)->DeleteLocalRef(env, cls);
	return v;
}

/* getPixels and setPixels share one signature: (pixels, offset, stride, x, y, width, height). */
static void _PixelsCall(JNIEnv *env, jobject bmp, const char *name, jintArray arr, jint w, jint h)
{
	jclass cls = (*env)->GetObjectClass(env, bmp);
	jmethodID m = (*env)->GetMethodID(env, cls, name, "([IIIIIII)V");
	(*env)->DeleteLocalRef(env, cls);
	(*env)->CallVoidMethod(env, bmp, m, arr, 0, w, 0, 0, w, h);
}

/*
 * Narrows w x h to what the bitmap holds, then copies that area out of src. dst, when given,
 * narrows it too, so the result fits the bitmap it goes to. NULL when there is nothing to do.
 */
static jint *_Begin(JNIEnv *env, jobject src, jobject dst, jint *w, jint *h)
{
	jint *px = NULL;
	jobject bmps[2] = {src, dst};
	for (int i = 0; i < 2 && bmps[i] != NULL; i++) {
		jint bw = _IntCall(env, bmps[i], "getWidth"), bh = _IntCall(env, bmps[i], "getHeight");
		if (*w > bw) *w = bw;
		if (*h > bh) *h = bh;
	}
	if (*w <= 0 || *h <= 0 || (*env)->ExceptionCheck(env))
		return NULL;
	jintArray arr = (*env)->NewIntArray(env, *w * *h);
	if (arr == NULL)
		return NULL;
	_PixelsCall(env, src, "getPixels", arr, *w, *h);
	if (!(*env)->ExceptionCheck(env) && (px = malloc(sizeof(jint) * *w * *h)) != NULL)
		(*env)->GetIntArrayRegion(env, arr, 0, *w * *h, px);
	(*env)->DeleteLocalRef(env, arr);
	return px;
}

/* Writes the result into dst and frees it. */
static void _End(JNIEnv *env, jobject dst, jint *px, jint w, jint h)
{
	if (px == NULL)
		return;
	jintArray arr = (*env)->NewIntArray(env, w * h);
	if (arr != NULL) {
		(*env)->SetIntArrayRegion(env, arr, 0, w * h, px);
		_PixelsCall(env, dst, "setPixels", arr, w, h);
		(*env)->DeleteLocalRef(env, arr);
	}
	free(px);
}

/* One pass of a box mean along lines of len pixels, step apart; the edge pixels repeat. */
static void _BoxPass(const jint *in, jint *out, int len, int lines, int step, int stride, int r)
{
	int n = 2 * r + 1;
	for (int line = 0; line < lines; line++) {
		const jint *s = in + line * stride;
		jint *d = out + line * stride;
		int sr = 0, sg = 0, sb = 0;
		for (int k = -r; k <= r; k++) {
			jint p = s[(k < 0 ? 0 : k >= len ? len - 1 : k) * step];
			sr += R(p); sg += G(p); sb += B(p);
		}
		for (int i = 0; i < len; i++) {
			int add = i + r + 1 >= len ? len - 1 : i + r + 1, sub = i - r < 0 ? 0 : i - r;
			d[i * step] = (s[i * step] & 0xff000000) | ((sr / n) << 16) | ((sg / n) << 8) | (sb / n);
			jint pa = s[add * step], ps = s[sub * step];
			sr += R(pa) - R(ps); sg += G(pa) - G(ps); sb += B(pa) - B(ps);
		}
	}
}

/* Mean over a (2r+1)-square box, in place. */
static void _BoxBlur(jint *px, jint w, jint h, int r)
{
	jint *tmp = malloc(sizeof(jint) * w * h);
	if (tmp == NULL)
		return;
	_BoxPass(px, tmp, w, h, 1, w, r);
	_BoxPass(tmp, px, h, w, w, 1, r);
	free(tmp);
}

/*
 * Distance of (x, y) from the given centre, as a share of the half-diagonal, so 1 is a corner
 * when the centre is the middle.
 */
static float _Radius(jint x, jint y, float cx, float cy, jint w, jint h)
{
	float half = 0.5f * sqrtf((float)w * w + (float)h * h);
	return sqrtf((x - cx) * (x - cx) + (y - cy) * (y - cy)) / half;
}

#define FN(name) Java_com_almero_app_vegacamera_multieffect_NativeMultiEffect_##name
#define EACH for (jint i = 0; i < w * h; i++)
#define OPEN(src, dst) jint w = INT_MAX, h = INT_MAX; jint *px = _Begin(env, src, dst, &w, &h); if (px == NULL) return;
/* The in-place filters take the area to work on from their caller. */
#define OPEN_AREA(src, aw, ah) jint w = aw, h = ah; jint *px = _Begin(env, src, NULL, &w, &h); if (px == NULL) return;

JNIEXPORT void JNICALL FN(reset)(JNIEnv *env, jclass c, jint lens, jint width, jint height, jobjectArray fragment, jintArray order) {}
JNIEXPORT void JNICALL FN(release)(JNIEnv *env, jclass c) {}
JNIEXPORT void JNICALL FN(setscreenMode)(JNIEnv *env, jclass c, jboolean fullscreen, jint index) {}
/* No renderer, so no texture: 0 is GL's name for none. */
JNIEXPORT jint JNICALL FN(init)(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT void JNICALL FN(preprocess)(JNIEnv *env, jclass c, jfloatArray matrix) {}
JNIEXPORT void JNICALL FN(updateMatrix)(JNIEnv *env, jclass c) {}
JNIEXPORT void JNICALL FN(step)(JNIEnv *env, jclass c) {}

JNIEXPORT void JNICALL FN(nativeApplySepiaFilter)(JNIEnv *env, jclass c, jobject src, jobject dst)
{
	OPEN(src, dst)
	EACH {
		jint p = px[i];
		float r = R(p), g = G(p), b = B(p);
		px[i] = _Pack(A(p), 0.393f * r + 0.769f * g + 0.189f * b, 0.349f * r + 0.686f * g + 0.168f * b,
				0.272f * r + 0.534f * g + 0.131f * b);
	}
	_End(env, dst, px, w, h);
}

JNIEXPORT void JNICALL FN(nativeApplyNegativeFilter)(JNIEnv *env, jclass c, jobject src, jobject dst)
{
	OPEN(src, dst)
	EACH px[i] = (px[i] & 0xff000000) | (~px[i] & 0x00ffffff);
	_End(env, dst, px, w, h);
}

/* Black and white as in photography: every pixel becomes the gray of its luminance. */
JNIEXPORT void JNICALL FN(nativeApplyBWFilter)(JNIEnv *env, jclass c, jobject src, jint width, jint height)
{
	OPEN_AREA(src, width, height)
	EACH {
		float l = _Lum(px[i]);
		px[i] = _Pack(A(px[i]), l, l, l);
	}
	_End(env, src, px, w, h);
}

/* value 0 keeps the colour, 1 is full gray. */
JNIEXPORT void JNICALL FN(nativeApplyGrayscaleFilter)(JNIEnv *env, jclass c, jobject src, jobject dst, jfloat value)
{
	OPEN(src, dst)
	EACH {
		jint p = px[i];
		float l = _Lum(p);
		px[i] = _Pack(A(p), R(p) + (l - R(p)) * value, G(p) + (l - G(p)) * value, B(p) + (l - B(p)) * value);
	}
	_End(env, dst, px, w, h);
}

/* strength is in hundredths of a stop, so 100 doubles the light. */
JNIEXPORT void JNICALL FN(nativeApplyExposureFilter)(JNIEnv *env, jclass c, jobject src, jint width, jint height, jfloat strength)
{
	OPEN_AREA(src, width, height)
	float gain = powf(2.0f, strength / 100.0f);
	EACH px[i] = _Pack(A(px[i]), R(px[i]) * gain, G(px[i]) * gain, B(px[i]) * gain);
	_End(env, src, px, w, h);
}

/* value 0.5 is neutral; below it the picture cools (less red, more blue), above it warms. */
JNIEXPORT void JNICALL FN(nativeApplyColorTempFilter)(JNIEnv *env, jclass c, jobject src, jobject dst, jfloat value)
{
	OPEN(src, dst)
	float t = value - 0.5f;
	EACH px[i] = _Pack(A(px[i]), R(px[i]) * (1.0f + t), G(px[i]), B(px[i]) * (1.0f - t));
	_End(env, dst, px, w, h);
}

/*
 * The film look of developing slide film as negative: hard contrast in red and green, and a blue
 * lifted out of the blacks and held back from the whites, which yellows the highlights.
 */
JNIEXPORT void JNICALL FN(nativeApplyCrossProcessFilter)(JNIEnv *env, jclass c, jobject src, jobject dst)
{
	OPEN(src, dst)
	EACH {
		jint p = px[i];
		float r = R(p) / 255.0f, g = G(p) / 255.0f;
		px[i] = _Pack(A(p), 255.0f * r * r * (3.0f - 2.0f * r), 255.0f * g * g * (3.0f - 2.0f * g),
				64.0f + 0.5f * B(p));
	}
	_End(env, dst, px, w, h);
}

/*
 * Levels: everything below the black point goes black, above the white point white, and the
 * rest is stretched between. Each strength moves its point over at most a quarter of the range,
 * so even the strongest call keeps the mid tones.
 */
JNIEXPORT void JNICALL FN(nativeApplyWhiteBlackFilter)(JNIEnv *env, jclass c, jobject src, jobject dst, jfloat black, jfloat white)
{
	OPEN(src, dst)
	float lo = 255.0f * 0.25f * black, hi = 255.0f * (1.0f - 0.25f * white);
	float scale = 255.0f / (hi - lo);
	EACH px[i] = _Pack(A(px[i]), (R(px[i]) - lo) * scale, (G(px[i]) - lo) * scale, (B(px[i]) - lo) * scale);
	_End(env, dst, px, w, h);
}

/* Darkens towards the corners: depth is how much light the corners lose. */
JNIEXPORT void JNICALL FN(nativeApplyVignettingFilter)(JNIEnv *env, jclass c, jobject src, jobject dst, jfloat depth)
{
	OPEN(src, dst)
	EACH {
		float r = _Radius(i % w, i / w, 0.5f * w, 0.5f * h, w, h);
		float f = 1.0f - depth * r * r;
		px[i] = _Pack(A(px[i]), R(px[i]) * f, G(px[i]) * f, B(px[i]) * f);
	}
	_End(env, dst, px, w, h);
}

/*
 * In place over the width and height the caller gives, centred on them. At radius (a share of
 * the half-diagonal) the light is down by half, and it keeps falling beyond.
 */
JNIEXPORT void JNICALL FN(nativeApplyVignetteFilter)(JNIEnv *env, jclass c, jobject src, jint width, jint height, jfloat radius)
{
	OPEN_AREA(src, width, height)
	EACH {
		float r = _Radius(i % w, i / w, 0.5f * w, 0.5f * h, w, h) / radius;
		float f = 1.0f - 0.5f * r * r;
		px[i] = _Pack(A(px[i]), R(px[i]) * f, G(px[i]) * f, B(px[i]) * f);
	}
	_End(env, src, px, w, h);
}

/* Maps the luminance onto the line between the two colours (0xRRGGBB): black to dark, white to light. */
JNIEXPORT void JNICALL FN(nativeApplyDuotoneFilter)(JNIEnv *env, jclass c, jobject src, jobject dst, jint dark, jint light)
{
	OPEN(src, dst)
	EACH {
		float t = _Lum(px[i]) / 255.0f;
		px[i] = _Pack(A(px[i]), R(dark) + (R(light) - R(dark)) * t, G(dark) + (G(light) - G(dark)) * t,
				B(dark) + (B(light) - B(dark)) * t);
	}
	_End(env, dst, px, w, h);
}

/*
 * Fill light for a backlit subject: the luminance goes through a gamma of 1 / (1 + strength),
 * which lifts the shadows most and leaves white where it is; the colour keeps its ratios.
 */
JNIEXPORT void JNICALL FN(nativeApplyBacklightFilter)(JNIEnv *env, jclass c, jobject src, jobject dst, jfloat strength)
{
	OPEN(src, dst)
	EACH {
		float l = _Lum(px[i]) / 255.0f;
		float f = l > 0.0f ? powf(l, 1.0f / (1.0f + strength)) / l : 1.0f;
		px[i] = _Pack(A(px[i]), R(px[i]) * f, G(px[i]) * f, B(px[i]) * f);
	}
	_End(env, dst, px, w, h);
}

/*
 * A fisheye bulge around the centre (cx, cy as shares of width and height): a pixel at radius r
 * shows what lay at r^(1 + amount), which magnifies the middle and leaves the corners in place.
 * JNICamRS hands the centre and the amount in the slots declared radius, scale and weight.
 */
JNIEXPORT void JNICALL FN(nativeApplyFisheyeFilter)(JNIEnv *env, jclass c, jobject src, jobject dst, jfloat cx, jfloat cy, jfloat amount)
{
	OPEN(src, dst)
	jint *out = malloc(sizeof(jint) * w * h);
	if (out != NULL) {
		float x0 = cx * w, y0 = cy * h;
		EACH {
			jint x = i % w, y = i / w;
			float r = _Radius(x, y, x0, y0, w, h);
			float k = r > 0.0f ? powf(r, amount) : 0.0f;
			jint sx = (jint)(x0 + (x - x0) * k + 0.5f), sy = (jint)(y0 + (y - y0) * k + 0.5f);
			sx = sx < 0 ? 0 : sx >= w ? w - 1 : sx;
			sy = sy < 0 ? 0 : sy >= h ? h - 1 : sy;
			out[i] = px[sy * w + sx];
		}
		free(px);
		px = out;
	}
	_End(env, dst, px, w, h);
}

/* sigma is the blur radius in hundredths of the shorter side, so it looks alike at any size. */
JNIEXPORT void JNICALL FN(nativeApplyBlurFilter)(JNIEnv *env, jclass c, jobject src, jobject dst, jfloat sigma)
{
	OPEN(src, dst)
	int r = (int)(sigma * (w < h ? w : h) / 100.0f + 0.5f);
	_BoxBlur(px, w, h, r < 1 ? 1 : r);
	_End(env, dst, px, w, h);
}

/* Unsharp mask: each pixel moves away from the mean of its 3x3 neighbourhood by amount times the gap. */
JNIEXPORT void JNICALL FN(nativeApplySharpenFilter)(JNIEnv *env, jclass c, jobject src, jobject dst, jfloat amount)
{
	OPEN(src, dst)
	jint *mean = malloc(sizeof(jint) * w * h);
	if (mean != NULL) {
		EACH mean[i] = px[i];
		_BoxBlur(mean, w, h, 1);
		EACH {
			jint p = px[i], m = mean[i];
			px[i] = _Pack(A(p), R(p) + amount * (R(p) - R(m)), G(p) + amount * (G(p) - G(m)), B(p) + amount * (B(p) - B(m)));
		}
		free(mean);
	}
	_End(env, dst, px, w, h);
}

/* Each channel is scaled between half and full by the tint colour's (0xRRGGBB) share of it. */
JNIEXPORT void JNICALL FN(nativeApplyTintFilter)(JNIEnv *env, jclass c, jobject src, jobject dst, jint tint)
{
	OPEN(src, dst)
	float fr = 0.5f + R(tint) / 510.0f, fg = 0.5f + G(tint) / 510.0f, fb = 0.5f + B(tint) / 510.0f;
	EACH px[i] = _Pack(A(px[i]), R(px[i]) * fr, G(px[i]) * fg, B(px[i]) * fb);
	_End(env, dst, px, w, h);
}

/* sat -1 is gray, 0 unchanged, 1 twice as far from gray. */
JNIEXPORT void JNICALL FN(nativeApplySaturationFilter)(JNIEnv *env, jclass c, jobject src, jobject dst, jfloat sat)
{
	OPEN(src, dst)
	float k = 1.0f + sat;
	EACH {
		jint p = px[i];
		float l = _Lum(p);
		px[i] = _Pack(A(p), l + (R(p) - l) * k, l + (G(p) - l) * k, l + (B(p) - l) * k);
	}
	_End(env, dst, px, w, h);
}

/* Posterize: four levels a channel (0, 85, 170, 255). */
JNIEXPORT void JNICALL FN(nativeApplyQuantizeFilter)(JNIEnv *env, jclass c, jobject src, jobject dst)
{
	OPEN(src, dst)
	EACH px[i] = (px[i] & 0xff000000) | ((R(px[i]) >> 6) * 85 << 16) | ((G(px[i]) >> 6) * 85 << 8) | ((B(px[i]) >> 6) * 85);
	_End(env, dst, px, w, h);
}
