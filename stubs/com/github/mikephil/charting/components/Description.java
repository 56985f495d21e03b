// Stand-in for the chart library's description (the library is not served); written from the project's callers.
package com.github.mikephil.charting.components;

/** The chart's description text; every chart of the project switches it off, so it holds no text. */
public class Description extends ComponentBase {
}
