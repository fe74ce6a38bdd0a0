precision mediump float;
varying vec2 v_TexCoordinate;
uniform sampler2D u_Texture;
uniform sampler2D u_Texture2;
const vec3 W = vec3(0.2125, 0.7154, 0.0721);
uniform float u_Scaling;
void main() {
    vec4 a = texture2D(u_Texture, v_TexCoordinate);
    vec4 b = texture2D(u_Texture2, fract(v_TexCoordinate * u_Scaling));
    float l = dot(a.rgb, W);
    gl_FragColor = vec4(mix(b.rgb, vec3(1.0), l), 1.0);
}
