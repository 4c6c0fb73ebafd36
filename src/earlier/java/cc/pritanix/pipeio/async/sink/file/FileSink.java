/*
 * Writes each pushed byte array to the end of one file. Activation sets a flag and, in NEW mode,
 * deletes any existing file. Push checks isActive, which needs the flag plus a writable or absent
 * file.
 */
package cc.pritanix.pipeio.async.sink.file;

import cc.pritanix.pipeio.async.IAsyncSink;
import cc.pritanix.pipeio.async.impl.AAsyncComponent;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class FileSink extends AAsyncComponent<byte[], Void> implements IAsyncSink<byte[], byte[]> {

	public enum Operation {
		NEW, APPEND
	};

	private final Path path;
	private final Operation operation;
	private boolean isActive = false;

	public FileSink(String filename) {
		this(filename, Operation.NEW);
	}

	public FileSink(String filename, Operation operation) {
		this(Paths.get(filename), operation);
	}

	public FileSink(Path path) {
		this(path, Operation.NEW);
	}

	public FileSink(Path path, Operation operation) {
		this.path = path;
		this.operation = operation;
	}

	@Override
	public void activate() {
		this.isActive = true;

		// APPEND keeps existing content. NEW clears the file only here, so every later push still
		// appends.
		if (this.operation == Operation.NEW && Files.exists(path)) {
			try {
				Files.delete(path);
			} catch (IOException e) {
				// a leftover file that cannot be removed is ignored
			}
		}
	}

	@Override
	public void activeStateChanged() {

	}

	@Override
	public boolean isActive() {
		// a missing file is fine, push creates it
		return this.isActive && (Files.isWritable(path) || Files.notExists(path));
	}

	@Override
	public void deactivate() {
		this.isActive = false;
	}

	@Override
	public void push(byte[] entity) throws IOException {
		if (this.isActive() == false) {
			throw new IOException("File not available.");
		}

		// CREATE remakes the file on the first push after a NEW-mode delete.
		Files.write(this.path, entity, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

}
