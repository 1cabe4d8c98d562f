/*
 * Collects formatted text into one growing buffer of printer command bytes and remembers where
 * each piece ends. Each public add or addLn call fills in format values, from a PrinterDataParams
 * or its defaults, and passes them to the private twelve-argument add. That method writes a fixed
 * run of format commands, then the GBK-encoded text and an optional line feed. It then records how
 * many bytes that call wrote as one pack. build() returns the bytes and getPackLens() the pack
 * sizes, which PrinterManager.printSync uses to send the data in slices without cutting a pack.
 */
package com.dralero.dev.printer;

import com.dralero.dev.printer.PrinterDataParams.Align;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 打印指令构造器 该构造器提供丰富的接口构造打印指令<br>
 * 使用示例：<br>
 *    打印一串文字无格式：builder.add("测试打印");<br>
 *    打印一串文字并换行：builder.addLn("测试打印");<br>
 *    打印一串加粗文字<br>
 *        PrinterDataParams params = new PrinterDataParams();<br>
 *        params.setBold(true);<br>
 *        builder.add("测试打印", params);<br>
 *    打印一串小字体居中文字并换行<br>
 *        PrinterDataParams params = new PrinterDataParams();<br>
 *        params.setSmallSize(true);<br>
 *        params.setAlign(Align.center);<br>
 *        builder.addLn("测试打印", params);<br>
 */
public class PrinterDataBuilder {

    /**
     * Holds every command and text byte written so far; all writes go through the private
     * twelve-argument add, so the pack lengths always add up to its size.
     */
    private ByteArrayOutputStream mBout;
    /**
     * Buffer size at the end of the last recorded pack, so the next pack length is the current
     * size minus this value.
     */
    private int mLastPackPos = 0;// 上次拆包的位置
    /**
     * One Integer per recorded pack, in write order, each the byte count of one text segment
     * together with its format prefix.
     */
    private List mPackLens = new ArrayList();

    public PrinterDataBuilder() {
        mBout = new ByteArrayOutputStream();
    }

    /**
     * Writes one segment in this order: alignment, letter spacing, left margin, gray, line
     * spacing, double mode, font size, bold, underline, then the text and an optional line feed.
     * Every segment repeats the full prefix, so each pack carries its own format when sent alone.
     */
    private void add(String str, boolean smallSize, boolean bold, boolean underLine, Align align, int lineHeight,
            int letterSpace, int marginLeft, boolean doubleWidth, boolean doubleHeight, int gray, boolean isNewLine) {
        // 超长文本拆分成多段分别添加
        if (str.length() > 850) {
            // Text longer than 850 characters is split recursively, and only the last piece keeps
            // isNewLine. For example, 2000 characters become packs of 850, 850 and 300 characters,
            // each with its own format prefix. At no more than two GBK bytes per character, a pack
            // stays within 1700 text bytes, 28 command bytes and one line feed (1729), under
            // PrinterManager.MAX_PRINT_PACK of 1800.
            add(str.substring(0, 850), smallSize, bold, underLine, align, lineHeight, letterSpace,
                    marginLeft, doubleWidth, doubleHeight, gray, false);
            add(str.substring(850), smallSize, bold, underLine, align, lineHeight, letterSpace,
                    marginLeft, doubleWidth, doubleHeight, gray, isNewLine);
            // Returns early so the outer call records no pack of its own; the two inner calls have
            // already recorded theirs.
            return;
        }
        try {
            addAlign(align);
            addLetterSpace((byte) letterSpace);
            setLeftMargin((byte) marginLeft);
            setGray(gray);
            addLineSpace((byte) lineHeight);
            setDoubleMode(doubleWidth, doubleHeight);
            addFontSize(smallSize);
            addBold(bold);
            addUnderLine(underLine);
            // Characters that GBK cannot map are replaced by the encoder, so the pack size depends
            // on the encoded length, not on str.length().
            add(str.getBytes("GBK"));
            if (isNewLine) {
                add("\n".getBytes("GBK"));
            }
        } catch (IOException e) {
        }
        // This still runs after a caught IOException, so a pack is recorded even if its bytes were
        // only partly written.
        int currentPackLen = mBout.size() - mLastPackPos;// 本次的数据长度
        mPackLens.add(currentPackLen);
        mLastPackPos = mBout.size();// 记录下次拆包位置
    }

    private void add(byte[] data) throws IOException {
        if (data == null) {
            return;
        }
        mBout.write(data);
    }

    /**
     * align must not be null: a switch on a null enum throws NullPointerException.
     */
    private void addAlign(Align align) throws IOException {
        switch (align) {
        case left:
            mBout.write(new byte[] { 0x1B, 0x61, 0x00 });
            break;
        case right:
            mBout.write(new byte[] { 0x1B, 0x61, 0x02 });
            break;
        case center:
            mBout.write(new byte[] { 0x1B, 0x61, 0x01 });
            break;
        }
    }

    private void addBold(boolean isBold) throws IOException {
        if (isBold) {
            mBout.write(new byte[] { 0x1B, 0x45, 0x01 });
        }
    }

    private void addFontSize(boolean smallSize) throws IOException {
        if (smallSize) {
            mBout.write(new byte[] { 0x1B, 0x4D, 0x01 });
        } else {
            mBout.write(new byte[] { 0x1B, 0x4D, 0x00 });
        }
    }

    /**
     * The caller casts the int to byte, so values outside -128..127 wrap; 300 becomes 44.
     */
    private void addLetterSpace(byte spaceLen) throws IOException {
        mBout.write(new byte[] { 0x1b, 0x20, spaceLen });
    }

