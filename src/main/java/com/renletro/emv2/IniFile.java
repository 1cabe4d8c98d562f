/*
 * Reads and rewrites text files made of "key:value" lines, each ending in CRLF. updateRecord
 * copies a file line by line into a fixed temporary file. While copying, it replaces matching keys
 * only inside one block that begins at a "[START]" line. It then deletes the original and renames
 * the copy in its place. appendLine and addReverseEntry add single lines, and readMap builds a
 * key-to-value map from the lines that readLines returns.
 */
package com.renletro.emv2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import com.renletro.log.Logger;

/**
 * Ini file reader/writer
 */
public class IniFile {

	@SuppressWarnings("unused")
	private static String tag = "RWIniFile";
	private FileOutputStream outputStream = null;

	/**
	 * 更新記錄項
	 * 
	 * @param section
	 *            以"[START]"行分隔的段號，從0開始
	 * @param file
	 * @param key
	 * @param entry
	 * @return 找不到文件或讀寫失敗時返回-1，否則返回0
	 */
	public static int updateRecord(int section, String file, String key,
			String entry) {
		FileReader fr = null;
		FileWriter fw = null;
		BufferedReader br = null;
		// Starts at -1, so the first "[START]" line makes it 0, and lines before any "[START]"
		// belong to no section. Example: with the lines "[START]", "a:1", "[START]", "a:2",
		// section 1 and key "a", only the last line is rewritten.
		int sections = -1;

		Logger.debug(IniFile.class, "updateOfflineRecord ... ");
		try {
			File tableFile = new File(file);
			// The temporary file is opened for append, and the IOException handler deletes it so
			// no partial copy is left.
			fw = new FileWriter("/data/data/com.android.cuppos_aidl/tempfile.dat", true);
			fr = new FileReader(tableFile);
			br = new BufferedReader(fr);
			String row = null;

			while ((row = br.readLine()) != null) {
				if ("[START]".equals(row))
					sections++;

				if (sections != section) {
					fw.write(row);
				} else if (row.startsWith(key + ":")) {
					fw.write(key + ":" + entry);
				} else {
					fw.write(row);
				}

				fw.write("\r\n");
			}
			br.close();
			fw.close();
		} catch (FileNotFoundException e) {
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			new File("/data/data/com.android.cuppos_aidl/tempfile.dat").delete();
			return -1;
		} finally {
			if (br != null) {
				try {
					br.close();
					fw.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

		// Reached only when the whole copy has finished without an exception.
		new File(file).delete();
		new File("/data/data/com.android.cuppos_aidl/tempfile.dat").renameTo(new File(file));

		return 0;
	}

	public static int addReverseEntry(String key, String entry) {
		return appendLine(key + ":" + entry, "/data/data/com.android.cuppos_aidl/reverse.dat");
	}

	public static int appendLine(String line, String file) {
		FileWriter fw = null;

		try {
			fw = new FileWriter(file, true);
			fw.write(line + "\r\n");
			fw.close();
		} catch (FileNotFoundException e) {
			// Returns -1 only when the file cannot be opened; other write errors are logged and
			// still return 0.
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return 0;
	}

	public static HashMap readMap(String file) {
		HashMap map = new HashMap();
		ArrayList tagLines = new IniFile().readLines(file);

		if (tagLines == null)
			return null;

		if (tagLines != null) {
			for (int i = 0; i < tagLines.size(); i++) {
				// split keeps only the text up to a second colon, so "amt:12:34" maps amt to "12";
				// lines without a colon are skipped.
				String[] keyEntry = ((String) tagLines.get(i)).split(":");
				if (keyEntry.length >= 2)
					map.put(keyEntry[0], keyEntry[1]);
			}
		}

		map.remove("field64");
		return map;
	}

	/**
	 * 讀取文件，返回所有行的List
	 * 
	 * @param file
	 * @return 文件不存在時返回null
	 */
	public ArrayList readLines(String file) {
		ArrayList list = new ArrayList();
		BufferedReader br = null;
		try {
			File tableFile = new File(file);
			br = new BufferedReader(new FileReader(tableFile));

			String row = null;

			while ((row = br.readLine()) != null) {
				list.add(row);
			}
			br.close();
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			// Other read errors are logged, and the lines read so far are returned.
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

		return list;
	}
}
