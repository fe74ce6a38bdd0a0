precision mediump float;
varying vec2 v_TexCoordinate;
uniform sampler2D u_Texture;
void main() {
    vec4 c = texture2D(u_Texture, v_TexCoordinate);
    gl_FragColor = vec4(c.r * 1.15, c.g * 0.95, c.b * 1.2, c.a);
}
