// Stand-in for the data SDK's Parameters: ordered request parameters, form-encoded.
package com.normetor.sdk.android;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Parameters {
    private final List<String[]> pairs = new ArrayList<String[]>();

    public void add(String name, String value) {
        pairs.add(new String[] { name, value });
    }

    /** name=value&... with both URL-encoded (UTF-8). */
    String encode() throws UnsupportedEncodingException {
        StringBuilder out = new StringBuilder();
        for (String[] p : pairs) {
            out.append(out.length() == 0 ? "" : "&").append(URLEncoder.encode(p[0], "UTF-8")).append('=')
                    .append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
        }
        return out.toString();
    }
}
