package com.start.smartpos;

import android.graphics.Bitmap;
import android.os.IBinder;

import com.renletro.printer.PrintParams;
import com.renletro.printer.PrinterStub;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Start terminal's 58 mm receipt printer (32 columns, 16 at double width). It keeps every line
 * as laid out on the paper and every image it was sent. Answers: 0 done, -1 out of paper, -2 bad argument.
 */
public class PosPrinter extends PrinterStub {
    private static final int COLUMNS = 32;

    /**
     * Printed output is only recorded in these lists, with `receipts` counting cuts, so nothing
     * reaches real paper, unlike a receipt printer.
     */
    public final List<String> lines = new ArrayList<>();
    public final List<Bitmap> images = new ArrayList<>();
    public int receipts;
    private boolean paper = true;
    private int density = 3;

    @Override
    public IBinder asBinder() {
        return this;
    }

    /** The paper roll runs out ({@code false}) or is replaced. */
    public void setPaper(boolean loaded) {
        paper = loaded;
    }

    public int getDensity() {
        return density;
    }

    @Override
    public int getPrinterStatus() {
        return paper ? 0 : -1;
    }

    @Override
    public int getPaperStatus() {
        return paper ? 0 : -1;
    }

    @Override
    public int printText(PrintParams params, String text) {
        if (text == null)
            return -2;
        if (!paper)
            return -1;
        for (String line : text.split("\n", -1))
            lines.add(layout(params, line));
        return 0;
    }

    /** Text whose tab-separated columns are spread over the paper's width, as for "item<TAB>price" rows. */
    @Override
    public int printFormatted(PrintParams params, String text) {
        if (text == null)
            return -2;
        if (!paper)
            return -1;
        for (String row : text.split("\n", -1)) {
            String[] cells = row.split("\t", -1);
            int column = width(params) / cells.length;
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < cells.length; i++)
                line.append(String.format((i == 0 ? "%-" : "%") + column + "s", cells[i]));
            lines.add(line.toString().stripTrailing());
        }
        return 0;
    }

    @Override
    public int printBarcode(PrintParams params, String content) {
        if (content == null || content.isEmpty() || !content.chars().allMatch(c -> c >= 32 && c < 127))
            return -2;
        if (!paper)
            return -1;
        lines.add(layout(params, "[CODE128 " + content + "]"));
        return 0;
    }

    @Override
    public int printImage(PrintParams params, Bitmap image) {
        if (image == null)
            return -2;
        if (!paper)
            return -1;
        images.add(image);
        lines.add(layout(params, "[image " + image.getWidth() + "x" + image.getHeight() + "]"));
        return 0;
    }

    @Override
    public int cutPaper() {
        if (!paper)
            return -1;
        lines.add("-------- cut --------");
        receipts++;
        return 0;
    }

    /** Print darkness 1 (light) to 5 (dark). */
    @Override
    public int setDensity(int density) {
        if (density < 1 || density > 5)
            return -2;
        this.density = density;
        return 0;
    }

    private static int width(PrintParams params) {
        return params != null && params.scale == 2 ? COLUMNS / 2 : COLUMNS;
    }

    private static String layout(PrintParams params, String line) {
        int pad = Math.max(0, width(params) - line.length());
        if (params == null || params.align == PrintParams.ALIGN_LEFT)
            return line;
        return " ".repeat(params.align == PrintParams.ALIGN_CENTER ? pad / 2 : pad) + line;
    }
}
