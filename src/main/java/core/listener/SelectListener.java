/*
 * Single-method callback that receives a chosen value of type T.
 */
package core.listener;

public interface SelectListener<T> {
    void onColorSelected(T t);
}
