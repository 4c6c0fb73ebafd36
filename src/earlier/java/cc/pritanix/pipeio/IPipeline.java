/*
 * Describes a pipeline with an id that can be activated and deactivated, reports one of three
 * states, and notifies registered listeners.
 */
package cc.pritanix.pipeio;

import java.io.IOException;

public interface IPipeline<RECV, PUSH> {

    public String id();

    public void activate() throws IOException;

    public State getState() throws IOException;

    public void deactivate() throws IOException;

    public void addListener(IListener listener);

    public void removeListener(IListener listener);

    public enum State {
        ACTIVE, INACTIVE, DEACTIVATED
    }

}
