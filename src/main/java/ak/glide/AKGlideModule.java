/*
 * Glide setup that swaps the default loader for GlideUrl-to-InputStream with one built on a shared
 * OkHttp client. That client is made once, on first use, with the current access token.
 * getUrlWithServerIdHeader wraps a URL in a GlideUrl and adds an "X-Server-Id" header when a
 * server id is given.
 */
package ak.glide;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.HttpUtils;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

import okhttp3.Call;

public class AKGlideModule implements GlideModule {

    /**
     * Left empty, so Glide keeps its default build options.
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

    }

    public static GlideUrl getUrlWithServerIdHeader(String url,String server_id){
        LazyHeaders headers;
        // A null or empty server_id yields a GlideUrl with no extra headers.
        if (TextUtils.isEmpty(server_id))
            headers = new LazyHeaders.Builder().build();
        else
            headers = new LazyHeaders.Builder().addHeader("X-Server-Id",server_id).build();
        return new GlideUrl(url,headers);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // Replaces, rather than adds to, the existing loaders for this model and data pair, so
        // every GlideUrl load goes through the OkHttp factory.
        glide.getRegistry().replace(GlideUrl.class, InputStream.class, new OkHttpLoaderFactory());
    }

    public static class OkHttpLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {

        private static volatile Call.Factory sharedClient;
        private Call.Factory client;
        /**
         * Double-checked creation: the first caller builds the client. The access token is read
         * only at that moment, and later calls reuse the same client.
         */
        private static Call.Factory getSharedClient(){
            if(sharedClient==null){
                synchronized (OkHttpLoaderFactory.class){
                    if(sharedClient==null)
                        sharedClient =  HttpUtils.getOkHttpClientBuilder(null, AppConfigManager.getInstance().getAccessToken(),true).build();
                }
            }
            return sharedClient;
        }

        /**
         * The no-argument form uses the shared client; the other form takes any Call.Factory.
         */
        public OkHttpLoaderFactory() {
            this(getSharedClient());
        }

        public OkHttpLoaderFactory(Call.Factory client) {
            this.client = client;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // Each build makes a new loader, but every loader uses the same client.
            return new OkHttpUrlLoader(client);
        }

        @Override
        public void teardown() {
            // Do nothing, this instance doesn't own the client.
        }
    }

}
