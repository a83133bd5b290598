// Stand-in for Mekanism 10.7.19 mekanism.common.config.MekanismConfig: only the members this project calls.
package mekanism.common.config;

import java.util.function.Supplier;

/** The machines' energy usage in joules per tick, at Mekanism's defaults. */
public final class MekanismConfig {
    public static final Usage usage = new Usage();

    private MekanismConfig() {
    }

    /**
     * Every value here is a fixed default; Mekanism reads these from its server config, so a
     * server can change them.
     */
    public static final class Usage {
        public final Supplier<Boolean> randomizedConsumption = () -> false;
        public final Supplier<Long> crusher = () -> 50L;
        public final Supplier<Long> enrichmentChamber = () -> 50L;
        public final Supplier<Long> energizedSmelter = () -> 50L;
        public final Supplier<Long> chemicalOxidizer = () -> 200L;
        public final Supplier<Long> chemicalInfuser = () -> 200L;
        public final Supplier<Long> rotaryCondensentrator = () -> 50L;
        public final Supplier<Long> osmiumCompressor = () -> 100L;
        public final Supplier<Long> combiner = () -> 50L;
        public final Supplier<Long> purificationChamber = () -> 200L;
        public final Supplier<Long> chemicalInjectionChamber = () -> 400L;
        public final Supplier<Long> metallurgicInfuser = () -> 50L;
        public final Supplier<Long> precisionSawmill = () -> 50L;
        public final Supplier<Long> chemicalWasher = () -> 200L;
        public final Supplier<Long> chemicalCrystallizer = () -> 400L;
        public final Supplier<Long> chemicalDissolutionChamber = () -> 400L;
        public final Supplier<Long> pressurizedReactionBase = () -> 5L;
        public final Supplier<Long> isotopicCentrifuge = () -> 200L;
        public final Supplier<Long> pigmentExtractor = () -> 200L;
        public final Supplier<Long> pigmentMixer = () -> 200L;
        public final Supplier<Long> paintingMachine = () -> 100L;
        public final Supplier<Long> antiprotonicNucleosynthesizer = () -> 100_000L;
        public final Supplier<Long> nutritionalLiquifier = () -> 200L;

        private Usage() {
        }
    }
}
