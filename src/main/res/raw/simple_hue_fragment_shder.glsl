precision mediump float;
varying vec2 v_TexCoordinate;
uniform sampler2D u_Texture;
uniform float time;
void main() {
    vec4 c = texture2D(u_Texture, v_TexCoordinate);
    float a = time;
    mat3 m = mat3(0.299 + 0.701 * cos(a) + 0.168 * sin(a), 0.587 - 0.587 * cos(a) + 0.330 * sin(a), 0.114 - 0.114 * cos(a) - 0.497 * sin(a),
                  0.299 - 0.299 * cos(a) - 0.328 * sin(a), 0.587 + 0.413 * cos(a) + 0.035 * sin(a), 0.114 - 0.114 * cos(a) + 0.292 * sin(a),
                  0.299 - 0.300 * cos(a) + 1.250 * sin(a), 0.587 - 0.588 * cos(a) - 1.050 * sin(a), 0.114 + 0.886 * cos(a) - 0.203 * sin(a));
    gl_FragColor = vec4(clamp(c.rgb * m, 0.0, 1.0), c.a);
}
