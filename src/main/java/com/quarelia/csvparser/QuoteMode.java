package com.quarelia.csvparser;

/**
 * The Quote mode describe which kind of fields shall be surrounded by quotes.
 */
public enum QuoteMode
{
    /**
     * Quotes all fields.
     */
    ALL,

    /**
     * Quotes fields only if necessary.
     */
    MINIMAL,

    /**
     * Quotes all non-numeric fields.
     */
    NON_NUMERIC,
    
    /**
     * Never add quotes 
     */
    NONE
}
