/*
 * Reads and writes objects as JSON files through one shared Gson instance; loading fails fast on a
 * missing path, while I/O errors in either direction are printed and swallowed rather than
 * rethrown.
 */
package com.privotix.android.devoa.util;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class GsonSerializer {
	private static Gson gson = new Gson();

	public static <T> T loadFromJson(String jsonPath, Class<T> objClass)
			throws IllegalArgumentException {
		T obj = null;
		if (Utility.fileExists(jsonPath) == false)
			throw new IllegalArgumentException("jsonPath does not exist");

		// On an IOException obj stays null, so callers get null rather than an exception.
		try {
			try (FileReader Filereader = new FileReader(jsonPath);
					BufferedReader bufferedReader = new BufferedReader(Filereader)) {
				obj = gson.fromJson(bufferedReader, objClass);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return obj;
	}

	public static <T> void saveToJson(String jsonPath, T data)
			throws IllegalArgumentException {
		try {
			String jsonRepresentation = gson.toJson(data);

			// FileWriter opened without append truncates, so each save replaces the whole file.
			try (FileWriter Filewriter = new FileWriter(jsonPath)) {
				Filewriter.write(jsonRepresentation);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
