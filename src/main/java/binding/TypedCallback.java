/*
 * Base class for response callbacks that keeps the target Type for parsing plus per-request fields
 * such as the page, response key, tag and retry flag. onResponse only marks responded.
 * parseResponse yields null unless a subclass overrides it, and success, failure and error
 * handling are left to the abstract methods.
 */
package binding;

import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class TypedCallback<T> extends Callback<T> {

    /**
     * The request kinds are numbered 0, 1 and 2, each derived from the previous one, so the values
     * stay consecutive.
     */
    public static final int TYPE_GET = 0;
    public static final int TYPE_POST = TYPE_GET + 1;
    public static final int TYPE_UPLOAD = TYPE_POST + 1;

    public static final String aesKey = "YOUR_AES_KEY";
    public static final String aesIv = "d9d71b495a614afc";

    public static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS7PADDING";

    public Type responseType;

    public String page = "0";

    public String responseKey;

    public String requestTag;

    public boolean shouldRetry = true;
    public boolean responded;

    public TypedCallback(Type type) {
        responseType = type;
    }

    @Override
    public void onResponse(T response, int id) {
        responded = true;
    }

    @Override
    public T parseResponse(Response response, int id) throws Exception {
        return null;
    }

    public abstract void onSuccess(T t, int id);

    public abstract void onFailure(int code, String message);

    public abstract void onError(int code, String message);
}
