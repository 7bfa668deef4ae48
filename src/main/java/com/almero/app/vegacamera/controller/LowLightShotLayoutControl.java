package com.almero.app.vegacamera.controller;

import com.almero.app.vegacamera.ActivityBase;

/**
 * Photo layout for low-light shots. The mode forces color extraction and the picture effects
 * off, so their controls are not offered here.
 */
public class LowLightShotLayoutControl extends PhotoLayoutControl {
	public LowLightShotLayoutControl(ActivityBase act) {
		super(act);
	}

	@Override
	public void _ColorExtCtlInit() {
	}

	@Override
	protected void _MultiEffectControlToggle() {
	}

	@Override
	protected boolean _MultiEffectsNotUsedMode() {
		return true;
	}
}
