precision mediump float;
varying vec2 v_TexCoordinate;
uniform sampler2D u_Texture;
uniform float time;
void main() {
    vec4 c = texture2D(u_Texture, v_TexCoordinate);
    gl_FragColor = vec4(c.r * 1.1, c.g, c.b * (0.9 + 0.1 * sin(time)), c.a);
}
