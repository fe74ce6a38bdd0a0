precision mediump float;
varying vec2 v_TexCoordinate;
uniform sampler2D u_Texture;
const vec3 W = vec3(0.2125, 0.7154, 0.0721);
void main() {
    vec2 p = fract(v_TexCoordinate * 2.0);
    vec4 c = texture2D(u_Texture, p);
    float l = dot(c.rgb, W);
    gl_FragColor = vec4(vec3(l) * vec3(1.0, 0.85, 0.7), 1.0);
}
