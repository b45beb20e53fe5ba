package app.network;

import d.a.b.k;
import d.a.b.o.m;

import java.util.Collections;
import java.util.Map;

public class FormRequest extends m {

    public Map<String, String> params;
    /**
     * Value given by the caller. RequestCallback hands it back to the listener unchanged.
     */
    public int statusCode;


    public FormRequest(int method, String url,
                       k.b_2<String> listener,
                       k.a errorListener,
                       Map<String, String> params,int statusCode) {
        super(method, url, listener, errorListener);
        this.params = params;
        this.statusCode = statusCode;
    }

    @Override
    public String g() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public Map<String, String> j() {
        return params;
    }

    @Override
    public Map<String, String> i() {
        return Collections.emptyMap();
    }
}
