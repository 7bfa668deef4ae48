// Duotone: the luminance mapped from the dark colour 0x0e3c59 to the light colour 0xd3b695.
#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES sTexture;
varying vec2 vTexCoord;
const vec3 W = vec3(0.299, 0.587, 0.114);
void main() {
	vec4 c = texture2D(sTexture, vTexCoord);
	vec3 dark = vec3(14.0, 60.0, 89.0) / 255.0;
	vec3 light = vec3(211.0, 182.0, 149.0) / 255.0;
	gl_FragColor = vec4(mix(dark, light, dot(c.rgb, W)), c.a);
}
