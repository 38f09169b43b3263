/*
 * Holds a name and an array of tags; getTags returns the stored array itself, so changes to it
 * show here.
 */
package app.database2;

public class TagInfo {
    private String name;
    private String[] tags;

    public String[] getTags() {
        return tags;
    }

    public String getName() {
        return name;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public void setName(String name) {
        this.name = name;
    }
}
