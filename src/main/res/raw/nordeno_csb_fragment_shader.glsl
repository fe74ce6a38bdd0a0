precision mediump float;
varying vec2 v_TexCoordinate;
uniform sampler2D u_Texture;
uniform float brightness;
uniform float contrast;
uniform float saturation;
const vec3 W = vec3(0.2125, 0.7154, 0.0721);
void main() {
    vec4 c = texture2D(u_Texture, v_TexCoordinate);
    vec3 rgb = c.rgb + vec3(brightness);
    rgb = (rgb - vec3(0.5)) * contrast + vec3(0.5);
    float l = dot(rgb, W);
    gl_FragColor = vec4(mix(vec3(l), rgb, saturation), c.a);
}
