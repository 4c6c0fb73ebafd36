/*
 * Builds a pipeline that runs from a faucet through a numbering transformer into a file sink,
 * pushes two strings down it and prints what landed in a temporary file. Each string goes from
 * LineFaucet to Numbering, which adds a running count and encodes it as UTF-8 bytes, then on to
 * FileSink. FileSink's target path comes from the configuration passed to activate. The main
 * method activates the pipeline before pushing and deactivates it before reading the file back,
 * then deletes the file.
 */
package cc.pritanix.pipeio.example;

import cc.pritanix.pipeio.AAsyncTransformer;
import cc.pritanix.pipeio.IAsyncFaucet;
import cc.pritanix.pipeio.IPipeline;
import cc.pritanix.pipeio.State;
import cc.pritanix.pipeio.config.Configuration;
import cc.pritanix.pipeio.config.ConfigurationBuilder;
import cc.pritanix.pipeio.impl.AAsyncComponent;
import cc.pritanix.pipeio.impl.Flow;
import cc.pritanix.pipeio.sink.file.FileSink;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeoutException;

/**
 * Pushes two lines from a faucet through a transformer, which numbers them,
 * into a file, and prints the file.
 */
public class FileSinkExample {

  /** A faucet that pushes what it is given. */
  static class LineFaucet extends AAsyncComponent<Void, String> implements IAsyncFaucet<byte[], String> {
    /**
     * Only activate and deactivate change this flag, and getState maps it to ACTIVE or
     * DEACTIVATED.
     */
    private boolean isActive = false;

    void push(final String line) throws IOException, TimeoutException {
      // The handler comes from AAsyncComponent and passes the line on to the next stage, here
      // Numbering.
      this.handler.pushToNext(line);
    }

    @Override
    public void receive(final byte[] entity) {
      // a file sends nothing back
    }

    @Override
    public void activate(final Configuration config) {
      this.isActive = true;
    }

    @Override
    public void activeStateChanged() {
      // nothing to do
    }

    @Override
    public State getState() {
      return this.isActive ? State.ACTIVE : State.DEACTIVATED;
    }

    @Override
    public void deactivate() {
      this.isActive = false;
    }
  }

  /** Numbers the lines on the way down. */
  static class Numbering extends AAsyncTransformer<byte[], byte[], String, byte[]> {
    /**
     * Each Numbering instance keeps its own count, pre-incremented so the first line is numbered
     * 1: "Hello," becomes "1: Hello,\n".
     */
    private int number = 0;

    @Override
    public byte[] transformPush(final String line) {
      return (++this.number + ": " + line + "\n").getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public byte[] transformReceive(final byte[] entity) {
      // Data coming back upstream passes through unchanged.
      return entity;
    }
  }

  public static void main(final String[] args) throws Exception {
    final Path file = Files.createTempFile("pipeio-example", ".txt");
    final LineFaucet faucet = new LineFaucet();
    final IPipeline<byte[], String> pipeline = Flow.from(faucet).through(new Numbering()).into(new FileSink()).byId("example");
    // Prints every event type, adding the data only when it is a State.
    pipeline.addListener((type, data) -> System.out.println("event " + type + (data instanceof State ? " " + data : "")));

    // Builds the configuration from the pipeline's own model, setting the sink's path to the
    // temporary file.
    pipeline.activate(ConfigurationBuilder.forModel(pipeline.getConfigurationModel())
        .setValue(FileSink.PROP_PATH, file.toString()).compile());
    faucet.push("Hello,");
    faucet.push("pipeio!");
    pipeline.deactivate();

    System.out.println("--- " + file);
    // Prints "1: Hello," and "2: pipeio!", each on its own line.
    System.out.print(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    Files.delete(file);
  }

}
