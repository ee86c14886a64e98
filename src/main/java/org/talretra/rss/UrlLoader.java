/*
 * Performs one HTTP GET with a 15-second connect and read timeout, sending If-Modified-Since when
 * a stored value is given. It returns null for a 304 reply and otherwise a Response holding the
 * body and any Last-Modified header.
 */
package org.talretra.rss;

import java.io.IOException;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Load a URL.
 * 
 * Loads URLs with timeout and <i>If-Modified-Since</i> support.
 */
public class UrlLoader {
    /**
     * Milliseconds, used for both the connection and read timeouts.
     */
    private static final int TIMEOUT = 15000; // 15 seconds.
    
    public Response load(String url, String lastModified) throws IOException {
        HttpClient client = new HttpClient();
        client.setConnectionTimeout(TIMEOUT);
        client.setTimeout(TIMEOUT);
        GetMethod method = new GetMethod(url);
        
        if(lastModified != null) {
            method.setRequestHeader(new Header("If-Modified-Since", lastModified));
        }
        
        try {
            client.executeMethod(method);
            
            // Only 304 is handled specially; any other status, including error codes, yields a
            // Response with whatever body came back.
            if(method.getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {
                Log.debug("Not modified. Skipping.");
                return null;
            } else {
                Response response = new Response();
                response.setBody(method.getResponseBodyAsString());
                Header h = method.getResponseHeader("Last-Modified");
                
                if(h != null) {
                    response.setLastModified(h.getValue());
                }
                
                return response;
            }
        } finally {
            // Releases the connection in every case, including when executing the request throws.
            method.releaseConnection();
        }
    }
    
    /**
     * A response.
     */
    public static class Response {
        private String body;
        private String lastModified;
        
        public String getBody() {
            return body;
        }
        
        public void setBody(String body) {
            this.body = body;
        }
        
        public String getLastModified() {
            return lastModified;
        }
        
        public void setLastModified(String lastModified) {
            this.lastModified = lastModified;
        }
    }
}
