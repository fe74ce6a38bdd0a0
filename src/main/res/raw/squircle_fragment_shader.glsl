precision mediump float;
varying vec2 v_TexCoordinate;
uniform sampler2D u_Texture;
void main() {
    vec2 d = v_TexCoordinate - 0.5;
    float r = pow(pow(abs(d.x), 4.0) + pow(abs(d.y), 4.0), 0.25);
    gl_FragColor = r < 0.45 ? texture2D(u_Texture, v_TexCoordinate) : vec4(0.0, 0.0, 0.0, 1.0);
}
