/*
 * Builds the IApiService implementation as a dynamic proxy: init stores the context and URL
 * prefix, creates one AsyncHttpClient and wraps it in a ReqHandler. Each call on service lands in
 * ReqHandler.invoke. It reads the method's annotations to get an HTTP verb from a RestMethod
 * meta-annotation and a path from the annotation's value(). It then gathers ReqPackData-annotated
 * arguments into RequestParams with blank strings dropped, and sends the request using the last
 * argument as the response handler. init must run before service is used, since service stays null
 * until then.
 */
package com.lordenor.buildhome.service.api;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.lordenor.buildhome.declares.ReqPackData;
import com.lordenor.buildhome.declares.RestMethod;
import com.lordenor.buildhome.utils.DateUtil;
import com.lordenor.buildhome.utils.NLog;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class ApiService {

    /**
     * Created lazily on the first getInstance call and kept afterwards.
     */
    private static ApiService instance;
    public static Context mContext;

    /**
     * Proxy set by init; null before init is called.
     */
    public static IApiService service;

    public static PersistentCookieStore cookieStore;

    /**
     * Root URL prepended to each annotation path for GET and POST requests.
     */
    public static String prefix = "";

    public static final String OSType = "OsType";
    public static final String Version = "Version";
    public static final String TMSP = "tmsp";
    public static final String ValidTime = "ValidTime";
    public static final String API_QUERY_KEY = "Sign";

    private ApiService() {


    }

    public static ApiService getInstance() {

        if (null == instance) {
            instance = new ApiService();
        }

        return instance;
    }

    public void init(Context context, String prefix) {
        ApiService.mContext = context;
        ApiService.prefix = prefix;
        AsyncHttpClient client = new AsyncHttpClient();
        // Connect timeout in milliseconds: 150000 ms is 150 seconds.
        client.setConnectTimeout(150000);
        // Calling init again builds a fresh client and proxy and replaces service.
        InvocationHandler handler = new ReqHandler(prefix, client);
        service = (IApiService) Proxy.newProxyInstance(mContext.getClassLoader(),
                new Class<?>[]{IApiService.class}, handler);

    }

    /**
     * Orders keys by String.compareTo, so "a" < "b" < "ba"; used by sortMapByKey.
     */
    class MapKeyComparator implements Comparator<String> {

        @Override
        public int compare(String str1, String str2) {

            return str1.compareTo(str2);
        }
    }

    class ReqHandler implements InvocationHandler {
        String rootUrl;
        AsyncHttpClient client;

        public ReqHandler(String rootUrl, AsyncHttpClient client) {
            this.rootUrl = rootUrl;
            this.client = client;
        }

        @Override
        public Object invoke(Object obj, Method method, Object[] args) throws Throwable {
            // map集合
            Map<String, Object> map = new HashMap<String, Object>();
            // Second map with the same entries; its params feed only the GETOTHER branch.
            Map<String, Object> map1 = new HashMap<String, Object>();
            DateUtil.getInstance().getCurrenTimeStamp();
            // 集合键值对
            RequestParams params = new RequestParams();
            RequestParams params1 = new RequestParams();
            // 得到方法及参数的注解(annotation)
            Annotation[] callAnnotations = method.getAnnotations();
            // value/requestType
            String methodValue = "", requestType = "";
            for (Annotation annotation : callAnnotations) { // 遍历方法所有注解
                Class<?> annotationType = annotation.annotationType();
                Annotation[] annotations2 = annotationType.getAnnotations();
                for (Annotation annotation2 : annotations2) { // 遍历方法所有元注解,判断是否为RestMethod标识

                    // If several method annotations carry RestMethod, the last one read sets both
                    // the verb and the path.
                    if (annotation2.annotationType() == RestMethod.class) {

                        requestType = ((RestMethod) annotation2).value();
                        // 获取方法的访问路径和请求方式
                        methodValue = (String) annotationType.getMethod("value").invoke(annotation);

                    }
                }
                // 得到参数类型数组/参数注解的二维数组
                Class[] types = method.getParameterTypes();
                Annotation[][] parameters = method.getParameterAnnotations();
                for (int i = 0; i < types.length; i++) { // 遍历每个参数
                    Annotation[] parameterAnnotations = parameters[i];
                    for (Annotation parameterAnnotation : parameterAnnotations) {

                        Class<? extends Annotation> type = parameterAnnotation.annotationType();
                        if (ReqPackData.class == (type)) {

                            String name = ((ReqPackData) parameterAnnotation).value(); // name
                            // 放入map数字
                            map.put(name, args[i]);
                            map1.put(name, args[i]);
                        }
                    }

                }
            }
            params = iteratorMap(map);
            params1 = iteratorMap(map1);


            NLog.e("TAG", params.toString());
            // The last argument must be a JsonHttpResponseHandler or this cast throws; a
            // no-argument method passes null args and fails here.
            JsonHttpResponseHandler jh = (JsonHttpResponseHandler) args[args.length - 1];

            client.setUserAgent(System.getProperty("http.agent"));

            NLog.e(ReqHandler.class.getSimpleName(), "req.pack.url=" + rootUrl + methodValue + "/" + params);
            if (requestType.equals(HTTP_METHOD_GET)) // GET取值
                client.get(rootUrl + methodValue + "/", params, jh);
            else if (requestType.equals(HTTP_METHOD_POST)) // POST取值
                client.post(rootUrl + methodValue, params, jh);
            else if(requestType.equals(HTTP_METHOD_GET1))
                   client.get(methodValue, params1, jh);

            // Requests are asynchronous, so proxied methods return nothing useful; a primitive
            // return type would make the proxy throw on this null.
            return null;
        }

        /**
         * Returns null for a null or empty map, otherwise a TreeMap copy sorted by
         * MapKeyComparator.
         */
        public Map<String, Object> sortMapByKey(Map<String, Object> map) {
            if (map == null || map.isEmpty()) {
                return null;
            }
            Map<String, Object> sortMap = new TreeMap<String, Object>(new MapKeyComparator());
            sortMap.putAll(map);
            return sortMap;
        }

    }
    /**
     * Copies entries into RequestParams, skipping strings that are empty after trim, so {name:"
     * ", id:5} yields only id. Null and non-string values take the else branch and are passed to
     * put.
     */
    private RequestParams iteratorMap(Map<String,Object> map){
        RequestParams params=new RequestParams();
        Iterator<String> iter=map.keySet().iterator();
        while(iter.hasNext()){
            String key=iter.next();
            Object ob=map.get(key);
            if(ob instanceof String){
                if(!TextUtils.isEmpty(((String)ob).trim())){//字符串值为空剔除
                    params.put(key, ob);
                }
            }else{
                params.put(key, ob);
            }
        }
        return params;
    }

    public static final String APPID = "appid";
    public static final String Appid = "YOUR_APP_ID";
    public static final String KEY = "YOUR_APP_KEY";
    /**
     * Compared against RestMethod values in invoke; GETOTHER selects the GET that uses the path as
     * the full URL.
     */
    public static final String HTTP_METHOD_GET = "GET";
    public static final String HTTP_METHOD_GET1 = "GETOTHER";
    public static final String HTTP_METHOD_POST = "POST";

}
