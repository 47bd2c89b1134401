/*
 * Pairs a result string with an error string, both starting empty.
 */
package com.quarelia.sqlitemasterpro2;

public class CommandResult {
    public String result = "";
    public String error = "";
}
