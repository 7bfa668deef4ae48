/*
 * Stand-in for libarcpicbest, the third-party best-face engine behind
 * picbest.jni.PicBest_NativeJni, which no package serves.
 *
 * It does the plain part of the engine's work on the burst it is given. Each picture comes as
 * pixels through PicBest_SetData (the Java side decodes the JPEGs; JPEG is not read here). Faces
 * are found by a fixed skin-colour rule on a coarse grid, in place of face detection: a face is a
 * blob of skin cells about as tall as wide that fills most of its box. The picture with the most
 * faces is the reference; each of its faces is one person, whose candidates are the same box in
 * every picture of the burst (a burst is taken from one spot), the reference's first. Choosing a
 * candidate pastes that box from its picture over the reference, which makes the merged result.
 * Every image handed back is a 24-bit BMP, the one format written here that BitmapFactory reads.
 * Return codes: 0 is OK, 1 is FAILED.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) Java_com_almero_app_vegacamera_picbest_jni_PicBest_1NativeJni_PicBest_1##name
#define PKG "com/almero/app/vegacamera/picbest/jni/"

/* Data type of PicBest_SetData that PicturesBestEngine hands: 4 bytes a pixel, A R G B, rows top-down. */
#define DATA_ARGB8888 1
/* A burst holds five pictures, and the edit screen has five candidate slots. */
#define MAX_IMG 5
#define MAX_FACE 10
/* Longest side of the skin grid, in cells. */
#define GRID 160
/* Longest side of the thumbnail, in pixels. */
#define THUMB 640

#define R(p) (((p) >> 16) & 0xff)
#define G(p) (((p) >> 8) & 0xff)
#define B(p) ((p) & 0xff)

struct Box {
	int l, t, r, b;
};

/* Size given to PicBest_Init; 0 while uninitialised, when every call fails. */
static int sW, sH, sRotate;
static unsigned int *sImg[MAX_IMG];
/* Reference picture, -1 until PicBest_ProcessImg has run. */
static int sRef = -1;
static int sFaceNum;
static struct Box sFace[MAX_FACE];
/* Picture each person's face is taken from in the result. */
static int sChoice[MAX_FACE];

static void _Free(void)
{
	for (int i = 0; i < MAX_IMG; i++) {
		free(sImg[i]);
		sImg[i] = NULL;
	}
	sW = sH = 0;
	sRef = -1;
	sFaceNum = 0;
}

/* A well-known RGB rule for skin in daylight: reddish, clearly coloured, not too dark. */
static int _IsSkin(int r, int g, int b)
{
	int mx = r > g ? (r > b ? r : b) : (g > b ? g : b);
	int mn = r < g ? (r < b ? r : b) : (g < b ? g : b);
	return r > 95 && g > 40 && b > 20 && mx - mn > 15 && abs(r - g) > 15 && r > g && r > b;
}

/*
 * Finds the faces of one picture, left to right. A cell is skin when its mean colour is; a blob
 * of 4-connected skin cells counts as a face when its box is at least 3 cells a side, 0.7 to 2.2
 * times as tall as wide, at least half filled, and under a third of the picture.
 */
static int _Detect(const unsigned int *img, struct Box *faces)
{
	static unsigned char mask[GRID * GRID];
	static int stack[GRID * GRID];
	int s = ((sW > sH ? sW : sH) + GRID - 1) / GRID;
	int gw = sW / s, gh = sH / s, n = 0;

	for (int gy = 0; gy < gh; gy++) {
		for (int gx = 0; gx < gw; gx++) {
			long sr = 0, sg = 0, sb = 0;
			for (int y = gy * s; y < (gy + 1) * s; y++) {
				for (int x = gx * s; x < (gx + 1) * s; x++) {
					unsigned int p = img[y * sW + x];
					sr += R(p);
					sg += G(p);
					sb += B(p);
				}
			}
			mask[gy * gw + gx] = _IsSkin(sr / (s * s), sg / (s * s), sb / (s * s));
		}
	}
	for (int i = 0; i < gw * gh && n < MAX_FACE; i++) {
		if (mask[i] != 1)
			continue;
		int top = 0, count = 0, x0 = gw, y0 = gh, x1 = -1, y1 = -1;
		mask[i] = 2;
		stack[top++] = i;
		while (top > 0) {
			int c = stack[--top], cx = c % gw, cy = c / gw;
			count++;
			x0 = cx < x0 ? cx : x0;
			x1 = cx > x1 ? cx : x1;
			y0 = cy < y0 ? cy : y0;
			y1 = cy > y1 ? cy : y1;
			int next[4] = { cx > 0 ? c - 1 : -1, cx < gw - 1 ? c + 1 : -1, cy > 0 ? c - gw : -1, cy < gh - 1 ? c + gw : -1 };
			for (int k = 0; k < 4; k++) {
				if (next[k] >= 0 && mask[next[k]] == 1) {
					mask[next[k]] = 2;
					stack[top++] = next[k];
				}
			}
		}
		int bw = x1 - x0 + 1, bh = y1 - y0 + 1;
		if (bw < 3 || bh < 3 || bh * 10 < bw * 7 || bh * 10 > bw * 22 || count * 2 < bw * bh || bw * bh * 3 > gw * gh)
			continue;
		struct Box f = { x0 * s, y0 * s, (x1 + 1) * s, (y1 + 1) * s };
		int j = n++;
		for (; j > 0 && faces[j - 1].l > f.l; j--)
			faces[j] = faces[j - 1];
		faces[j] = f;
	}
	return n;
}

