// Fill light (strength 1): the luminance through a gamma of 1/2, the colour keeps its ratios.
#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES sTexture;
varying vec2 vTexCoord;
const vec3 W = vec3(0.299, 0.587, 0.114);
void main() {
	vec4 c = texture2D(sTexture, vTexCoord);
	gl_FragColor = vec4(c.rgb * inversesqrt(max(dot(c.rgb, W), 0.0001)), c.a);
}
