/*
 * Stand-in for libVDEnhancementAPI-jni, the third-party face-enhancement engine behind
 * dalbefen.Lib.enhancement.EnhancementAPI, which no package serves.
 *
 * It does the plain part of the engine's work on the image it is given: it finds skin by a
 * fixed colour rule (in place of face detection), smooths the skin with a box mean as strong as
 * the skin-smoothing level asks, and lifts or deepens its tone by the skin-tone level (50 leaves
 * it, more brightens). The other effects need face landmarks and are left out. Pixels are read
 * and written through the Java methods of Bitmap (and BitmapFactory / Bitmap.compress for JPEG),
 * so nothing of the host but the JVM is needed. Return codes: 0 is OK, 1 is FAILED.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

#define A(p) (((p) >> 24) & 0xff)
#define R(p) (((p) >> 16) & 0xff)
#define G(p) (((p) >> 8) & 0xff)
#define B(p) ((p) & 0xff)

#define FN(name) Java_dalbefen_Lib_enhancement_EnhancementAPI_##name

/* Size given to initialize; 0 while released, when the engine refuses to work. */
static jint sWidth, sHeight;

static jint _IntCall(JNIEnv *env, jobject obj, const char *name)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	jint v = (*env)->CallIntMethod(env, obj, (*env)->GetMethodID(env, cls, name, "()I"));
	(*env)->DeleteLocalRef(env, cls);
	return v;
}

