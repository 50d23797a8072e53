/*
 * Converts between JSON element trees and gson streams, and lets writer output go to any
 * Appendable. read peeks first, so an empty input gives JsonNull, and it turns other failures into
 * gson's syntax or I/O exceptions. write hands the tree to gson's element adapter.
 */
package app.serial;

import com.google.gson.internal.bind.TypeAdapters;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.MalformedJsonException;

import com.google.gson.JsonSyntaxException;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;

import java.io.EOFException;
import java.io.IOException;
import java.io.Writer;

/**
 * Reads and writes JSON trees and adapts an Appendable to a Writer.
 */
public final class JsonIo {


	public static Writer asWriter(Appendable appendable) {
		// A Writer is returned as it is; any other Appendable is wrapped.
		return appendable instanceof Writer ? (Writer) appendable : new AppendableWriter(appendable);
	}

	private static final class AppendableWriter extends Writer {
		private final AppendableCharSequence buffer = new AppendableCharSequence();
		private final Appendable target;

		AppendableWriter(Appendable target) {
			this.target = target;
		}

		@Override public void write(char[] chars, int offset, int length) throws IOException {
			// One CharSequence is reused by pointing it at the caller's array, and the append
			// range picks out the slice. For example, write(arr, 2, 3) appends the chars at
			// indices 2 to 4.
			buffer.chars = chars;
			target.append(buffer, offset, offset + length);
		}

		@Override public void write(int i) throws IOException {
			target.append((char) i);
		}

		/**
		 * Both do nothing, so closing the wrapper never closes or flushes the target.
		 */
		@Override public void close() {}
		@Override public void flush() {}

		static class AppendableCharSequence implements CharSequence {
			char[] chars;

			public char charAt(int index) {
				return chars[index];
			}

			public int length() {
				// Returns the whole array's length, not the length of the slice being written.
				return chars.length;
			}

			public CharSequence subSequence(int start, int end) {
				return new String(chars, start, end - start);
			}
		}
	}

	public static JsonElement read(JsonReader reader) throws JsonParseException {
		// Stays true only until the first reader call succeeds. An EOF after that is wrapped as
		// JsonSyntaxException.
		boolean lenient = true;
		try {
			// On an empty input, peek throws EOFException while lenient is still true, which leads
			// to JsonNull.
			reader.peek();
			lenient = false;
			return TypeAdapters.JSON_ELEMENT.read(reader);
		} catch (EOFException e) {
			/*
			 * An empty document yields JsonNull.INSTANCE instead of an error.
			 */
			if (lenient) {
				return JsonNull.INSTANCE;
			}
			// An EOF after the document has started means the JSON was cut short, so it counts as
			// a syntax error.
			throw new JsonSyntaxException(e);
		} catch (MalformedJsonException e) {
			throw new JsonSyntaxException(e);
		} catch (IOException e) {
			// Other I/O failures are wrapped as JsonIOException, not JsonSyntaxException.
			throw new JsonIOException(e);
		} catch (NumberFormatException e) {
			// A number token that cannot be parsed is reported as a syntax error.
			throw new JsonSyntaxException(e);
		}
	}
	public static void write(JsonElement json, JsonWriter writer) throws IOException{
		TypeAdapters.JSON_ELEMENT.write(writer, json);
	}
}
