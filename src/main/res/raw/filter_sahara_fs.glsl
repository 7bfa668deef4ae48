// Sahara: a warm desert tone, colour half drawn towards sand of the same luminance.
#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES sTexture;
varying vec2 vTexCoord;
const vec3 W = vec3(0.299, 0.587, 0.114);
void main() {
	vec4 c = texture2D(sTexture, vTexCoord);
	vec3 sand = dot(c.rgb, W) * vec3(1.15, 0.98, 0.72);
	gl_FragColor = vec4(mix(c.rgb, sand, 0.5) + 0.04, c.a);
}
