// Georgia: a warm tone, reds and yellows up, blue down, a touch brighter.
#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES sTexture;
varying vec2 vTexCoord;
void main() {
	vec4 c = texture2D(sTexture, vTexCoord);
	gl_FragColor = vec4(c.rgb * vec3(1.12, 1.04, 0.82) + 0.03, c.a);
}
