precision mediump float;
varying vec2 v_TexCoordinate;
uniform sampler2D u_Texture;
const vec3 W = vec3(0.2125, 0.7154, 0.0721);
void main() {
    float l = dot(texture2D(u_Texture, v_TexCoordinate).rgb, W);
    float lines = step(0.5, fract(v_TexCoordinate.y * 120.0 + l * 4.0));
    gl_FragColor = vec4(vec3(0.2, 0.45, 0.25) + lines * vec3(0.5, 0.5, 0.4), 1.0);
}
