precision mediump float;
varying vec2 v_TexCoordinate;
uniform sampler2D u_Texture;
void main() {
    vec4 c = texture2D(u_Texture, v_TexCoordinate);
    gl_FragColor = vec4(1.0 - c.rgb, c.a);
}
