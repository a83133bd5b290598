#version 150

in vec3 Position;
in vec4 Color;
in vec2 UV0;
in vec3 NextPosition;
in vec3 EdgeA;
in vec3 EdgeB;
in vec3 NextEdgeA;
in vec3 NextEdgeB;
in vec2 NextUV;

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;
uniform float NexusInterpolation;
uniform float NexusActive;

out vec4 vertexColor;
out vec2 texCoord0;

void main() {
    vec3 position = mix(Position, NextPosition, NexusInterpolation);
    gl_Position = ProjMat * ModelViewMat * vec4(position, 1.0);
    vertexColor = vec4(Color.rgb, 1.0);
    texCoord0 = mix(UV0, NextUV, NexusInterpolation);
}
