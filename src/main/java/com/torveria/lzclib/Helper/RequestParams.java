/*
 * Collects the text and file fields of one request in the order they were put, since both maps are
 * LinkedHashMaps. Putting a key again replaces its earlier value.
 */
package com.torveria.lzclib.Helper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of one request: text values, and files that make it a multipart upload. A null
 * value leaves the key out.
 */
public class RequestParams {
    private final Map<String, String> texts = new LinkedHashMap<>();
    private final Map<String, File[]> files = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (value == null) {
            texts.remove(key);
        } else {
            texts.put(key, value);
        }
    }

    public void put(String key, File file) throws FileNotFoundException {
        put(key, new File[]{file});
    }

    public void put(String key, File[] files) throws FileNotFoundException {
        // Every file is checked before any is stored, so one missing file leaves the key's earlier
        // files untouched.
        for (File file : files) {
            if (file == null || !file.isFile()) {
                throw new FileNotFoundException(String.valueOf(file));
            }
        }
        this.files.put(key, files);
    }

    public String get(String key) {
        return texts.get(key);
    }

    /**
     * Both getters return the live maps, so a change made through them changes the request.
     */
    public Map<String, String> getTexts() {
        return texts;
    }

    public Map<String, File[]> getFiles() {
        return files;
    }
}
