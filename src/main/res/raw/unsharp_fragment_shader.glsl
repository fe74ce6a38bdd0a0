precision mediump float;
varying vec2 v_TexCoordinate;
uniform sampler2D u_Texture;
uniform int blurSize;
uniform float intensity;
void main() {
    vec4 c = texture2D(u_Texture, v_TexCoordinate);
    float d = float(blurSize) * 0.002;
    vec4 b = (texture2D(u_Texture, v_TexCoordinate + vec2(d, 0.0)) + texture2D(u_Texture, v_TexCoordinate - vec2(d, 0.0))
            + texture2D(u_Texture, v_TexCoordinate + vec2(0.0, d)) + texture2D(u_Texture, v_TexCoordinate - vec2(0.0, d))) / 4.0;
    gl_FragColor = vec4(c.rgb + (c.rgb - b.rgb) * intensity, c.a);
}
