precision mediump float;
varying vec2 v_TexCoordinate;
uniform sampler2D u_Texture;
void main() {
    vec2 cell = floor(v_TexCoordinate * 40.0) / 40.0 + 0.0125;
    vec4 c = texture2D(u_Texture, cell);
    float r = distance(fract(v_TexCoordinate * 40.0), vec2(0.5));
    gl_FragColor = vec4(c.rgb * (r < 0.3 ? 1.1 : 0.9), 1.0);
}
