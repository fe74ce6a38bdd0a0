precision mediump float;
varying vec2 v_TexCoordinate;
uniform sampler2D u_Texture;
uniform float time;
void main() {
    vec2 p = v_TexCoordinate;
    p += 0.005 * vec2(sin(p.y * 30.0 + time), cos(p.x * 30.0 + time));
    gl_FragColor = texture2D(u_Texture, p);
}
