package com.almero.app.vegacamera.bridge.app;

/**
 * Where one page leaves data for the page that follows it. The camera's only page, PhotoPage,
 * leaves none.
 */
public class TransitionStore {
}
