/*
 * Declares an empty guide fragment class with no fields or methods.
 */
package com.miralin.fragment;

public class GuideFirstFragment {
}
