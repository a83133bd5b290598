// Stand-in for Mekanism 10.7.19 mekanism.common.tile.component.config.ConfigInfo: only the members this project calls.
package mekanism.common.tile.component.config;

/** One transmission type's side configuration: here only whether it ejects. */
public class ConfigInfo {
    private boolean ejecting;

    public boolean isEjecting() {
        return ejecting;
    }

    public void setEjecting(boolean ejecting) {
        this.ejecting = ejecting;
    }
}
