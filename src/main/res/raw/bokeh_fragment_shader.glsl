precision mediump float;
varying vec2 v_TexCoordinate;
uniform sampler2D u_Texture;
uniform float time;
void main() {
    vec4 s = vec4(0.0);
    for (int i = -2; i <= 2; i++) {
        for (int j = -2; j <= 2; j++) {
            s += texture2D(u_Texture, v_TexCoordinate + vec2(float(i), float(j)) * 0.004);
        }
    }
    gl_FragColor = s / 25.0 + 0.05 * sin(time);
}
