// Stand-in for DataFixerUpper com.mojang.datafixers.kinds.K1: only the members this project calls.
package com.mojang.datafixers.kinds;

public interface K1 {
}
