package dev.caltalin.infrastructure.machine
