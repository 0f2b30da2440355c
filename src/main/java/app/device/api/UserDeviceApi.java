/*
 * Calls the user Device endpoints (assign, list assigned, revoke) through ApiClient and keeps the
 * auth token in step with each response. Each method builds a URL from the base URL, the Device
 * and User segments, the user name and the action name. It then sends a POST with the request's
 * parameters and parses the reply with a DateDeserializer. A token returned by the server is
 * stored in TokenStore or on the Android Account, depending on useSdkToken; in the account case it
 * is also written into the shared headers map. The listing and revoke calls read the stored token
 * and attach it to the request before sending.
 */
package app.device.api;

import android.accounts.Account;
import android.content.Context;

import com.solnotor.lorlalia.sdk.android.common.internalInterface.DateDeserializer;
import com.solnotor.lorlalia.sdk.android.common.internalInterface.Method;

import device.AssignUserDeviceResponse;
import device.AssignedDevicesResponse;
import device.RevokeUserDeviceResponse;

import java.io.IOException;
import java.util.HashMap;

import app.account.AccountHelper;
import service.ApiClient;
import service.TokenStore;

public class UserDeviceApi {

    public ApiClient client;
    private Context context;
    private String baseUrl;
    private String userName;
    /**
     * Chooses between TokenStore and the Account for reading and saving tokens; the constructor
     * sets it to false, which selects the account path.
     */
    private boolean useSdkToken;
    private Account account;
    /**
     * Receives "Authorization: Bearer <token>" whenever a token is read from or saved to the
     * account. Each method overwrites the single entry, so it holds the most recent token.
     */
    protected HashMap<String, String> headers = new HashMap<String, String>();

    public UserDeviceApi(Context context, ApiClient client, String baseUrl, String userName, Account account) {
        this.client = client;
        this.context = context;
        this.baseUrl = baseUrl;
        this.userName = userName;
        this.useSdkToken = false;
        this.account = account;
    }

    // Always yields an empty request body.
    private String buildBody(Object data, String api, String method, String path, String userName) {
        return "";
    }

    /**
     * Unlike the other two calls, this one sends without attaching a stored token; it only picks
     * up a token from the response.
     */
    public AssignUserDeviceResponse assignUserDevice(com.solnotor.lorlalia.sdk.android.device.service.user.input.AssignUserDeviceInput request) throws IOException {
        String baseUrl = this.baseUrl;
        String path = client.buildUrl(baseUrl, "Device", "User", userName, "AssignUserDeviceByApp");
        String body = buildBody(request, "Device", "User", "AssignUserDeviceByApp", userName);
        String response = client.send(path, request.getParameters(), Method.POST, body).body;
        // A null body yields null rather than an exception, so callers must check the result.
        if (response == null) return null;
        AssignUserDeviceResponse out = AssignUserDeviceResponse.fromJson(response, new DateDeserializer());
        String token = out.getToken();
        // With no account and useSdkToken false, the returned token is not stored anywhere.
        if (useSdkToken && token != null) {
            TokenStore.saveToken(context, token);
        } else if (account != null && token != null) {
            AccountHelper.setToken(context, account, token);
            headers.put("Authorization", "Bearer " + token);
        }
        return out;
    }

    public AssignedDevicesResponse getAssignedDevices(com.solnotor.lorlalia.sdk.android.device.service.user.input.AssignedDevicesInput request) throws IOException {
        String path = client.buildUrl(this.baseUrl, "Device", "User", userName, "AssignedDevices");
        if (useSdkToken) {
            // The SDK branch sets whatever TokenStore returns without a null check, whereas the
            // account branch adds a header only when the token is non-null.
            request.setToken(TokenStore.getToken(context));
        } else if (account != null) {
            String token1 = AccountHelper.getToken(context, account);
            request.setToken(token1);
            if (token1 != null) {
                headers.put("Authorization", "Bearer " + token1);
            }
        }
        String body = buildBody(request, "Device", "User", "AssignedDevices", userName);
        String response = client.send(path, request.getParameters(), Method.POST, body).body;
        if (response == null) return null;
        AssignedDevicesResponse out = AssignedDevicesResponse.fromJson(response, new DateDeserializer());
        String token = out.getToken();
        // Any token in the reply is saved through the same store the token was read from above.
        if (useSdkToken && token != null) {
            TokenStore.saveToken(context, token);
        } else if (account != null && token != null) {
            AccountHelper.setToken(context, account, token);
            headers.put("Authorization", "Bearer " + token);
        }
        return out;
    }

    public RevokeUserDeviceResponse revokeUserDevice(com.solnotor.lorlalia.sdk.android.device.service.user.input.RevokeUserDeviceInput request) throws IOException {
        String path = client.buildUrl(this.baseUrl, "Device", "User", userName, "RevokeUserDevice");
        if (useSdkToken) {
            request.setToken(TokenStore.getToken(context));
        } else if (account != null) {
            String token1 = AccountHelper.getToken(context, account);
            request.setToken(token1);
            if (token1 != null) {
                headers.put("Authorization", "Bearer " + token1);
            }
        }
        String body = buildBody(request, "Device", "User", "RevokeUserDevice", userName);
        String response = client.send(path, request.getParameters(), Method.POST, body).body;
        if (response == null) return null;
        RevokeUserDeviceResponse out = RevokeUserDeviceResponse.fromJson(response, new DateDeserializer());
        String token = out.getToken();
        if (useSdkToken && token != null) {
            TokenStore.saveToken(context, token);
        } else if (account != null && token != null) {
            AccountHelper.setToken(context, account, token);
            headers.put("Authorization", "Bearer " + token);
        }
        return out;
    }
}
