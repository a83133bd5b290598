/*
 * Lists the icons the GUI can draw, each paired with the base name of its SVG file.
 * NexusIcons.reload opens icons/<asset>.svg in the nexus_storage namespace for every constant, so
 * each constant needs a matching file at that path. The glyph itself, not the asset string, is
 * part of the sprite cache key.
 */
package dev.caltalin.presentation.icon

/** Semantic icon IDs, each mapped to its asset name. */
enum class NexusGlyph(val asset: String) {
    /**
     * Every asset string is the constant name in lower case, so SORT_NAME reads sort_name.
     */
    ITEM("item"), FLUID("fluid"), CHEMICAL("chemical"), HEAT("heat"), OTHER("other"),
    ENERGY("energy"), STORAGE("storage"), CRAFT("craft"), MACHINE("machine"),
    SERVER("server"), NETWORK("network"), MONITOR("monitor"), JOBS("jobs"),
    TECHNOLOGY("technology"), SETTINGS("settings"),
    ALL("all"), CPU("cpu"), MEMORY("memory"), DRIVE("drive"), CONNECTIVITY("connectivity"),
    MOTHERBOARD("motherboard"), PSU("psu"),
    LINK("link"), MODULE("module"),
    PLUS("plus"), MINUS("minus"), CLOSE("close"), BACK("back"), ARROW("arrow"),
    INSTALL("install"), REMOVE("remove"), DETAILS("details"),
    SEARCH("search"), SORT("sort"), SORT_NAME("sort_name"), SORT_AMOUNT("sort_amount"),
    TAG("tag"), MOD("mod"), FILTER("filter"), EXPAND("expand"),
    CHEVRON("chevron"), CHECK("check"), SAVE("save"), RENAME("rename"), TRASH("trash"),
    REFRESH("refresh"), MAXIMUM("maximum"), EVACUATE("evacuate"),
    WIRED("wired"), WIRELESS("wireless"), CONTROLLER("controller"),
    EXTERNAL("external"), IMPORTER("importer"), EXPORTER("exporter"),
    EXTERNAL_STORAGE("external_storage"), PORTABLE("portable"), POWER("power"),
    ONLINE("online"), OFFLINE("offline"), WARNING("warning"), INFO("info"),
    LOCKED("locked"), SHIELD("shield"),
    REDSTONE_IGNORE("redstone_ignore"), REDSTONE_HIGH("redstone_high"),
    REDSTONE_LOW("redstone_low"), REDSTONE_TOGGLE("redstone_toggle"),
    PLAY("play"), PAUSE("pause"), STOP("stop"), CLOCK("clock"), PRIORITY("priority"),
    GRAPH("graph"), BALANCED("balanced"), ECONOMY("economy"), FAST("fast"),
    FABRICATOR("fabricator"), WAFER("wafer"), LITHOGRAPHY("lithography"), ASSEMBLER("assembler"),
    SUN("sun"), MOON("moon"), SOLAR("solar"), CHART("chart"), GAUGE("gauge"), PANEL("panel"),
    MOVE("move"), RESIZE("resize"), FONT("font"), SCALE("scale"), MOTION("motion"), EYE("eye"),
    DOWNLOAD("download"), UPLOAD("upload"), RESET("reset"), CREATURE("creature"),
    OPERATOR("operator"), CONTRIBUTOR("contributor"), OBSERVER("observer"), REVOKE("revoke"),
    BOLD("bold"), ITALIC("italic"), UNDERLINE("underline"),
    /**
     * Declaration order sets the order of entries, which reload's associateWith keeps in the
     * document map. Adding, removing or renaming a constant changes which files a reload must
     * find.
     */
    ALIGN_LEFT("align_left"), ALIGN_CENTER("align_center"), ALIGN_RIGHT("align_right")
}
