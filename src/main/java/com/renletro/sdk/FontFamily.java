package com.renletro.sdk;

/** Typeface of the lattice printer (sent as its ordinal). */
public enum FontFamily {
    DEFAULT, SERIF, MONOSPACE
}
