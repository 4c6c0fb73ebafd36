/*
 * Tests a FileSink at the end of a pipeline whose transformer turns pushed strings into upper-case
 * UTF-8 bytes and passes received bytes unchanged. The sink writes to a temporary file that
 * already holds text. The first activation uses the default operation, which replaces that text;
 * the second uses APPEND, which keeps what the first one wrote.
 */
package cc.pritanix.pipeio.sink.file;

import cc.pritanix.pipeio.AAsyncTransformer;
import cc.pritanix.pipeio.IPipeline;
import cc.pritanix.pipeio.config.ConfigurationBuilder;
import cc.pritanix.pipeio.config.PropertyModel;
import cc.pritanix.pipeio.impl.Flow;
import cc.pritanix.pipeio.impl.TestFaucet;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSinkTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void testPipelineWritesFile() throws Exception {
    final TestFaucet<byte[], String> faucet = new TestFaucet<>();
    final IPipeline<byte[], String> pipeline = Flow.from(faucet).through(new AAsyncTransformer<byte[], byte[], String, byte[]>() {
      @Override
      public byte[] transformPush(final String entity) {
        return entity.toUpperCase().getBytes(StandardCharsets.UTF_8);
      }

      @Override
      public byte[] transformReceive(final byte[] entity) {
        return entity;
      }
    }).into(new FileSink()).compile();
    final PropertyModel model = pipeline.getConfigurationModel();
    final Path file = this.folder.getRoot().toPath().resolve("out.txt");
    // Existing content that the default operation must discard; the first assertion shows it is
    // gone.
    Files.write(file, "old\n".getBytes(StandardCharsets.UTF_8));

    // operation NEW by default: the file is made anew
    pipeline.activate(ConfigurationBuilder.forModel(model).setValue(FileSink.PROP_PATH, file.toString()).compile());
    faucet.push("one\n");
    faucet.push("two\n");
    // The file is read while the pipeline is still active, so the test expects each push to be on
    // disk once push returns.
    Assert.assertEquals("ONE\nTWO\n", new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    pipeline.deactivate();

    // Appending adds "THREE\n" after the two lines written before, rather than starting the file
    // over.
    pipeline.activate(ConfigurationBuilder.forModel(model).setValue(FileSink.PROP_PATH, file.toString())
        .setValue(FileSink.PROP_OPERATION, FileSink.Operation.APPEND).compile());
    faucet.push("three\n");
    Assert.assertEquals("ONE\nTWO\nTHREE\n", new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    pipeline.deactivate();
  }

}
