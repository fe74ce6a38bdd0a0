precision mediump float;
varying vec2 v_TexCoordinate;
uniform sampler2D u_Texture;
void main() {
    vec2 p = v_TexCoordinate;
    if (p.x > 0.5) p.x = 1.0 - p.x;
    if (p.y > 0.5) p.y = 1.0 - p.y;
    gl_FragColor = texture2D(u_Texture, p);
}
