precision mediump float;
varying vec2 v_TexCoordinate;
uniform sampler2D u_Texture;
const vec3 W = vec3(0.2125, 0.7154, 0.0721);
uniform float u_Threshold;
uniform float u_TexelWidth;
uniform float u_TexelHeight;
float l(vec2 d) { return dot(texture2D(u_Texture, v_TexCoordinate + d).rgb, W); }
void main() {
    vec2 x = vec2(u_TexelWidth, 0.0);
    vec2 y = vec2(0.0, u_TexelHeight);
    float gx = l(x) - l(-x);
    float gy = l(y) - l(-y);
    float e = length(vec2(gx, gy));
    gl_FragColor = vec4(vec3(e > u_Threshold ? 1.0 : 0.0), 1.0);
}
