package com.renletro.sdk;

/** Stroke weight of the lattice printer (sent as its ordinal). */
public enum FontWeight {
    EXTRALIGHT, NORMAL, BOLD
}
