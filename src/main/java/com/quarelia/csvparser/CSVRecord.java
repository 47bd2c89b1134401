package com.quarelia.csvparser;

/**
 * The values of one CSV record. Hands on to Apache Commons CSV.
 */
public final class CSVRecord
{
    private final org.apache.commons.csv.CSVRecord record;

    CSVRecord(final org.apache.commons.csv.CSVRecord record)
    {
        this.record = record;
    }

    public int size()
    {
        return record.size();
    }

    public String get(final int i)
    {
        return record.get(i);
    }

    public String[] values()
    {
        return record.values();
    }
}
