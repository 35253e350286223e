/*
 * Receives the item of a clicked list row and its adapter position.
 */
package aconnect.lw.ui.base;

public interface OnRecyclerItemClickListener<T> {
    void onClick(T item, int position);
}
