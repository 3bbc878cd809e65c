package examplehost;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/** A request from 127.0.0.1 with the given parameters and a session of its own, for direct calls. */
public final class FakeRequest {
    public static HttpServletRequest of(Map<String, String> params) {
        Map<String, Object> attributes = new HashMap<>();
        HttpSession session = (HttpSession) Proxy.newProxyInstance(FakeRequest.class.getClassLoader(), new Class[]{HttpSession.class},
                (proxy, method, args) -> "getAttribute".equals(method.getName()) ? attributes.get(args[0])
                        : "setAttribute".equals(method.getName()) ? attributes.put((String) args[0], args[1]) : null);
        Map<String, String[]> parameterMap = new HashMap<>();
        // Built once, so later changes to params reach getParameter but not getParameterMap, where
        // each value sits in a one-element array.
        params.forEach((name, value) -> parameterMap.put(name, new String[]{value}));
        return (HttpServletRequest) Proxy.newProxyInstance(FakeRequest.class.getClassLoader(), new Class[]{HttpServletRequest.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getParameter": return params.get(args[0]);
                case "getParameterMap": return parameterMap;
                case "getSession": return session;
                case "getRemoteHost":
                case "getRemoteAddr": return "127.0.0.1";
                // Any other method returns null, so one with a primitive result, such as
                // getContentLength, throws NullPointerException from the proxy.
                default: return null;
            }
        });
    }
}
