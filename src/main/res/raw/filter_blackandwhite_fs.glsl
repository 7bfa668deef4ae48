// Black and white: every pixel the gray of its luminance.
#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES sTexture;
varying vec2 vTexCoord;
const vec3 W = vec3(0.299, 0.587, 0.114);
void main() {
	vec4 c = texture2D(sTexture, vTexCoord);
	gl_FragColor = vec4(vec3(dot(c.rgb, W)), c.a);
}
