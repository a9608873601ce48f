/*
 * Builds and enqueues the app's Volley HTTP calls to one backend, grouped into nested static
 * classes: image upload, SMS and phone codes, a payment pre-order, information and enrollment
 * records, user lookups and password changes. Each method assembles a URL from BASE_URL and, where
 * needed, a JSON or form body. Most wrap these in an anonymous request subclass whose getHeaders
 * adds a Bearer token. Results reach the caller only through the success and error listeners
 * passed in. Some methods add to the cached queue field, while others go through
 * ModificationApp.addToRequestQueue. ArrayUtil supplies the string-array conversion used in JSON
 * bodies.
 */
package lanretra.com.liangpinhezi.util;

import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lanretra.com.liangpinhezi.application.ModificationApp;
import lanretra.com.liangpinhezi.model.information.Enroll;
import lanretra.com.liangpinhezi.model.information.Information;
import lanretra.com.liangpinhezi.model.support.User;
import lanretra.com.liangpinhezi.singleton.UserBuffer;
import lanretra.com.liangpinhezi.support.FormImage;
import lanretra.com.liangpinhezi.support.PostUploadRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtil {

    /**
     * Fetched once when NetworkUtil is first loaded, so ModificationApp.getInstance() must already
     * return the running application by then; every later call that uses queue shares this
     * instance.
     */
    private static RequestQueue queue = ModificationApp.getInstance().getRequestQueue();
    public static final String BASE_URL = "https://www.app.example/";

    /**
     * Not final, so any code may reassign it at runtime.
     */
    public static String IMAGE_BASE_URL = "http://images.app.example/";
    public static class BitmapUtil {
        /**
         * Uploads the bitmap to api/image through PostUploadRequest and converts the string reply
         * into a JSONObject for the caller.
         */
        public static void postBitmap(final Bitmap bitmap, final User user ,
                                      final Response.Listener<JSONObject> successListener,
                                      final Response.ErrorListener errorListener) {
            Request<String> request = new PostUploadRequest(BASE_URL + "api/image", new FormImage(bitmap),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            // A reply that is not a JSON object is passed to errorListener as a
                            // ParseError, so the caller handles bad bodies and network failures on
                            // the same path.
                            try {
                                successListener.onResponse(new JSONObject(s));
                            } catch (JSONException e) {
                                Log.e("tags", e.toString());
                                errorListener.onErrorResponse(new ParseError(e));
                            }
                        }
                    }, errorListener, user);

            queue.add(request);
        }
    }



    public static class SMSUtil {

        /**
         * Sends one request covering every number in phone. The list must hold at least one entry,
         * since get(0) on an empty list throws IndexOutOfBoundsException.
         */
        public static void sendSMS(final User user, List<String> phone, String msg,
                                   Response.Listener<JSONObject> successListener,
                                   Response.ErrorListener errorListener) {
            StringBuilder url = new StringBuilder(BASE_URL);
            url.append("api/sendSMS");
            url.append("?phone=");
            url.append(phone.get(0));
            // Joins the numbers with commas after the first, e.g. ["111", "222"] gives
            // ?phone=111,222; the numbers are appended as given, and only msg is URL-encoded
            // below.
            for (int i = 1; i < phone.size(); i++) {
                url.append(',');
                url.append(phone.get(i));
            }
            try {
                // Encodes msg so that spaces and non-ASCII text survive in the query string. If
                // the charset name is rejected, the stack trace is printed and the raw msg is
                // appended instead.
                msg = URLEncoder.encode(msg, "utf8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            url.append("&msg=");
            url.append(msg);
            // A null request body makes this JsonObjectRequest constructor use GET.
            JsonObjectRequest request = new JsonObjectRequest(url.toString(), null,
                    successListener,
                    errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + user.token);
                    return headers;
                }
            };

            queue.add(request);
        }


        /**
         * Requests a code for phone with a plain GET and no Authorization header; the reply is
         * passed on as a raw string.
         */
        public static void sendPhoneCode(String phone, Response.Listener<String> successListener,
                                         Response.ErrorListener errorListener) {
            StringBuilder url = new StringBuilder(BASE_URL + "api/verificationCode");
            url.append("?phone=");
            url.append(phone);
            StringRequest request = new StringRequest(url.toString(), successListener, errorListener);
            queue.add(request);
        }
    }

    public static class WechatPay {
        /**
         * POSTs the four values as form fields to api/wechatUniform and hands the raw string reply
         * to successListener.
         */
        public static void prePayoff(final String body, final String total_fee, final String order,
                                     final String notifyUrl, Response.Listener<String> successListener,
                                     Response.ErrorListener errorListener) {
            String url = NetworkUtil.BASE_URL + "api/wechatUniform";
            StringRequest request = new StringRequest(Request.Method.POST, url, successListener, errorListener) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    map.put("body", body);
                    map.put("total_fee", total_fee);
                    map.put("order", order);
                    map.put("notifyUrl", notifyUrl);
                    return map;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    // Unlike the other methods here, this takes the token from the UserBuffer
                    // singleton when the request is sent, so a user must be stored there by then.
                    headers.put("Authorization", "Bearer " + UserBuffer.Companion.getInstance().getUser().token);
                    return headers;
                }
            };

            queue.add(request);
        }
    }

    public static class InformationUtil {
        /**
         * Sends DELETE information/enroll?information=<value> with the caller's token.
         */
        public static void deleteEnroll(String information, final User user,
                                     Response.Listener<JSONObject> successListener,
                                     Response.ErrorListener errorListener) {
            String url = BASE_URL + "information/enroll" + "?information=" + information;
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.DELETE, url,
                    (JSONObject) null, successListener, errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + user.token);
                    return headers;
                }
            };
            ModificationApp.getInstance().addToRequestQueue(request);
        }

        /**
         * POSTs a JSON body built from enroll to information/enroll; a non-null body makes
         * JsonObjectRequest use POST.
         */
        public static void addEnroll(Enroll enroll, final User user,
                                     Response.Listener<JSONObject> successListener,
                                     Response.ErrorListener errorListener) {
            String url = BASE_URL + "information/enroll";
            JSONObject params = new JSONObject();
            try {
                params.put("information", enroll.information);
                // Copies key[i] to val[i] pairs into the body, e.g. key {"a","b"} and val
                // {"x","y"} add "a":"x" and "b":"y". val must be at least as long as key, and a
                // key named information replaces the value set above.
                for (int i = 0; i < enroll.key.length; i++) {
                    params.put(enroll.key[i], enroll.val[i]);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonObjectRequest request = new JsonObjectRequest(url, params,
                successListener, errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + user.token);
                    return headers;
                }
            };
            ModificationApp.getInstance().addToRequestQueue(request);
        }

        /**
         * Fetches enrollment data as a raw string. The user parameter is appended only when it is
         * non-null, giving ...?id=<id>&user=<user>.
         */
        public static void getEnrollInformationSimple(String id,String user,
                                        Response.Listener<String> successListener,
                                        Response.ErrorListener errorListener){
            String url = BASE_URL + "information/enrollSimple?id=" + id;
            if (user != null) {
                url += "&user=" + user;
            }
            StringRequest request = new StringRequest(url, successListener, errorListener);
            ModificationApp.getInstance().addToRequestQueue(request);
        }

        public static void getEnrollInformationComplex(String id,
                                                      Response.Listener<String> successListener,
                                                      Response.ErrorListener errorListener){
            // Same pattern against enrollComplex, with no user filter and no Authorization header.
            String url = BASE_URL + "information/enrollComplex?id=" + id;
            StringRequest request = new StringRequest(url, successListener, errorListener);
            ModificationApp.getInstance().addToRequestQueue(request);
        }

        /**
         * Sends PUT information with the body {"id": id, "infTop": "true"}. infTop is a JSON
         * string rather than a boolean, because the source map holds only strings.
         */
        public static void topInformation(String id, final User user,
                                          Response.Listener<JSONObject> successListener,
                                          Response.ErrorListener errorListener) {
            String url = BASE_URL + "information";
            Map<String, String> params = new HashMap<>();
            params.put("id", id);
            params.put("infTop", "true");
            JSONObject jsonObject = new JSONObject(params);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT, url,
                    jsonObject, successListener, errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + user.token);
                    return headers;
                }
            };
            ModificationApp.getInstance().addToRequestQueue(request);
        }

        /**
         * addInformation POSTs and updateInformation PUTs the body built by information2JSONObject
         * to the same URL; only the HTTP method differs between them.
         */
        public static void addInformation(final User user, Information information,
                                          Response.Listener<JSONObject> successListener,
                                          Response.ErrorListener errorListener) {
            String url = BASE_URL + "information";
            JSONObject params = information2JSONObject(information);
            JsonObjectRequest request = new JsonObjectRequest(url, params,
                    successListener, errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + user.token);
                    return headers;
                }
            };
            ModificationApp.getInstance().addToRequestQueue(request);
        }

        /**
         * The body includes id only when information._id is non-null.
         */
        public static void updateInformation(final User user, Information information,
                                          Response.Listener<JSONObject> successListener,
                                          Response.ErrorListener errorListener) {
            String url = BASE_URL + "information";
            JSONObject params = information2JSONObject(information);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT, url, params,
                    successListener, errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + user.token);
                    return headers;
                }
            };
            ModificationApp.getInstance().addToRequestQueue(request);
        }

        /**
         * Deletes by information._id, which is passed in the query string; no body is sent.
         */
        public static void deleteInformation(final User user, Information information,
                                          Response.Listener<JSONObject> successListener,
                                          Response.ErrorListener errorListener) {
            String url = BASE_URL + "information";
            url += "?id=" + information._id;
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.DELETE, url,
                    (JSONObject) null, successListener, errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + user.token);
                    return headers;
                }
            };
            ModificationApp.getInstance().addToRequestQueue(request);
        }

        /**
         * Maps an Information to the JSON body shared by addInformation and updateInformation.
         * Optional fields are written only when set, while postBy, type, name, category,
         * shareInSchools and inSell are put every time.
         */
        private static JSONObject information2JSONObject(Information information) {
            JSONObject params = new JSONObject();
            try {
                // id is present only for records that already carry an _id.
                if (information._id != null) params.put("id", information._id);
                // A null postBy is sent as "android".
                params.put("postBy", (information.postBy == null) ? "android" : information.postBy);
                // Android's JSONObject.put with a null value removes the key, so a null type or
                // name leaves that field out.
                params.put("type", information.type);
                params.put("name", information.name);
                // category is dereferenced without a check, so information.category must be
                // non-null or this throws NullPointerException; only its _id is sent.
                params.put("category", information.category._id);
                params.put("shareInSchools", information.shareInSchools);
                if (information.contact != null) params.put("contact", information.contact);
                if (information.company != null) params.put("company", information.company);
                // A capacity of 0 is treated as unset and left out.
                if (information.capacity != 0) params.put("capacity", information.capacity);
                if (information.address != null) params.put("address", information.address);
                if (information.enrollRequired != null)
                    params.put("enrollRequired", ArrayUtil.StringsToJSONArray(information.enrollRequired));
                if (information.images != null)
                    params.put("images", ArrayUtil.StringsToJSONArray(information.images));
                if (information.descriptionPhone != null) params.put("descriptionPhone", information.descriptionPhone);
                if (information.dispatchWay != null)
                    params.put("dispatchWay", ArrayUtil.StringsToJSONArray(information.dispatchWay));
                // Only the sell address's _id is sent, not the whole object.
                if (information.sellAddress != null) params.put("sellAddress", information.sellAddress._id);
                if (information.originPrice != null) params.put("originPrice", information.originPrice);
                if (information.price != null) params.put("price", information.price);
                params.put("inSell", information.inSell);
                // Dates are sent as epoch milliseconds taken from Date.getTime().
                if (information.addDate != null) params.put("addDate", information.addDate.getTime());
                if (information.startDate != null) params.put("startDate", information.startDate.getTime());
                if (information.endDate != null) params.put("endDate", information.endDate.getTime());
                if (information.enrollStartDate != null)
                    params.put("enrollStartDate", information.enrollStartDate.getTime());
            } catch (JSONException e) {
                // On a JSONException, the fields put so far are returned as the body.
                e.printStackTrace();
            }
            return params;
        }
    }

    public static class UserUtil {
        /**
         * GETs api/user?userId=<_id> with the user's own token and passes the raw reply string to
         * successListener.
         */
        public static void getUser(final User user,
                                   Response.Listener<String> successListener,
                                   Response.ErrorListener errorListener) {
            String url = BASE_URL + "api/user" + "?userId=" + user._id;
            StringRequest request = new StringRequest(url, successListener, errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + user.token);
                    return headers;
                }
            };
            queue.add(request);
        }

        /**
         * The same lookup with a select parameter appended, e.g. select=x gives ...&select=x; here
         * the reply is parsed into a JSONObject.
         */
        public static void getSelectField(final User user, String select,
                                   Response.Listener<JSONObject> successListener,
                                   Response.ErrorListener errorListener) {
            String url = BASE_URL + "api/user" + "?userId=" + user._id + "&select=" + select;
            JsonObjectRequest request = new JsonObjectRequest(url, null, successListener, errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + user.token);
                    return headers;
                }
            };
            queue.add(request);
        }

        /**
         * POSTs phone, auth and password as a JSON body to changePassword without an Authorization
         * header.
         */
        public static void changePassword(String phone, String auth, String password,
                                          Response.Listener<JSONObject> successListener,
                                          Response.ErrorListener errorListener) {
            String url = BASE_URL + "changePassword";
            JSONObject json = new JSONObject();
            try {
                json.put("phone", phone);
                json.put("auth", auth);
                json.put("password", password);
            } catch (JSONException e) {
                Log.e("tags", e.toString());
            }
            JsonObjectRequest request = new JsonObjectRequest(url, json, successListener, errorListener);
            queue.add(request);
        }
    }

    public static class ArrayUtil {
        /**
         * Copies the strings into a JSONArray in order. strings must be non-null, which
         * information2JSONObject checks before each call.
         */
        public static JSONArray StringsToJSONArray(String[] strings) {
            JSONArray array = new JSONArray();
            for (String string: strings) {
                array.put(string);
            }
            return array;
        }
    }
}
