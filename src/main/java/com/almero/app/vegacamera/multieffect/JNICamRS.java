/*
 * Turns a bitmap into a filtered ARGB_8888 copy by choosing, from an integer filter index, one
 * routine in NativeMultiEffect. Most filters read a copy of the input held in slot 0 and write
 * into a new blank bitmap in slot 1. The rest (11, 12, 25) change one copy in slot 1 in place and
 * are given the width and height. Either way slot 1 is what gets returned. Destination sizes and
 * passed dimensions come from options.outWidth and options.outHeight, not from the input bitmap
 * itself.
 */
package com.almero.app.vegacamera.multieffect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.almero.app.vegacamera.ActivityBase;

public class JNICamRS {
	
	public JNICamRS(ActivityBase mCameraActivity){
		
	}
	/** Applies the filter selected by filter_options to a copy of inputBitmap.
	 *  Returns null for an unknown filter index.
	 */
	public Bitmap applyFilter(Bitmap inputBitmap, 
			BitmapFactory.Options options, 
			int filter_options){
		// Slot 0 holds the source copy for two-bitmap filters and slot 1 the result; slots never
		// assigned stay null, which is how an unknown index ends up returning null.
		Bitmap res_BMP[] = new Bitmap[2];
		
		switch(filter_options)
		{
		// Index 0 applies no native call and returns a mutable ARGB_8888 copy of the input.
		case 0:
			//original
			res_BMP[1] = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
			break;
		case 10:
			// The native call reads this copy and writes every output pixel into the blank bitmap
			// created on the next line.
			res_BMP[0] = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
			res_BMP[1] = Bitmap.createBitmap(options.outWidth, options.outHeight, Bitmap.Config.ARGB_8888);
			
			NativeMultiEffect.nativeApplySepiaFilter(res_BMP[0], res_BMP[1]);
			break;
			
		case 11:
			res_BMP[1] = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
			// In-place variant: the native routine receives the single mutable copy plus the
			// dimensions taken from options.
			NativeMultiEffect.nativeApplyBWFilter(res_BMP[1], options.outWidth, options.outHeight);
			break;
		case 12:
			
			// Variables declared here are scoped to the whole switch, so cases 22 and 25 reuse
			// param and mFilterParam; those cases assign them before reading, since this
			// initialisation only runs for index 12.
			float param = 50;
	        float mFilterParam = param;

	        res_BMP[1] = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
	        NativeMultiEffect.nativeApplyExposureFilter(res_BMP[1], options.outWidth, options.outHeight, mFilterParam);
			break;
		case 13:
			
			res_BMP[0] = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
			res_BMP[1] = Bitmap.createBitmap(options.outWidth, options.outHeight, Bitmap.Config.ARGB_8888);
			
			// Fixed strength passed unchanged to the native routine.
			float mFilterParamThree = 0.4f;
	        NativeMultiEffect.nativeApplyColorTempFilter(res_BMP[0], res_BMP[1], mFilterParamThree);
			break;
		case 14:
			res_BMP[0] = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
			res_BMP[1] = Bitmap.createBitmap(options.outWidth, options.outHeight, Bitmap.Config.ARGB_8888);
			
			NativeMultiEffect.nativeApplyCrossProcessFilter(res_BMP[0], res_BMP[1]);
			
			break;
		case 15:
			res_BMP[0]= inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
            res_BMP[1] = Bitmap.createBitmap(options.outWidth, options.outHeight, Bitmap.Config.ARGB_8888);
            
            NativeMultiEffect.nativeApplyDocumentaryFilter(res_BMP[0], res_BMP[1]);
			break;
		case 16:
			
                res_BMP[0] = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
                res_BMP[1] = Bitmap.createBitmap(options.outWidth, options.outHeight, Bitmap.Config.ARGB_8888);

                // Fixed colour pair passed as raw ints to the native routine.
                int first_color = 0x000e3c59, second_color = 0x00d3b695;

                NativeMultiEffect.nativeApplyDuotoneFilter(res_BMP[0], res_BMP[1], first_color, second_color);
			break;
			
		case 17:
			
	        res_BMP[0] = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
	        res_BMP[1] = Bitmap.createBitmap(options.outWidth, options.outHeight, Bitmap.Config.ARGB_8888);
	        // Fixed strength of 1 passed unchanged.
	        float bl = 1;
	        NativeMultiEffect.nativeApplyBacklightFilter(res_BMP[0], res_BMP[1], bl);
	        
			break;
		case 18:
	        
	        res_BMP[0] = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
	        res_BMP[1] = Bitmap.createBitmap(options.outWidth, options.outHeight, Bitmap.Config.ARGB_8888);
	        // Fixed centre and effect values passed unchanged.
	        float centerX = 0.5f;
	        float centerY = 0.5f;
	        float fEffect = 0.5f;
	        
	        NativeMultiEffect.nativeApplyFisheyeFilter(res_BMP[0], res_BMP[1], centerX, centerY, fEffect);
	        
			break;
		case 19:
	        
	        res_BMP[0] = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
            res_BMP[1] = Bitmap.createBitmap(options.outWidth, options.outHeight, Bitmap.Config.ARGB_8888);
            
            NativeMultiEffect.nativeApplyLomoishFilter(res_BMP[0], res_BMP[1]);
	        
			break;
		case 20:
			
            res_BMP[0] = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
            res_BMP[1] = Bitmap.createBitmap(options.outWidth, options.outHeight, Bitmap.Config.ARGB_8888);
            
            NativeMultiEffect.nativeApplyNegativeFilter(res_BMP[0], res_BMP[1]);
	        
			break;
		case 21:
			
            res_BMP[0] = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
            res_BMP[1] = Bitmap.createBitmap(options.outWidth, options.outHeight, Bitmap.Config.ARGB_8888);
            
            NativeMultiEffect.nativeApplyQuantizeFilter(res_BMP[0], res_BMP[1]);
            
			break;
		case 22:
			
			res_BMP[0] = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
			res_BMP[1] = Bitmap.createBitmap(options.outWidth, options.outHeight, Bitmap.Config.ARGB_8888);
			
			// (p - 0.5) * 2 maps 0..1 onto -1..1; with p = 0.5 the value passed is (0.5 - 0.5) * 2
			// = 0.
			param = 0.5f;
			param = (param - 0.5f) * 2;
			
			NativeMultiEffect.nativeApplySaturationFilter(res_BMP[0], res_BMP[1], param);
			
			break;
		case 23:
			
			res_BMP[0]=inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
            res_BMP[1] =Bitmap.createBitmap(options.outWidth, options.outHeight, Bitmap.Config.ARGB_8888);
            
            // Fixed sharpen amount of 1 passed unchanged.
            float sharp = 1;
            NativeMultiEffect.nativeApplySharpenFilter(res_BMP[0], res_BMP[1], sharp);
            
			break;
		case 24:
			
            res_BMP[0]=inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
            res_BMP[1] =Bitmap.createBitmap(options.outWidth, options.outHeight, Bitmap.Config.ARGB_8888);
            
            // Fixed tint colour passed as a raw int.
            int tint = 0xff00ff;
            NativeMultiEffect.nativeApplyTintFilter(res_BMP[0], res_BMP[1], tint);
			break;
			
		case 25:
			
            // Divides by 100, so 100 becomes 1.0; the result goes through param into mFilterParam,
            // both declared in case 12.
            float sv = 100;
            sv /= 100.0f;
            param = sv;
            mFilterParam = param;

            // In place like cases 11 and 12: one mutable copy plus the dimensions from options.
            res_BMP[1] = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
            NativeMultiEffect.nativeApplyVignetteFilter(res_BMP[1], options.outWidth, options.outHeight, mFilterParam);
			break;

		default:
			break;
		}
		// Returns slot 1: the filtered bitmap, the plain copy for index 0, or null when no case
		// matched.
		return res_BMP[1];
	}
	

}
