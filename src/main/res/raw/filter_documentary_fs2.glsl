// Documentary: black point up, full gray, corners darkened (capture: levels 0.5/0, vignetting 0.83).
#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES sTexture;
varying vec2 vTexCoord;
const vec3 W = vec3(0.299, 0.587, 0.114);
void main() {
	vec4 c = texture2D(sTexture, vTexCoord);
	vec3 v = clamp((c.rgb - 0.125) / 0.875, 0.0, 1.0);
	vec2 d = vTexCoord - 0.5;
	gl_FragColor = vec4(vec3(dot(v, W) * (1.0 - 0.83 * 2.0 * dot(d, d))), c.a);
}
