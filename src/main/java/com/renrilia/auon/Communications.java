/*
 * Builds a SOAP 1.1 envelope by hand from a job's SoapObject and POSTs it to the current client's
 * apiUrl followed by the job's module and ".asmx". It reads the whole reply as UTF-8 and passes
 * it, with the job name, to FAIXMLParser. Any exception along the way is printed and becomes a
 * null return, which callers treat as a server error. The method blocks on network I/O, so callers
 * run it off the main thread.
 */
package com.renrilia.auon;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapObject;

/**
 * Sends a job to the client's web service as a SOAP 1.1 request and hands the reply to
 * FAIXMLParser. Called on worker threads; returns null when the call fails.
 */
public class Communications {

    public static Object createSOAPRequest(Job job) {
        try {
            SoapObject params = job.PARAMS;
            StringBuilder body = new StringBuilder();
            body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                    .append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ")
                    .append("xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" ")
                    .append("xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>")
                    .append("<").append(params.getName()).append(" xmlns=\"").append(params.getNamespace()).append("\">");
            // Each property becomes an element named after it, in property order. A null value
            // gives an empty element, such as <Lang></Lang>.
            for (int i = 0; i < params.getPropertyCount(); i++) {
                String name = params.getPropertyName(i);
                Object value = params.getProperty(i);
                body.append("<").append(name).append(">");
                if (value != null) {
                    body.append(escape(value.toString()));
                }
                body.append("</").append(name).append(">");
            }
            body.append("</").append(params.getName()).append("></soap:Body></soap:Envelope>");

            // The module name is appended directly after apiUrl, so apiUrl must end with a slash
            // for the result to be a path.
            URL url = new URL(CentralOperator.currentClient.apiUrl + job.MODULE + ".asmx");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // The namespace and job name are joined with nothing between them and wrapped in
            // double quotes.
            connection.setRequestProperty("SOAPAction", "\"" + params.getNamespace() + job.JOBNAME + "\"");
            byte[] bytes = body.toString().getBytes("UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(bytes);
            out.close();

            // For an HTTP error status getInputStream throws, and the catch turns that into null.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                reply.write(buffer, 0, n);
            }
            in.close();
            connection.disconnect();

            return FAIXMLParser.parseXMLFromResponseString(reply.toString("UTF-8"), job.JOBNAME);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String escape(String s) {
        // Only &, < and > are escaped, which is enough for element text. The & is replaced first
        // so the entities added afterwards are not escaped a second time.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
