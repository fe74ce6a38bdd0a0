precision mediump float;
varying vec2 v_TexCoordinate;
uniform sampler2D u_Texture;
uniform float time;
void main() {
    vec2 d = v_TexCoordinate - 0.5;
    float r = length(d);
    float a = atan(d.y, d.x) + (0.5 - r) * 2.0 * sin(time);
    gl_FragColor = texture2D(u_Texture, 0.5 + r * vec2(cos(a), sin(a)));
}
