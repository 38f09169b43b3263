/*
 * Immutable value holding four resource ids. Equality and hashing both use all four fields, so two
 * items built from the same ids match in sets, maps and list lookups.
 */
package app.core.music.data.effect;

/**
 * One visualizer effect of the effect picker: its name, picture, blurred background picture and
 * colour, all resource ids.
 */
public class EffectItem {

    public final int name;
    public final int album;
    public final int background;
    public final int color;

    public EffectItem(int name, int album, int background, int color) {
        this.name = name;
        this.album = album;
        this.background = background;
        this.color = color;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EffectItem)) {
            return false;
        }
        EffectItem other = (EffectItem) o;
        return name == other.name && album == other.album && background == other.background && color == other.color;
    }

    @Override
    public int hashCode() {
        // The fields are folded in declaration order with multiplier 31, so ids 1, 2, 3, 4 give
        // ((1*31+2)*31+3)*31+4 = 31810; real resource ids simply wrap on int overflow.
        int result = name;
        result = 31 * result + album;
        result = 31 * result + background;
        result = 31 * result + color;
        return result;
    }
}
