precision mediump float;
varying vec2 v_TexCoordinate;
uniform sampler2D u_Texture;
uniform float time;
void main() {
    vec4 s = vec4(0.0);
    for (int i = -3; i <= 3; i++) {
        s += texture2D(u_Texture, v_TexCoordinate + vec2(float(i) * 0.005, 0.0));
    }
    gl_FragColor = s / 7.0;
}
