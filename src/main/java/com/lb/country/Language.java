package com.lb.country;

/**
 * A language offered for subtitles: its code (as sent to the subtitle search) and the name shown
 * for it. Two languages are equal when their codes are equal, so lists of selected languages can
 * be matched against freshly built ones.
 */
public class Language {

    private final String code;
    private final String name;

    public Language(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Language)) {
            return false;
        }
        Language other = (Language) obj;
        return code == null ? other.code == null : code.equals(other.code);
    }

    @Override
    public int hashCode() {
        return code == null ? 0 : code.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
