precision mediump float;
varying vec2 v_TexCoordinate;
uniform sampler2D u_Texture;
uniform float time;
void main() {
    vec2 p = v_TexCoordinate;
    p.x += 0.01 * sin(p.y * 40.0 + time * 3.0);
    gl_FragColor = texture2D(u_Texture, p);
}
