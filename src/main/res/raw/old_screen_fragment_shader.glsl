precision mediump float;
varying vec2 v_TexCoordinate;
uniform sampler2D u_Texture;
const vec3 W = vec3(0.2125, 0.7154, 0.0721);
void main() {
    vec4 c = texture2D(u_Texture, v_TexCoordinate);
    float l = dot(c.rgb, W);
    float v = 1.0 - distance(v_TexCoordinate, vec2(0.5));
    gl_FragColor = vec4(vec3(l * v), 1.0);
}
