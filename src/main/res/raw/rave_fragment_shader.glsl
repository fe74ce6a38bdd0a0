precision mediump float;
varying vec2 v_TexCoordinate;
uniform sampler2D u_Texture;
uniform float time;
void main() {
    vec4 c = texture2D(u_Texture, v_TexCoordinate);
    vec3 tint = 0.5 + 0.5 * cos(time + vec3(0.0, 2.0, 4.0));
    gl_FragColor = vec4(c.rgb * tint, c.a);
}
