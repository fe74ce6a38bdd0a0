precision mediump float;
varying vec2 v_TexCoordinate;
uniform sampler2D u_Texture;
const vec3 W = vec3(0.2125, 0.7154, 0.0721);
uniform vec3 u_LightColour;
uniform vec3 u_MediumColour;
uniform vec3 u_DarkColour;
void main() {
    vec4 c = texture2D(u_Texture, v_TexCoordinate);
    float l = dot(c.rgb, W);
    vec3 o = l > 0.66 ? u_LightColour : (l > 0.33 ? u_MediumColour : u_DarkColour);
    gl_FragColor = vec4(o / 255.0, c.a);
}
