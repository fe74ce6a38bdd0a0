precision mediump float;
varying vec2 v_TexCoordinate;
uniform sampler2D u_Texture;
uniform vec3 u_Colour;
uniform float u_Intensity;
void main() {
    vec4 c = texture2D(u_Texture, v_TexCoordinate);
    gl_FragColor = vec4(mix(c.rgb, u_Colour / 255.0, u_Intensity), c.a);
}
