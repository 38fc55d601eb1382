package com.free.allconnect.diagnostics;

/**
 * Pads a value with spaces to a column width for the plain-text tables of the report.
 */
public class ColumnFormatter {

    public static String formatColumn(String value, int width) {
        return String.format("%-" + width + "s", value);
    }
}
