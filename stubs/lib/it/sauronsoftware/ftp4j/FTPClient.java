/*
 * Stand-in for ftp4j's FTPClient (ftp4j is not served): only the members the app calls, handing
 * the work on to commons-net's FTPClient. A command the server refuses throws FTPException with
 * the server's reply.
 */
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FTPClient {

    public static final int TYPE_BINARY = 2;

    private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();
    private boolean authenticated;

    public void connect(String host, int port) throws IOException, FTPException {
        ftp.connect(host, port);
        check(FTPReply.isPositiveCompletion(ftp.getReplyCode()));
        ftp.enterLocalPassiveMode();
    }

    public void login(String user, String password) throws IOException, FTPException {
        check(ftp.login(user, password));
        authenticated = true;
    }

    /** TYPE_BINARY is the type the app sets. */
    public void setType(int type) throws IOException, FTPException {
        check(ftp.setFileType(type == TYPE_BINARY ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE));
    }

    public void changeDirectory(String path) throws IOException, FTPException {
        check(ftp.changeWorkingDirectory(path));
    }

    public void createDirectory(String path) throws IOException, FTPException {
        check(ftp.makeDirectory(path));
    }

    /** Stores the remote file of the current directory as localFile; the listener is not used. */
    public void download(String remoteFileName, File localFile, Object listener)
            throws IOException, FTPException {
        boolean done;
        OutputStream out = new FileOutputStream(localFile);
        try {
            done = ftp.retrieveFile(remoteFileName, out);
        } finally {
            out.close();
        }
        if (!done) {
            localFile.delete();
        }
        check(done);
    }

    /** Sends the file into the current directory under its own name; the listener is not used. */
    public void upload(File file, Object listener) throws IOException, FTPException {
        InputStream in = new FileInputStream(file);
        try {
            check(ftp.storeFile(file.getName(), in));
        } finally {
            in.close();
        }
    }

    public void disconnect(boolean sendQuitCommand) throws IOException {
        try {
            if (sendQuitCommand && ftp.isConnected()) {
                ftp.logout();
            }
        } finally {
            authenticated = false;
            ftp.disconnect();
        }
    }

    public boolean isConnected() {
        return ftp.isConnected();
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    private void check(boolean done) throws FTPException {
        if (!done) {
            throw new FTPException(ftp.getReplyString().trim());
        }
    }
}
