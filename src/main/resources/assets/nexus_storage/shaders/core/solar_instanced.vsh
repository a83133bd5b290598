#version 330

in vec3 Position;
in vec4 Color;
in vec2 UV0;
in vec3 SolarNormal;
in float SolarPart;
in vec4 InstanceWorld0;
in vec4 InstanceWorld1;
in vec4 InstanceWorld2;
in vec4 InstanceWorld3;
in vec3 InstanceNormal0;
in vec3 InstanceNormal1;
in vec3 InstanceNormal2;
in vec4 InstanceLight;
in float InstancePose;
in vec3 InstanceIndicator;

uniform mat4 ProjMat;
uniform samplerBuffer SolarTransforms;

out vec4 vertexColor;
out vec2 texCoord0;

void main() {
    int row = int(InstancePose) + int(SolarPart) * 3;
    mat4 part = transpose(mat4(texelFetch(SolarTransforms, row), texelFetch(SolarTransforms, row + 1), texelFetch(SolarTransforms, row + 2), vec4(0.0, 0.0, 0.0, 1.0)));
    mat4 world = mat4(InstanceWorld0, InstanceWorld1, InstanceWorld2, InstanceWorld3);
    gl_Position = ProjMat * world * part * vec4(Position, 1.0);
    vertexColor = SolarPart == 6.0 ? vec4(InstanceIndicator, 1.0) : Color;
    texCoord0 = UV0;
}
