// Sepia, with the capture's matrix (nativeApplySepiaFilter).
#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES sTexture;
varying vec2 vTexCoord;
void main() {
	vec4 c = texture2D(sTexture, vTexCoord);
	gl_FragColor = vec4(dot(c.rgb, vec3(0.393, 0.769, 0.189)),
			dot(c.rgb, vec3(0.349, 0.686, 0.168)),
			dot(c.rgb, vec3(0.272, 0.534, 0.131)), c.a);
}
