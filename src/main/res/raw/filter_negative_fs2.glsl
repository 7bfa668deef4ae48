// Negative.
#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES sTexture;
varying vec2 vTexCoord;
void main() {
	vec4 c = texture2D(sTexture, vTexCoord);
	gl_FragColor = vec4(1.0 - c.rgb, c.a);
}
