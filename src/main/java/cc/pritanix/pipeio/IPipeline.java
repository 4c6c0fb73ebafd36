package cc.pritanix.pipeio;

import cc.pritanix.pipeio.config.Configuration;
import cc.pritanix.pipeio.config.PropertyModel;

import java.io.IOException;

/**
 * A pipeline that can be activated with a configuration, deactivated and
 * observed by listeners.
 *
 * @param <RECV> The type of the received elements.
 * @param <PUSH> The type of the pushed elements.
 */
public interface IPipeline<RECV, PUSH> {

  public String id();

  public void activate(final Configuration config) throws IOException;

  /**
   * This declares IOException, so reading the state may itself fail.
   */
  public State getState() throws IOException;

  public void deactivate() throws IOException;

  /**
   * The returned model has the type ConfigurationBuilder.forModel takes, so it can build the
   * configuration passed to activate.
   */
  public PropertyModel getConfigurationModel();

  public void addListener(final IListener listener);

  public void removeListener(final IListener listener);

}
