// Colour temperature 0.4 (0.5 is neutral): a little less red, a little more blue.
#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES sTexture;
varying vec2 vTexCoord;
void main() {
	vec4 c = texture2D(sTexture, vTexCoord);
	gl_FragColor = vec4(c.rgb * vec3(0.9, 1.0, 1.1), c.a);
}