    private void addLineSpace(byte height) throws IOException {
        mBout.write(new byte[] { 0x1b, 0x33, height });
    }

    private void addLn(String str, boolean smallSize, boolean bold, boolean underLine, Align align, int lineHeight,
            int letterSpace, int marginLeft, boolean doubleWidth, boolean doubleHeight, int gray) {
        add(str, smallSize, bold, underLine, align, lineHeight, letterSpace, marginLeft, doubleWidth, doubleHeight,
                gray, true);
    }

    private void addUnderLine(boolean isUnderLine) throws IOException {
        if (isUnderLine) {
            mBout.write(new byte[] { 0x1B, 0x2D, 0x01 });
        }
    }

    /**
     * The four branches cover every combination, so exactly one double-mode command is written for
     * each segment: 0x30 for both, 0x20 for width only, 0x10 for height only, and 0x00 for
     * neither.
     */
    private void setDoubleMode(boolean doubleWidth, boolean doubleHeight) throws IOException {
        if (doubleWidth && doubleHeight) {
            mBout.write(new byte[] { 0x1B, 0x21, 0x30 });
        } else if (!doubleWidth && !doubleHeight) {
            mBout.write(new byte[] { 0x1B, 0x21, 0x00 });
        } else if (doubleWidth && !doubleHeight) {
            mBout.write(new byte[] { 0x1B, 0x21, 0x20 });
        } else if (!doubleWidth && doubleHeight) {
            mBout.write(new byte[] { 0x1B, 0x21, 0x10 });
        }
    }

    /**
     * Writes a gray command only for 1 to 4; any other value, 0 included, writes nothing for this
     * segment.
     */
    private void setGray(int gray) throws IOException {
        if (gray >= 1 && gray <= 4) {
            mBout.write(new byte[] { 0x1f, 0x29, (byte) gray });
        }
    }

    /**
     * Sends the margin as two bytes, low then high. Because margin is already a byte, margin / 256
     * is 0 for every value it can hold; for example, 20 gives 20, 0.
     */
    private void setLeftMargin(byte margin) throws IOException {
        mBout.write(new byte[] { 0x1d, 0x4c, (byte) (margin % 256), (byte) (margin / 256) });
    }

    /**
     * 添加打印文本数据
     * @param str 要打印的数据
     */
    public void add(String str) {
        add(str, (PrinterDataParams) null);
    }

    /**
     * 添加打印文本数据
     * @param str
     *            打印文本字符串
     * @param dataParams
     *            格式参数，为 null 时使用默认格式
     */
    public void add(String str, PrinterDataParams dataParams) {
        // A null dataParams is replaced by a fresh PrinterDataParams, and the method calls itself
        // once with it, so the non-null branch does the work.
        if (dataParams == null) {
            add(str, new PrinterDataParams());
        } else {
            add(str, dataParams.isSmallSize(), dataParams.isBold(), dataParams.isUnderLine(), dataParams.getAlign(),
                    dataParams.getLineHeight(), dataParams.getLetterSpace(), dataParams.getMarginLeft(),
                    dataParams.isDoubleWidth(), dataParams.isDoubleHeight(), dataParams.getGray(), false);
        }

    }

    /**
     * 添加打印文本数据
     * @param str
     *          打印文本字符串
     * @param bold
     *          是否加粗
     */
    public void add(String str, boolean bold) {
        // Uses left alignment with all other formats at their PrinterDataParams defaults.
        add(str, bold, Align.left);
    }

    /**
     * 添加打印文本数据
     * @param str
     *          打印文本字符串
     * @param bold
     *          是否加粗
     * @param align
     *          对齐方式
     */
    public void add(String str, boolean bold, Align align) {
        PrinterDataParams params = new PrinterDataParams();
        params.setBold(bold);
        params.setAlign(align);
        add(str, params);
    }

    /**
     * 添加打印文本数据并换行
     * @param str
     *          打印文本字符串
     */
    public void addLn(String str) {
        addLn(str, (PrinterDataParams) null);
    }

    /**
     *添加打印文本数据并换行
     * @param str
     *            打印文本字符串
     * @param dataParams 格式参数
     */
    public void addLn(String str, PrinterDataParams dataParams) {
        if (dataParams == null) {
            addLn(str, new PrinterDataParams());
        } else {
            addLn(str, dataParams.isSmallSize(), dataParams.isBold(), dataParams.isUnderLine(), dataParams.getAlign(),
                    dataParams.getLineHeight(), dataParams.getLetterSpace(), dataParams.getMarginLeft(),
                    dataParams.isDoubleWidth(), dataParams.isDoubleHeight(), dataParams.getGray());
        }
    }

    /**
     * 添加打印文本数据并换行
     * @param str
     *          打印文本字符串
     * @param bold
     *          是否加粗
     */
    public void addLn(String str, boolean bold) {
        addLn(str, bold, Align.left);
    }

    /**
     * 添加打印文本数据并换行
     * @param str 打印文本字符串
     * @param bold 是否加粗
     * @param align 对齐方式
     */
    public void addLn(String str, boolean bold, Align align) {
        PrinterDataParams params = new PrinterDataParams();
        params.setBold(bold);
        params.setAlign(align);
        addLn(str, params);
    }

    /**
     * 构建打印数据
     * @return 指定打印格式的数据
     */
    public byte[] build() {
        // Returns a new array, so later add calls do not change arrays already returned.
        return mBout.toByteArray();
    }

    /**
     * 获取分包情况各包的长度
     * @return 各拆分的包的长度集合
     */
    public List getPackLens() {
        // Returns the internal list itself, not a copy.
        return mPackLens;
    }

}
