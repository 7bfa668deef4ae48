/*
 * Single callback signalling that the intro animation has ended.
 */
package com.almero.app.vegacamera.operator;

public interface IIntroAnimation {
	public abstract void OnIntroAnimationEnd();
}
