package com.quarelia.csvparser;

/**
 * The format of a CSV file: delimiter, quote and escape characters and header handling. Hands
 * on to Apache Commons CSV; each with* method returns a new format.
 */
public final class CSVFormat
{
    final org.apache.commons.csv.CSVFormat format;

    private CSVFormat(final org.apache.commons.csv.CSVFormat format)
    {
        this.format = format;
    }

    /**
     * A format with the given delimiter and no quote, escape or header.
     */
    public static CSVFormat newFormat(final char delimiter)
    {
        return new CSVFormat(org.apache.commons.csv.CSVFormat.newFormat(delimiter));
    }

    public CSVFormat withQuote(final char quoteChar)
    {
        return new CSVFormat(format.withQuote(quoteChar));
    }

    public CSVFormat withEscape(final char escape)
    {
        return new CSVFormat(format.withEscape(escape));
    }

    /**
     * With no names the first record of the file is read as the header.
     */
    public CSVFormat withHeader(final String... header)
    {
        return new CSVFormat(format.withHeader(header));
    }

    public CSVFormat withSkipHeaderRecord(final boolean skipHeaderRecord)
    {
        return new CSVFormat(format.withSkipHeaderRecord(skipHeaderRecord));
    }
}
