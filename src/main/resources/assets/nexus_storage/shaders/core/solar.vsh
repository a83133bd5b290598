#version 150

in vec3 Position;
in vec4 Color;
in vec2 UV0;
in vec3 SolarNormal;
in float SolarPart;

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;
uniform vec3 SolarIndicator;

out vec4 vertexColor;
out vec2 texCoord0;

void main() {
    gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);
    vertexColor = SolarPart == 6.0 ? vec4(SolarIndicator, 1.0) : Color;
    texCoord0 = UV0;
}
