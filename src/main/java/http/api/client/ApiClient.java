package http.api.client;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velrimex.effects.MyApp;
import com.velrimex.effects.R;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Builds the Retrofit services. The base URL is the string resource base_url, and every request
 * carries the signed-in user's token in the "token" header ("" when signed out).
 */
public class ApiClient {
    private static OkHttpClient client;

    public static <T> T create(Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(MyApp.getContext().getString(R.string.base_url))
                .client(getClient())
                .addConverterFactory(new EnvelopeConverterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service);
    }

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                            .header("token", MyApp.getToken())
                            .build()))
                    .build();
        }
        return client;
    }

    /**
     * Reads the server's envelope {code, msg, data}. Code 0 gives data as the method's type;
     * any other code fails with the server's msg, and a missing data fails too (an
     * Observable cannot emit null).
     */
    static class EnvelopeConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return body -> {
                JSONObject envelope;
                try {
                    envelope = JSON.parseObject(body.string());
                } finally {
                    body.close();
                }
                if (envelope == null) {
                    throw new ApiException("返回数据为空");
                }
                int code = envelope.getIntValue("code");
                String msg = envelope.getString("msg");
                if (code != 0) {
                    throw new ApiException(msg == null ? "请求失败" : msg);
                }
                Object data = envelope.getObject("data", type);
                if (data == null) {
                    throw new ApiException("返回数据为空");
                }
                return data;
            };
        }
    }
}
