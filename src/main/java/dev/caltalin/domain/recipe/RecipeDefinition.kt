package dev.caltalin.domain.recipe
