precision mediump float;
varying vec2 v_TexCoordinate;
uniform sampler2D u_Texture;
uniform float time;
void main() {
    float d = 0.005 + 0.003 * sin(time);
    vec2 p = v_TexCoordinate;
    gl_FragColor = vec4(texture2D(u_Texture, p + vec2(d, 0.0)).r, texture2D(u_Texture, p).g, texture2D(u_Texture, p - vec2(d, 0.0)).b, 1.0);
}
