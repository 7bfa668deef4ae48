// Posterize: four levels a channel (0, 85, 170, 255).
#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES sTexture;
varying vec2 vTexCoord;
void main() {
	vec4 c = texture2D(sTexture, vTexCoord);
	gl_FragColor = vec4(min(floor(c.rgb * 4.0), 3.0) / 3.0, c.a);
}
