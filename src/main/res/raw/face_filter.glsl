precision highp float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec2 location0;
uniform vec2 location1;
uniform vec2 location2;
uniform vec2 location3;
uniform vec2 location4;
uniform vec2 location5;
uniform vec2 location6;
uniform vec2 location7;
uniform float f0;
uniform float f1;
uniform float f2;
uniform float f3;
uniform float f4;

vec2 pull(vec2 coord, vec2 from, vec2 to, float radius, float scale) {
    float d = distance(coord, from);
    if (d >= radius) {
        return coord;
    }
    float weight = 1.0 - d / radius;
    return coord - (to - from) * weight * weight * (1.0 - scale);
}

vec2 enlarge(vec2 coord, vec2 center, float radius, float amount) {
    float d = distance(coord, center);
    if (d >= radius) {
        return coord;
    }
    float weight = 1.0 - amount * (1.0 - (d * d) / (radius * radius));
    return center + (coord - center) * weight;
}

void main() {
    vec2 coord = textureCoordinate;
    float radius = distance(location0, location4) * 0.4;
    coord = pull(coord, location1, location5, radius, f0);
    coord = pull(coord, location3, location5, radius, f1);
    coord = pull(coord, location2, location5, radius, f2 > 1.0 ? 2.0 - f2 : f2);
    coord = pull(coord, location2, location2, radius, f3);
    float eyeRadius = distance(location6, location7) * 0.4;
    coord = enlarge(coord, location6, eyeRadius, f4);
    coord = enlarge(coord, location7, eyeRadius, f4);
    gl_FragColor = texture2D(inputImageTexture, coord);
}
