// Sketch: pencil lines where the luminance changes, on white paper.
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
const vec3 W = vec3(0.299, 0.587, 0.114);
float t(float x, float y) {
	return dot(texture2D(sTexture, vTexCoord + vec2(x, y) * uTexelSize).rgb, W);
}
void main() {
	float gx = t(1.0, -1.0) + 2.0 * t(1.0, 0.0) + t(1.0, 1.0) - t(-1.0, -1.0) - 2.0 * t(-1.0, 0.0) - t(-1.0, 1.0);
	float gy = t(-1.0, 1.0) + 2.0 * t(0.0, 1.0) + t(1.0, 1.0) - t(-1.0, -1.0) - 2.0 * t(0.0, -1.0) - t(1.0, -1.0);
	gl_FragColor = vec4(vec3(1.0 - clamp(2.0 * length(vec2(gx, gy)), 0.0, 1.0)), 1.0);
}
