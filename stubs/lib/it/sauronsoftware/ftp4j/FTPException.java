/*
 * Stand-in for ftp4j's FTPException (ftp4j is not served): the FTP server's refusal of a
 * command, with its reply code and text.
 */
package it.sauronsoftware.ftp4j;

public class FTPException extends Exception {

    public FTPException(String reply) {
        super(reply);
    }
}
