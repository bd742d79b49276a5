/*
 * Holds one playlist entry: name, logo, group and category are fixed by the constructor, while the
 * stream url stays null until setUrl is called after a URL line for the entry has been read.
 */
package unnamed;

public class Channel {
    /**
     * Null until setUrl; the fragments' playChannel does nothing for a channel whose url is still
     * null.
     */
    private String url;
    private String name;
    private String logo;
    private String group;
    private ChannelCategory category;

    public Channel(String name, String logo, String group, ChannelCategory category){
        this.name = name;
        this.logo = logo;
        this.group = group;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLogo() { return logo;}

    public String getUrl(){ return url; }

    public ChannelCategory getCategory() {
        return category;
    }

    /**
     * Equality looks only at name and logo, so two entries differing only in url, group or
     * category count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        Channel chaine = (Channel) obj;
        return (chaine.name.equals(this.name)) && (chaine.logo.equals(this.logo));
    }

    @Override
    public String toString() {
        return "Channel {" +
                "Name='" + name + '\'' +
                ", Logo='" + logo + '\'' +
                ", Group='" + group + '\'' +
                ", URL='" + url + '\'' +
                ", Category='" + category + '\'' +
                '}';
    }
}
