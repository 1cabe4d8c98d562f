package com.renletro.sdk;

/** Character size of the lattice printer (sent as its ordinal). */
public enum FontSize2 {
    SMALL, MEDIUM, LARGE
}
