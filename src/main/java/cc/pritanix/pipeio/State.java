package cc.pritanix.pipeio;

/**
 * This enum is used to describe the state of an element in respect to its
 * activation for data processing by the pipe or the element itself.
 */
public enum State {

  /**
   * The element has been activated, it is ready to process data and might have
   * outputted already. The element has not been deactivated. This state is only
   * used, if the activation changes, e.g. from DEACTIVATED to ACTIVE. If a
   * element is still activated from before invoking this method, this state
   * might not be returned and the element might just return to the INACTIVE
   * state.
   */
  ACTIVE,

  /**
   * This state is returned, if the element does not want to output anymore data
   * but might take input data and process it. The element has still been
   * activated without being deactivated before. This state is returned, when a
   * upstream call has succeeded. The element has not explicitly been activated.
   */
  INACTIVE,

  /**
   * This state is returned, if the element does not want to process any input
   * and does not want to output any output. The element has not been activated
   * or has been deactivated before this state is returned.
   */
  DEACTIVATED;

}
