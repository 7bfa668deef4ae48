/*
 * Chains three shader passes into one smoothing filter group: a copy of the external input texture
 * into an ordinary texture using the orientation and transformation matrices, a bilateral
 * smoothing pass, and a gamma pass whose output becomes the group's output texture.
 * initializeShaders and then initializeFrameBuffers must run before render draws anything; until
 * both flags are set render returns without drawing. Callers set the matrices and the two
 * strengths, which render hands to the passes on every frame.
 */
package dalbefen.Lib.filtergroups;

import android.content.Context;

import dalbefen.Lib.filters.Bilateral;
import dalbefen.Lib.filters.CopyOES;
import dalbefen.Lib.filters.GammaCorrection;
import dalbefen.Lib.utils.FilterGroup;

public class ColorAndSmooth extends FilterGroup{
	
	/**
	 * Row index into the bilateral pass's parameter table, valid from 0 to 100.
	 */
	private int filterStrength;
	/**
	 * Brightness control for the gamma pass, used on a 0 to 100 scale.
	 */
	private int secondaryFilterStrength;
	
	private Bilateral bilateral;
	private CopyOES copy;
	private GammaCorrection gammaCorrection;
	/**
	 * One pixel in texture coordinates, derived from the viewport size in initializeFrameBuffers.
	 */
	private float[] pixelSize;
	private float width;
	private float height;
	
	private float[] transformationMatrix;
	private float[] orientationMatrix;
	
	public ColorAndSmooth() {
		super(1, 1);
	}

	@Override
	public void render() {
		if(!isShadersInitialized() || !isFbosInitialized()) return;
		
		clearScreen();
		
		// The matrices must be set before the first render; they are read again each frame, so a
		// caller can change them between frames.
		copy.setOrientationMatrix(orientationMatrix);
		copy.setTransformationMatrix(transformationMatrix);
		copy.render();
		
		bilateral.setPixelSize(pixelSize);
		bilateral.setFilterStrength(filterStrength);
		bilateral.setWidth(width);
		bilateral.setHeight(height);
		bilateral.render();
		
		// Maps strength 0 to gamma 1.4, 50 to 1.0 and 100 to 0.6; since the pass raises each
		// channel to this power, low strengths darken and high strengths brighten.
		gammaCorrection.setGamma(1.4f - (0.8f * secondaryFilterStrength / 100f));
		gammaCorrection.render();
	}
	
	@Override
	public void initializeShaders(Context context) throws Exception{
		// Guarded so repeated calls do not create the passes again, which would also rebuild all
		// bilateral lookup textures.
		if(!isShadersInitialized()){
			copy = new CopyOES(context);
			bilateral = new Bilateral(context);
			gammaCorrection = new GammaCorrection(context);
			setShadersInitialized(true);
		}
	}

	@Override
	public void initializeFrameBuffers(int viewPortWidth, int viewPortHeight, int frameBufferType) {
		// Order matters: a pass's output texture exists only after its initializeFrameBuffer call,
		// so each pass is set up before the next one is wired to read from it.
		copy.setInputTextureId(getInputTextureId(0), 0);
		copy.initializeFrameBuffer(viewPortWidth, viewPortHeight, 0);
		
		bilateral.setInputTextureId(copy.getOutputTextureId(), 0);
		bilateral.initializeFrameBuffer(viewPortWidth, viewPortHeight, 0);
		
		gammaCorrection.setInputTextureId(bilateral.getOutputTextureId(), 0);
		// Only the last pass gets the caller's frame buffer type; the inner passes use type 0.
		gammaCorrection.initializeFrameBuffer(viewPortWidth, viewPortHeight, frameBufferType);
		setOutputTextureId(gammaCorrection.getOutputTextureId(), 0);
		
		setFbosInitialized(true);
		
		width = viewPortWidth;
		height = viewPortHeight;
		pixelSize = new float[2];
		// For an 800 by 480 viewport this gives 0.00125 and about 0.00208, the size at which the
		// bilateral window needs no rescaling.
		pixelSize[0] = 1f / viewPortWidth;
		pixelSize[1] = 1f / viewPortHeight;
	}
	
	public float[] getTransformationMatrix() {
		return transformationMatrix;
	}

	public void setTransformationMatrix(float[] transformationMatrix) {
		this.transformationMatrix = transformationMatrix;
	}
	
	public float[] getOrientationMatrix() {
		return orientationMatrix;
	}

	public void setOrientationMatrix(float[] orientationMatrix) {
		this.orientationMatrix = orientationMatrix;
	}
	
	public int getFilterStrength() {
		return filterStrength;
	}

	public void setFilterStrength(int filterStrength) {
		this.filterStrength = filterStrength;
	}
	
	public int getSecondaryFilterStrength() {
		return secondaryFilterStrength;
	}

	public void setSecondaryFilterStrength(int filterStrength) {
		this.secondaryFilterStrength = filterStrength;
	}
}
