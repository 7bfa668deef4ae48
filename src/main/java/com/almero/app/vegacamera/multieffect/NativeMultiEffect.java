/*
 * Java bindings for the native library. They cover the preview-pipeline entry points that the
 * renderer calls on its EGL thread and bitmap filters that write from src into dst. Two Java-side
 * composites chain several of those filters.
 */
package com.almero.app.vegacamera.multieffect;

import android.graphics.Bitmap;

public class NativeMultiEffect
{
	static {
        // Runs when the class is first initialized; if the library is missing, an
        // UnsatisfiedLinkError is thrown at that point.
        System.loadLibrary("nativeJava");
    }
	
    /**
     * Lens is the camera id or 0; createFS builds the fragment and order arrays in parallel, nine
     * entries each.
     */
    public static native void	reset(int Lens, int width, int height, String[] fragment, int[] order);
    public static native void	release();
    public static native void	setscreenMode(boolean IsFullscreen, int index);
    /**
     * Returns a GL texture name that the renderer wraps in its input SurfaceTexture; the EGL
     * context must be current when it is called.
     */
    public static native int	init();
    /**
     * Receives the frame's 16-float SurfaceTexture transform; the renderer then calls updateMatrix
     * and step, in that order.
     */
    public static native void preprocess(float[] matrix);
    public static native void updateMatrix();
    public static native void step();
    
    public static native int Add(int value1, int value2);
    
    public static native void nativeApplyWhiteBlackFilter(Bitmap src, Bitmap dst,  float blackfilter,float whitefilter);
    public static native void nativeApplyBacklightFilter(Bitmap src, Bitmap dst, float sharpening);
    public static native void nativeApplyCropFilter(Bitmap src, Bitmap dst);
    public static native void nativeApplyGrayscaleFilter(Bitmap src, Bitmap dst, float value);
    public static native void nativeApplySepiaFilter(Bitmap src, Bitmap dst);
    public static native void nativeApplyColorTempFilter(Bitmap src, Bitmap dst, float value);
    public static native void nativeApplyBWFilter(Bitmap src, int startx, int height); 
    public static native void nativeApplyNegativeFilter(Bitmap src, Bitmap dst);
    public static native void nativeApplyExposureFilter(Bitmap src, int exposure,int startx, float strength);
    public static native void nativeApplySharpenFilter(Bitmap src, Bitmap dst, float sharpening);
    public static native void nativeApplyTintFilter(Bitmap src, Bitmap dst, int tintColor);
    public static native void nativeApplyBlurFilter(Bitmap src, Bitmap dst, float sigma);
    public static native void nativeApplyVignetteFilter(Bitmap src,int centerX, int centerY, float radius);
    public static native void nativeApplyContrastFilter(Bitmap src, int value, int height, float rgblimit);
    public static native void nativeApplySaturationFilter(Bitmap src, Bitmap dst, float sat);
    public static native void nativeApplyQuantizeFilter(Bitmap src, Bitmap dst);
    public static native void nativeApplyDuotoneFilter(Bitmap src,Bitmap dst,int mDarkColor,int mLightColor);
    public static native void nativeApplyFisheyeFilter(Bitmap src, Bitmap dst, float radius,float scale, float weight);
    public static native void nativeApplyCrossProcessFilter(Bitmap src, Bitmap dst);
    public static native void nativeApplyVignettingFilter(Bitmap src, Bitmap dst,float depth);
    /**
     * The first stage reads src and writes dst; each later stage passes dst as both source and
     * target, so src is read once and the remaining stages chain on dst.
     */
    public static void nativeApplyLomoishFilter(Bitmap src, Bitmap dst)
    {
    	nativeApplyBlurFilter(src, dst,0.3f);
    	nativeApplyCrossProcessFilter(dst, dst);
    	nativeApplyWhiteBlackFilter(dst, dst, 0.8f, 0.15f);
    	nativeApplyVignettingFilter(dst, dst, 0.73f);
    }
    
    /**
     * Chains the same way: only the first stage reads src, and the others work on dst in place.
     */
    public static void nativeApplyDocumentaryFilter(Bitmap src, Bitmap dst)
    {
    	nativeApplyWhiteBlackFilter(src, dst,0.5f, 0.0f);
    	nativeApplyGrayscaleFilter(dst, dst, 1.0f);
    	nativeApplyVignettingFilter(dst, dst, 0.83f);
    }
    
}
