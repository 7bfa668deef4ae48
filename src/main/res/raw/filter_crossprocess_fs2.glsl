// Cross-process: hard contrast in red and green, blue lifted from the blacks and held from the whites.
#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES sTexture;
varying vec2 vTexCoord;
void main() {
	vec4 c = texture2D(sTexture, vTexCoord);
	gl_FragColor = vec4(smoothstep(0.0, 1.0, c.rg), 0.25 + 0.5 * c.b, c.a);
}
