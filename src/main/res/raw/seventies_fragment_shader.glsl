precision mediump float;
varying vec2 v_TexCoordinate;
uniform sampler2D u_Texture;
void main() {
    vec4 c = texture2D(u_Texture, v_TexCoordinate);
    gl_FragColor = vec4(c.r * 1.1 + 0.05, c.g * 0.95 + 0.03, c.b * 0.7, c.a);
}
