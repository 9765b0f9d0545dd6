/*
 * Stand-in for the Facebook SDK's GraphRequest: answers /me, /me/friends and /{request-id} from
 * the stand-in's store (see FacebookSdk). The friends of a user are the other local users who have
 * signed in on this device. The answer comes on the main thread, as the real one's does.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String path;
    private Bundle parameters;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.accessToken = accessToken;
        this.path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response;
                try {
                    response = new GraphResponse(answer().toString(), null);
                } catch (Exception e) {
                    response = new GraphResponse(
                            "{\"error\":{\"message\":" + JSONObject.quote(e.getMessage()) + "}}", e.getMessage());
                }
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private JSONObject answer() throws JSONException {
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (accessToken == null || current == null || !current.getToken().equals(accessToken.getToken())) {
            throw new FacebookException("Invalid OAuth access token.");
        }
        String me = current.getUserId();
        if (path.equals("me")) {
            List<String> fields = Arrays.asList(parameters.getString("fields", "id,name").split(","));
            JSONObject o = new JSONObject();
            for (String f : fields) {
                if (f.equals("id") || f.equals("name")) {
                    o.put(f, f.equals("id") ? me : name(me));
                } else if (f.equals("email") && current.getPermissions().contains("email")) {
                    o.put("email", name(me).toLowerCase().replaceAll("[^a-z0-9]", "") + "@example.com");
                }
            }
            return o;
        }
        if (path.equals("me/friends")) {
            JSONArray data = new JSONArray();
            for (Map.Entry<String, ?> e : FacebookSdk.store().getAll().entrySet()) {
                String id = e.getKey().startsWith("user.") ? e.getKey().substring(5) : null;
                if (id != null && !id.equals(me) && data.length() < parameters.getInt("limit", 25)) {
                    JSONObject picture = new JSONObject().put("data", new JSONObject()
                            .put("url", new Profile(id, "").getProfilePictureUri(50, 50).toString()));
                    data.put(new JSONObject().put("id", id).put("name", e.getValue()).put("picture", picture));
                }
            }
            return new JSONObject().put("data", data)
                    .put("summary", new JSONObject().put("total_count", data.length()));
        }
        String request = FacebookSdk.store().getString("request." + path, null);
        if (request == null) {
            throw new FacebookException("Unsupported get request: " + path);
        }
        return new JSONObject(request);
    }

    static String name(String userId) {
        return FacebookSdk.store().getString("user." + userId, userId);
    }
}
