package com.ym.jitv.Common.util;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取记录文件
 */
public class FileReaders {

    /**
     * The whole file as UTF-8 text; "" when the file does not exist.
     */
    public static String readText(File file) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (file == null || !file.exists()) {
            return "";
        }
        Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
        try {
            char[] buffer = new char[4096];
            int len;
            while ((len = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, len);
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }

    /**
     * Reads a record file: one record a line, each the ByteEncoder (Base64) text of a JSON
     * object. The records come back in file order; blank lines and lines that do not decode to a
     * JSON object are skipped. A missing file gives an empty array.
     */
    public static JSONArray readJsonArray(File file) throws IOException {
        JSONArray array = new JSONArray();
        for (String line : readLines(file)) {
            String text = line.trim();
            if (text.length() == 0) {
                continue;
            }
            try {
                String json = new String(Base64.decode(text, Base64.DEFAULT), "UTF-8");
                array.put(new JSONObject(json));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    private static List<String> readLines(File file) throws IOException {
        List<String> lines = new ArrayList<String>();
        if (file == null || !file.exists()) {
            return lines;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            reader.close();
        }
        return lines;
    }
}
