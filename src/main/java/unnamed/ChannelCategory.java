/*
 * Names the categories a playlist group title can map to. toString returns each entry's label,
 * which the fragments' loaders look for as a case-sensitive substring of the group title.
 */
package unnamed;

public enum ChannelCategory {

    PREMIUMFR("PREMIUM FRANCE"),
    FRENCH("FRENCH"),
    ARABIC("ARABIC"),
    ENGLISH("ENGLISH"),
    SPORTS("CHAINES SPORTS"),
    ITALIA("PREMIUMITALIE"),
    DEUTCH("PREMIUMDEUTCH"),
    AFRICA("AFRICA"),
    SPAIN("SPANISH"),
    PREMIUMVIDE("PREMIUMVIDE"),
    VOD("Films VF"),
    NA("NA");

    private String label;

    ChannelCategory(String s) {
        label = s;
    }

    @Override
    public String toString() {
        return label;
    }

}
