precision mediump float;
varying vec2 v_TexCoordinate;
uniform sampler2D u_Texture;
uniform sampler2D u_Texture2;
void main() {
    vec4 a = texture2D(u_Texture, v_TexCoordinate);
    vec4 b = texture2D(u_Texture2, v_TexCoordinate);
    gl_FragColor = vec4(a.rgb * b.rgb, a.a);
}
