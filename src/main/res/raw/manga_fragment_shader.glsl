precision mediump float;
varying vec2 v_TexCoordinate;
uniform sampler2D u_Texture;
const vec3 W = vec3(0.2125, 0.7154, 0.0721);
void main() {
    float l = dot(texture2D(u_Texture, v_TexCoordinate).rgb, W);
    float dots = step(0.5, fract((v_TexCoordinate.x + v_TexCoordinate.y) * 150.0));
    gl_FragColor = vec4(vec3(l > 0.6 ? 1.0 : (l > 0.3 ? dots : 0.0)), 1.0);
}
