// Edges: the Sobel gradient of each channel, bright lines on black.
#extension GL_OES_EGL_image_external : require
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif
uniform samplerExternalOES sTexture;
// One texel of the camera frame: (1 / width, 1 / height).
uniform vec2 uTexelSize;
varying vec2 vTexCoord;
vec3 t(float x, float y) {
	return texture2D(sTexture, vTexCoord + vec2(x, y) * uTexelSize).rgb;
}
void main() {
	vec3 gx = t(1.0, -1.0) + 2.0 * t(1.0, 0.0) + t(1.0, 1.0) - t(-1.0, -1.0) - 2.0 * t(-1.0, 0.0) - t(-1.0, 1.0);
	vec3 gy = t(-1.0, 1.0) + 2.0 * t(0.0, 1.0) + t(1.0, 1.0) - t(-1.0, -1.0) - 2.0 * t(0.0, -1.0) - t(1.0, -1.0);
	gl_FragColor = vec4(sqrt(gx * gx + gy * gy), 1.0);
}
