precision mediump float;
varying vec2 v_TexCoordinate;
uniform sampler2D u_Texture;
uniform float time;
void main() {
    vec4 c = texture2D(u_Texture, v_TexCoordinate);
    float line = 0.85 + 0.15 * sin((v_TexCoordinate.y + time * 0.05) * 800.0);
    gl_FragColor = vec4(c.rgb * line, c.a);
}
