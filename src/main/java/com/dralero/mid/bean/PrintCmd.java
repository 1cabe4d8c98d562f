package com.dralero.mid.bean;

/** Bitmap print modes (the same values as PrinterManager.PRINT_BMP_MODE_*). */
public class PrintCmd {
    public static final int PRINT_BMP_MODE_DEFAULT = 0;
    public static final int PRINT_BMP_MODE_AUTO = 1;
    public static final int PRINT_BMP_MODE_DEFAULT_CENTER = 2;
    public static final int PRINT_BMP_MODE_AUTO_CENTER = 3;
}
