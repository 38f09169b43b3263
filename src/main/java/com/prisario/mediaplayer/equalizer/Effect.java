/*
 * Holds an equalizer preset: an id, a name and an int array of band levels, which has five entries
 * when built with the no-argument constructor. It passes between components as a Parcelable. Band
 * setters ignore indexes past the array end, and copy builds an independent instance with its own
 * array.
 */
package com.prisario.mediaplayer.equalizer;

import android.os.Parcel;
import android.os.Parcelable;

public class Effect implements Parcelable {

	private int presetId;
	private String name;
	/**
	 * Created with five zeros. A parcel may supply any length, because createIntArray sizes the
	 * array from the data.
	 */
	private final int[] bands;

	public Effect() {
		bands = new int[5];
	}

	protected Effect(Parcel in) {
		presetId = in.readInt();
		name = in.readString();
		bands = in.createIntArray();
	}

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

	public static Effect createCustom() {
		Effect effect = new Effect();
		effect.setName("Custom");
		effect.setPresetId(1);
		return effect;
	}

	public Effect copy() {
		Effect effect = new Effect();
		effect.presetId = this.presetId;
		effect.name = this.name;
		if (bands != null) {
			effect.setBands(bands);
		}
		return effect;
	}

	/**
	 * Indexes 5 and up return 0 instead of reading the array.
	 */
	public int getBand(int index) {
		if (index < 5) {
			return bands[index];
		} else {
			return 0;
		}
	}

	/**
	 * Returns the live array, so writes by the caller change this effect.
	 */
	public int[] getBands() {
		return bands;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getPresetId() {
		return presetId;
	}

	public String getName() {
		return name;
	}

	public void setBand(int index, int value) {
		if (index < bands.length) {
			bands[index] = value;
		}
	}

	public void setBands(int[] bands) {
		for (int i = 0; i < bands.length; i++) {
			setBand(i, bands[i]);
		}
	}

	public void setPresetId(int presetId) {
		this.presetId = presetId;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(presetId);
		dest.writeString(name);
		dest.writeIntArray(bands);
	}
}
