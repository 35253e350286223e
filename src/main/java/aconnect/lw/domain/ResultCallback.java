/*
 * Callback interface that receives one result value of type T.
 */
package aconnect.lw.domain;

public interface ResultCallback<T> {
    void onResult(T result);
}
