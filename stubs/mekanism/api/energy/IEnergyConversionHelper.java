// Stand-in for Mekanism 10.7.19 mekanism.api.energy.IEnergyConversionHelper: only the members this project calls.
package mekanism.api.energy;

/** Mekanism's joule conversions; Forge Energy is 2.5 J per FE unless configured otherwise. */
public interface IEnergyConversionHelper {
    IEnergyConversionHelper INSTANCE = () -> new IEnergyConversion() {
        @Override
        public double getConversion() {
            return 2.5;
        }

        @Override
        public boolean isEnabled() {
            return true;
        }
    };

    IEnergyConversion feConversion();

    interface IEnergyConversion {
        double getConversion();

        boolean isEnabled();
    }
}
