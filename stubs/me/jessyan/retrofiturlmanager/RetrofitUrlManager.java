// Stand-in for RetrofitUrlManager (me.jessyan.retrofiturlmanager), which no registry here serves.
// Java, so that fetchDomain's result may be used directly by the Kotlin caller and still be null.
// A request carrying a "Domain-Name" header goes to the base URL put under that name, keeping its path.
package me.jessyan.retrofiturlmanager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class RetrofitUrlManager {

    private static final String DOMAIN_NAME = "Domain-Name";

    private static final RetrofitUrlManager INSTANCE = new RetrofitUrlManager();

    private final Map<String, HttpUrl> domains = new ConcurrentHashMap<>();

    public static RetrofitUrlManager getInstance() {
        return INSTANCE;
    }

    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addInterceptor(chain -> chain.proceed(redirect(chain.request())));
    }

    public void putDomain(String domainName, String domainUrl) {
        HttpUrl url = HttpUrl.parse(domainUrl);
        if (url == null) {
            throw new IllegalArgumentException("not a URL: " + domainUrl);
        }
        domains.put(domainName, url);
    }

    public HttpUrl fetchDomain(String domainName) {
        return domains.get(domainName);
    }

    private Request redirect(Request request) {
        String domainName = request.header(DOMAIN_NAME);
        if (domainName == null) {
            return request;
        }
        Request.Builder builder = request.newBuilder().removeHeader(DOMAIN_NAME);
        HttpUrl base = domains.get(domainName);
        if (base == null) {
            return builder.build();
        }
        HttpUrl url = request.url();
        // The base URL's own path, if any, goes before the request's path.
        String basePath = base.encodedPath().endsWith("/")
                ? base.encodedPath().substring(0, base.encodedPath().length() - 1) : base.encodedPath();
        return builder.url(url.newBuilder()
                .scheme(base.scheme())
                .host(base.host())
                .port(base.port())
                .encodedPath(basePath + url.encodedPath())
                .build()).build();
    }
}
