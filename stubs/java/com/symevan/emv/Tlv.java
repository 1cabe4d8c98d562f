package com.symevan.emv;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** BER-TLV and data object lists (DOL), hex in lower case; part of the EMV kernel stand-in and the test card. */
public final class Tlv {

    /** The primitive data objects of a TLV string, templates opened. */
    public static Map<Integer, String> parse(String hex) {
        Map<Integer, String> tags = new LinkedHashMap<>();
        parse(hex.toLowerCase(), tags);
        return tags;
    }

    private static void parse(String hex, Map<Integer, String> tags) {
        int i = 0;
        while (i + 4 <= hex.length()) {
            int first = Integer.parseInt(hex.substring(i, i + 2), 16);
            if (first == 0 || first == 0xff) {
                i += 2;
                continue;
            }
            int tagEnd = tagEnd(hex, i);
            int tag = Integer.parseInt(hex.substring(i, tagEnd), 16);
            int length = Integer.parseInt(hex.substring(tagEnd, tagEnd + 2), 16);
            int valueAt = tagEnd + 2;
            if (length > 0x80) {
                int n = length - 0x80;
                length = Integer.parseInt(hex.substring(valueAt, valueAt + 2 * n), 16);
                valueAt += 2 * n;
            }
            String value = hex.substring(valueAt, Math.min(hex.length(), valueAt + 2 * length));
            if ((first & 0x20) != 0)
                parse(value, tags);
            else
                tags.put(tag, value);
            i = valueAt + 2 * length;
        }
    }

    /** Where the tag starting at {@code i} ends (a first byte xxx11111 is followed by bytes while b8 is set). */
    private static int tagEnd(String hex, int i) {
        int end = i + 2;
        if ((Integer.parseInt(hex.substring(i, i + 2), 16) & 0x1f) == 0x1f)
            do end += 2; while ((Integer.parseInt(hex.substring(end - 2, end), 16) & 0x80) != 0);
        return end;
    }

    /** One data object: tag, length, value. */
    public static String of(int tag, String value) {
        int n = value.length() / 2;
        String length = n < 0x80 ? String.format("%02x", n) : n < 0x100 ? String.format("81%02x", n) : String.format("82%04x", n);
        return Integer.toHexString(tag) + length + value;
    }

    /** The (tag, length) entries of a data object list. */
    public static List<int[]> dol(String hex) {
        List<int[]> entries = new ArrayList<>();
        int i = 0;
        while (i + 4 <= hex.length()) {
            int tagEnd = tagEnd(hex, i);
            entries.add(new int[]{Integer.parseInt(hex.substring(i, tagEnd), 16),
                    Integer.parseInt(hex.substring(tagEnd, tagEnd + 2), 16)});
            i = tagEnd + 2;
        }
        return entries;
    }

    /** The values the list asks for, each fitted to its length (numbers right-aligned, the rest left-aligned). */
    public static String dolData(String dol, Map<Integer, String> values) {
        StringBuilder data = new StringBuilder();
        for (int[] entry : dol(dol)) {
            String value = values.getOrDefault(entry[0], "");
            int size = 2 * entry[1];
            boolean numeric = NUMERIC.contains("," + Integer.toHexString(entry[0]) + ",");
            String zeros = "0".repeat(Math.max(0, size - value.length()));
            if (value.length() > size)
                value = numeric ? value.substring(value.length() - size) : value.substring(0, size);
            data.append(numeric ? zeros + value : value + zeros);
        }
        return data.toString();
    }

    /** Splits data built from a list back into its values. */
    public static Map<Integer, String> dolSplit(String dol, String data) {
        Map<Integer, String> values = new LinkedHashMap<>();
        int i = 0;
        for (int[] entry : dol(dol)) {
            values.put(entry[0], data.substring(i, Math.min(data.length(), i + 2 * entry[1])));
            i += 2 * entry[1];
        }
        return values;
    }

    private static final String NUMERIC = ",9f02,9f03,9f1a,5f2a,9a,9c,9f21,9f41,";

    private Tlv() {
    }
}
