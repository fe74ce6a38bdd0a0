precision mediump float;
varying vec2 v_TexCoordinate;
uniform sampler2D u_Texture;
uniform sampler2D u_Texture2;
uniform float mixturePercent;
void main() {
    vec4 a = texture2D(u_Texture, v_TexCoordinate);
    vec4 b = texture2D(u_Texture2, v_TexCoordinate);
    gl_FragColor = vec4(mix(a.rgb, b.rgb, b.a * mixturePercent), a.a);
}
