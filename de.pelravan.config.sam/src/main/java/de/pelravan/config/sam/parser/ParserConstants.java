/*
 * Two status codes: 0 for a successful write, 1 for a failed one.
 */
package de.pelravan.config.sam.parser;

public interface ParserConstants {
 
  public static final int WRITE_OK = 0;
  
  public static final int WRITE_FAILED = 1;

}