/* The pixel the merged result shows: the chosen picture's inside a person's box, the reference's elsewhere. */
static unsigned int _MergedAt(int x, int y)
{
	for (int g = 0; g < sFaceNum; g++) {
		if (x >= sFace[g].l && x < sFace[g].r && y >= sFace[g].t && y < sFace[g].b)
			return sImg[sChoice[g]][y * sW + x];
	}
	return sImg[sRef][y * sW + x];
}

static void _Le32(unsigned char *d, unsigned int v)
{
	d[0] = v;
	d[1] = v >> 8;
	d[2] = v >> 16;
	d[3] = v >> 24;
}

/* BMP of w x h pixels taken every step pixels from (x0, y0) of picture img, or of the merged result when img < 0. */
static jbyteArray _Bmp(JNIEnv *env, int img, int x0, int y0, int w, int h, int step)
{
	int row = (w * 3 + 3) & ~3, size = 54 + row * h;
	unsigned char *b = calloc(size, 1);
	if (b == NULL)
		return NULL;
	b[0] = 'B';
	b[1] = 'M';
	_Le32(b + 2, size);
	_Le32(b + 10, 54);
	_Le32(b + 14, 40);
	_Le32(b + 18, w);
	_Le32(b + 22, h);
	b[26] = 1;
	b[28] = 24;
	_Le32(b + 34, row * h);
	/* Rows are stored bottom-up. */
	for (int y = 0; y < h; y++) {
		unsigned char *d = b + 54 + (h - 1 - y) * row;
		for (int x = 0; x < w; x++) {
			int sx = x0 + x * step, sy = y0 + y * step;
			unsigned int p = img < 0 ? _MergedAt(sx, sy) : sImg[img][sy * sW + sx];
			d[x * 3] = B(p);
			d[x * 3 + 1] = G(p);
			d[x * 3 + 2] = R(p);
		}
	}
	jbyteArray a = (*env)->NewByteArray(env, size);
	if (a != NULL)
		(*env)->SetByteArrayRegion(env, a, 0, size, (const jbyte *) b);
	free(b);
	return a;
}

static jobject _NewRect(JNIEnv *env, const struct Box *f)
{
	jclass c = (*env)->FindClass(env, "android/graphics/Rect");
	jobject o = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(IIII)V"), f->l, f->t, f->r, f->b);
	(*env)->DeleteLocalRef(env, c);
	return o;
}

/*
 * One group a person. After processing a group holds every candidate, the reference's first;
 * the result holds only the face the merged picture now shows. A group's id is the picture its
 * face comes from.
 */
static jobject _PersonGroups(JNIEnv *env, int result)
{
	jclass cFace = (*env)->FindClass(env, PKG "PicBest_FaceInfo");
	jclass cGroup = (*env)->FindClass(env, PKG "PicBest_FaceGroupInfo");
	jclass cPerson = (*env)->FindClass(env, PKG "PicBest_PersonGroupInfo");
	jmethodID newFace = (*env)->GetMethodID(env, cFace, "<init>", "([BLandroid/graphics/Rect;II)V");
	jmethodID newGroup = (*env)->GetMethodID(env, cGroup, "<init>", "([L" PKG "PicBest_FaceInfo;Landroid/graphics/Rect;I)V");
	jmethodID newPerson = (*env)->GetMethodID(env, cPerson, "<init>", "([L" PKG "PicBest_FaceGroupInfo;I)V");
	jobjectArray groups = (*env)->NewObjectArray(env, sFaceNum, cGroup, NULL);

	for (int g = 0; g < sFaceNum; g++) {
		const struct Box *f = &sFace[g];
		int ids[MAX_IMG], n = 0;
		ids[n++] = result ? sChoice[g] : sRef;
		for (int k = 0; !result && k < MAX_IMG; k++) {
			if (sImg[k] != NULL && k != sRef)
				ids[n++] = k;
		}
		jobjectArray faces = (*env)->NewObjectArray(env, n, cFace, NULL);
		for (int i = 0; i < n; i++) {
			jbyteArray img = _Bmp(env, ids[i], f->l, f->t, f->r - f->l, f->b - f->t, 1);
			jobject rect = _NewRect(env, f);
			jobject face = (*env)->NewObject(env, cFace, newFace, img, rect, ids[i], sRotate);
			(*env)->SetObjectArrayElement(env, faces, i, face);
			(*env)->DeleteLocalRef(env, img);
			(*env)->DeleteLocalRef(env, rect);
			(*env)->DeleteLocalRef(env, face);
		}
		jobject rect = _NewRect(env, f);
		jobject group = (*env)->NewObject(env, cGroup, newGroup, faces, rect, sChoice[g]);
		(*env)->SetObjectArrayElement(env, groups, g, group);
		(*env)->DeleteLocalRef(env, faces);
		(*env)->DeleteLocalRef(env, rect);
		(*env)->DeleteLocalRef(env, group);
	}
	return (*env)->NewObject(env, cPerson, newPerson, groups, sRef);
}

