precision mediump float;
varying vec2 v_TexCoordinate;
uniform sampler2D u_Texture;
uniform float time;
void main() {
    vec2 p = v_TexCoordinate;
    float band = floor(p.y * 3.0);
    vec4 c = texture2D(u_Texture, vec2(p.x, fract(p.y * 3.0)));
    vec3 t = band < 1.0 ? vec3(1.0, 0.6, 0.6) : (band < 2.0 ? vec3(0.6, 1.0, 0.6) : vec3(0.6, 0.6, 1.0));
    gl_FragColor = vec4(c.rgb * t, 1.0);
}
