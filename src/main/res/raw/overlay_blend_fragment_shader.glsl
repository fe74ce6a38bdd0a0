precision mediump float;
varying vec2 v_TexCoordinate;
uniform sampler2D u_Texture;
uniform sampler2D u_Texture2;
uniform float mixturePercent;
void main() {
    vec4 a = texture2D(u_Texture, v_TexCoordinate);
    vec4 b = texture2D(u_Texture2, v_TexCoordinate);
    vec3 o = mix(2.0 * a.rgb * b.rgb, 1.0 - 2.0 * (1.0 - a.rgb) * (1.0 - b.rgb), step(0.5, a.rgb));
    gl_FragColor = vec4(mix(a.rgb, o, mixturePercent), a.a);
}
