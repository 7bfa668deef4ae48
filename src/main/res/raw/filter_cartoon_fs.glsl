// Cartoon: colours in few flat steps, outlined in black where the luminance changes sharply.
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
	vec4 c = texture2D(sTexture, vTexCoord);
	float gx = t(1.0, -1.0) + 2.0 * t(1.0, 0.0) + t(1.0, 1.0) - t(-1.0, -1.0) - 2.0 * t(-1.0, 0.0) - t(-1.0, 1.0);
	float gy = t(-1.0, 1.0) + 2.0 * t(0.0, 1.0) + t(1.0, 1.0) - t(-1.0, -1.0) - 2.0 * t(0.0, -1.0) - t(1.0, -1.0);
	vec3 toon = floor(c.rgb * 5.0 + 0.5) / 5.0;
	gl_FragColor = vec4(toon * (1.0 - smoothstep(0.3, 0.5, length(vec2(gx, gy)))), c.a);
}
