/*
 * Plain holder of the text format for a receipt: setters store values with no checks and getters
 * hand them back. New instances start left-aligned with line height 30, text size 24.0, every flag
 * off and every other number 0.
 */
package com.dralero.dev.printer;

/** Format of a piece of receipt text: font, alignment, spacing, margins, print density. */
public class PrinterDataParams {

    /**
     * Ordinals run left 0, right 1, center 2, unlike printBMPFast where 1 is centre and 2 is
     * right, so ordinal() cannot stand in for that align value.
     */
    public enum Align {
        left, right, center
    }

    private boolean smallSize;
    private boolean bold;
    private boolean underLine;
    private Align align = Align.left;
    /** line spacing in dots */
    private int lineHeight = 30;
    /** space between characters in dots */
    private int letterSpace;
    /** left margin in dots */
    private int marginLeft;
    private boolean doubleWidth;
    private boolean doubleHeight;
    /** print density 1-4, 0 keeps the printer's */
    private int gray;
    /**
     * Default text size; this class sets no unit for it.
     */
    private float textSize = 24.0F;
    private boolean strikeThruText;
    private boolean italic;
    private boolean upsetDown;

    public boolean isSmallSize() {
        return smallSize;
    }

    /**
     * smallSize is kept apart from textSize; setting one does not change the other.
     */
    public void setSmallSize(boolean smallSize) {
        this.smallSize = smallSize;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isUnderLine() {
        return underLine;
    }

    public void setUnderLine(boolean underLine) {
        this.underLine = underLine;
    }

    public Align getAlign() {
        return align;
    }

    /**
     * null is stored as given; nothing here falls back to left.
     */
    public void setAlign(Align align) {
        this.align = align;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    /**
     * Not range-checked: a negative or zero value is kept as is.
     */
    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public int getLetterSpace() {
        return letterSpace;
    }

    public void setLetterSpace(int letterSpace) {
        this.letterSpace = letterSpace;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public boolean isDoubleWidth() {
        return doubleWidth;
    }

    /**
     * Stored independently of doubleHeight; both may be true at once.
     */
    public void setDoubleWidth(boolean doubleWidth) {
        this.doubleWidth = doubleWidth;
    }

    public boolean isDoubleHeight() {
        return doubleHeight;
    }

    public void setDoubleHeight(boolean doubleHeight) {
        this.doubleHeight = doubleHeight;
    }

    public int getGray() {
        return gray;
    }

    /**
     * Values outside 0-4 are kept as given, e.g. 7 stays 7.
     */
    public void setGray(int gray) {
        this.gray = gray;
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * Unchecked like the rest; the default of 24.0 comes from the field initializer.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public boolean isStrikeThruText() {
        return strikeThruText;
    }

    public void setStrikeThruText(boolean strikeThruText) {
        this.strikeThruText = strikeThruText;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isUpsetDown() {
        return upsetDown;
    }

    public void setUpsetDown(boolean upsetDown) {
        this.upsetDown = upsetDown;
    }
}
