/*
 * Wraps a Commons CSV parser over one file and yields each record as this package's CSVRecord;
 * parse opens the file, iteration reads the records, and close releases the file.
 */
package com.quarelia.csvparser;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Iterator;

/**
 * Reads the records of a CSV file in the given format. Hands on to Apache Commons CSV.
 */
public final class CSVParser implements Iterable<CSVRecord>, Closeable
{
    private final org.apache.commons.csv.CSVParser parser;

    private CSVParser(final org.apache.commons.csv.CSVParser parser)
    {
        this.parser = parser;
    }

    /**
     * format.format is the Commons format held inside the wrapper, so the wrapper's options pass
     * through unchanged.
     */
    public static CSVParser parse(final File file, final Charset charset, final CSVFormat format) throws IOException
    {
        return new CSVParser(org.apache.commons.csv.CSVParser.parse(file, charset, format.format));
    }

    @Override
    public Iterator<CSVRecord> iterator()
    {
        // Each record is wrapped only when next reaches it; remove is not overridden, so the
        // Iterator default throws UnsupportedOperationException.
        final Iterator<org.apache.commons.csv.CSVRecord> it = parser.iterator();
        return new Iterator<CSVRecord>()
        {
            @Override
            public boolean hasNext()
            {
                return it.hasNext();
            }

            @Override
            public CSVRecord next()
            {
                return new CSVRecord(it.next());
            }
        };
    }

    @Override
    public void close() throws IOException
    {
        parser.close();
    }
}
