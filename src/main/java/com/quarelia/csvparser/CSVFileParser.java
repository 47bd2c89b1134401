/*
 * Command-line program that reads a comma-separated file, named by the first argument or else
 * input.txt, and prints every record to standard output. A format with comma delimiter,
 * double-quote quoting and backslash escape is built first, then passed with the platform default
 * charset to the parser, which is iterated record by record. Each output line starts with a
 * running count from 1. IOException and RuntimeException are reported on standard error, and main
 * then returns normally.
 */
package com.quarelia.csvparser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;

public class CSVFileParser
{
	   public static void main( String[] args ) throws IOException 
	   {
		   	    File filename = null;
		   	    String header="",body="";
		   	    CSVParser csvFileParser = null;
		   	    
            	try
                {
            		header = new String("");
            		body = new String("test");
            		if (args.length>0) 
                    {
                    	// A relative path resolves against the working directory, and the argument
                    	// is echoed before parsing starts.
                    	filename = new File(args[0]);
                    	System.out.println(args[0]);
                    }
                    else
                    {
                    	filename = new File("input.txt");
                    }
                    CSVFormat csvFileFormat = CSVFormat.newFormat(',').withQuote('"').withEscape('\\').withHeader().withSkipHeaderRecord(true);
                    csvFileParser = CSVParser.parse(filename, Charset.defaultCharset(), csvFileFormat);
                    int cntRecords= 1;
            		for (CSVRecord csvRecord : csvFileParser) 
            		{
                    	Arrays.toString(csvRecord.values());
                    	csvRecord.size();
                    	System.out.print(cntRecords+": ");
                        	for (int i = 0; i < csvRecord.size(); i++) 
                        	{
                                // Each field is printed followed by a bracket and a tab, so record
                                // a,b prints as "1: a]<tab>b]<tab>".
                                System.out.print(csvRecord.get(i).toString());
                                System.out.print("]\t");
                            }
                        	System.out.print("\n");
                    	cntRecords++;
            	    }
                    System.out.print("\n");
                }
                catch (final IOException ie)
                {
                    // The close in finally runs after this handler and can still throw IOException
                    // out of main.
                    System.err.println("An IOException was caught!");
                    ie.printStackTrace();
                }
                catch (final RuntimeException re)
                {
                    System.err.println("An RuntimeException was caught!");
                    re.printStackTrace();
                }
                finally
                {
                    // Closed on the error paths too, when iteration throws part way.
                    if (csvFileParser != null)
                    	csvFileParser.close();
                }
            
            
	    return;
     }
}
