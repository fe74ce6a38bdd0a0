precision mediump float;
varying vec2 v_TexCoordinate;
uniform sampler2D u_Texture;
uniform float time;
void main() {
    vec2 p = v_TexCoordinate;
    p.y += 0.01 * sin(p.x * 20.0 + time);
    gl_FragColor = texture2D(u_Texture, p);
}
