// Retro: faded print, colour half washed out, blacks lifted, whites dimmed, a yellowed cast.
#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES sTexture;
varying vec2 vTexCoord;
const vec3 W = vec3(0.299, 0.587, 0.114);
void main() {
	vec4 c = texture2D(sTexture, vTexCoord);
	vec3 v = mix(vec3(dot(c.rgb, W)), c.rgb, 0.5);
	gl_FragColor = vec4((0.12 + 0.76 * v) * vec3(1.05, 1.0, 0.85), c.a);
}
