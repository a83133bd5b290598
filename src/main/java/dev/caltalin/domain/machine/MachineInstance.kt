package dev.caltalin.domain.machine
