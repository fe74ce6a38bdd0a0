precision mediump float;
varying vec2 v_TexCoordinate;
uniform sampler2D u_Texture;
void main() {
    vec2 p = v_TexCoordinate;
    if (p.x > 0.5) p.x = 1.0 - p.x;
    gl_FragColor = texture2D(u_Texture, p);
}
