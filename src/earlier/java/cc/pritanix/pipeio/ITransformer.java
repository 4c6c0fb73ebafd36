package cc.pritanix.pipeio;

/**
 * A transformer is a 'stateless tube'. There is no need to setup or instantiate
 * such, rather use it to transform entities directly.
 * 
 *
 *
 * @param <RECV_IN>
 *            tubes receive-in type
 * @param <RECV_OUT>
 *            tubes receive-out type
 * @param <PUSH_IN>
 *            tubes pushIn type
 * @param <PUSH_OUT>
 *            tubes pushOut type
 */
public interface ITransformer<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT> {

    /**
     * Used directly per entity without setup or activation. Each call maps one direction's input
     * to its output.
     */
    PUSH_OUT push(final PUSH_IN entity);

    RECV_OUT receive(final RECV_IN entity);
}
