/*
 * Turns a Volley failure into a message for the user and shows it either as a toast or as a
 * dialog. Both public entry points call extractErrorMessage, which reads the server's JSON error
 * body. When there is no response or no usable message field, it falls back to the fixed default
 * text.
 */
package lanretra.com.liangpinhezi.util;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;

import lanretra.com.liangpinhezi.alert.PureAlertDialog;
import lanretra.com.liangpinhezi.application.ModificationApp;

public class ErrorMessage {
    private static final String errorMsg = "连接网络失败";

    /**
     * Filled by fastjson from the error body's message field, because the class is also the parse
     * target.
     */
    public String message;

    private static String extractErrorMessage(VolleyError error) {
        String errorMsg = ErrorMessage.errorMsg;
        if (error != null && error.networkResponse != null) {
            // The body bytes are decoded with the platform default charset.
            String errorJSON = new String(error.networkResponse.data);
            ErrorMessage errorMessage = null;
            try {
                errorMessage = JSON.parseObject(errorJSON, ErrorMessage.class);
            } catch (Exception e) {
                // unparsable body: keep the default message
            }
            // An empty object or a body without message leaves the default text in place.
            if (errorMessage != null && errorMessage.message != null) {
                errorMsg = errorMessage.message;
            }
        }
        return errorMsg;
    }

    public static void toastErrorMsg(VolleyError error) {
        String errorMsg = extractErrorMessage(error);
        // Uses the application instance as context, so no activity is needed.
        Toast.makeText(ModificationApp.getInstance(), errorMsg, Toast.LENGTH_SHORT).show();
    }

    public static void alertErrorMsg(FragmentActivity context, VolleyError error) {
        String errorMsg = extractErrorMessage(error);
        PureAlertDialog.newInstance("提示", errorMsg, "确定")
                .show(context.getSupportFragmentManager(), null);
    }

    @Override
    public String toString() {
        return "ErrorMessage{" +
                "message='" + message + '\'' +
                '}';
    }
}
