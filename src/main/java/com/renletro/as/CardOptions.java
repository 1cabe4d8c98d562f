package com.renletro.as;

/** Power-on options of a card; the callers use the defaults (protocol chosen by the card). */
public class CardOptions {
}
