precision mediump float;
varying vec2 v_TexCoordinate;
uniform sampler2D u_Texture;
uniform float time;
const vec3 W = vec3(0.2125, 0.7154, 0.0721);
void main() {
    vec4 c = texture2D(u_Texture, v_TexCoordinate);
    float l = dot(c.rgb, W);
    float n = fract(sin(dot(v_TexCoordinate + time, vec2(12.9898, 78.233))) * 43758.5453) * 0.1;
    gl_FragColor = vec4(0.1, l + n, 0.1, 1.0);
}
