/*
 * Single-method callback that receives a text result.
 */
package app.util;

public interface StringCallback {
    void onResult(String text);
}
