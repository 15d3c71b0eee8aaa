package ak.network;

import ak.common.util.GsonUtil;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit converters built on the app's shared Gson set-up.
 */
public final class ConverterFactoryProvider {
    private ConverterFactoryProvider() {
    }

    public static Converter.Factory getAKGsonConvertFactory() {
        return GsonConverterFactory.create(GsonUtil.akGson());
    }
}
