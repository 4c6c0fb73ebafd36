package cc.pritanix.pipeio.sink.file;

import cc.pritanix.pipeio.IAsyncSink;
import cc.pritanix.pipeio.State;
import cc.pritanix.pipeio.config.AtProperties;
import cc.pritanix.pipeio.config.Configuration;
import cc.pritanix.pipeio.impl.AAsyncComponent;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * path is required; operation defaults to NEW.
 */
@AtProperties({
  @AtProperties.Property(
      name = FileSink.PROP_PATH, isRequired = true,
      description = "Path to a file to which this sink should write the pushed data."),
  @AtProperties.Property(
      name = FileSink.PROP_OPERATION, value = "NEW",
      validationModel = "enum:cc.pritanix.pipeio.sink.file.FileSink$Operation",
      description = "Specifies whether the file should be created on activation or data should be"
          + " appended.")
})
public class FileSink extends AAsyncComponent<byte[], Void> implements IAsyncSink<byte[],byte[]> {

  /** Property key for the file operation to perform on activation. */
  public static final String PROP_OPERATION = "operation";

  /** Contains a path to anything except an existing directory. */
  public static final String PROP_PATH = "path";

  /** Operations on a file supported by this api by default. */
  public static enum Operation {
    /** Always creates a new file. */
    NEW,

    /** Appends data to an existing file or creates a new if the file do not exists yet. */
    APPEND
  }

  private boolean isActive = false;
  private Path path;

  @Override
  public void activate(Configuration config) {
    isActive = true;

    Operation op = config.getEnumEntry(PROP_OPERATION);

    path = Paths.get(config.getStringValue(PROP_PATH));

    // With NEW an existing file is removed, and the first push creates it again.
    if(op == Operation.NEW && Files.exists(path)) {
      try {
        Files.delete(path);
      } catch (IOException e) {
        // deletion failures are ignored; data is appended to the existing file then
      }
    }
  }

  @Override
  public void activeStateChanged() {
    // nothing to do
  }

  @Override
  public State getState() {
    if(!isActive) return State.DEACTIVATED;

    // a missing file is created on the first push
    if(Files.exists(path) && !Files.isWritable(path)) return State.INACTIVE;

    return State.ACTIVE;
  }

  @Override
  public void deactivate() {
    isActive = false;
    // Cleared so that getState returns DEACTIVATED without touching the file system.
    path = null;
  }

  @Override
  public void push(byte[] entity) throws IOException {
    // Checked on every push, so a file that became read-only after activation fails here.
    if(getState() != State.ACTIVE) throw new IOException("File not available.");

    // Every push appends and creates a missing file, so with NEW only the activation empties the
    // file.
    Files.write(path, entity, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
  }
}
