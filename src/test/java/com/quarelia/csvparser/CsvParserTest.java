/*
 * Checks the wrapper against Commons CSV with quote, escape, tab and header settings, reading each
 * record both by index and as an array.
 */
package com.quarelia.csvparser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Reads files the way DisplayImportFile builds its format.
public class CsvParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private List<String[]> read(String content, CSVFormat format) throws IOException {
        File f = tmp.newFile();
        // The same default charset writes and reads the file, so the text comes back unchanged.
        Files.write(f.toPath(), content.getBytes(Charset.defaultCharset()));
        List<String[]> rows = new ArrayList<String[]>();
        CSVParser parser = CSVParser.parse(f, Charset.defaultCharset(), format);
        for (CSVRecord r : parser) {
            String[] v = new String[r.size()];
            for (int i = 0; i < r.size(); i++)
                v[i] = r.get(i);
            // get by index and values must agree on every record.
            assertArrayEquals(v, r.values());
            rows.add(v);
        }
        parser.close();
        return rows;
    }

    @Test
    public void quotedDelimiterAndQuoteAndEscapedQuote() throws IOException {
        CSVFormat format = CSVFormat.newFormat(',').withQuote('"').withEscape('\\');
        // Trace: "a,""b""" is quoted, so its comma stays and "" becomes one quote; c\"d and "e\"f"
        // use the backslash escape, outside and inside quotes.
        List<String[]> rows = read("\"a,\"\"b\"\"\",c\\\"d,\"e\\\"f\"\n1,2,3\n", format);
        assertEquals(2, rows.size());
        assertArrayEquals(new String[]{"a,\"b\"", "c\"d", "e\"f"}, rows.get(0));
        assertArrayEquals(new String[]{"1", "2", "3"}, rows.get(1));
    }

    @Test
    public void tabDelimiterWithHeaderSkipped() throws IOException {
        CSVFormat format = CSVFormat.newFormat('\t').withQuote('\'').withEscape('\\')
                .withHeader().withSkipHeaderRecord(true);
        // Single quotes keep the tab inside x<tab>y from splitting it.
        List<String[]> rows = read("name\tvalue\n'x\ty'\t1\nz\t2\n", format);
        assertEquals(2, rows.size());
        assertArrayEquals(new String[]{"x\ty", "1"}, rows.get(0));
        assertArrayEquals(new String[]{"z", "2"}, rows.get(1));
    }
}
