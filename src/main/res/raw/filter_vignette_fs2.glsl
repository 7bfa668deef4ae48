// Vignette (radius 1): the light is down by half at the corners.
#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES sTexture;
varying vec2 vTexCoord;
void main() {
	vec4 c = texture2D(sTexture, vTexCoord);
	vec2 d = vTexCoord - 0.5;
	gl_FragColor = vec4(c.rgb * (1.0 - dot(d, d)), c.a);
}
