package app.serial;

import bb.ja_2;

import fb.b_2;
import fb.d_2;
import fb.e_2;

import Za.C_2;
import Za.u_2;
import Za.v_2;
import Za.w_2;
import Za.y_2;

import java.io.EOFException;
import java.io.IOException;
import java.io.Writer;

/**
 * Reads and writes JSON trees and adapts an Appendable to a Writer.
 */
public final class JsonIo {


	public static Writer asWriter(Appendable appendable) {
		// An existing Writer is returned unwrapped.
		return appendable instanceof Writer ? (Writer) appendable : new AppendableWriter(appendable);
	}

	private static final class AppendableWriter extends Writer {
		/**
		 * Reused across writes. It only points at the caller's array and never copies it.
		 */
		private final AppendableCharSequence buffer = new AppendableCharSequence();
		private final Appendable target;

		AppendableWriter(Appendable target) {
			this.target = target;
		}

		@Override public void write(char[] chars, int offset, int length) throws IOException {
			buffer.chars = chars;
			// append takes start and end. For example, offset 2 and length 3 appends indices 2 to
			// 4.
			target.append(buffer, offset, offset + length);
		}

		@Override public void write(int i) throws IOException {
			target.append((char) i);
		}

		/**
		 * The target Appendable is never closed or flushed.
		 */
		@Override public void close() {}
		@Override public void flush() {}

		static class AppendableCharSequence implements CharSequence {
			char[] chars;

			public char charAt(int index) {
				return chars[index];
			}

			public int length() {
				// The whole array length is returned. The range written is set by start and end in
				// append.
				return chars.length;
			}

			public CharSequence subSequence(int start, int end) {
				return new String(chars, start, end - start);
			}
		}
	}

	public static u_2 read(b_2 reader) throws y_2 {
		// Stays true only until the first reader call succeeds. An EOF after that is wrapped as
		// C_2.
		boolean lenient = true;
		try {
			reader.C();
			lenient = false;
			return ja_2.X.a(reader);
		} catch (EOFException e) {
			/*
			 * An empty document yields w_2.a instead of an error.
			 */
			if (lenient) {
				return w_2.a;
			}
			throw new C_2(e);
		} catch (e_2 e) {
			throw new C_2(e);
		} catch (IOException e) {
			// Other I/O failures are wrapped as v_2, not C_2.
			throw new v_2(e);
		} catch (NumberFormatException e) {
			throw new C_2(e);
		}
	}
	public static void write(u_2 json, d_2 writer) throws IOException{
		ja_2.X.a(writer, json);
	}
}