/* A well-known RGB rule for skin in daylight: reddish, clearly coloured, not too dark. */
static int _IsSkin(jint p)
{
	int r = R(p), g = G(p), b = B(p);
	int mx = r > g ? (r > b ? r : b) : (g > b ? g : b);
	int mn = r < g ? (r < b ? r : b) : (g < b ? g : b);
	return r > 95 && g > 40 && b > 20 && mx - mn > 15 && abs(r - g) > 15 && r > g && r > b;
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

/*
 * Works on skin pixels only, so edges against hair, eyes and background stay sharp. The mean's
 * radius grows with the smoothing level and the picture size (level 40 on a 1080-pixel side is
 * 11 pixels), and the level also sets how far a pixel moves towards the mean. The tone maps
 * through the gamma 1.4 - 0.8 * level / 100, as the preview renderer does.
 */
static int _Enhance(jint *px, jint w, jint h, int smoothing, int tone)
{
	/* Levels run 0..100; outside that the mix and the curve would leave the byte range. */
	smoothing = smoothing < 0 ? 0 : smoothing > 100 ? 100 : smoothing;
	tone = tone < 0 ? 0 : tone > 100 ? 100 : tone;
	jint *mean = malloc(sizeof(jint) * w * h);
	jint *tmp = malloc(sizeof(jint) * w * h);
	if (mean == NULL || tmp == NULL) {
		free(mean);
		free(tmp);
		return 1;
	}
	int r = 1 + smoothing * (w < h ? w : h) / 4000;
	_BoxPass(px, tmp, w, h, 1, w, r);
	_BoxPass(tmp, mean, h, w, w, 1, r);
	free(tmp);

	float mix = smoothing / 100.0f, gamma = 1.4f - 0.8f * tone / 100.0f;
	jint curve[256];
	for (int v = 0; v < 256; v++)
		curve[v] = (jint)(255.0f * powf(v / 255.0f, gamma) + 0.5f);
	for (jint i = 0; i < w * h; i++) {
		jint p = px[i], m = mean[i];
		if (!_IsSkin(p))
			continue;
		int cr = (int)(R(p) + (R(m) - R(p)) * mix), cg = (int)(G(p) + (G(m) - G(p)) * mix),
				cb = (int)(B(p) + (B(m) - B(p)) * mix);
		px[i] = (p & 0xff000000) | (curve[cr] << 16) | (curve[cg] << 8) | curve[cb];
	}
	free(mean);
	return 0;
}

/* Reads all pixels of a bitmap; NULL on failure. */
static jint *_Read(JNIEnv *env, jobject bmp, jint *w, jint *h)
{
	jint *px = NULL;
	*w = _IntCall(env, bmp, "getWidth");
	*h = _IntCall(env, bmp, "getHeight");
	if (*w <= 0 || *h <= 0 || (*env)->ExceptionCheck(env))
		return NULL;
	jintArray arr = (*env)->NewIntArray(env, *w * *h);
	if (arr == NULL)
		return NULL;
	jclass cls = (*env)->GetObjectClass(env, bmp);
	(*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"), arr, 0, *w, 0, 0, *w, *h);
	if (!(*env)->ExceptionCheck(env) && (px = malloc(sizeof(jint) * *w * *h)) != NULL)
		(*env)->GetIntArrayRegion(env, arr, 0, *w * *h, px);
	(*env)->DeleteLocalRef(env, cls);
	(*env)->DeleteLocalRef(env, arr);
	return px;
}

static jintArray _ToArray(JNIEnv *env, const jint *px, jint n)
{
	jintArray arr = (*env)->NewIntArray(env, n);
	if (arr != NULL)
		(*env)->SetIntArrayRegion(env, arr, 0, n, px);
	return arr;
}

JNIEXPORT jint JNICALL FN(initializeNative)(JNIEnv *env, jclass c, jint width, jint height, jint mode)
{
	if (width <= 0 || height <= 0)
		return 1;
	sWidth = width;
	sHeight = height;
	return 0;
}

JNIEXPORT jint JNICALL FN(releaseNative)(JNIEnv *env, jclass c)
{
	sWidth = sHeight = 0;
	return 0;
}

/* Enhances the bitmap in place; it must be mutable. */
JNIEXPORT jint JNICALL FN(enhanceFacesBitmapNative)(JNIEnv *env, jclass c, jobject bm, jint forceFiltering,
		jint skinSmoothing, jint spotSmoothing, jint faceContouring, jint teethWhitening, jint eyeEnlargement,
		jint cheekBlushing, jint skinToneAdjusting, jint mouthShaping, jint noseShaping, jint eyebrowShaping)
{
	jint w, h;
	if (sWidth == 0 || bm == NULL)
		return 1;
	jint *px = _Read(env, bm, &w, &h);
	if (px == NULL)
		return 1;
	int state = _Enhance(px, w, h, skinSmoothing, skinToneAdjusting);
	jintArray arr = _ToArray(env, px, w * h);
	free(px);
	if (arr == NULL)
		return 1;
	jclass cls = (*env)->GetObjectClass(env, bm);
	(*env)->CallVoidMethod(env, bm, (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V"), arr, 0, w, 0, 0, w, h);
	return (*env)->ExceptionCheck(env) ? 1 : state;
}

/*
 * Decodes the JPEG, enhances it and encodes it again at quality 95, near the camera's own. NULL
 * when the engine is released or the bytes are no image; the caller copies the Exif over.
 */
JNIEXPORT jbyteArray JNICALL FN(enhanceFacesJPEGNative)(JNIEnv *env, jclass c, jbyteArray inputImage, jint forceFiltering,
		jint skinSmoothing, jint spotSmoothing, jint faceContouring, jint teethWhitening, jint eyeEnlargement,
		jint cheekBlushing, jint skinToneAdjusting, jint mouthShaping, jint noseShaping, jint eyebrowShaping)
{
	jint w, h;
	if (sWidth == 0 || inputImage == NULL)
		return NULL;
	jclass factory = (*env)->FindClass(env, "android/graphics/BitmapFactory");
	jobject bm = (*env)->CallStaticObjectMethod(env, factory,
			(*env)->GetStaticMethodID(env, factory, "decodeByteArray", "([BII)Landroid/graphics/Bitmap;"),
			inputImage, 0, (*env)->GetArrayLength(env, inputImage));
	if (bm == NULL || (*env)->ExceptionCheck(env))
		return NULL;
	jint *px = _Read(env, bm, &w, &h);
	if (px == NULL)
		return NULL;
	int state = _Enhance(px, w, h, skinSmoothing, skinToneAdjusting);
	jintArray arr = _ToArray(env, px, w * h);
	free(px);
	if (state != 0 || arr == NULL)
		return NULL;

	jclass bitmap = (*env)->FindClass(env, "android/graphics/Bitmap");
	jclass config = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
	jobject argb = (*env)->GetStaticObjectField(env, config,
			(*env)->GetStaticFieldID(env, config, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
	jobject out = (*env)->CallStaticObjectMethod(env, bitmap,
			(*env)->GetStaticMethodID(env, bitmap, "createBitmap", "([IIILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"),
			arr, w, h, argb);
	if (out == NULL || (*env)->ExceptionCheck(env))
		return NULL;

	jclass format = (*env)->FindClass(env, "android/graphics/Bitmap$CompressFormat");
	jobject jpeg = (*env)->GetStaticObjectField(env, format,
			(*env)->GetStaticFieldID(env, format, "JPEG", "Landroid/graphics/Bitmap$CompressFormat;"));
	jclass stream = (*env)->FindClass(env, "java/io/ByteArrayOutputStream");
	jobject os = (*env)->NewObject(env, stream, (*env)->GetMethodID(env, stream, "<init>", "()V"));
	jboolean done = (*env)->CallBooleanMethod(env, out,
			(*env)->GetMethodID(env, bitmap, "compress", "(Landroid/graphics/Bitmap$CompressFormat;ILjava/io/OutputStream;)Z"),
			jpeg, 95, os);
	if (!done || (*env)->ExceptionCheck(env))
		return NULL;
	return (jbyteArray)(*env)->CallObjectMethod(env, os, (*env)->GetMethodID(env, stream, "toByteArray", "()[B"));
}
