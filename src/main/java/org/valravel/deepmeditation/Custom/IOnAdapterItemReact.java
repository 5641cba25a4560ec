/*
 * Declares one callback taking a content type and an argument array.
 */
package org.valravel.deepmeditation.Custom;

public interface IOnAdapterItemReact {
    void onAdapterItemClick(String content_type,String[] arguments);
}
