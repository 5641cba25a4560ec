/*
 * Declares an empty final class with no fields or methods.
 */
package org.valravel.deepmeditation.Onboarding.adapters;

public final class BenefitsAdapter$CustomViewHolder_IA {}
