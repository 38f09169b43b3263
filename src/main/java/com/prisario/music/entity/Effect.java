/*
 * Holds one equalizer setting (band levels, a bass-boost level, a device value and a selected
 * flag) and moves it between components through Android's Parcel. copy and copyFrom duplicate an
 * effect through its getters and setters, so copying the user-defined effect (id 1) stores the
 * localized name that getName returns whenever an Application is available. equals and hashCode
 * agree on id, bassBoost and selected only, so two effects that differ just in bands or name
 * compare equal.
 */
package com.prisario.music.entity;

import android.app.Application;
import android.os.Parcel;
import android.os.Parcelable;

import com.lb.library.AppHolder;

import freemusic.equalizer.bassbooster.musicplayer.R;

public class Effect implements Parcelable {
    private int id;
    private String name;
    private int sort;
    /**
     * Sized to ten by the no-argument constructor; when read from a Parcel its length is whatever
     * was written, and setBand respects that length.
     */
    private final int[] bands;
    private int bassBoost;
    private boolean selected;
    /**
     * The effect table it belongs to: 0 the five-band table, 1 the ten-band table.
     */
    private int device;
    private boolean preset;

    public static final Creator<Effect> CREATOR = new Creator<Effect>() {
        @Override
        public Effect createFromParcel(Parcel in) {
            return new Effect(in);
        }

        @Override
        public Effect[] newArray(int size) {
            return new Effect[size];
        }
    };

    public Effect copy() {
        Effect e = new Effect();
        e.copyFrom(this);
        return e;
    }

    /**
     * Indexes of ten and above read as 0 rather than going past the default ten-slot array.
     */
    public int getBand(int index) {
        if (index < 10)
            return bands[index];
        return 0;
    }

    public int[] getBands() {
        return bands;
    }

    public int getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * For the user-defined effect (id 1), a localized string resource replaces the stored name
     * when AppHolder has an Application; other effects, or no application, get the stored name.
     */
    public String getName() {
        if (isUserDefined()) {
            Application application = AppHolder.getInstance().getApplication();
            if (application != null)
                return application.getString(R.string.equalizer_effect_user_defined);
        }
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Effect effect = (Effect) o;
        if (id != effect.id) return false;
        if (bassBoost != effect.bassBoost) return false;
        return selected == effect.selected;
    }

    public int getSort() {
        return sort;
    }

    public int getBassBoost() {
        return bassBoost;
    }

    public boolean isUserDefined() {
        return id == 1;
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + bassBoost;
        result = 31 * result + (selected ? 1 : 0);
        return result;
    }

    public int getDevice() {
        return device;
    }

    public void setDevice(int device) {
        this.device = device;
    }

    public void setPreset(boolean preset) {
        this.preset = preset;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Writes past the array's length are dropped, so setBands with a longer array copies only the
     * first bands.length values. For example, twelve values into ten slots keeps the first ten.
     */
    public void setBand(int index, int band) {
        if (index < bands.length)
            bands[index] = band;
    }

    public void setBands(int[] bands) {
        for (int i = 0; i < bands.length; i++) {
            setBand(i, bands[i]);
        }
    }

    public void copyFrom(Effect effect) {
        setId(effect.getId());
        setName(effect.getName());
        setSort(effect.getSort());
        setBands(effect.getBands());
        setSelected(effect.isSelected());
        setBassBoost(effect.getBassBoost());
        setDevice(effect.getDevice());
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setBassBoost(int bassBoost) {
        this.bassBoost = bassBoost;
    }


    public Effect() {
        bands = new int[10];
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; preset is neither written nor
     * read, so it comes back false.
     */
    protected Effect(Parcel in) {
        id = in.readInt();
        name = in.readString();
        sort = in.readInt();
        bands = in.createIntArray();
        bassBoost = in.readInt();
        selected = in.readByte() != 0;
        device = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(sort);
        dest.writeIntArray(bands);
        dest.writeInt(bassBoost);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(device);
    }
}
