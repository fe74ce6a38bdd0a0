precision mediump float;
varying vec2 v_TexCoordinate;
uniform sampler2D u_Texture;
uniform float saturation;
const vec3 W = vec3(0.2125, 0.7154, 0.0721);
void main() {
    vec4 c = texture2D(u_Texture, v_TexCoordinate);
    float l = dot(c.rgb, W);
    gl_FragColor = vec4(mix(vec3(l), c.rgb, saturation), c.a);
}
