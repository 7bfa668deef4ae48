// Lomo-ish: cross-process, levels (black 0.8, white 0.15), corners darkened (0.73).
#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES sTexture;
varying vec2 vTexCoord;
void main() {
	vec4 c = texture2D(sTexture, vTexCoord);
	vec3 v = vec3(smoothstep(0.0, 1.0, c.rg), 0.25 + 0.5 * c.b);
	v = clamp((v - 0.05) / 0.9125, 0.0, 1.0);
	vec2 d = vTexCoord - 0.5;
	gl_FragColor = vec4(v * (1.0 - 0.73 * 2.0 * dot(d, d)), c.a);
}
