// Stand-in for DataFixerUpper com.mojang.datafixers.kinds.App: only the members this project calls.
package com.mojang.datafixers.kinds;

public interface App<F extends K1, A> {
}
