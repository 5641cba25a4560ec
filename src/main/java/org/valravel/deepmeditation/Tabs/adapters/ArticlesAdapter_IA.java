/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package org.valravel.deepmeditation.Tabs.adapters;

public final class ArticlesAdapter_IA {

}