JNIEXPORT jint JNICALL FN(Init)(JNIEnv *env, jobject obj, jint width, jint height, jint datatype,
		jint picbestDirection, jint picbestRotate)
{
	_Free();
	if (width <= 0 || height <= 0 || datatype != DATA_ARGB8888)
		return 1;
	sW = width;
	sH = height;
	sRotate = picbestRotate;
	return 0;
}

/* Files would need a JPEG reader, which the stand-in has not: pictures come through PicBest_SetData. */
JNIEXPORT jint JNICALL FN(SetImgPath)(JNIEnv *env, jobject obj, jint imageId, jstring path)
{
	return 1;
}

/* Takes the picture's top-left width x height pixels; more data per row than that is not expected. */
JNIEXPORT jint JNICALL FN(SetData)(JNIEnv *env, jobject obj, jint imageId, jbyteArray imgData, jint dataSize)
{
	int n = sW * sH;
	if (sW == 0 || imageId < 0 || imageId >= MAX_IMG || imgData == NULL || dataSize < n * 4
			|| (*env)->GetArrayLength(env, imgData) < n * 4)
		return 1;
	unsigned int *px = malloc(sizeof(unsigned int) * n);
	if (px == NULL)
		return 1;
	jbyte *d = (*env)->GetPrimitiveArrayCritical(env, imgData, NULL);
	if (d == NULL) {
		free(px);
		return 1;
	}
	const unsigned char *u = (const unsigned char *) d;
	for (int i = 0; i < n; i++, u += 4)
		px[i] = (unsigned int) u[0] << 24 | u[1] << 16 | u[2] << 8 | u[3];
	(*env)->ReleasePrimitiveArrayCritical(env, imgData, d, JNI_ABORT);
	free(sImg[imageId]);
	sImg[imageId] = px;
	return 0;
}

/* NULL without pictures; a result with no group when no picture shows a face. */
JNIEXPORT jobject JNICALL FN(ProcessImg)(JNIEnv *env, jobject obj)
{
	static struct Box faces[MAX_FACE];
	sRef = -1;
	sFaceNum = 0;
	for (int k = 0; k < MAX_IMG; k++) {
		if (sImg[k] == NULL)
			continue;
		int n = _Detect(sImg[k], faces);
		if (sRef < 0 || n > sFaceNum) {
			sRef = k;
			sFaceNum = n;
			memcpy(sFace, faces, sizeof(struct Box) * n);
		}
	}
	if (sRef < 0)
		return NULL;
	for (int g = 0; g < sFaceNum; g++)
		sChoice[g] = sRef;
	return _PersonGroups(env, 0);
}

JNIEXPORT void JNICALL FN(UnInit)(JNIEnv *env, jobject obj)
{
	_Free();
}

JNIEXPORT jobject JNICALL FN(GetResultFaceInfo)(JNIEnv *env, jobject obj)
{
	return sRef < 0 ? NULL : _PersonGroups(env, 1);
}

/* Puts picture personImageId's face of person GroupId into the result, and returns that face. */
JNIEXPORT jbyteArray JNICALL FN(GetImageResult)(JNIEnv *env, jobject obj, jint GroupId, jint personImageId)
{
	if (sRef < 0 || GroupId < 0 || GroupId >= sFaceNum || personImageId < 0 || personImageId >= MAX_IMG
			|| sImg[personImageId] == NULL)
		return NULL;
	const struct Box *f = &sFace[GroupId];
	sChoice[GroupId] = personImageId;
	return _Bmp(env, personImageId, f->l, f->t, f->r - f->l, f->b - f->t, 1);
}

JNIEXPORT jbyteArray JNICALL FN(GetThumbNailBeforeConfirmProcessing)(JNIEnv *env, jobject obj)
{
	if (sRef < 0)
		return NULL;
	int step = ((sW > sH ? sW : sH) + THUMB - 1) / THUMB;
	return _Bmp(env, -1, 0, 0, sW / step, sH / step, step);
}

/* The merged result at full size. */
JNIEXPORT jbyteArray JNICALL FN(ConfirmProcessing)(JNIEnv *env, jobject obj)
{
	return sRef < 0 ? NULL : _Bmp(env, -1, 0, 0, sW, sH, 1);
}
