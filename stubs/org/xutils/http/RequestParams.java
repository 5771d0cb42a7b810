// Stand-in for xUtils3's org.xutils.http.RequestParams: the description of one request (address,
// headers, body parameters, files and streams) that the app's own HttpMgr sends.
package org.xutils.http;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {

    /** One body parameter: a String, a File or an InputStream with its type and file name. */
    public static class Param {
        public final String name;
        public final Object value;
        public final String contentType;
        public final String fileName;

        Param(String name, Object value, String contentType, String fileName) {
            this.name = name;
            this.value = value;
            this.contentType = contentType;
            this.fileName = fileName;
        }
    }

    private final String uri;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final List<Param> bodyParams = new ArrayList<Param>();

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public void addHeader(String name, String value) {
        // A second value for the same name replaces the first; xUtils3's addHeader keeps both and
        // only setHeader replaces.
        headers.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Param(name, value, null, null));
    }

    public void addBodyParameter(String name, java.io.File file) {
        bodyParams.add(new Param(name, file, null, file.getName()));
    }

    public void addBodyParameter(String name, Object value, String contentType, String fileName) {
        bodyParams.add(new Param(name, value, contentType, fileName));
    }

    public List<Param> getBodyParams() {
        return bodyParams;
    }
}
