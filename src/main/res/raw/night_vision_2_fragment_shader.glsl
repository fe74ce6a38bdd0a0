precision mediump float;
varying vec2 v_TexCoordinate;
uniform sampler2D u_Texture;
uniform float time;
const vec3 W = vec3(0.2125, 0.7154, 0.0721);
void main() {
    vec4 c = texture2D(u_Texture, v_TexCoordinate);
    float l = dot(c.rgb, W) * 1.5;
    float r = distance(v_TexCoordinate, vec2(0.5));
    gl_FragColor = vec4(0.0, l * (1.0 - r), 0.0, 1.0);
}
